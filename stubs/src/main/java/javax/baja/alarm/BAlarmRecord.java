/* Stand-in for Niagara's javax.baja.alarm.BAlarmRecord: one alarm of a source: when it came,
   its class, whether the source has gone back to normal, and whether it is acknowledged. */
package javax.baja.alarm;

import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmRecord extends BStruct
{
  public static final Property timestamp = newProperty(0, BAbsTime.NULL, null);
  public static final Property source = newProperty(0, BOrd.NULL, null);
  public static final Property alarmClass = newProperty(0, "", null);
  public static final Property normalTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property ackTime = newProperty(0, BAbsTime.NULL, null);

  public BAlarmRecord() {}

  public BAlarmRecord(BAbsTime time, BOrd source, String alarmClass, BAlarmSourceExt ext)
  {
    setTimestamp(time);
    set(BAlarmRecord.source, source, null);
    setString(BAlarmRecord.alarmClass, alarmClass);
    this.ext = ext;
  }

  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }
  public BOrd getSource() { return (BOrd)get(source); }
  public String getAlarmClass() { return getString(alarmClass); }
  public BAbsTime getNormalTime() { return (BAbsTime)get(normalTime); }
  public void setNormalTime(BAbsTime v) { set(normalTime, v, null); }

  public boolean isAcknowledged() { return !((BAbsTime)get(ackTime)).isNull(); }

  /** Acknowledges the alarm; its source drops its unacked-alarm status when none is left. */
  public void ackAlarm()
  {
    if (isAcknowledged()) return;
    set(ackTime, BAbsTime.now(), null);
    if (ext != null) ext.alarmAcked();
  }

  private transient BAlarmSourceExt ext;

  public static final Type TYPE = Sys.loadType(BAlarmRecord.class);
  public Type getType() { return TYPE; }
}
