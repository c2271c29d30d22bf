/* Stand-in for Niagara's javax.baja.driver.point.BTuningPolicy: when proxy points write their
   value to the device (on start, when the device comes up, when enabled; min and max write time)
   and when a read value goes stale. */
package javax.baja.driver.point;

import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTuningPolicy extends BComponent
{
  public static final Property minWriteTime = newProperty(0, BRelTime.make(0), null);
  public static final Property maxWriteTime = newProperty(0, BRelTime.make(0), null);
  public static final Property writeOnStart = newProperty(0, true, null);
  public static final Property writeOnUp = newProperty(0, true, null);
  public static final Property writeOnEnabled = newProperty(0, true, null);
  public static final Property staleTime = newProperty(0, BRelTime.make(0), null);

  public void setMinWriteTime(BRelTime v) { set(minWriteTime, v, null); }
  public void setMaxWriteTime(BRelTime v) { set(maxWriteTime, v, null); }
  public void setWriteOnStart(boolean v) { setBoolean(writeOnStart, v, null); }
  public void setWriteOnUp(boolean v) { setBoolean(writeOnUp, v, null); }
  public void setWriteOnEnabled(boolean v) { setBoolean(writeOnEnabled, v, null); }
  public void setStaleTime(BRelTime v) { set(staleTime, v, null); }

  public static final Type TYPE = Sys.loadType(BTuningPolicy.class);
  public Type getType() { return TYPE; }
}
