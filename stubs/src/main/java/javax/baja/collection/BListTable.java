/* Part of the Niagara stand-in: a table kept in a list, as BQL and history queries return. */
package javax.baja.collection;

import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;

public abstract class BListTable extends BObject implements BITable
{
  protected BListTable(List<? extends BObject> rows, String[] columns)
  {
    this.rows = rows;
    Column[] c = new Column[columns.length];
    for (int i = 0; i < c.length; i++) c[i] = new Column(columns[i]);
    this.columns = new ColumnList(c);
  }

  public int size() { return rows.size(); }

  public BObject get(int index) { return rows.get(index); }

  public ColumnList getColumns() { return columns; }

  public Cursor cursor() { return new TableCursor(this); }

  public BIList toList() { return this; }

  protected abstract BObject cell(int row, Column column);

  private final List<? extends BObject> rows;
  private final ColumnList columns;
}
