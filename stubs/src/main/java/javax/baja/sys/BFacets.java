/* Stand-in for Niagara's javax.baja.sys.BFacets: named values that describe a slot
   (units, precision, min, max, range, true and false text). */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.units.BUnit;

public final class BFacets extends BSimple implements Context
{
  public static final String UNITS = "units";
  public static final String PRECISION = "precision";
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String RANGE = "range";
  public static final String TRUE_TEXT = "trueText";
  public static final String FALSE_TEXT = "falseText";

  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;

  public static BFacets make(String key, BObject value) { return make(new String[] { key }, new BObject[] { value }); }

  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(new String[] { k1, k2 }, new BObject[] { v1, v2 }); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2, String k3, BObject v3)
  {
    return make(new String[] { k1, k2, k3 }, new BObject[] { v1, v2, v3 });
  }

  public static BFacets make(String[] keys, BObject[] values)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) m.put(keys[i], values[i]);
    return new BFacets(m);
  }

  /** The facets of a, with those of b added over them. */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> m = new LinkedHashMap<>(a == null ? NULL.map : a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  /** The facets of orig, with key set to value. */
  public static BFacets make(BFacets orig, String key, BObject value) { return make(orig, make(key, value)); }

  public static BFacets makeBoolean(String trueText, String falseText)
  {
    return make(TRUE_TEXT, BString.make(trueText), FALSE_TEXT, BString.make(falseText));
  }

  public static BFacets makeEnum(BEnumRange range) { return make(RANGE, range); }

  public static BFacets makeInt(int min, int max) { return make(MIN, BInteger.make(min), MAX, BInteger.make(max)); }

  public static BFacets makeInt(BUnit unit, int min, int max)
  {
    return make(new String[] { UNITS, MIN, MAX }, new BObject[] { unit, BInteger.make(min), BInteger.make(max) });
  }

  public static BFacets makeNumeric(BUnit unit, int precision)
  {
    return make(new String[] { UNITS, PRECISION }, new BObject[] { unit, BInteger.make(precision) });
  }

  public static BFacets makeNumeric(BUnit unit, int precision, double min, double max)
  {
    return make(new String[] { UNITS, PRECISION, MIN, MAX },
      new BObject[] { unit, BInteger.make(precision), BDouble.make(min), BDouble.make(max) });
  }

  public static BFacets makeNumeric(BUnit unit, BNumber min, BNumber max)
  {
    return make(new String[] { UNITS, MIN, MAX }, new BObject[] { unit, min, max });
  }

  public BObject get(String key) { return map.get(key); }

  public BObject getFacet(String key) { return map.get(key); }

  public String[] list() { return map.keySet().toArray(new String[0]); }

  public boolean isNull() { return map.isEmpty(); }

  public javax.baja.user.BUser getUser() { return null; }

  public Context getBase() { return null; }

  /** A number with the precision and units of these facets. */
  static String formatNumber(double v, BFacets f)
  {
    BObject p = f.get(PRECISION);
    String s = p instanceof BNumber ? String.format("%." + ((BNumber)p).getInt() + "f", v) : String.valueOf(v);
    BObject u = f.get(UNITS);
    return u instanceof BUnit && !((BUnit)u).getSymbol().isEmpty() ? s + " " + ((BUnit)u).getSymbol() : s;
  }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }

  public int hashCode() { return map.hashCode(); }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
      sb.append(sb.length() == 0 ? "" : "|").append(e.getKey()).append('=').append(e.getValue());
    return sb.toString();
  }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BFacets.class);
  public Type getType() { return TYPE; }

  private BFacets(Map<String, BObject> map) { this.map = map; }
  private final Map<String, BObject> map;
}
