/* Stand-in for Niagara's javax.baja.gx.BFont: a font name, size and style bits (nothing is drawn). */
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFont extends BSimple
{
  public static final BFont DEFAULT = new BFont("sans-serif", 12.0, 0);

  public static BFont make(String name, double size, int style) { return new BFont(name, size, style); }

  /** "name,size,style". */
  public String encodeToString() { return name + "," + size + "," + style; }

  public String toString() { return encodeToString(); }

  public BObject decodeFromString(String s)
  {
    int b = s.lastIndexOf(','), a = s.lastIndexOf(',', b - 1);
    return make(s.substring(0, a), Double.parseDouble(s.substring(a + 1, b)), Integer.parseInt(s.substring(b + 1)));
  }

  public static final Type TYPE = Sys.loadType(BFont.class);
  public Type getType() { return TYPE; }

  private BFont(String name, double size, int style) { this.name = name; this.size = size; this.style = style; }

  private final String name;
  private final double size;
  private final int style;
}
