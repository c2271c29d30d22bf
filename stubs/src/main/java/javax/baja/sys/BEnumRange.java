/* Stand-in for Niagara's javax.baja.sys.BEnumRange: the ordinals and tags an enum may take. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BEnumRange extends BSimple
{
  public static final BEnumRange DEFAULT = new BEnumRange(null, new int[0], new String[0]);

  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    if (ordinals.length != tags.length) throw new IllegalArgumentException("ordinals and tags differ in length");
    return new BEnumRange(null, ordinals.clone(), tags.clone());
  }

  public static BEnumRange make(Type frozenType) { return frozen(frozenType.getTypeClass()); }

  private static final Map<Class<?>, BEnumRange> frozen = new ConcurrentHashMap<>();

  static BEnumRange frozen(Class<?> cls)
  {
    BEnumRange r = frozen.get(cls);
    if (r != null) return r;
    List<BFrozenEnum> values = new ArrayList<>();
    List<String> tags = new ArrayList<>();
    boolean complete = true;
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || f.getType() != cls) continue;
      try
      {
        f.setAccessible(true);
        BFrozenEnum e = (BFrozenEnum)f.get(null);
        if (e == null) { complete = false; continue; }
        if (e.getClass() != cls || values.contains(e)) continue;
        values.add(e);
        tags.add(f.getName());
      }
      catch (IllegalAccessException e) { complete = false; }
    }
    int[] ords = new int[values.size()];
    for (int i = 0; i < ords.length; i++) ords[i] = values.get(i).getOrdinal();
    r = new BEnumRange(values.toArray(new BFrozenEnum[0]), ords, tags.toArray(new String[0]));
    if (complete) frozen.put(cls, r);
    return r;
  }

  public int[] getOrdinals() { return ordinals.clone(); }

  public boolean isOrdinal(int ordinal) { return indexOf(ordinal) >= 0; }

  public boolean isTag(String tag) { return indexOf(tag) >= 0; }

  public String getTag(int ordinal)
  {
    int i = indexOf(ordinal);
    return i < 0 ? String.valueOf(ordinal) : tags[i];
  }

  public int tagToOrdinal(String tag)
  {
    int i = indexOf(tag);
    if (i >= 0) return ordinals[i];
    try { return Integer.parseInt(tag.trim()); }
    catch (NumberFormatException e) { throw new IllegalArgumentException("no tag " + tag); }
  }

  public BEnum get(int ordinal)
  {
    int i = indexOf(ordinal);
    if (values != null)
    {
      if (i < 0) throw new IllegalArgumentException("no ordinal " + ordinal);
      return values[i];
    }
    return BDynamicEnum.make(ordinal, this);
  }

  /**
   * The dynamicOk flag is ignored in this stub: for a range built from frozen values, an unknown
   * ordinal still throws, unlike Niagara, which returns a dynamic enum when dynamicOk is true.
   */
  public BEnum get(int ordinal, boolean dynamicOk) { return get(ordinal); }

  public BEnum get(String tag) { return get(tagToOrdinal(tag)); }

  public boolean equals(Object o)
  {
    return o instanceof BEnumRange && java.util.Arrays.equals(((BEnumRange)o).ordinals, ordinals)
      && java.util.Arrays.equals(((BEnumRange)o).tags, tags);
  }

  public int hashCode() { return java.util.Arrays.hashCode(ordinals); }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < ordinals.length; i++) sb.append(i == 0 ? "" : ",").append(tags[i]).append('=').append(ordinals[i]);
    return sb.append('}').toString();
  }

  public String toString() { return encodeToString(); }

  private int indexOf(int ordinal) { for (int i = 0; i < ordinals.length; i++) if (ordinals[i] == ordinal) return i; return -1; }

  private int indexOf(String tag) { for (int i = 0; i < tags.length; i++) if (tags[i].equals(tag)) return i; return -1; }

  public static final Type TYPE = Sys.loadType(BEnumRange.class);
  public Type getType() { return TYPE; }

  private BEnumRange(BFrozenEnum[] values, int[] ordinals, String[] tags)
  {
    this.values = values;
    this.ordinals = ordinals;
    this.tags = tags;
  }

  private final BFrozenEnum[] values;
  private final int[] ordinals;
  private final String[] tags;
}
