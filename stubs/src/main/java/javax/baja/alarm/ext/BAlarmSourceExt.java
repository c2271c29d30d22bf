/* Stand-in for Niagara's javax.baja.alarm.ext.BAlarmSourceExt: watches its point's out value
   with its offnormal algorithm. Going offnormal raises an alarm record in the alarm service
   (when alarmEnable has toOffnormal); going back to normal stamps the open records' normal time.
   It marks out's status with alarm while offnormal and unackedAlarm while a record of the
   point is unacknowledged. */
package javax.baja.alarm.ext;

import java.util.ArrayList;
import java.util.List;

import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.alarm.ext.offnormal.BOutOfRangeAlgorithm;
import javax.baja.control.BControlPoint;
import javax.baja.control.BPointExtension;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmSourceExt extends BPointExtension
{
  /**
   * alarmState holds a plain string here ("normal" or "offnormal"), whereas Niagara's property
   * holds a BAlarmState enum.
   */
  public static final Property alarmState = newProperty(Flags.READONLY, "normal", null);
  public static final Property timeInCurrentState = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property alarmEnable = newProperty(0, BAlarmTransitionBits.DEFAULT, null);
  public static final Property alarmClass = newProperty(0, "defaultAlarmClass", null);
  public static final Property offnormalAlgorithm = newProperty(0, new BOutOfRangeAlgorithm(), null);

  public String getAlarmState() { return getString(alarmState); }
  /** When the source entered its current state (normal or offnormal). */
  public BAbsTime getTimeInCurrentState() { return (BAbsTime)get(timeInCurrentState); }
  public BAlarmTransitionBits getAlarmEnable() { return (BAlarmTransitionBits)get(alarmEnable); }
  public void setAlarmEnable(BAlarmTransitionBits v) { set(alarmEnable, v, null); }
  public String getAlarmClass() { return getString(alarmClass); }
  public void setAlarmClass(String v) { setString(alarmClass, v); }
  public BOutOfRangeAlgorithm getOffnormalAlgorithm() { return (BOutOfRangeAlgorithm)get(offnormalAlgorithm); }
  public void setOffnormalAlgorithm(BOutOfRangeAlgorithm v) { set(offnormalAlgorithm, v, null); }

  /** The point this ext watches, as its alarms name it. */
  public BOrd getSourceOrd()
  {
    BComponent p = getParentComponent();
    if (p == null) return BOrd.NULL;
    if (p.getHandle() != null) return BOrd.make("station:|h:" + p.getHandle());
    return p.getAbsoluteOrd() == null ? BOrd.NULL : p.getAbsoluteOrd();
  }

  public void onExecute(BStatusValue out, Context cx)
  {
    BValue v = out.getValueValue();
    if (out.getStatus().isValid() && v instanceof BNumber)
    {
      boolean off = getOffnormalAlgorithm().isOffnormal(((BNumber)v).getDouble());
      // The state changes on the same execute that sees the new value, because this stub has no
      // delay, unlike Niagara's BAlarmSourceExt, which waits out its timeDelay and
      // timeDelayToNormal first.
      if (off != getAlarmState().equals("offnormal")) transition(off);
    }
    setBits(out);
  }

  private void transition(boolean offnormal)
  {
    BAbsTime now = BAbsTime.now();
    setString(alarmState, offnormal ? "offnormal" : "normal");
    set(timeInCurrentState, now, null);
    BAlarmService service = service();
    if (service == null) return;
    if (offnormal)
    {
      if (getAlarmEnable().isToOffnormal()) service.routeAlarm(new BAlarmRecord(now, getSourceOrd(), getAlarmClass(), this));
    }
    else
    {
      for (BAlarmRecord r : records(service.getAlarmDb())) if (r.getNormalTime().isNull()) r.setNormalTime(now);
    }
  }

  /** Called by a record of this ext when it is acknowledged. */
  public void alarmAcked()
  {
    BComponent p = getParentComponent();
    if (p instanceof BControlPoint) setBits(((BControlPoint)p).getOutStatusValue());
  }

  private void setBits(BStatusValue out)
  {
    boolean unacked = false;
    BAlarmService service = service();
    if (service != null) for (BAlarmRecord r : records(service.getAlarmDb())) unacked |= !r.isAcknowledged();
    int bits = out.getStatus().getBits() & ~(BStatus.ALARM | BStatus.UNACKED_ALARM);
    if (getAlarmState().equals("offnormal")) bits |= BStatus.ALARM;
    if (unacked) bits |= BStatus.UNACKED_ALARM;
    if (bits != out.getStatus().getBits()) out.setStatus(BStatus.make(bits));
  }

  private List<BAlarmRecord> records(BAlarmDatabase db)
  {
    List<BAlarmRecord> list = new ArrayList<>();
    try
    {
      Cursor<BAlarmRecord> c = db.getAlarmsForSource(getSourceOrd());
      while (c.next()) list.add(c.get());
    }
    catch (java.io.IOException e)
    {
      // in memory: not thrown
    }
    return list;
  }

  private static BAlarmService service()
  {
    try { return (BAlarmService)Sys.getService(BAlarmService.TYPE); }
    catch (ServiceNotFoundException e) { return null; }
  }

  public static final Type TYPE = Sys.loadType(BAlarmSourceExt.class);
  public Type getType() { return TYPE; }
}
