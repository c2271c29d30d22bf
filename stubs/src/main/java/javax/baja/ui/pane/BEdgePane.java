/* Stand-in for Niagara's javax.baja.ui.pane.BEdgePane: widgets at the top, bottom, left, right and centre. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BEdgePane extends BWidget
{
  public BWidget getTop() { return (BWidget)get("top"); }
  public void setTop(BWidget w) { setChild("top", w); }

  public BWidget getBottom() { return (BWidget)get("bottom"); }
  public void setBottom(BWidget w) { setChild("bottom", w); }

  public BWidget getLeft() { return (BWidget)get("left"); }
  public void setLeft(BWidget w) { setChild("left", w); }

  public BWidget getRight() { return (BWidget)get("right"); }
  public void setRight(BWidget w) { setChild("right", w); }

  public BWidget getCenter() { return (BWidget)get("center"); }
  public void setCenter(BWidget w) { setChild("center", w); }

  public static final Type TYPE = Sys.loadType(BEdgePane.class);
  public Type getType() { return TYPE; }
}
