/* Stand-in for Niagara's javax.baja.bacnet.BBacnetDevice: a BACnet device of the network, reached at
   its address, known by its device object id, with its configuration (the device object) and its
   proxy points. The network pings it (status down when it does not answer); upload reads its device
   object's properties through the comm. */
package javax.baja.bacnet;

import java.util.HashMap;
import java.util.Map;

import javax.baja.bacnet.config.BBacnetConfigDeviceExt;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.bacnet.util.EnumerationList;
import javax.baja.bacnet.util.PropertyInfo;
import javax.baja.driver.BDevice;
import javax.baja.driver.loadable.BUploadParameters;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.stack.BBacnetStack;

public class BBacnetDevice extends BDevice
{
  public static final Property address = newProperty(0, new BBacnetAddress(), null);
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public static final Property useCov = newProperty(0, false, null);
  public static final Property config = newProperty(0, new BBacnetConfigDeviceExt(), null);
  public static final Property points = newProperty(0, new BBacnetPointDeviceExt(), null);

  public BBacnetAddress getAddress() { return (BBacnetAddress)get(address); }
  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }
  public void setObjectId(BBacnetObjectIdentifier v, Context cx) { set(objectId, v, cx); }
  public void setUseCov(boolean v) { setBoolean(useCov, v, null); }
  public BBacnetConfigDeviceExt getConfig() { return (BBacnetConfigDeviceExt)get(config); }
  public BBacnetPointDeviceExt getPoints() { return (BBacnetPointDeviceExt)get(points); }

  public static final Action upload = newAction(0, new BUploadParameters(), null);

  public void upload(BUploadParameters p) { invoke(upload, p, null); }

  /** Reads the device object's properties from the device. */
  public void doUpload(BUploadParameters p, Context cx)
  {
    getConfig().getDeviceObject().doUpload(p, cx);
  }

////////////////////////////////////////////////////////////////
// Network
////////////////////////////////////////////////////////////////

  /** The network that holds this device (else the station's). */
  public BBacnetNetwork getNetwork()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BBacnetNetwork) return (BBacnetNetwork)c;
    return BBacnetNetwork.bacnet();
  }

  /** The comm of this device's network, or null. */
  public BBacnetComm getComm()
  {
    BBacnetNetwork n = getNetwork();
    return n == null ? null : n.getBacnetComm();
  }

  protected boolean isNetworkEnabled()
  {
    BBacnetNetwork n = getNetwork();
    return n == null || n.getEnabled();
  }

  /** Asks the device for its object identifier: down if it does not answer, up if it does. */
  public void ping()
  {
    updateStatus();
    if (!getEnabled() || !isNetworkEnabled()) return;
    BBacnetComm comm = getComm();
    if (comm == null) return;
    try
    {
      comm.readProperty(getAddress(), getObjectId(), BBacnetPropertyIdentifier.objectIdentifier.getOrdinal(), -1);
      pingOk();
    }
    catch (BacnetException e) { pingFail(String.valueOf(e.getMessage())); }
    catch (RuntimeException e) { pingFail(e.toString()); }
  }

  /** The device is enabled and up on an enabled network whose port polls: its points may be read. */
  public boolean isPollable()
  {
    if (!isRunning() || !getEnabled() || getStatus().isDown() || getStatus().isDisabled() || !isNetworkEnabled()) return false;
    BBacnetComm comm = getComm();
    return !(comm instanceof BBacnetStack) || ((BBacnetStack)comm).getNetwork().isPollEnabled(getAddress().getNetworkNumber());
  }

  /** The device said I-Am from this address: it is there (at that address). */
  public void iAm(BBacnetAddress from)
  {
    if (from != null && !from.equals(getAddress())) getAddress().copyFrom(from);
    if (getEnabled() && isNetworkEnabled()) pingOk();
  }

////////////////////////////////////////////////////////////////
// Properties of the device's objects
////////////////////////////////////////////////////////////////

  public EnumerationList getEnumerationList() { return enumerationList; }

  /** What is known of a standard property of an object type, or null (a proprietary property). */
  public PropertyInfo getPropertyInfo(int objectType, int propertyId)
  {
    int[] info = PROPERTIES.get(propertyId);
    if (info == null) return null;
    int asn = info[0];
    if (propertyId == PRESENT_VALUE || propertyId == RELINQUISH_DEFAULT) asn = presentValueType(objectType);
    return new PropertyInfo(BBacnetPropertyIdentifier.tag(propertyId), propertyId, asn, info[1] != 0);
  }

  /** The application type of the present value of an object type (-1 if it varies). */
  public static int presentValueType(int objectType)
  {
    switch (objectType)
    {
      case 0: case 1: case 2: return AsnUtil.REAL;
      case 3: case 4: case 5: return AsnUtil.ENUMERATED;
      case 13: case 14: case 19: return AsnUtil.UNSIGNED_INTEGER;
      default: return -1;
    }
  }

  private static final int PRESENT_VALUE = 85;
  private static final int RELINQUISH_DEFAULT = 104;

  /** Property id -> { application type, is an array }. */
  private static final Map<Integer, int[]> PROPERTIES = new HashMap<>();
  private static void prop(int id, int asn, boolean array) { PROPERTIES.put(id, new int[] { asn, array ? 1 : 0 }); }
  static
  {
    prop(11, AsnUtil.UNSIGNED_INTEGER, false);   // apduTimeout
    prop(12, AsnUtil.CHARACTER_STRING, false);   // applicationSoftwareVersion
    prop(28, AsnUtil.CHARACTER_STRING, false);   // description
    prop(36, AsnUtil.ENUMERATED, false);         // eventState
    prop(44, AsnUtil.CHARACTER_STRING, false);   // firmwareRevision
    prop(58, AsnUtil.CHARACTER_STRING, false);   // location
    prop(62, AsnUtil.UNSIGNED_INTEGER, false);   // maxApduLengthAccepted
    prop(70, AsnUtil.CHARACTER_STRING, false);   // modelName
    prop(73, AsnUtil.UNSIGNED_INTEGER, false);   // numberOfApduRetries
    prop(74, AsnUtil.UNSIGNED_INTEGER, false);   // numberOfStates
    prop(75, AsnUtil.OBJECT_IDENTIFIER, false);  // objectIdentifier
    prop(76, AsnUtil.OBJECT_IDENTIFIER, true);   // objectList
    prop(77, AsnUtil.CHARACTER_STRING, false);   // objectName
    prop(79, AsnUtil.ENUMERATED, false);         // objectType
    prop(81, AsnUtil.BOOLEAN, false);            // outOfService
    prop(85, -1, false);                         // presentValue
    prop(87, -1, true);                          // priorityArray
    prop(96, AsnUtil.BIT_STRING, false);         // protocolObjectTypesSupported
    prop(97, AsnUtil.BIT_STRING, false);         // protocolServicesSupported
    prop(98, AsnUtil.UNSIGNED_INTEGER, false);   // protocolVersion
    prop(104, -1, false);                        // relinquishDefault
    prop(107, AsnUtil.ENUMERATED, false);        // segmentationSupported
    prop(110, AsnUtil.CHARACTER_STRING, true);   // stateText
    prop(111, AsnUtil.BIT_STRING, false);        // statusFlags
    prop(112, AsnUtil.ENUMERATED, false);        // systemStatus
    prop(117, AsnUtil.ENUMERATED, false);        // units
    prop(120, AsnUtil.UNSIGNED_INTEGER, false);  // vendorIdentifier
    prop(121, AsnUtil.CHARACTER_STRING, false);  // vendorName
    prop(139, AsnUtil.UNSIGNED_INTEGER, false);  // protocolRevision
    prop(155, AsnUtil.UNSIGNED_INTEGER, false);  // databaseRevision
  }

  private final EnumerationList enumerationList = new EnumerationList();

  public static final Log log = Log.getLog("bacnet.device");

  public static final Type TYPE = Sys.loadType(BBacnetDevice.class);
  public Type getType() { return TYPE; }
}
