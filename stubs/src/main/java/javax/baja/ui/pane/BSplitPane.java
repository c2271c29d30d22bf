/* Stand-in for Niagara's javax.baja.ui.pane.BSplitPane: two widgets side by side. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BSplitPane extends BWidget
{
  public BWidget getWidget1() { return (BWidget)get("widget1"); }
  public void setWidget1(BWidget w) { setChild("widget1", w); }

  public BWidget getWidget2() { return (BWidget)get("widget2"); }
  public void setWidget2(BWidget w) { setChild("widget2", w); }

  public static final Type TYPE = Sys.loadType(BSplitPane.class);
  public Type getType() { return TYPE; }
}
