/* Stand-in for Niagara's javax.baja.sys.BIcon: the ord of an icon image. */
package javax.baja.sys;

public final class BIcon extends BSimple
{
  public static BIcon make(String ord) { return new BIcon(ord); }

  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }

  public String encodeToString() { return ord; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString() { return ord; }

  public static final Type TYPE = Sys.loadType(BIcon.class);
  public Type getType() { return TYPE; }

  private BIcon(String ord) { this.ord = ord; }
  private final String ord;
}
