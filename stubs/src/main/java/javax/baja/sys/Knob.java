/* Stand-in for Niagara's javax.baja.sys.Knob: a link seen from its source component. */
package javax.baja.sys;

public final class Knob
{
  Knob(BLink link, Slot sourceSlot)
  {
    this.link = link;
    this.sourceSlot = sourceSlot;
  }

  public BLink getLink() { return link; }
  public BComponent getSourceComponent() { return link.getSourceComponent(); }
  public String getSourceSlotName() { return link.getSourceSlotName(); }
  public BComponent getTargetComponent() { return link.getTargetComponent(); }
  public Slot getTargetSlot() { return link.getTargetSlot(); }
  public String getTargetSlotName() { return link.getTargetSlotName(); }

  Slot sourceSlot() { return sourceSlot; }

  /** Sets the target property to a copy of the value, or invokes the target action with it. */
  void propagate(BValue value, Context cx)
  {
    BComponent target = link.getTargetComponent();
    Slot ts = link.getTargetSlot();
    if (target == null || ts == null || !link.isEnabled()) return;
    if (ts.isProperty())
    {
      if (value == null) return;
      BValue v = value.newCopy();
      BValue cur = target.get(ts.asProperty());
      if (cur instanceof BComplex && v instanceof BComplex && cur.getClass() != v.getClass() && cur instanceof javax.baja.status.BStatusValue)
        ((javax.baja.status.BStatusValue)cur).setValueValue(((javax.baja.status.BStatusValue)v).getValueValue());
      else target.set(ts.asProperty(), v, cx);
    }
    else if (ts.isAction())
    {
      try { target.invoke(ts.asAction(), value == null ? null : convert(value.newCopy(), ts.asAction().getParameterDefault()), cx); }
      catch (RuntimeException e) { e.printStackTrace(); }
    }
  }

  /** As a conversion link does: a status value gives its value to an action that takes a plain one, and an
      enum becomes the action's frozen enum of the same ordinal. */
  private static BValue convert(BValue v, BValue param)
  {
    if (param == null || v.getClass() == param.getClass()) return v;
    if (v instanceof javax.baja.status.BStatusValue && !(param instanceof javax.baja.status.BStatusValue))
      v = ((javax.baja.status.BStatusValue)v).getValueValue();
    if (param instanceof BFrozenEnum && v instanceof BEnum && v.getClass() != param.getClass())
      v = ((BFrozenEnum)param).getRange().get(((BEnum)v).getOrdinal());
    return v;
  }

  private final BLink link;
  private final Slot sourceSlot;
}
