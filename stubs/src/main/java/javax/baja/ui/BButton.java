/* Stand-in for Niagara's javax.baja.ui.BButton: a button that runs its command when pressed. */
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BButtonStyle;

public class BButton extends BWidget
{
  public static final Property buttonStyle = newProperty(0, BButtonStyle.DEFAULT, null);

  public BButtonStyle getButtonStyle() { return (BButtonStyle)get(buttonStyle); }
  public void setButtonStyle(BButtonStyle v) { set(buttonStyle, v, null); }

  public BButton(Command command) { this.command = command; }

  public Command getCommand() { return command; }

  public static final Type TYPE = Sys.loadType(BButton.class);
  public Type getType() { return TYPE; }

  private final Command command;
}
