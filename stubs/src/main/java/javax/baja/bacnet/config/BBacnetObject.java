/* Stand-in for Niagara's javax.baja.bacnet.config.BBacnetObject: the station's view of a BACnet object
   in a device. Its BACnet properties are slots whose facets give the property id ("pId") and the
   application type ("asn"); readProperty and upload read them from the device through the comm. */
package javax.baja.bacnet.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.bacnet.util.PollListEntry;
import javax.baja.bacnet.util.PropertyInfo;
import javax.baja.driver.loadable.BUploadParameters;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.asn.AsnUtil;

public class BBacnetObject extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, bacnetFacets(75, AsnUtil.OBJECT_IDENTIFIER));

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }

  /** The context of a value set from the device (it is not written back). */
  public static final Context noWrite = new BasicContext();

  /** The facets that tie a slot to a BACnet property. */
  public static BFacets bacnetFacets(int propertyId, int asnType)
  {
    return BFacets.make(new String[] { "pId", "asn" }, new BObject[] { BInteger.make(propertyId), BInteger.make(asnType) });
  }

  public BFacets makeFacets(PropertyInfo info, BValue value) { return bacnetFacets(info.getId(), info.getAsnType()); }

  /** The device that holds this object. */
  public BBacnetDevice device()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BBacnetDevice) return (BBacnetDevice)c;
    return null;
  }

  private static int facet(Property p, String key)
  {
    BFacets f = p.getFacets();
    BObject v = f == null ? null : f.get(key);
    return v instanceof BInteger ? ((BInteger)v).getInt() : Integer.MIN_VALUE;
  }

  /** Reads one property of this object from the device into its slot. */
  public void readProperty(Property prop) throws BacnetException
  {
    int pid = facet(prop, "pId");
    if (pid == Integer.MIN_VALUE) throw new BacnetException("not a BACnet property: " + prop.getName());
    BBacnetDevice d = device();
    BBacnetComm comm = d == null ? null : d.getComm();
    if (comm == null) throw new BacnetException("no BACnet comm");
    byte[] data = comm.readProperty(d.getAddress(), getObjectId(), pid, -1);
    set(prop, AsnUtil.fromAsn(facet(prop, "asn"), data, get(prop)), noWrite);
  }

  /** Reads the property with this id (if this object has a slot for it). */
  public void readProperty(int propertyId) throws BacnetException
  {
    for (Property p : getPropertiesArray()) if (facet(p, "pId") == propertyId) { readProperty(p); return; }
  }

  /** Reads every BACnet property of this object from the device. */
  public void doUpload(BUploadParameters p, Context cx)
  {
    BBacnetDevice d = device();
    if (d == null || !d.getEnabled() || d.getStatus().isDown()) return;
    for (Property prop : getPropertiesArray())
    {
      if (facet(prop, "pId") == Integer.MIN_VALUE) continue;
      try { readProperty(prop); }
      catch (BacnetException e) { log.trace("upload of " + prop.getName() + " failed: " + e.getMessage()); }
    }
    buildPolledProperties();
    setStatus(BStatus.ok);
  }

  /** Sets the display facets of the values; the stand-in's values carry none. */
  public void setOutputFacets() {}

////////////////////////////////////////////////////////////////
// Polled properties
////////////////////////////////////////////////////////////////

  /** Properties that change by themselves in a device (its system status) are polled. */
  public boolean shouldPoll(int propertyId) { return propertyId == 112; }

  /** Hands the polled properties to the network's poll. */
  public void buildPolledProperties()
  {
    BBacnetDevice d = device();
    BBacnetNetwork n = d == null ? null : d.getNetwork();
    if (n == null) return;
    for (PollListEntry e : registered) n.unregister(e);
    registered.clear();
    if (!isRunning()) return;
    for (PollListEntry e : polledProperties) { n.register(e); registered.add(e); }
  }

  public void stopped() throws Exception
  {
    BBacnetNetwork n = BBacnetNetwork.bacnet();
    if (n != null) for (PollListEntry e : registered) n.unregister(e);
    registered.clear();
  }

  protected final List<PollListEntry> polledProperties = new CopyOnWriteArrayList<>();
  private final List<PollListEntry> registered = new CopyOnWriteArrayList<>();

  public static final Log log = Log.getLog("bacnet.object");

  public static final Type TYPE = Sys.loadType(BBacnetObject.class);
  public Type getType() { return TYPE; }
}
