/* Stand-in for Niagara's javax.baja.workbench.view.BWbComponentView: a Workbench view of a component.
   Workbench calls loadValue when the view is opened on a value and saveValue when the user saves;
   they call the view's doLoadValue and doSaveValue. Nothing is drawn. */
package javax.baja.workbench.view;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWbComponentView extends BWidget
{
  /** Opens the view on a value: it becomes the current value, then doLoadValue runs. */
  public void loadValue(BObject value, Context cx) throws Exception
  {
    currentValue = value;
    doLoadValue(value, cx);
  }

  /** Saves the user's changes to the current value through doSaveValue. */
  public void saveValue(Context cx) throws Exception
  {
    doSaveValue(currentValue, cx);
  }

  protected void doLoadValue(BObject value, Context cx) throws Exception {}

  protected void doSaveValue(BObject value, Context cx) throws Exception {}

  public BObject getCurrentValue() { return currentValue; }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget w) { setChild("content", w); }

  public static final Type TYPE = Sys.loadType(BWbComponentView.class);
  public Type getType() { return TYPE; }

  private volatile BObject currentValue;
}
