/* Stand-in for Niagara's javax.baja.alarm.ext.offnormal.BOutOfRangeAlgorithm: a numeric value
   is offnormal above the high limit or below the low limit (each when enabled). */
package javax.baja.alarm.ext.offnormal;

import javax.baja.alarm.ext.BLimitEnable;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BOutOfRangeAlgorithm extends BStruct
{
  public static final Property highLimit = newProperty(0, 100.0, null);
  public static final Property lowLimit = newProperty(0, 0.0, null);
  public static final Property limitEnable = newProperty(0, new BLimitEnable(), null);

  public double getHighLimit() { return getDouble(highLimit); }
  public void setHighLimit(double v) { setDouble(highLimit, v); }
  public double getLowLimit() { return getDouble(lowLimit); }
  public void setLowLimit(double v) { setDouble(lowLimit, v); }
  public BLimitEnable getLimitEnable() { return (BLimitEnable)get(limitEnable); }
  public void setLimitEnable(BLimitEnable v) { set(limitEnable, v, null); }

  public boolean isOffnormal(double value)
  {
    BLimitEnable e = getLimitEnable();
    // No deadband is kept, so a value counts as normal as soon as it is back inside the limits,
    // whereas Niagara's BOutOfRangeAlgorithm also has a deadband for the return to normal.
    return (e.getHighLimitEnable() && value > getHighLimit()) || (e.getLowLimitEnable() && value < getLowLimit());
  }

  public static final Type TYPE = Sys.loadType(BOutOfRangeAlgorithm.class);
  public Type getType() { return TYPE; }
}
