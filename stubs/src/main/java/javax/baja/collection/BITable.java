/* Stand-in for Niagara's javax.baja.collection.BITable: rows with named columns. */
package javax.baja.collection;

public interface BITable extends BIList
{
  ColumnList getColumns();
}
