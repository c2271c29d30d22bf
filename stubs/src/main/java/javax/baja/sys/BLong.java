/* Stand-in for Niagara's javax.baja.sys.BLong. */
package javax.baja.sys;

public final class BLong extends BNumber
{
  public static final BLong DEFAULT = new BLong(0L);

  public static BLong make(long v) { return new BLong(v); }

  public static BLong make(String s) { return new BLong(Long.parseLong(s.trim())); }

  public long getLong() { return value; }

  public double getDouble() { return value; }

  public boolean equals(Object o) { return o instanceof BLong && ((BLong)o).value == value; }

  public int hashCode() { return Long.hashCode(value); }

  public String toString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BLong.class);
  public Type getType() { return TYPE; }

  private BLong(long v) { value = v; }
  private final long value;
}
