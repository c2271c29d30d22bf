/* Stand-in for Niagara's javax.baja.sys.Cursor: walks a sequence of objects. */
package javax.baja.sys;

public interface Cursor<E extends BObject>
{
  boolean next();

  E get();

  /** Moves to the next object that is an instance of cls. */
  default boolean next(Class<?> cls)
  {
    while (next()) if (cls.isInstance(get())) return true;
    return false;
  }
}
