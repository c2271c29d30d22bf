/* Stand-in for Niagara's javax.baja.history.BBooleanTrendRecord: a boolean value. */
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanTrendRecord extends BTrendRecord
{
  public static final Property value = newProperty(0, false, null);

  public BBooleanTrendRecord() {}

  public BBooleanTrendRecord(BAbsTime timestamp, boolean value, BStatus status)
  {
    setTimestamp(timestamp);
    setValue(value);
    setStatus(status);
  }

  public boolean getValue() { return getBoolean(value); }
  public void setValue(boolean v) { setBoolean(value, v); }

  public Property getValueProperty() { return value; }

  public static final Type TYPE = Sys.loadType(BBooleanTrendRecord.class);
  public Type getType() { return TYPE; }
}
