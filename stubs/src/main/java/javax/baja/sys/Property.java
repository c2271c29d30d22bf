/* Stand-in for Niagara's javax.baja.sys.Property. */
package javax.baja.sys;

public final class Property extends Slot
{
  Property(Class<?> owner, String name, int flags, BValue def, BFacets facets)
  {
    super(owner, name, flags, facets);
    this.def = def;
  }

  public BValue getDefaultValue() { return def; }

  public Type getType() { return def == null ? null : def.getType(); }

  final BValue def;
}
