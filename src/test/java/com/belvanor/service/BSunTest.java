package com.belvanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import javax.baja.control.BBooleanWritable;
import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.Sys;
import javax.baja.util.BFolder;

import org.junit.Assume;
import org.junit.Test;

import com.belvanor.component.BFCEvent;
import com.belvanor.component.BSunPoint;
import com.belvanor.enums.BFCEventState;
import com.belvanor.ical.BAstroRec;

import standin.TestStation;

/** BSun's sunrise and sunset, a BSunPoint inside and outside its windows, a BFCEvent's delayed event. */
public class BSunTest
{
  /** The local time of a UTC time of day on a date, in the default zone. */
  static BTime local(BDate date, int utcHour, int utcMinute)
  {
    // The offset is taken at noon of that date, so daylight saving on that date is included.
    long noon = BAbsTime.make(date.getYear(), date.getMonth(), date.getDay(), 12, 0).getMillis();
    int offsetMinutes = TimeZone.getDefault().getOffset(noon) / 60000;
    // Adding 1440 keeps the sum positive before the modulo. UTC 0:59 at UTC-5 gives 59 - 300 +
    // 1440 = 1199, so 19:59; the day itself is dropped.
    int minutes = (utcHour * 60 + utcMinute + offsetMinutes + 1440) % 1440;
    return BTime.make(minutes / 60, minutes % 60, 0);
  }

  static BTime shifted(BTime t, int minutes) { return t.add(BRelTime.makeMinutes(minutes)); }

  @Test
  public void sunTimesSunPointWindowsAndDelayedEvent() throws Exception
  {
    TestStation.get();
    BSun sun = BSun.findSun();
    // Zones at UTC+11 or more are skipped.
    Assume.assumeTrue("a zone where the sunrise stays within the day", TimeZone.getDefault().getRawOffset() < 11 * 3600000);
    // the service's place (33.45 N, 86.73 W): the almanac times of both solstices
    BDate winter = BDate.make(2026, BMonth.december, 21), summer = BDate.make(2026, BMonth.june, 21);
    BAstroRec w = BAstroRec.make(winter), s = BAstroRec.make(summer);
    sun.computeTimes(w);
    sun.computeTimes(s);
    assertEquals(local(winter, 12, 46), w.getSunrise());
    assertEquals(local(winter, 22, 43), w.getSunset());
    assertEquals(local(summer, 10, 37), s.getSunrise());
    // This sunset is after midnight UTC, so local() wraps it back into the day.
    assertEquals(local(summer, 0, 59), s.getSunset());
    // the same almanac times in a zone half an hour off the hour (India, UTC+5:30)
    TimeZone zone = TimeZone.getDefault();
    // This changes the default for the whole JVM, so the finally puts the old zone back for later
    // tests.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    try
    {
      sun.computeTimes(w);
      sun.computeTimes(s);
      // At +330 minutes, 12:46 UTC is 18:16 local.
      assertEquals(local(winter, 12, 46), w.getSunrise());
      assertEquals(local(summer, 0, 59), s.getSunset());
      // in a zone where the UTC sunrise falls on the next local day (New Zealand, UTC+13 in December)
      TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
      sun.computeTimes(w);
      // At +780 minutes, 12:46 UTC is 1:46 on the next local day.
      assertEquals(local(winter, 12, 46), w.getSunrise());
    }
    finally
    {
      TimeZone.setDefault(zone);
    }
    // today's times on the service are those of today's date
    BAstroRec today = BAstroRec.make();
    sun.computeTimes(today);
    // The service's times are today's record, computed the same way.
    assertEquals(today.getSunrise(), sun.getSunrise());
    assertEquals(today.getSunset(), sun.getSunset());

    BTime now = BTime.make(BAbsTime.now());
    // The window ends are now +/- 30 minutes; this margin keeps them on the same day.
    Assume.assumeTrue("away from midnight", now.isAfter(BTime.make(0, 35, 0)) && now.isBefore(BTime.make(23, 25, 0)));
    BFolder folder = new BFolder();
    ((BComponent)BOrd.make("station:|slot:/").get(Sys.getStation())).add("sunTest", folder);
    try
    {
      // the morning window runs from the schedule's on time to sunrise + offset
      BSunPoint point = new BSunPoint();
      point.setControlLevel(80);
      folder.add("sunPoint", point);
      // no evening window: it would end before it starts
      point.setSunsetScheduleOff(BTime.make(12, 0, 0));
      // The evening start becomes 12:01, after the 12:00 off time, so the evening window is empty.
      // The offset is negative when sunset is later than 12:01.
      point.setSunsetOffset(BRelTime.make(BTime.make(12, 1, 0).getTimeOfDayMillis() - sun.getSunset().getTimeOfDayMillis()));
      // Sunrise plus this offset is now + 30, so the morning window is now - 30 to now + 30.
      point.setSunriseOffset(BRelTime.make(shifted(now, 30).getTimeOfDayMillis() - sun.getSunrise().getTimeOfDayMillis()));
      point.setSunriseScheduleOn(shifted(now, -30));
      // Only the minute is compared.
      assertEquals(shifted(now, 30).getMinute(), point.getMorningOff().getMinute());
      assertTrue(point.getOut().getValue());
      assertEquals(80, point.getLevelOut().getValue(), 0);
      // a new control level while on reaches levelOut
      point.setControlLevel(60);
      assertTrue(point.getOut().getValue());
      assertEquals(60, point.getLevelOut().getValue(), 0);
      // The window now starts 10 minutes ahead, so the point is off and its level is 0.
      point.setSunriseScheduleOn(shifted(now, 10));
      assertTrue(!point.getOut().getValue());
      assertEquals(0, point.getLevelOut().getValue(), 0);
      // the evening window runs from sunset + offset to the schedule's off time
      point.setSunsetOffset(BRelTime.make(shifted(now, -30).getTimeOfDayMillis() - sun.getSunset().getTimeOfDayMillis()));
      point.setSunsetScheduleOff(shifted(now, 30));
      assertTrue(point.getOut().getValue());

      // a photocell event: above its setpoint it waits its delay, then turns its targets on
      BNumericWritable level = new BNumericWritable();
      BBooleanWritable onOff = new BBooleanWritable();
      folder.add("dimmer", level);
      folder.add("relay", onOff);
      BFCEvent event = new BFCEvent();
      event.setSetpoint(50);
      event.setDelay(1);
      event.setAction(true);
      folder.add("event", event);
      // Each target is named by a string child that holds the target's handle ord and has the
      // target's name.
      for (BComponent target : new BComponent[] { level, onOff })
      {
        javax.baja.control.BStringWritable ref = new javax.baja.control.BStringWritable();
        ref.set(BString.make(target.getHandleOrd().toString()));
        event.add(target.getName(), ref);
      }
      // Above the setpoint of 50, the event waits out its delay before it turns anything on.
      event.setLevel(new BStatusNumeric(70, BStatus.ok));
      assertEquals(BFCEventState.delayed.getOrdinal(), event.getState().getEnum().getOrdinal());
      event.invoke(BFCEvent.fireEvent, null, null); // what the timer does when the delay is over
      assertEquals(BFCEventState.active.getOrdinal(), event.getState().getEnum().getOrdinal());
      // The numeric target goes to 100 and the boolean target to true.
      assertEquals(100, level.getOut().getValue(), 0);
      assertTrue(onOff.getOut().getValue());
      // below the setpoint again: inactive; while delayed, the wait is cancelled
      event.setLevel(new BStatusNumeric(20, BStatus.ok));
      assertEquals(BFCEventState.inactive.getOrdinal(), event.getState().getEnum().getOrdinal());
      // Rising to 60 starts a delay; falling to 30 before it fires cancels it.
      event.setLevel(new BStatusNumeric(60, BStatus.ok));
      event.setLevel(new BStatusNumeric(30, BStatus.ok));
      assertEquals(BFCEventState.inactive.getOrdinal(), event.getState().getEnum().getOrdinal());
    }
    finally
    {
      folder.getParentComponent().remove(folder);
    }
  }
}
