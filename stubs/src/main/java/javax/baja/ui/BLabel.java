/* Stand-in for Niagara's javax.baja.ui.BLabel: a text label. */
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLabel extends BWidget
{
  public static final Property text = newProperty(0, "", null);
  public static final Property font = newProperty(0, BFont.DEFAULT, null);

  public String getText() { return getString(text); }
  public void setText(String v) { setString(text, v, null); }

  public BFont getFont() { return (BFont)get(font); }
  public void setFont(BFont v) { set(font, v, null); }

  public BLabel() {}

  public BLabel(String s) { setText(s); }

  public static final Type TYPE = Sys.loadType(BLabel.class);
  public Type getType() { return TYPE; }
}
