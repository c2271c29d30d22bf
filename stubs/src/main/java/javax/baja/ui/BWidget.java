/* Stand-in for Niagara's javax.baja.ui.BWidget: a component of a widget tree; its child widgets are
   its slots. Nothing is laid out or drawn: there is no window. */
package javax.baja.ui;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWidget extends BComponent
{
  /** The nearest widget above this one, or null. */
  public BWidget getParentWidget()
  {
    BComplex p = getParent();
    while (p != null && !(p instanceof BWidget)) p = p.getParent();
    return (BWidget)p;
  }

  /** Nothing is drawn: no size to compute. */
  public void computePreferredSize() {}

  /** Nothing is drawn: no layout to do. */
  public void relayout() {}

  /** Nothing is drawn: nothing to paint. */
  public void repaint() {}

  /** Puts the widget in the slot of that name, in place of the one there (used by panes). */
  protected void setChild(String name, BWidget w)
  {
    if (get(name) != null) remove(name);
    if (w != null) add(name, w);
  }

  public static final Type TYPE = Sys.loadType(BWidget.class);
  public Type getType() { return TYPE; }
}
