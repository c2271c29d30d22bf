/* Stand-in for nhaystack's nhaystack.collection.CursorIterator: an Iterator over the objects of a
   Cursor that are instances of a class. */
package nhaystack.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.baja.sys.Cursor;

public class CursorIterator implements Iterator<Object>
{
  public CursorIterator(Cursor cursor, Class<?> cls)
  {
    this.cursor = cursor;
    this.cls = cls;
  }

  public boolean hasNext()
  {
    if (!fetched)
    {
      ahead = cursor.next(cls) ? cursor.get() : null;
      fetched = true;
    }
    return ahead != null;
  }

  public Object next()
  {
    if (!hasNext()) throw new NoSuchElementException();
    fetched = false;
    Object o = ahead;
    ahead = null;
    return o;
  }

  private final Cursor cursor;
  private final Class<?> cls;
  private boolean fetched;
  private Object ahead;
}
