/* Stand-in for Niagara's javax.baja.collection.ColumnList. */
package javax.baja.collection;

public final class ColumnList
{
  public ColumnList(Column[] columns) { this.columns = columns; }

  public int size() { return columns.length; }

  public Column get(int index) { return columns[index]; }

  private final Column[] columns;
}
