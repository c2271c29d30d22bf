/* Stand-in for Niagara's javax.baja.sys.SlotCursor: walks the slots of a complex. */
package javax.baja.sys;

public final class SlotCursor implements Cursor
{
  SlotCursor(BComplex owner, Slot[] slots) { this.owner = owner; this.slots = slots; }

  public boolean next() { return ++index < slots.length; }

  public Slot slot() { return slots[index]; }

  public Property property() { return slots[index].asProperty(); }

  public BObject get() { return slots[index].isProperty() ? owner.get(property()) : null; }

  private final BComplex owner;
  private final Slot[] slots;
  private int index = -1;
}
