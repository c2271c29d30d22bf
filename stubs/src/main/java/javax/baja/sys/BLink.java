/* Stand-in for Niagara's javax.baja.sys.BLink: a link kept on its target component that
   carries a source slot's value or event to a target slot. */
package javax.baja.sys;

import javax.baja.naming.BOrd;

public class BLink extends BStruct
{
  public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);

  public static final Type TYPE = Sys.loadType(BLink.class);
  public Type getType() { return TYPE; }

  public BLink() {}

  public BLink(BOrd sourceOrd, String sourceSlotName, String targetSlotName, boolean enabled)
  {
    setSourceOrd(sourceOrd);
    setString(BLink.sourceSlotName, sourceSlotName);
    setString(BLink.targetSlotName, targetSlotName);
    setBoolean(BLink.enabled, enabled);
  }

  BLink(BComponent source, String sourceSlotName, String targetSlotName, boolean enabled)
  {
    this(source.getHandleOrd() == null ? BOrd.NULL : source.getHandleOrd(), sourceSlotName, targetSlotName, enabled);
    this.source = source;
  }

  public BOrd getSourceOrd() { return (BOrd)get(sourceOrd); }
  public void setSourceOrd(BOrd v) { set(sourceOrd, v, null); }
  public String getSourceSlotName() { return getString(sourceSlotName); }
  public String getTargetSlotName() { return getString(targetSlotName); }
  public boolean isEnabled() { return getBoolean(enabled); }
  public boolean isActive() { return knob != null; }

  public BComponent getTargetComponent() { return (BComponent)getParent(); }

  public BComponent getSourceComponent()
  {
    if (source == null && !getSourceOrd().isNull())
    {
      BComponent target = getTargetComponent();
      try { source = (BComponent)getSourceOrd().get(target); }
      catch (RuntimeException e) { source = null; }
    }
    return source;
  }

  public Slot getSourceSlot()
  {
    BComponent s = getSourceComponent();
    return s == null ? null : s.getSlot(getSourceSlotName());
  }

  public Slot getTargetSlot()
  {
    BComponent t = getTargetComponent();
    return t == null ? null : t.getSlot(getTargetSlotName());
  }

  /** Registers the link's knob on its source, and pushes a property's value through it. */
  public synchronized void activate()
  {
    if (knob != null || !isEnabled()) return;
    BComponent s = getSourceComponent();
    Slot ss = getSourceSlot();
    if (s == null || ss == null || getTargetSlot() == null) return;
    knob = new Knob(this, ss);
    s.knobs.add(knob);
    if (ss.isProperty() && getTargetSlot().isProperty()) knob.propagate(s.get(ss.asProperty()), null);
  }

  public synchronized void deactivate()
  {
    if (knob == null) return;
    BComponent s = getSourceComponent();
    if (s != null) s.knobs.remove(knob);
    knob = null;
  }

  private BComponent source;
  private Knob knob;
}
