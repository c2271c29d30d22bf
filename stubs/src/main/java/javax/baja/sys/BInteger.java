/* Stand-in for Niagara's javax.baja.sys.BInteger. */
package javax.baja.sys;

public final class BInteger extends BNumber
{
  public static final BInteger DEFAULT = new BInteger(0);

  public static BInteger make(int v) { return new BInteger(v); }

  public static BInteger make(String s) { return new BInteger(Integer.parseInt(s.trim())); }

  public int getInteger() { return value; }

  public double getDouble() { return value; }

  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger)o).value == value; }

  public int hashCode() { return Integer.hashCode(value); }

  public String toString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BInteger.class);
  public Type getType() { return TYPE; }

  private BInteger(int v) { value = v; }
  private final int value;
}
