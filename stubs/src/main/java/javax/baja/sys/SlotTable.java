/* Part of the Niagara stand-in: the frozen slots of a class, named after their static fields. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

final class SlotTable
{
  private static final ConcurrentHashMap<Class<?>, List<Slot>> tables = new ConcurrentHashMap<>();

  /**
   * The frozen slots of a class: those of its superclass, then its own in field order.
   * A slot declared again under an inherited name takes the inherited slot's place.
   */
  static List<Slot> of(Class<?> cls)
  {
    List<Slot> t = tables.get(cls);
    if (t != null) return t;
    List<Slot> list = new ArrayList<>();
    Class<?> sup = cls.getSuperclass();
    if (sup != null && BComplex.class.isAssignableFrom(sup)) list.addAll(of(sup));
    boolean complete = true;
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      Slot s;
      try { f.setAccessible(true); s = (Slot)f.get(null); }
      catch (Exception e) { continue; }
      if (s == null) { complete = false; continue; }
      if (s.owner != cls) continue;
      if (s.name == null) s.name = f.getName();
      int at = -1;
      for (int i = 0; i < list.size(); i++) if (list.get(i).name.equals(s.name)) at = i;
      if (at >= 0) list.set(at, s); else list.add(s);
    }
    t = Collections.unmodifiableList(list);
    if (complete) tables.put(cls, t);
    return t;
  }

  private SlotTable() {}
}
