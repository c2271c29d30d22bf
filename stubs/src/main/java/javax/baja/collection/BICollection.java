/* Stand-in for Niagara's javax.baja.collection.BICollection: objects that a cursor walks. */
package javax.baja.collection;

import javax.baja.sys.Cursor;

public interface BICollection
{
  Cursor cursor();

  BIList toList();
}
