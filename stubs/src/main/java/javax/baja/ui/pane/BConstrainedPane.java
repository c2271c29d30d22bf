/* Stand-in for Niagara's javax.baja.ui.pane.BConstrainedPane: one content widget with size limits. */
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BConstrainedPane extends BWidget
{
  public static final Property minWidth = newProperty(0, 0d, null);
  public static final Property maxHeight = newProperty(0, Double.POSITIVE_INFINITY, null);

  public double getMinWidth() { return getDouble(minWidth); }
  public void setMinWidth(double v) { setDouble(minWidth, v); }

  public double getMaxHeight() { return getDouble(maxHeight); }
  public void setMaxHeight(double v) { setDouble(maxHeight, v); }

  public BConstrainedPane(BWidget content) { setContent(content); }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget w) { setChild("content", w); }

  public static final Type TYPE = Sys.loadType(BConstrainedPane.class);
  public Type getType() { return TYPE; }
}
