/* Stand-in for Niagara's javax.baja.gx.BImage: an image known by its ord (never loaded or drawn). */
package javax.baja.gx;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BImage extends BSimple
{
  public static final BImage DEFAULT = new BImage(BOrd.NULL);

  public static BImage make(String ord) { return new BImage(BOrd.make(ord)); }

  public String encodeToString() { return ord.toString(); }

  public String toString() { return ord.toString(); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BImage.class);
  public Type getType() { return TYPE; }

  private BImage(BOrd ord) { this.ord = ord; }

  private final BOrd ord;
}
