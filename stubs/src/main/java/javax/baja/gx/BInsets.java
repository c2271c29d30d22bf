/* Stand-in for Niagara's javax.baja.gx.BInsets: top, right, bottom and left margins. */
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BInsets extends BSimple
{
  public static final BInsets DEFAULT = new BInsets(0, 0, 0, 0);

  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(top, right, bottom, left); }

  /** "top right bottom left". */
  public String encodeToString() { return top + " " + right + " " + bottom + " " + left; }

  public String toString() { return encodeToString(); }

  public BObject decodeFromString(String s)
  {
    String[] p = s.trim().split("\\s+");
    return make(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]));
  }

  public static final Type TYPE = Sys.loadType(BInsets.class);
  public Type getType() { return TYPE; }

  private BInsets(double top, double right, double bottom, double left)
  {
    this.top = top; this.right = right; this.bottom = bottom; this.left = left;
  }

  private final double top, right, bottom, left;
}
