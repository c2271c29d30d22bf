/* Stand-in for Niagara's javax.baja.util.BFormat: text with %path% parts that are filled in
   from an object: "parent" steps to the parent, "name" is the slot name, any other word is
   the property of that name (e.g. "%parent.parent.name%_%parent.key%"); "%%" is a '%'. */
package javax.baja.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFormat extends BSimple
{
  public static final BFormat DEFAULT = new BFormat("");

  public static BFormat make(String pattern) { return new BFormat(pattern == null ? "" : pattern); }

  /** The text with each %path% filled in from base. */
  public String format(BObject base)
  {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < pattern.length())
    {
      int a = pattern.indexOf('%', i);
      int b = a < 0 ? -1 : pattern.indexOf('%', a + 1);
      if (b < 0) { sb.append(pattern, i, pattern.length()); break; }
      sb.append(pattern, i, a);
      String path = pattern.substring(a + 1, b);
      sb.append(path.isEmpty() ? "%" : eval(path, base));
      i = b + 1;
    }
    return sb.toString();
  }

  private static String eval(String path, BObject base)
  {
    Object cur = base;
    for (String step : path.split("\\."))
    {
      if (!(cur instanceof BComplex)) return "null";
      BComplex c = (BComplex)cur;
      if (step.equals("parent")) cur = c.getParent();
      else if (step.equals("name")) cur = c.getName();
      else cur = c.get(step);
    }
    if (cur == null) return "null";
    if (cur instanceof BString) return ((BString)cur).getString();
    return cur.toString();
  }

  public String encodeToString() { return pattern; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString() { return pattern; }

  public static final Type TYPE = Sys.loadType(BFormat.class);
  public Type getType() { return TYPE; }

  private BFormat(String pattern) { this.pattern = pattern; }
  private final String pattern;
}
