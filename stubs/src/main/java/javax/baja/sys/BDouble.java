/* Stand-in for Niagara's javax.baja.sys.BDouble. */
package javax.baja.sys;

public final class BDouble extends BNumber
{
  public static final BDouble DEFAULT = new BDouble(0.0);

  public static BDouble make(double v) { return new BDouble(v); }

  public double getDouble() { return value; }

  public static BDouble make(String s) { return new BDouble(Double.parseDouble(s.trim())); }

  public boolean equals(Object o) { return o instanceof BDouble && ((BDouble)o).value == value; }

  public int hashCode() { return Double.hashCode(value); }

  public String toString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BDouble.class);
  public Type getType() { return TYPE; }

  private BDouble(double v) { value = v; }
  private final double value;
}
