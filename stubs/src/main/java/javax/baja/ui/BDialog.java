/* Stand-in for Niagara's javax.baja.ui.BDialog: a dialog holding a content widget. There is no
   window: open() marks it open and returns at once, even when modal. */
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDialog extends BWidget
{
  public static final Property modal = newProperty(0, false, null);

  public boolean getModal() { return getBoolean(modal); }
  public void setModal(boolean v) { setBoolean(modal, v); }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget w) { setChild("content", w); }

  /** Nothing is drawn: there are no bounds to place. */
  public void setBoundsCenteredOnOwner() {}

  public void open() { open = true; }

  public boolean isOpen() { return open; }

  public static final Type TYPE = Sys.loadType(BDialog.class);
  public Type getType() { return TYPE; }

  private volatile boolean open;
}
