/* Stand-in for Niagara's javax.baja.ui.pane.BScrollPane: one content widget with scroll bar policies. */
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScrollBarPolicy;

public class BScrollPane extends BWidget
{
  public static final Property hpolicy = newProperty(0, BScrollBarPolicy.DEFAULT, null);
  public static final Property vpolicy = newProperty(0, BScrollBarPolicy.DEFAULT, null);

  public BScrollBarPolicy getHpolicy() { return (BScrollBarPolicy)get(hpolicy); }
  public void setHpolicy(BScrollBarPolicy v) { set(hpolicy, v, null); }

  public BScrollBarPolicy getVpolicy() { return (BScrollBarPolicy)get(vpolicy); }
  public void setVpolicy(BScrollBarPolicy v) { set(vpolicy, v, null); }

  public BScrollPane(BWidget content) { setContent(content); }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget w) { setChild("content", w); }

  public static final Type TYPE = Sys.loadType(BScrollPane.class);
  public Type getType() { return TYPE; }
}
