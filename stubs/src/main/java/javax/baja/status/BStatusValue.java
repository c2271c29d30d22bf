/* Stand-in for Niagara's javax.baja.status.BStatusValue: a value with its status. */
package javax.baja.status;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BNumber;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BStatusValue extends BStruct implements BIStatus
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public void setStatus(int bits) { setStatus(BStatus.make(bits)); }

  /** A status value of the kind that holds v, with an ok status. */
  public static BStatusValue make(BValue v)
  {
    if (v instanceof BBoolean) return new BStatusBoolean(((BBoolean)v).getBoolean());
    if (v instanceof BNumber) return new BStatusNumeric(((BNumber)v).getDouble());
    if (v instanceof BEnum) return new BStatusEnum((BEnum)v);
    return new BStatusString(v.toString());
  }

  public void setStatus(String key, BValue value) { setStatus(BStatus.make(getStatus(), key, value)); }

  public boolean isNull() { return getStatus().isNull(); }
  public void setStatusNull(boolean b) { setBit(BStatus.NULL, b); }
  public void setStatusDown(boolean b) { setBit(BStatus.DOWN, b); }
  public void setStatusFault(boolean b) { setBit(BStatus.FAULT, b); }
  public void setStatusStale(boolean b) { setBit(BStatus.STALE, b); }

  private void setBit(int bit, boolean on)
  {
    int bits = getStatus().getBits();
    setStatus(BStatus.make(on ? bits | bit : bits & ~bit));
  }

  /** The property that holds the value. */
  public abstract Property getValueProperty();

  public BValue getValueValue() { return get(getValueProperty()); }

  public void setValueValue(BValue v) { set(getValueProperty(), v, null); }

  public void copyFrom(BStatusValue from) { copyFrom(from, null); }

  public void copyFrom(BStatusValue from, Context cx)
  {
    set(getValueProperty(), from.getValueValue(), cx);
    set(status, from.getStatus(), cx);
  }

  public String valueToString(Context cx) { return getValueValue().toString(cx); }

  public String toString(Context cx) { return valueToString(cx) + " " + getStatus(); }

  public String toString() { return toString(null); }
}
