/* Stand-in for Niagara's javax.baja.ui.BTextField: a one-line text field. */
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTextField extends BWidget
{
  public static final Property text = newProperty(0, "", null);
  public static final Property visibleColumns = newProperty(0, 20, null);
  public static final Property editable = newProperty(0, true, null);

  public String getText() { return getString(text); }
  public void setText(String v) { setString(text, v, null); }

  public BTextField() {}

  public BTextField(String text, int columns, boolean editable)
  {
    setText(text);
    setInt(visibleColumns, columns);
    setBoolean(BTextField.editable, editable);
  }

  public static final Type TYPE = Sys.loadType(BTextField.class);
  public Type getType() { return TYPE; }
}
