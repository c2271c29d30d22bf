/* Stand-in for Niagara's javax.baja.control.BBooleanPoint: a point whose out is a BStatusBoolean. */
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.*;

public class BBooleanPoint extends BControlPoint implements BIBoolean
{
  public static final Property out = newProperty(Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY, new BStatusBoolean(), null);

  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }
  public void setOut(BStatusBoolean v) { set(out, v, null); }
  public boolean getBoolean() { return getOut().getValue(); }

  public static final Type TYPE = Sys.loadType(BBooleanPoint.class);
  public Type getType() { return TYPE; }
}
