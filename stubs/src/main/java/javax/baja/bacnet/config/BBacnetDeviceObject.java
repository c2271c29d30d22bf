/* Stand-in for Niagara's javax.baja.bacnet.config.BBacnetDeviceObject: a device's Device object, with
   the properties the station reads at upload (vendor, revisions, versions). Its object id is the
   device's. */
package javax.baja.bacnet.config;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetUnsigned;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.asn.AsnUtil;

public class BBacnetDeviceObject extends BBacnetObject
{
  public static final Property objectName = newProperty(0, "", bacnetFacets(77, AsnUtil.CHARACTER_STRING));
  public static final Property vendorName = newProperty(0, "", bacnetFacets(121, AsnUtil.CHARACTER_STRING));
  public static final Property vendorIdentifier = newProperty(0, BBacnetUnsigned.DEFAULT, bacnetFacets(120, AsnUtil.UNSIGNED_INTEGER));
  public static final Property modelName = newProperty(0, "", bacnetFacets(70, AsnUtil.CHARACTER_STRING));
  public static final Property firmwareRevision = newProperty(0, "", bacnetFacets(44, AsnUtil.CHARACTER_STRING));
  public static final Property applicationSoftwareVersion = newProperty(0, "", bacnetFacets(12, AsnUtil.CHARACTER_STRING));
  public static final Property protocolRevision = newProperty(0, BBacnetUnsigned.DEFAULT, bacnetFacets(139, AsnUtil.UNSIGNED_INTEGER));
  public static final Property maxAPDULengthAccepted = newProperty(0, BBacnetUnsigned.make(480), bacnetFacets(62, AsnUtil.UNSIGNED_INTEGER));

  public String getFirmwareRevision() { return getString(firmwareRevision); }
  public String getApplicationSoftwareVersion() { return getString(applicationSoftwareVersion); }

  /** The device's object id. */
  public BBacnetObjectIdentifier getObjectId()
  {
    BBacnetDevice d = device();
    return d != null ? d.getObjectId() : super.getObjectId();
  }

  public static final Type TYPE = Sys.loadType(BBacnetDeviceObject.class);
  public Type getType() { return TYPE; }
}
