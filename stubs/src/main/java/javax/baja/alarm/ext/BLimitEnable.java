/* Stand-in for Niagara's javax.baja.alarm.ext.BLimitEnable: which limits of an out-of-range
   algorithm are checked. */
package javax.baja.alarm.ext;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLimitEnable extends BStruct
{
  public static final Property lowLimitEnable = newProperty(0, false, null);
  public static final Property highLimitEnable = newProperty(0, false, null);

  public boolean getLowLimitEnable() { return getBoolean(lowLimitEnable); }
  public void setLowLimitEnable(boolean v) { setBoolean(lowLimitEnable, v); }
  public boolean getHighLimitEnable() { return getBoolean(highLimitEnable); }
  public void setHighLimitEnable(boolean v) { setBoolean(highLimitEnable, v); }

  public static final Type TYPE = Sys.loadType(BLimitEnable.class);
  public Type getType() { return TYPE; }
}
