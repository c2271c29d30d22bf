/* Stand-in for Niagara's javax.baja.ui.pane.BBorderPane: one content widget with a border and insets. */
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

public class BBorderPane extends BWidget
{
  public static final Property border = newProperty(0, BBorder.DEFAULT, null);
  public static final Property padding = newProperty(0, BInsets.DEFAULT, null);

  public BBorder getBorder() { return (BBorder)get(border); }
  public void setBorder(BBorder v) { set(border, v, null); }

  public BInsets getPadding() { return (BInsets)get(padding); }
  public void setPadding(BInsets v) { set(padding, v, null); }

  public BBorderPane(BWidget content, BInsets padding) { this(content, BBorder.DEFAULT, padding); }

  public BBorderPane(BWidget content, BBorder border, BInsets padding)
  {
    setBorder(border);
    setPadding(padding);
    setContent(content);
  }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget w) { setChild("content", w); }

  public static final Type TYPE = Sys.loadType(BBorderPane.class);
  public Type getType() { return TYPE; }
}
