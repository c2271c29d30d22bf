/* Stand-in for Niagara's javax.baja.sys.BComplex: a value made of named slots. */
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class BComplex extends BValue
{
////////////////////////////////////////////////////////////////
// Slot declaration
////////////////////////////////////////////////////////////////

  private static final StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

  static Class<?> declarer() { return walker.walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
    .filter(c -> c != BComplex.class && c != BComponent.class).findFirst().orElse(null)); }

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(declarer(), null, flags, def, facets); }
  protected static Property newProperty(int flags, BValue def) { return new Property(declarer(), null, flags, def, null); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return new Property(declarer(), null, flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return new Property(declarer(), null, flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return new Property(declarer(), null, flags, BLong.make(def), facets); }
  protected static Property newProperty(int flags, float def, BFacets facets) { return new Property(declarer(), null, flags, BFloat.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return new Property(declarer(), null, flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return new Property(declarer(), null, flags, BString.make(def), facets); }

////////////////////////////////////////////////////////////////
// Slot storage
////////////////////////////////////////////////////////////////

  static final class Entry
  {
    Entry(Slot slot, BValue value, int flags) { this.slot = slot; this.value = value; this.flags = flags; }
    Slot slot;
    BValue value;
    int flags;
  }

  private List<Entry> entries;

  /** The lock of the slot table: not the object itself, whose monitor belongs to the subclass's own synchronized code. */
  final Object slotLock = new Object();

  List<Entry> entries()
  {
    synchronized (slotLock) { return entriesLocked(); }
  }

  private List<Entry> entriesLocked()
  {
    if (entries == null)
    {
      entries = new ArrayList<>();
      for (Slot s : SlotTable.of(getClass()))
      {
        BValue v = null;
        if (s instanceof Property)
        {
          BValue d = ((Property)s).def;
          v = d == null ? null : d.newCopy(true);
          if (v instanceof BComplex) ((BComplex)v).attach(this, (Property)s);
        }
        entries.add(new Entry(s, v, s.flags));
      }
    }
    return entries;
  }

  Entry entry(String name)
  {
    synchronized (slotLock)
    {
      for (Entry e : entries()) if (e.slot.getName().equals(name)) return e;
      return null;
    }
  }

  Entry entry(Slot slot)
  {
    if (slot == null) throw new NullPointerException("slot");
    Entry e;
    synchronized (slotLock)
    {
      for (Entry x : entries()) if (x.slot == slot) return x;
      e = entry(slot.getName());
    }
    if (e == null) throw new NoSuchSlotException(getType() + "." + slot.getName());
    return e;
  }

  void attach(BComplex parent, Property prop)
  {
    this.parent = parent;
    this.propInParent = prop;
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }

  public Property getPropertyInParent() { return propInParent; }

  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public String getDisplayName(Context cx)
  {
    String n = getName();
    return n == null ? null : javax.baja.naming.SlotPath.unescape(n);
  }

  public Slot getSlot(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.slot;
  }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property)s : null;
  }

  public Action getAction(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Action ? (Action)s : null;
  }

  public Property[] getPropertiesArray()
  {
    List<Property> list = new ArrayList<>();
    synchronized (slotLock) { for (Entry e : entries()) if (e.slot instanceof Property) list.add((Property)e.slot); }
    return list.toArray(new Property[0]);
  }

  public SlotCursor getProperties() { return new SlotCursor(this, getPropertiesArray()); }

  public Slot[] getSlotsArray()
  {
    List<Slot> list = new ArrayList<>();
    synchronized (slotLock) { for (Entry e : entries()) list.add(e.slot); }
    return list.toArray(new Slot[0]);
  }

  public void loadSlots() {}

  public int getFlags(Slot slot) { return entry(slot).flags; }

  public void setFlags(Slot slot, int flags) { setFlags(slot, flags, null); }

  /**
   * This stub only stores the flags and ignores cx; in Niagara, changing a component slot's flags
   * also fires a flags-changed event to subscribers.
   */
  public void setFlags(Slot slot, int flags, Context cx) { entry(slot).flags = flags; }

  public BFacets getSlotFacets(Slot slot) { return slot.getFacets(); }

  public BValue get(Property prop) { return entry(prop).value; }

  public BValue get(String name)
  {
    Entry e = entry(name);
    return e == null || !(e.slot instanceof Property) ? null : e.value;
  }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public long getLong(Property p) { return ((BLong)get(p)).getLong(); }
  public float getFloat(Property p) { return ((BFloat)get(p)).getFloat(); }
  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }

  public void set(Property prop, BValue value) { set(prop, value, null); }

  public void set(String name, BValue value) { set(name, value, null); }

  public void set(String name, BValue value, Context cx)
  {
    Property p = getProperty(name);
    if (p == null) throw new NoSuchSlotException(name);
    set(p, value, cx);
  }

  public void set(Property prop, BValue value, Context cx)
  {
    if (value == null) throw new NullPointerException("value of " + prop.getName());
    Entry e = entry(prop);
    BValue old = e.value;
    if (value instanceof BSimple && value.equals(old)) return;   // an equal simple again: no change
    if (old == value) { fireChanged((Property)e.slot, cx); return; }
    if (value instanceof BComplex)
    {
      BComplex c = (BComplex)value;
      if (c.parent != null) throw new AlreadyParentedException(prop.getName());
      c.attach(this, (Property)e.slot);
    }
    synchronized (slotLock) { e.value = value; }
    if (old instanceof BComplex) valueRemoved((BComplex)old, cx);
    if (value instanceof BComplex) valueAdded((BComplex)value, cx);
    fireChanged((Property)e.slot, cx);
  }

  public void setBoolean(Property p, boolean v) { set(p, BBoolean.make(v), null); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v) { set(p, BInteger.make(v), null); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v) { set(p, BLong.make(v), null); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setFloat(Property p, float v) { set(p, BFloat.make(v), null); }
  public void setFloat(Property p, float v, Context cx) { set(p, BFloat.make(v), cx); }
  public void setDouble(Property p, double v) { set(p, BDouble.make(v), null); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v) { set(p, BString.make(v), null); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  /** The values of the properties that are instances of cls, as an array of cls. */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<Object> list = new ArrayList<>();
    synchronized (slotLock)
    {
      for (Entry e : entries()) if (e.slot instanceof Property && cls.isInstance(e.value)) list.add(e.value);
    }
    return list.toArray((T[])Array.newInstance(cls, list.size()));
  }

////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////

  /** A change to a struct is a change to the component property that holds it. */
  void fireChanged(Property prop, Context cx)
  {
    if (parent != null && propInParent != null) parent.fireChanged(propInParent, cx);
  }

  void valueAdded(BComplex value, Context cx) {}

  void valueRemoved(BComplex value, Context cx)
  {
    value.parent = null;
    value.propInParent = null;
  }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public BValue newCopy(boolean exact)
  {
    BComplex copy = newInstance(getClass());
    copyInto(copy, exact);
    return copy;
  }

  void copyInto(BComplex copy, boolean exact)
  {
    List<Entry> mine;
    synchronized (slotLock) { mine = new ArrayList<>(entries()); }
    for (Entry e : mine)
    {
      if (!(e.slot instanceof Property)) { if (e.slot.isDynamic()) copy.entries().add(new Entry(e.slot, null, e.flags)); continue; }
      BValue v = e.value == null ? null : e.value.newCopy(exact);
      if (e.slot.isFrozen())
      {
        Entry ce = copy.entry(e.slot.getName());
        if (ce == null) continue;
        if (v instanceof BComplex) ((BComplex)v).attach(copy, (Property)ce.slot);
        ce.value = v;
        ce.flags = e.flags;
      }
      else
      {
        Property p = new Property(null, e.slot.getName(), e.slot.flags, v, e.slot.facets);
        if (v instanceof BComplex) ((BComplex)v).attach(copy, p);
        copy.entries().add(new Entry(p, v, e.flags));
      }
    }
  }

  static <T> T newInstance(Class<T> cls)
  {
    try
    {
      Constructor<T> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return c.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("cannot create " + cls.getName(), e);
    }
  }

  public boolean equivalent(Object o)
  {
    if (!(o instanceof BComplex) || o.getClass() != getClass()) return false;
    BComplex c = (BComplex)o;
    Property[] a = getPropertiesArray(), b = c.getPropertiesArray();
    if (a.length != b.length) return false;
    for (int i = 0; i < a.length; i++)
    {
      if (!a[i].getName().equals(b[i].getName())) return false;
      BValue x = get(a[i]), y = c.get(b[i]);
      if (x == null ? y != null : !x.equivalent(y)) return false;
    }
    return true;
  }

  BComplex parent;
  Property propInParent;
}
