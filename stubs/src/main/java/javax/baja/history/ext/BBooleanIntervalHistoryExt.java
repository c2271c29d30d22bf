/* Stand-in for Niagara's javax.baja.history.ext.BBooleanIntervalHistoryExt: interval records of
   a boolean point. */
package javax.baja.history.ext;

import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BTrendRecord;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanIntervalHistoryExt extends BIntervalHistoryExt
{
  protected BTrendRecord makeRecord(BStatusValue out)
  {
    BValue v = out.getValueValue();
    return new BBooleanTrendRecord(BAbsTime.now(), v instanceof BBoolean && ((BBoolean)v).getBoolean(), out.getStatus());
  }

  public static final Type TYPE = Sys.loadType(BBooleanIntervalHistoryExt.class);
  public Type getType() { return TYPE; }
}
