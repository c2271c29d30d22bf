/* Stand-in for Niagara's javax.baja.sys.BComponent: a complex with dynamic slots, actions,
   links and the station life cycle (started, changed, added, removed, stopped). */
package javax.baja.sys;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.space.BComponentSpace;

public class BComponent extends BComplex
{
  protected static Action newAction(int flags, BValue paramDefault, BFacets facets) { return new Action(declarer(), null, flags, paramDefault, facets); }
  protected static Action newAction(int flags, BFacets facets) { return new Action(declarer(), null, flags, null, facets); }
  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(declarer(), null, flags, facets); }

  public boolean isComponent() { return true; }


////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComponent getParentComponent()
  {
    BComplex p = getParent();
    while (p != null && !(p instanceof BComponent)) p = p.getParent();
    return (BComponent)p;
  }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

  public BComponentSpace getComponentSpace() { return space; }

  public boolean isMounted() { return space != null; }

  public boolean isRunning() { return running; }

  public String getHandle() { return handle; }

  public BOrd getHandleOrd() { return handle == null ? null : BOrd.make("h:" + handle); }

  public SlotPath getSlotPath()
  {
    if (!isMounted()) return null;
    StringBuilder sb = new StringBuilder();
    for (BComponent c = this; c.getParentComponent() != null; c = c.getParentComponent())
      sb.insert(0, "/" + c.getName());
    return new SlotPath("slot:" + (sb.length() == 0 ? "/" : sb.toString()));
  }

  public BOrd getOrdInHost() { SlotPath p = getSlotPath(); return p == null ? null : BOrd.make(p.toString()); }

  public BOrd getSlotPathOrd() { SlotPath p = getSlotPath(); return p == null ? null : BOrd.make(p.toString()); }

  public BOrd getAbsoluteOrd() { SlotPath p = getSlotPath(); return p == null ? null : BOrd.make("station:|" + p); }

  public BOrd getNavOrd() { return getAbsoluteOrd(); }

  public String getNavName() { return getName(); }

  public String getNavDisplayName(Context cx) { return getDisplayName(cx); }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value) { return add(name, value, 0, null, null); }

  public Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }

  public Property add(String name, BValue value, int flags, BFacets facets) { return add(name, value, flags, facets, null); }

  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (value == null) throw new NullPointerException("value");
    if (value instanceof BComplex && ((BComplex)value).parent != null) throw new AlreadyParentedException(name);
    if (value instanceof BComponent && !((BComponent)value).isParentLegal(this)) throw new IllegalArgumentException("illegal parent for " + value.getType());
    if (value instanceof BComponent && !isChildLegal((BComponent)value)) throw new IllegalArgumentException("illegal child " + value.getType());
    Property p;
    synchronized (slotLock)
    {
      if (name == null) name = uniqueName(value.getType().getTypeName());
      else if (name.endsWith("?")) name = uniqueName(name.substring(0, name.length() - 1));
      if (entry(name) != null) throw new IllegalArgumentException("duplicate name: " + name);
      p = new Property(null, name, flags, value, facets);
      if (value instanceof BComplex) ((BComplex)value).attach(this, p);
      entries().add(new Entry(p, value, flags));
    }
    if (value instanceof BComplex) valueAdded((BComplex)value, cx);
    if (running) { callback(() -> added(p, cx)); }
    return p;
  }

  private String uniqueName(String base)
  {
    if (entry(base) == null) return base;
    for (int i = 1; ; i++) if (entry(base + i) == null) return base + i;
  }

  public void remove(String name) { remove(name, null); }

  public void remove(String name, Context cx)
  {
    Slot s = getSlot(name);
    if (s == null) throw new NoSuchSlotException(name);
    remove((Property)s, cx);
  }

  public void remove(BComplex child) { remove(child.getPropertyInParent(), null); }

  public void remove(Property prop) { remove(prop, null); }

  public void remove(Property prop, Context cx)
  {
    if (prop == null) throw new NoSuchSlotException("null");
    Entry e = entry(prop);
    if (e.slot.isFrozen()) throw new IllegalArgumentException("cannot remove frozen slot " + prop.getName());
    BValue old = e.value;
    synchronized (slotLock) { entries().remove(e); }
    if (old instanceof BComplex) valueRemoved((BComplex)old, cx);
    if (running) callback(() -> removed((Property)e.slot, old, cx));
  }

  public void rename(Property prop, String newName) { rename(prop, newName, null); }

  public void rename(Property prop, String newName, Context cx)
  {
    Entry e = entry(prop);
    if (e.slot.isFrozen()) throw new IllegalArgumentException("cannot rename frozen slot " + prop.getName());
    if (newName.equals(e.slot.name)) return;   // its own name: nothing to do
    if (entry(newName) != null) throw new IllegalArgumentException("duplicate name: " + newName);
    String old = e.slot.name;
    e.slot.name = newName;
    if (running) callback(() -> renamed((Property)e.slot, old, cx));
  }

  /**
   * Does nothing in this stub, so dynamic slots stay in the order they were added, unlike Niagara,
   * where reorder rearranges a component's dynamic slots into the given order.
   */
  public void reorder(Property[] order) {}

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void descendantsStarted() throws Exception {}
  public void stationStarted() throws Exception {}
  public void atSteadyState() throws Exception {}
  public void changed(Property property, Context context) {}
  public void added(Property property, Context context) {}
  public void removed(Property property, BValue oldValue, Context context) {}
  public void renamed(Property property, String oldName, Context context) {}
  public void subscribed() {}
  public void unsubscribed() {}
  public boolean isParentLegal(BComponent parent) { return true; }
  public boolean isChildLegal(BComponent child) { return true; }

  interface Callback { void call() throws Exception; }

  static void callback(Callback c)
  {
    try { c.call(); }
    catch (Exception | LinkageError e) { e.printStackTrace(); }
  }

  void fireChanged(Property prop, Context cx)
  {
    if (!running) return;
    callback(() -> changed(prop, cx));
    for (Knob k : knobs) if (k.sourceSlot() == prop) k.propagate(get(prop), cx);
  }

  void valueAdded(BComplex value, Context cx)
  {
    if (value instanceof BLink && running) ((BLink)value).activate();
    if (!(value instanceof BComponent)) return;
    BComponent c = (BComponent)value;
    if (space != null) c.mount(space);
    if (running) c.start();
  }

  void valueRemoved(BComplex value, Context cx)
  {
    if (value instanceof BLink) ((BLink)value).deactivate();
    if (value instanceof BComponent)
    {
      BComponent c = (BComponent)value;
      if (c.running) c.stop();
      c.removeLinksOut(c);
      if (c.space != null) c.unmount();
    }
    super.valueRemoved(value, cx);
  }

////////////////////////////////////////////////////////////////
// Life cycle (driven by the station)
////////////////////////////////////////////////////////////////

  public void mount(BComponentSpace space)
  {
    this.space = space;
    this.handle = space.register(this);
    for (BComponent c : getChildComponents()) c.mount(space);
  }

  /** A component that leaves the station takes its links to the components that stay with it. */
  private void removeLinksOut(BComponent removed)
  {
    for (BComponent c : getChildComponents()) c.removeLinksOut(removed);
    for (Knob k : new ArrayList<>(knobs))
    {
      BComponent t = k.getTargetComponent();
      BComplex p = t;
      while (p != null && p != removed) p = p.getParent();
      if (t != null && p == null) t.remove(k.getLink());
    }
  }

  void unmount()
  {
    for (BComponent c : getChildComponents()) c.unmount();
    for (Knob k : new ArrayList<>(knobs)) k.getLink().deactivate();
    if (space != null) space.unregister(this);
    space = null;
  }

  public void start()
  {
    if (running) return;
    running = true;
    callback(this::started);
    for (BComponent c : getChildComponents()) c.start();
    for (BLink l : getLinks()) l.activate();
    callback(this::descendantsStarted);
  }

  public void stop()
  {
    if (!running) return;
    for (BComponent c : getChildComponents()) c.stop();
    for (BLink l : getLinks()) l.deactivate();
    running = false;
    callback(this::stopped);
  }

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue arg) { return invoke(action, arg, null); }

  /** The argument offered for an action before it is invoked: its declared default. */
  public BValue getActionParameterDefault(Action action) { return action.getParameterDefault(); }

  public BValue invoke(Action action, BValue arg, Context cx)
  {
    if ((getFlags(action) & Flags.ASYNC) != 0) { post(action, arg, cx); return null; }
    BValue r = doInvoke(action, arg, cx);
    for (Knob k : knobs) if (k.sourceSlot() == action) k.propagate(arg, cx);
    return r;
  }

  /** Runs an async action; here on the caller's thread, as a plain component does. */
  public BValue post(Action action, BValue arg, Context cx)
  {
    doInvoke(action, arg, cx);
    for (Knob k : knobs) if (k.sourceSlot() == action) k.propagate(arg, cx);
    return null;
  }

  /** Calls the do-method named after the action: do<Name>([arg][, cx]). */
  public BValue doInvoke(Action action, BValue arg, Context cx)
  {
    String name = action.getName();
    String m = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    if (arg == null && action.paramDefault != null) arg = action.paramDefault.newCopy();
    for (Method method : getClass().getMethods())
    {
      if (!method.getName().equals(m)) continue;
      Class<?>[] pt = method.getParameterTypes();
      Object[] args;
      if (pt.length == 0) args = new Object[0];
      else if (pt.length == 1 && pt[0] == Context.class) args = new Object[] { cx };
      else if (pt.length == 1) args = new Object[] { arg };
      else if (pt.length == 2 && pt[1] == Context.class) args = new Object[] { arg, cx };
      else continue;
      try
      {
        Object r = method.invoke(this, args);
        return r instanceof BValue ? (BValue)r : null;
      }
      catch (java.lang.reflect.InvocationTargetException e)
      {
        Throwable t = e.getCause();
        if (t instanceof RuntimeException) throw (RuntimeException)t;
        if (t instanceof Error) throw (Error)t;
        throw new BajaRuntimeException(t);
      }
      catch (IllegalAccessException | IllegalArgumentException e)
      {
        throw new BajaRuntimeException(e);
      }
    }
    throw new NoSuchSlotException(getType() + "." + m);
  }

  public void fire(Topic topic, BValue event, Context cx)
  {
    for (Knob k : knobs) if (k.sourceSlot() == topic) k.propagate(event, cx);
  }

////////////////////////////////////////////////////////////////
// Links
////////////////////////////////////////////////////////////////

  public BLink[] getLinks() { return getChildren(BLink.class); }

  public BLink[] getLinks(Slot slot)
  {
    List<BLink> list = new ArrayList<>();
    for (BLink l : getLinks()) if (l.getTargetSlotName().equals(slot.getName())) list.add(l);
    return list.toArray(new BLink[0]);
  }

  public Knob[] getKnobs() { return knobs.toArray(new Knob[0]); }

  public Knob[] getKnobs(Slot slot)
  {
    List<Knob> list = new ArrayList<>();
    for (Knob k : knobs) if (k.getSourceSlotName().equals(slot.getName())) list.add(k);
    return list.toArray(new Knob[0]);
  }

  public int getKnobCount() { return knobs.size(); }

  /** A link from the source slot to the target slot, to be added to the target's component. */
  public BLink makeLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    return new BLink(source, sourceSlot.getName(), targetSlot.getName(), true);
  }

  /** Whether a link from the source slot to the target slot of this component may be made. */
  public LinkCheck checkLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    if (source == null || sourceSlot == null || targetSlot == null) return LinkCheck.makeInvalid("incomplete link");
    if (targetSlot.isTopic() || (sourceSlot.isAction() && !targetSlot.isAction()))
      return LinkCheck.makeInvalid("cannot link " + sourceSlot + " to " + targetSlot);
    if (targetSlot.isProperty() && (targetSlot.getDefaultFlags() & Flags.READONLY) != 0)
      return LinkCheck.makeInvalid("target is readonly: " + targetSlot);
    return LinkCheck.makeValid();
  }

////////////////////////////////////////////////////////////////
// Subscription: leases are harmless here
////////////////////////////////////////////////////////////////

  public void lease() {}

  /**
   * The depth is ignored and nothing is leased in this stub, unlike Niagara, where lease
   * subscribes the component (and descendants down to the depth) for a time.
   */
  public void lease(int depth) {}

  /**
   * Reports whether the component is running rather than whether anything subscribes to it, as
   * Niagara does, so every running component counts as subscribed here.
   */
  public boolean isSubscribed() { return running; }

  final List<Knob> knobs = new CopyOnWriteArrayList<>();
  private volatile boolean running;
  private BComponentSpace space;
  private String handle;
}
