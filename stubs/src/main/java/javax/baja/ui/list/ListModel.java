/* Stand-in for Niagara's javax.baja.ui.list.ListModel: the items shown by a BList. */
package javax.baja.ui.list;

import javax.baja.gx.BImage;

public abstract class ListModel
{
  public abstract int getItemCount();

  public abstract Object getItem(int index);

  public void addItem(BImage icon, Object item) { throw new UnsupportedOperationException("read-only list model"); }

  public void removeItem(int index) { throw new UnsupportedOperationException("read-only list model"); }

  public void removeItem(Object item) { throw new UnsupportedOperationException("read-only list model"); }
}
