/* Stand-in for Niagara's javax.baja.sys.BFloat. */
package javax.baja.sys;

public final class BFloat extends BNumber
{
  public static final BFloat DEFAULT = new BFloat(0f);

  public static BFloat make(float v) { return new BFloat(v); }

  public static BFloat make(String s) { return new BFloat(Float.parseFloat(s.trim())); }

  public float getFloat() { return value; }

  public double getDouble() { return value; }

  public boolean equals(Object o) { return o instanceof BFloat && ((BFloat)o).value == value; }

  public int hashCode() { return Float.hashCode(value); }

  public String toString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BFloat.class);
  public Type getType() { return TYPE; }

  private BFloat(float v) { value = v; }
  private final float value;
}
