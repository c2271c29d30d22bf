/* Stand-in for Niagara's javax.baja.bacnet.export.BBacnetPointDescriptor: exports a station control
   point (pointOrd) as a BACnet object of the local device (objectId, objectName). Its status is ok
   while the point resolves, fault otherwise; bacnetWritable names the point's inputs that BACnet
   clients may write ("" none, "in16", "in1,...,in16"). */
package javax.baja.bacnet.export;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.BControlPoint;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BBacnetPointDescriptor extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property pointOrd = newProperty(0, BOrd.NULL, null);
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public static final Property objectName = newProperty(0, "", null);
  public static final Property description = newProperty(0, "", null);
  public static final Property bacnetWritable = newProperty(Flags.READONLY, "", null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public String getFaultCause() { return getString(faultCause); }
  public BOrd getPointOrd() { return (BOrd)get(pointOrd); }
  public void setPointOrd(BOrd v) { set(pointOrd, v, null); }
  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }
  public String getObjectName() { return getString(objectName); }
  public void setObjectName(String v) { setString(objectName, v, null); }
  public String getDescription() { return getString(description); }
  public void setDescription(String v) { setString(description, v, null); }
  public String getBacnetWritable() { return getString(bacnetWritable); }

  public static final Action makeWritable = newAction(0, BString.make(""), null);

  /** Which inputs BACnet may write: "no" (or "") for none, else a list such as "in16". */
  public void doMakeWritable(BString inputs)
  {
    String s = inputs == null ? "" : inputs.getString().trim();
    setString(bacnetWritable, s.equalsIgnoreCase("no") ? "" : s, null);
  }

  /** The exported point (null if the ord does not resolve). */
  public BObject getObject()
  {
    BOrd ord = getPointOrd();
    if (ord == null || ord.isNull()) return null;
    try { return ord.resolve(Sys.getStation()).get(); }
    catch (RuntimeException e) { return null; }
  }

  public void started() throws Exception { check(); }

  public void changed(Property p, Context cx)
  {
    if (p == pointOrd || p == objectId) check();
  }

  /** ok if the ord names a control point, fault otherwise. */
  void check()
  {
    BObject o = getObject();
    String cause = o instanceof BControlPoint ? "" : o == null ? "point not found: " + getPointOrd() : "not a control point: " + getPointOrd();
    BStatus s = cause.isEmpty() ? BStatus.ok : BStatus.fault;
    if (!s.equals(getStatus())) set(status, s, null);
    if (!cause.equals(getFaultCause())) setString(faultCause, cause, null);
  }

  public static final Type TYPE = Sys.loadType(BBacnetPointDescriptor.class);
  public Type getType() { return TYPE; }
}
