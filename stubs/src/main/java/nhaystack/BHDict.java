/* Stand-in for nhaystack's nhaystack.BHDict: a Haystack dict of tags kept as a slot value. Encoded as
   "name" (a marker) or "name:value" entries separated by commas, e.g. "lobby,floor:2". */
package nhaystack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHDict extends BSimple
{
  public static final BHDict DEFAULT = new BHDict(new Dict(Collections.emptyMap()));

  public Dict getDict() { return dict; }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : dict.tags.entrySet())
    {
      if (sb.length() > 0) sb.append(',');
      sb.append(e.getKey());
      if (!e.getValue().equals(Dict.MARKER)) sb.append(':').append(e.getValue());
    }
    return sb.toString();
  }

  public String toString() { return encodeToString(); }

  public BObject decodeFromString(String s)
  {
    Map<String, String> tags = new LinkedHashMap<>();
    for (String part : s.split(","))
    {
      part = part.trim();
      if (part.isEmpty()) continue;
      int c = part.indexOf(':');
      if (c < 0) tags.put(part, Dict.MARKER);
      else tags.put(part.substring(0, c).trim(), part.substring(c + 1).trim());
    }
    return new BHDict(new Dict(tags));
  }

  /** The tags of the dict: a marker's value is "M", as Zinc writes markers. */
  public static final class Dict
  {
    static final String MARKER = "M";

    Dict(Map<String, String> tags) { this.tags = Collections.unmodifiableMap(new LinkedHashMap<>(tags)); }

    /** The value of the tag; if missing, null, or an exception when checked. */
    public Object get(String name, boolean checked)
    {
      String v = tags.get(name);
      if (v == null && checked) throw new IllegalArgumentException("unknown tag: " + name);
      return v;
    }

    final Map<String, String> tags;
  }

  public static final Type TYPE = Sys.loadType(BHDict.class);
  public Type getType() { return TYPE; }

  private BHDict(Dict dict) { this.dict = dict; }

  private final Dict dict;
}
