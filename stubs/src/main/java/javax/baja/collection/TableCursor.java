/* Stand-in for Niagara's javax.baja.collection.TableCursor: walks rows; get() is the row's
   object, get(column) one of its cells. */
package javax.baja.collection;

import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;

public final class TableCursor implements Cursor
{
  TableCursor(BListTable table) { this.table = table; }

  public boolean next() { return ++row < table.size(); }

  public BObject get() { return table.get(row); }

  public BObject get(Column column) { return table.cell(row, column); }

  private final BListTable table;
  private int row = -1;
}
