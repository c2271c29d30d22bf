/* Stand-in for Niagara's javax.baja.sys.Topic: an event a component fires to its links. */
package javax.baja.sys;

public final class Topic extends Slot
{
  Topic(Class<?> owner, String name, int flags, BFacets facets)
  {
    super(owner, name, flags, facets);
  }
}
