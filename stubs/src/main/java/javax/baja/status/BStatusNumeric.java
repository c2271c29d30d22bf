/* Stand-in for Niagara's javax.baja.status.BStatusNumeric. */
package javax.baja.status;

import javax.baja.sys.*;

public class BStatusNumeric extends BStatusValue implements javax.baja.sys.BINumeric
{
  public static final Property value = newProperty(0, 0.0, null);

  public BStatusNumeric() {}
  public BStatusNumeric(double v) { setValue(v); }
  public BStatusNumeric(double v, BStatus s) { setValue(v); setStatus(s); }

  public double getValue() { return ((BDouble)get(value)).getDouble(); }
  public void setValue(double v) { set(value, BDouble.make(v), null); }
  public double getNumeric() { return getValue(); }
  public Property getValueProperty() { return value; }

  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);
  public Type getType() { return TYPE; }
}
