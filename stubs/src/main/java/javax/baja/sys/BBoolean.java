/* Stand-in for Niagara's javax.baja.sys.BBoolean. */
package javax.baja.sys;

public final class BBoolean extends BSimple implements BIBoolean
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  public static BBoolean make(String s) { return make("true".equalsIgnoreCase(s.trim())); }

  public boolean getBoolean() { return value; }

  public String toString(Context cx)
  {
    if (cx instanceof BFacets)
    {
      BObject t = ((BFacets)cx).get(value ? "trueText" : "falseText");
      if (t != null) return t.toString();
    }
    return toString();
  }

  public String toString() { return String.valueOf(value); }

  public String encodeToString() { return toString(); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BBoolean.class);
  public Type getType() { return TYPE; }

  private BBoolean(boolean v) { value = v; }
  private final boolean value;
}
