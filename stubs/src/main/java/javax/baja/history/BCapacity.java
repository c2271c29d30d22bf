/* Stand-in for Niagara's javax.baja.history.BCapacity: how many records a history keeps
   (the oldest go first), or unlimited. */
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCapacity extends BSimple
{
  public static final BCapacity UNLIMITED = new BCapacity(-1);
  public static final BCapacity DEFAULT = new BCapacity(500);

  public static BCapacity makeByRecordCount(int count) { return new BCapacity(Math.max(0, count)); }

  public boolean isUnlimited() { return records < 0; }

  public int getMaxRecords() { return records; }

  public String encodeToString() { return isUnlimited() ? "unlimited" : String.valueOf(records); }

  public BObject decodeFromString(String s)
  {
    return s.trim().equals("unlimited") ? UNLIMITED : makeByRecordCount(Integer.parseInt(s.trim()));
  }

  public boolean equals(Object o) { return o instanceof BCapacity && ((BCapacity)o).records == records; }

  public int hashCode() { return records; }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BCapacity.class);
  public Type getType() { return TYPE; }

  private BCapacity(int records) { this.records = records; }
  private final int records;
}
