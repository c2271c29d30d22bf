/* Stand-in for Niagara's javax.baja.control.ext.BNumericTotalizerExt: sums its point's out
   value (a rate per totalizationInterval) over time into total. */
package javax.baja.control.ext;

import javax.baja.control.BPointExtension;
import javax.baja.control.enums.BTotalizationInterval;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This stub has no action that clears total, so only setTotal resets it; Niagara's totalizer
 * extension offers a reset action for this.
 */
public class BNumericTotalizerExt extends BPointExtension
{
  public static final Property totalizationInterval = newProperty(0, BTotalizationInterval.DEFAULT, null);
  public static final Property total = newProperty(0, new BStatusNumeric(), null);

  public BTotalizationInterval getTotalizationInterval() { return (BTotalizationInterval)get(totalizationInterval); }
  public void setTotalizationInterval(BTotalizationInterval v) { set(totalizationInterval, v, null); }
  public BStatusNumeric getTotal() { return (BStatusNumeric)get(total); }
  public void setTotal(BStatusNumeric v) { set(total, v, null); }

  /** Adds the previous value times the time it held, then remembers the new value. */
  public synchronized void onExecute(BStatusValue out, Context cx)
  {
    if (!(out instanceof BStatusNumeric)) return;
    long now = Clock.millis();
    if (lastTime > 0 && !Double.isNaN(lastValue))
      getTotal().setValue(getTotal().getValue() + lastValue * (now - lastTime) / getTotalizationInterval().getMillis());
    lastTime = now;
    lastValue = out.getStatus().isValid() ? ((BStatusNumeric)out).getValue() : Double.NaN;
  }

  private long lastTime;
  private double lastValue = Double.NaN;

  public static final Type TYPE = Sys.loadType(BNumericTotalizerExt.class);
  public Type getType() { return TYPE; }
}
