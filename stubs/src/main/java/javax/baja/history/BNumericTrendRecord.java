/* Stand-in for Niagara's javax.baja.history.BNumericTrendRecord: a numeric value (a BDouble). */
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericTrendRecord extends BTrendRecord
{
  public static final Property value = newProperty(0, 0.0, null);

  public BNumericTrendRecord() {}

  public BNumericTrendRecord(BAbsTime timestamp, double value, BStatus status)
  {
    setTimestamp(timestamp);
    setValue(value);
    setStatus(status);
  }

  public double getValue() { return ((BDouble)get(value)).getDouble(); }
  public void setValue(double v) { set(value, BDouble.make(v), null); }

  public Property getValueProperty() { return value; }

  public static final Type TYPE = Sys.loadType(BNumericTrendRecord.class);
  public Type getType() { return TYPE; }
}
