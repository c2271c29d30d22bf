/* Stand-in for Niagara's javax.baja.control.BNumericPoint: a point whose out is a BStatusNumeric. */
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.*;

public class BNumericPoint extends BControlPoint implements BINumeric
{
  public static final Property out = newProperty(Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY, new BStatusNumeric(), null);

  public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }
  public void setOut(BStatusNumeric v) { set(out, v, null); }
  public double getNumeric() { return getOut().getValue(); }

  public static final Type TYPE = Sys.loadType(BNumericPoint.class);
  public Type getType() { return TYPE; }
}
