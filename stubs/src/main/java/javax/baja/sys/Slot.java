/* Stand-in for Niagara's javax.baja.sys.Slot: a property, action or topic of a complex. */
package javax.baja.sys;

public abstract class Slot
{
  Slot(Class<?> owner, String name, int flags, BFacets facets)
  {
    this.owner = owner;
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  /** Frozen slots are named after the static field that holds them. */
  public String getName()
  {
    if (name == null && owner != null) SlotTable.of(owner);
    return name;
  }

  public int getDefaultFlags() { return flags; }

  public BFacets getFacets() { return facets; }

  public boolean isFrozen() { return owner != null; }

  public boolean isDynamic() { return owner == null; }

  public boolean isProperty() { return this instanceof Property; }

  public boolean isAction() { return this instanceof Action; }

  public boolean isTopic() { return this instanceof Topic; }

  public Property asProperty() { return (Property)this; }

  public Action asAction() { return (Action)this; }

  public Topic asTopic() { return (Topic)this; }

  public String toString() { return getName(); }

  final Class<?> owner;
  String name;
  final int flags;
  final BFacets facets;
}
