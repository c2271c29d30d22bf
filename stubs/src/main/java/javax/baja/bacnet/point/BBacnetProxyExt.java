/* Stand-in for Niagara's javax.baja.bacnet.point.BBacnetProxyExt: ties a control point to a property
   of a BACnet object in its device. The network polls it (forceRead) at its tuning policy's rate;
   the value read comes in through fromEncodedValue and readOk, and becomes the out of a read-only
   point. A writable point's new out value is written to the device at the priority it came from. */
package javax.baja.bacnet.point;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetNull;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.bacnet.io.ErrorType;
import javax.baja.bacnet.util.PollListEntry;
import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.driver.BDevice;
import javax.baja.driver.point.BTuningPolicy;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.asn.NErrorType;

public abstract class BBacnetProxyExt extends BAbstractProxyExt
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public static final Property propertyId = newProperty(0, BDynamicEnum.make(85), null);
  public static final Property propertyArrayIndex = newProperty(0, -1, null);
  public static final Property tuningPolicyName = newProperty(0, "defaultPolicy", null);
  public static final Property dataType = newProperty(Flags.READONLY, "", null);
  public static final Property readStatus = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property writeStatus = newProperty(0, "", null);
  public static final Property readValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property writeValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(), null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }
  public BDynamicEnum getPropertyId() { return (BDynamicEnum)get(propertyId); }
  public void setPropertyId(BDynamicEnum v) { set(propertyId, v, null); }
  public int getPropertyArrayIndex() { return getInt(propertyArrayIndex); }
  public String getTuningPolicyName() { return getString(tuningPolicyName); }
  public void setTuningPolicyName(String v) { setString(tuningPolicyName, v, null); }
  public void setDataType(String v) { if (!v.equals(getString(dataType))) setString(dataType, v, null); }
  public void setReadStatus(String v) { if (!v.equals(getString(readStatus))) setString(readStatus, v, null); }
  public String getWriteStatus() { return getString(writeStatus); }
  public void setWriteStatus(String v) { setString(writeStatus, v, null); }
  public BStatusValue getReadValue() { valueTypes(); return (BStatusValue)get(readValue); }
  public BStatusValue getWriteValue() { valueTypes(); return (BStatusValue)get(writeValue); }

  /** What toEncodedValue gives for a value that is not written. */
  public static final byte[] NO_VALUE = new byte[0];

  /** The application tag of the value last read (-1 before the first read). */
  protected int asnType = -1;

  /** The size of the encoding last read. */
  protected int dataSize;

////////////////////////////////////////////////////////////////
// Device, network, policy
////////////////////////////////////////////////////////////////

  public BDevice getDevice() { return device(); }

  public BBacnetDevice device()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BBacnetDevice) return (BBacnetDevice)c;
    return null;
  }

  public BBacnetNetwork getNetwork()
  {
    BBacnetDevice d = device();
    return d != null ? d.getNetwork() : BBacnetNetwork.bacnet();
  }

  public BBacnetTuningPolicy getTuningPolicy()
  {
    BBacnetNetwork n = getNetwork();
    if (n == null) return null;
    BTuningPolicy p = n.getTuningPolicies().getPolicy(getTuningPolicyName());
    return p instanceof BBacnetTuningPolicy ? (BBacnetTuningPolicy)p : null;
  }

  public void setLastReadError(ErrorType e) { lastReadError = e; }

  /** The parent point takes its out from its inputs (so this writes it to the device). */
  public boolean isWritablePoint()
  {
    BControlPoint p = getParentPoint();
    return p != null && p.getProperty("fallback") != null;
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public void started() throws Exception
  {
    valueTypes();
    BControlPoint p = getParentPoint();
    lastOut = p == null ? null : p.getOutStatusValue().getValueValue();
    BBacnetNetwork n = getNetwork();
    if (n != null) n.register(this);
  }

  public void stopped() throws Exception
  {
    BBacnetNetwork n = getNetwork();
    if (n != null) n.unregister(this);
  }

  /** Running, in an enabled device that is up: the poll may read it. */
  public boolean isPollable()
  {
    BBacnetDevice d = device();
    return isRunning() && d != null && d.isPollable();
  }

  /** The read and write values take the type of the parent point's out. */
  private void valueTypes()
  {
    BControlPoint p = getParentPoint();
    if (p == null) return;
    BStatusValue out = p.getOutStatusValue();
    if (out == null) return;
    for (Property prop : new Property[] { readValue, writeValue })
    {
      if (get(prop).getClass() == out.getClass()) continue;
      BStatusValue v = (BStatusValue)out.newCopy();
      v.setStatus(BStatus.nullStatus);
      set(prop, v, null);
    }
  }

////////////////////////////////////////////////////////////////
// Reading
////////////////////////////////////////////////////////////////

  /** Reads the value from the device now. */
  public void forceRead() { read(PollListEntry.forceCx); }

  /** Reads the property through the comm and hands the encoding to fromEncodedValue. */
  protected void read(Context cx)
  {
    BBacnetDevice d = device();
    BBacnetNetwork n = getNetwork();
    BBacnetComm comm = n == null ? null : n.getBacnetComm();
    if (d == null || comm == null) return;
    byte[] data;
    try
    {
      data = comm.readProperty(d.getAddress(), getObjectId(), getPropertyId().getOrdinal(), getPropertyArrayIndex());
    }
    catch (BacnetException e)
    {
      readFail(String.valueOf(e.getMessage()));
      setLastReadError(new NErrorType(0, 0));
      return;
    }
    fromEncodedValue(data, null, cx);
  }

  /** Decodes a value read from the device and passes it to readOk. */
  public abstract void fromEncodedValue(byte[] data, BStatus status, Context cx);

  /** The encoding to write for a value (null or NO_VALUE: nothing is written). */
  public abstract byte[] toEncodedValue(BStatusValue sv);

  /** The first value of an encoding; notes its type and size. */
  protected BValue decode(byte[] data) throws AsnException
  {
    BValue[] v = AsnUtil.fromAsn(data);
    if (v.length == 0) throw new AsnException("no value");
    dataSize = data.length;
    asnType = data.length > 0 ? (data[0] & 0xff) >> 4 : -1;
    setDataType(AsnUtil.getAsnTypeName(asnType));
    return v[0];
  }

  /** The status of a value read (null means ok; a BACnet null gives a null status). */
  protected static BStatus statusOf(BStatus status, BValue v)
  {
    BStatus s = status == null ? BStatus.ok : status;
    return v instanceof BBacnetNull ? BStatus.make(s.getBits() | BStatus.NULL) : s;
  }

  /** A value was read: it is the read value, and the out of a point that is not writable. A writable
      point that no input (in1..in16) commands follows the device: its fallback takes the value read,
      which is then not written back. */
  public void readOk(BStatusValue v)
  {
    BStatusValue rv = getReadValue();
    if (rv.getClass() == v.getClass()) rv.copyFrom(v);
    lastRead = v.getValueValue();
    if (!getStatus().isOk()) setStatus(BStatus.ok);
    if (!getFaultCause().isEmpty()) setFaultCause("");
    BControlPoint p = getParentPoint();
    if (p != null && isWritablePoint() && priority() == 16 && !v.getStatus().isNull()
        && p.get("fallback").getClass() == v.getClass() && !((BStatusValue)p.get("fallback")).getValueValue().equivalent(lastRead))
    {
      lastOut = lastRead;
      p.set("fallback", v.newCopy());
      return;
    }
    if (p == null || isWritablePoint()) return;
    BStatusValue out = p.getOutStatusValue();
    if (out.getClass() != v.getClass()) return;
    if (out.getValueValue().equivalent(v.getValueValue()) && out.getStatus().equals(v.getStatus())) return;
    out.copyFrom(v);
    p.execute();
  }

  /** A read failed: this and a point that is not writable are in fault. */
  public void readFail(String cause)
  {
    if (!getStatus().isFault()) setStatus(BStatus.fault);
    if (!cause.equals(getFaultCause())) setFaultCause(cause);
    BControlPoint p = getParentPoint();
    if (p == null || isWritablePoint()) return;
    BStatusValue out = p.getOutStatusValue();
    if (out.getStatus().isFault()) return;
    out.setStatus(BStatus.make(out.getStatus().getBits() | BStatus.FAULT));
    p.execute();
  }

////////////////////////////////////////////////////////////////
// Writing
////////////////////////////////////////////////////////////////

  /** A writable point's out changed (not to what was read): write it to the device. */
  public void onExecute(BStatusValue out, Context cx)
  {
    if (!isRunning() || !isWritablePoint()) return;
    if (writtenPriority != 0 && priority() != writtenPriority) relinquish();
    BValue v = out.getValueValue();
    if (lastOut != null && v.equivalent(lastOut)) return;
    lastOut = v;
    if (out.getStatus().isNull() || (lastRead != null && v.equivalent(lastRead))) return;
    if ("readonly".equalsIgnoreCase(getWriteStatus())) return;
    BBacnetDevice d = device();
    BBacnetNetwork n = getNetwork();
    if (d == null || n == null || !d.isPollable()) return;
    byte[] data = toEncodedValue(out);
    if (data == null || data.length == 0) return;
    try
    {
      n.getBacnetComm().writeProperty(d.getAddress(), getObjectId(), getPropertyId().getOrdinal(), getPropertyArrayIndex(), data, priority());
      BStatusValue wv = getWriteValue();
      if (wv.getClass() == out.getClass()) wv.copyFrom(out);
      lastRead = v;   // the device holds what was written: writing back what was read before is a change
      writtenPriority = priority();
    }
    catch (BacnetException e)
    {
      if (!getStatus().isFault()) setStatus(BStatus.fault);
      setFaultCause("write failed: " + e.getMessage());
    }
  }

  /** The active input moved to another level: release the level written before (a write of null there). */
  private void relinquish()
  {
    BBacnetDevice d = device();
    BBacnetNetwork n = getNetwork();
    int released = writtenPriority;
    writtenPriority = 0;
    lastOut = null;
    lastRead = null;
    if (d == null || n == null || !d.isPollable()) return;
    try { n.getBacnetComm().writeProperty(d.getAddress(), getObjectId(), getPropertyId().getOrdinal(), getPropertyArrayIndex(), AsnUtil.toAsnNull(), released); }
    catch (BacnetException e) { setFaultCause("relinquish failed: " + e.getMessage()); }
  }

  /** The priority of the point's active input (in1..in16; the fallback writes at 16). */
  private int priority()
  {
    BControlPoint p = getParentPoint();
    for (int i = 1; i <= 16; i++)
    {
      BValue in = p.get("in" + i);
      if (in instanceof BStatusValue && !((BStatusValue)in).getStatus().isNull()) return i;
    }
    return 16;
  }

  private volatile ErrorType lastReadError;
  private volatile BValue lastRead;
  private volatile BValue lastOut;
  private volatile int writtenPriority;

  public static final Type TYPE = Sys.loadType(BBacnetProxyExt.class);
  public Type getType() { return TYPE; }
}
