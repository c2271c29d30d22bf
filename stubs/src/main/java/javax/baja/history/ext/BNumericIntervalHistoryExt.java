/* Stand-in for Niagara's javax.baja.history.ext.BNumericIntervalHistoryExt: interval records of
   a numeric point. */
package javax.baja.history.ext;

import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BTrendRecord;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericIntervalHistoryExt extends BIntervalHistoryExt
{
  protected BTrendRecord makeRecord(BStatusValue out)
  {
    BValue v = out.getValueValue();
    return new BNumericTrendRecord(BAbsTime.now(), v instanceof BNumber ? ((BNumber)v).getDouble() : Double.NaN, out.getStatus());
  }

  public static final Type TYPE = Sys.loadType(BNumericIntervalHistoryExt.class);
  public Type getType() { return TYPE; }
}
