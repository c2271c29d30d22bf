/* Stand-in for Niagara's javax.baja.alarm.BAlarmRecipient: where alarms are routed (here the
   station's console); an ack routed back through it acknowledges the record. */
package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmRecipient extends BComponent
{
  public void doRouteAlarmAck(BAlarmRecord record) { record.ackAlarm(); }

  public static final Type TYPE = Sys.loadType(BAlarmRecipient.class);
  public Type getType() { return TYPE; }
}
