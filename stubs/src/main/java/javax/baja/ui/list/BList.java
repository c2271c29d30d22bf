/* Stand-in for Niagara's javax.baja.ui.list.BList: a list of the items of a ListModel, with a
   selection (set by setSelectedIndices, as a user's clicks would). */
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BList extends BWidget
{
  public BList(ListModel model) { this.model = model; }

  public ListModel getModel() { return model; }

  /** Selects exactly the items at these indices. */
  public void setSelectedIndices(int... indices)
  {
    selection.clear();
    for (int i : indices)
    {
      if (i < 0 || i >= model.getItemCount()) throw new IndexOutOfBoundsException("no item " + i);
      selection.add(i);
    }
  }

  /** The selected items, in list order. */
  public Object[] getSelectedItems()
  {
    List<Object> items = new ArrayList<>();
    for (int i : selection) if (i < model.getItemCount()) items.add(model.getItem(i));
    return items.toArray();
  }

  /** Adds an item at the end of the model. */
  public void addItem(Object item) { model.addItem(null, item); }

  /** Removes the selected items from the model and clears the selection. */
  public void removeSelectedItems()
  {
    for (int i : selection.descendingSet()) if (i < model.getItemCount()) model.removeItem(i);
    selection.clear();
  }

  public static final Type TYPE = Sys.loadType(BList.class);
  public Type getType() { return TYPE; }

  private final ListModel model;
  private final TreeSet<Integer> selection = new TreeSet<>();
}
