/* Stand-in for Niagara's javax.baja.gx.BColor: an RGBA colour, made from and written as HTML colour text. */
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BColor extends BSimple
{
  public static final BColor lightGray = new BColor(0xc0, 0xc0, 0xc0, 0xff);

  public static final BColor DEFAULT = lightGray;

  /**
   * Parses "#rgb", "#rrggbb", "#rrggbbaa", "rgb(r,g,b)" or "rgba(r,g,b,a)" (a from 0 to 1).
   */
  public static BColor make(String s)
  {
    String t = s == null ? "" : s.trim().toLowerCase();
    try
    {
      if (t.startsWith("#"))
      {
        String h = t.substring(1);
        if (h.length() == 3)
          return new BColor(17 * hex(h, 0, 1), 17 * hex(h, 1, 2), 17 * hex(h, 2, 3), 0xff);
        if (h.length() == 6 || h.length() == 8)
          return new BColor(hex(h, 0, 2), hex(h, 2, 4), hex(h, 4, 6), h.length() == 8 ? hex(h, 6, 8) : 0xff);
      }
      else if (t.startsWith("rgb") && t.endsWith(")"))
      {
        String[] p = t.substring(t.indexOf('(') + 1, t.length() - 1).split(",");
        if (p.length == 3 || p.length == 4)
        {
          int a = p.length == 4 ? (int)Math.round(Double.parseDouble(p[3].trim()) * 255) : 0xff;
          return new BColor(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()), a);
        }
      }
    }
    catch (NumberFormatException e)
    {
      // falls through to the error below
    }
    throw new IllegalArgumentException("invalid color: " + s);
  }

  private static int hex(String s, int from, int to) { return Integer.parseInt(s.substring(from, to), 16); }

  /** "#rrggbb", or "rgba(r,g,b,a)" when not opaque. */
  public String toHtmlString()
  {
    if (a == 0xff) return String.format("#%02x%02x%02x", r, g, b);
    return "rgba(" + r + "," + g + "," + b + "," + Math.round(a / 255.0 * 1000) / 1000.0 + ")";
  }

  public String toString() { return toHtmlString(); }

  public String encodeToString() { return toHtmlString(); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BColor.class);
  public Type getType() { return TYPE; }

  private BColor(int r, int g, int b, int a)
  {
    if ((r | g | b | a) < 0 || r > 255 || g > 255 || b > 255 || a > 255) throw new IllegalArgumentException("invalid color");
    this.r = r; this.g = g; this.b = b; this.a = a;
  }

  private final int r, g, b, a;
}
