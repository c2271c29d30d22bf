/* Stand-in for Niagara's javax.baja.sys.BString. */
package javax.baja.sys;

public final class BString extends BSimple
{
  public static final BString DEFAULT = new BString("");

  public static BString make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BString(s); }

  public String getString() { return value; }

  public boolean isNull() { return value.isEmpty(); }

  public boolean equals(Object o) { return o instanceof BString && ((BString)o).value.equals(value); }

  public int hashCode() { return value.hashCode(); }

  public String toString() { return value; }

  public String encodeToString() { return value; }

  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BString.class);
  public Type getType() { return TYPE; }

  private BString(String s) { value = s; }
  private final String value;
}
