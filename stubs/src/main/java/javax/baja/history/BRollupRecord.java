/* Stand-in for Niagara's javax.baja.history.BRollupRecord: the summary of the values in one
   interval of a rollup (timestamp is the interval's start). */
package javax.baja.history;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRollupRecord extends BHistoryRecord
{
  public static final Property count = newProperty(0, 0, null);
  public static final Property min = newProperty(0, 0.0, null);
  public static final Property max = newProperty(0, 0.0, null);
  public static final Property avg = newProperty(0, 0.0, null);
  public static final Property sum = newProperty(0, 0.0, null);

  public BRollupRecord() {}

  public BRollupRecord(BAbsTime timestamp, int count, double min, double max, double sum)
  {
    setTimestamp(timestamp);
    setInt(BRollupRecord.count, count);
    setDouble(BRollupRecord.min, min);
    setDouble(BRollupRecord.max, max);
    setDouble(BRollupRecord.avg, count == 0 ? 0 : sum / count);
    setDouble(BRollupRecord.sum, sum);
  }

  public static final Type TYPE = Sys.loadType(BRollupRecord.class);
  public Type getType() { return TYPE; }
}
