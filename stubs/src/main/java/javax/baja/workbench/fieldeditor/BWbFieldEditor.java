/* Stand-in for Niagara's javax.baja.workbench.fieldeditor.BWbFieldEditor: an editor of one value,
   placed in a view's widget tree. Workbench calls loadValue with the value to edit and, when the
   user saves, saveValue, which returns the edited value; they call doLoadValue and doSaveValue. */
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWbFieldEditor extends BWidget
{
  /** Loads the value to edit: it becomes the current value, then doLoadValue runs. */
  public void loadValue(BObject value, Context cx) throws Exception
  {
    currentValue = value;
    doLoadValue(value, cx);
    modified = false;
  }

  /** Returns the edited value made by doSaveValue from the current one; it becomes the current value. */
  public BObject saveValue(Context cx) throws Exception
  {
    BObject v = doSaveValue(currentValue, cx);
    if (v != null) currentValue = v;
    modified = false;
    return currentValue;
  }

  protected void doLoadValue(BObject value, Context cx) throws Exception {}

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  public BObject getCurrentValue() { return currentValue; }

  /** Marks that the user changed the value. */
  public void setModified() { modified = true; }

  public boolean isModified() { return modified; }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget w) { setChild("content", w); }

  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);
  public Type getType() { return TYPE; }

  private volatile BObject currentValue;
  private volatile boolean modified;
}
