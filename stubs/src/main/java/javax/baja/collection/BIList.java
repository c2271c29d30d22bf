/* Stand-in for Niagara's javax.baja.collection.BIList. */
package javax.baja.collection;

import javax.baja.sys.BObject;

public interface BIList extends BICollection
{
  int size();

  BObject get(int index);
}
