/* Stand-in for Niagara's javax.baja.control.BEnumPoint: a point whose out is a BStatusEnum. */
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.*;

public class BEnumPoint extends BControlPoint implements BIEnum
{
  public static final Property out = newProperty(Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY, new BStatusEnum(), null);

  public BStatusEnum getOut() { return (BStatusEnum)get(out); }
  public void setOut(BStatusEnum v) { set(out, v, null); }
  public BEnum getEnum() { return getOut().getValue(); }

  public static final Type TYPE = Sys.loadType(BEnumPoint.class);
  public Type getType() { return TYPE; }
}
