/* Part of the Niagara stand-in: the components a BQL query selected, with its columns. */
package javax.baja.collection;

import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public final class BComponentTable extends BListTable
{
  public BComponentTable(List<BComponent> rows, String[] columns, java.util.function.BiFunction<BComponent, String, BObject> cells)
  {
    super(rows, columns);
    this.rows = rows;
    this.cells = cells;
  }

  protected BObject cell(int row, Column column) { return cells.apply(rows.get(row), column.getName()); }

  private final List<BComponent> rows;
  private final java.util.function.BiFunction<BComponent, String, BObject> cells;
}
