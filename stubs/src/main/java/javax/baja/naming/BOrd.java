/* Stand-in for Niagara's javax.baja.naming.BOrd: a path of queries ("scheme:body") joined by
   '|', resolved one after the other from a base object. */
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd extends BSimple implements Comparable<BOrd>
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s)
  {
    if (s == null || s.trim().isEmpty() || s.trim().equals("null")) return NULL;
    return new BOrd(s.trim());
  }

  public static BOrd make(BOrd base, BOrd child)
  {
    if (base == null || base.isNull()) return child;
    return make(base.ord + "|" + child.ord);
  }

  public boolean isNull() { return this == NULL || ord.equals("null"); }

  public BObject get() { return resolve(null, null).get(); }

  public BObject get(BObject base) { return resolve(base, null).get(); }

  public BObject get(BObject base, Context cx) { return resolve(base, cx).get(); }

  public OrdTarget resolve() { return resolve(null, null); }

  public OrdTarget resolve(BObject base) { return resolve(base, null); }

  public OrdTarget resolve(BObject base, Context cx)
  {
    if (isNull()) throw new UnresolvedException("null ord");
    // The context is dropped here, unlike Niagara, which keeps it in the resolved target.
    return new OrdTarget(this, OrdResolver.resolve(toString(), base));
  }

  /**
   * Returns the ord unchanged, unlike Niagara, which drops the host query.
   */
  public BOrd relativizeToHost() { return this; }

  public int compareTo(BOrd o) { return ord.compareTo(o.ord); }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).ord.equals(ord); }

  public int hashCode() { return ord.hashCode(); }

  public String encodeToString() { return ord; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString() { return ord; }

  public static final Type TYPE = Sys.loadType(BOrd.class);
  public Type getType() { return TYPE; }

  private BOrd(String ord) { this.ord = ord; }
  private final String ord;
}
