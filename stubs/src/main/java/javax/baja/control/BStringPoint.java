/* Stand-in for Niagara's javax.baja.control.BStringPoint: a point whose out is a BStatusString. */
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.sys.*;

public class BStringPoint extends BControlPoint
{
  public static final Property out = newProperty(Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY, new BStatusString(), null);

  public BStatusString getOut() { return (BStatusString)get(out); }
  public void setOut(BStatusString v) { set(out, v, null); }

  public static final Type TYPE = Sys.loadType(BStringPoint.class);
  public Type getType() { return TYPE; }
}
