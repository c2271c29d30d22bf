/* Stand-in for Niagara's javax.baja.ui.pane.BGridPane: widgets in rows of a number of columns; the
   children are added as slots, in order. */
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BGridPane extends BWidget
{
  public static final Property columnCount = newProperty(0, 1, null);

  public int getColumnCount() { return getInt(columnCount); }
  public void setColumnCount(int v) { setInt(columnCount, v); }

  public BGridPane() {}

  public BGridPane(int columns) { setColumnCount(columns); }

  public static final Type TYPE = Sys.loadType(BGridPane.class);
  public Type getType() { return TYPE; }
}
