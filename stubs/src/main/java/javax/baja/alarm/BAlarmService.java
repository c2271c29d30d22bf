/* Stand-in for Niagara's javax.baja.alarm.BAlarmService: keeps the alarms that alarm
   extensions raise in its alarm database; ConsoleRecipient is its recipient. */
package javax.baja.alarm;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmService extends BAbstractService
{
  public static final Property ConsoleRecipient = newProperty(0, new BAlarmRecipient(), null);

  public BAlarmDatabase getAlarmDb() { return alarmDb; }

  /** Keeps a new alarm. */
  public void routeAlarm(BAlarmRecord record) { alarmDb.append(record); }

  private final BAlarmDatabase alarmDb = new BAlarmDatabase();

  public static final Type TYPE = Sys.loadType(BAlarmService.class);
  public Type getType() { return TYPE; }
}
