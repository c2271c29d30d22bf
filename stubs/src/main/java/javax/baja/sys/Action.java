/* Stand-in for Niagara's javax.baja.sys.Action: invoking it calls the component's do-method. */
package javax.baja.sys;

public final class Action extends Slot
{
  Action(Class<?> owner, String name, int flags, BValue paramDefault, BFacets facets)
  {
    super(owner, name, flags, facets);
    this.paramDefault = paramDefault;
  }

  public BValue getParameterDefault() { return paramDefault; }

  public Type getParameterType() { return paramDefault == null ? null : paramDefault.getType(); }

  final BValue paramDefault;
}
