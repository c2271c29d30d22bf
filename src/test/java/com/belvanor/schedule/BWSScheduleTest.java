/*
 * Tests WS schedules built from a day selector, a time range and exceptions. Two schedules placed
 * in the station with the same time range differ only in whether their selector includes the
 * start's weekday, and their outputs are watched until the range has passed. Exception dates are
 * checked through isDayGood alone, and an astronomic start is compared with the sun's sunrise plus
 * its offset. Every component added to the station is removed in a finally block.
 */
package com.belvanor.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Clock;

import org.junit.Test;

import com.belvanor.service.BSun;

import standin.TestStation;

/** WS schedules on the running station, evaluated every 30 s: on inside their time range (its start
    exclusive) on a good day, off before and after it, and off all along on a day their selector excludes. */
public class BWSScheduleTest
{
  /**
   * Selects the start's weekday only when today is true, and always the weekday after it, so the
   * two schedules differ only in whether the start's day is good; a Saturday start, ordinal 6,
   * also selects ordinal 0, Sunday.
   */
  private static BWSSchedule schedule(BAbsTime start, BAbsTime end, boolean today)
  {
    boolean[] d = new boolean[7];
    d[start.getWeekday().getOrdinal()] = today;       // 0 is Sunday
    d[(start.getWeekday().getOrdinal() + 1) % 7] = true;
    BWSSchedule s = new BWSSchedule();
    s.setDays(BWSDaySelector.make(BWSWeekdays.make(d[0], d[1], d[2], d[3], d[4], d[5], d[6])));
    s.setTimeRange1(BWSTimeRange.make(BWSScheduleTime.make(start.getHour(), start.getMinute(), start.getSecond()),
      BWSScheduleTime.make(end.getHour(), end.getMinute(), end.getSecond())));
    return s;
  }

  @Test
  public void onInItsRangeOffOutsideAndOnAnExcludedDay() throws Exception
  {
    BStation station = TestStation.get();
    BAbsTime now = BAbsTime.now();
    // placed now, evaluated now (before the range), after 30 s (inside it) and after 60 s (after it)
    BAbsTime start = now.add(BRelTime.makeSeconds(3)), end = now.add(BRelTime.makeSeconds(40));
    // Skips the test when the end lands on the next day, because the range must fit within one
    // day.
    assumeTrue(end.getDay() == now.getDay());   // not across midnight
    BWSSchedule on = schedule(start, end, true), excluded = schedule(start, end, false);
    station.add("wsSchedule", on);
    station.add("wsExcludedDay", excluded);
    try
    {
      assertFalse(on.getOut().getValue());
      TestStation.waitFor(() -> on.getOut().getValue(), 35000);
      // The output turned on only after the start had passed.
      assertTrue(Clock.millis() > start.getMillis());
      assertFalse(excluded.getOut().getValue());
      TestStation.waitFor(() -> !on.getOut().getValue(), 35000);
      assertTrue(Clock.millis() > end.getMillis());
      assertFalse(excluded.getOut().getValue());
    }
    finally
    {
      station.remove("wsSchedule");
      station.remove("wsExcludedDay");
    }
  }

  @Test
  public void everyExceptionDateIsAnOffDay()
  {
    BAbsTime feb11 = BAbsTime.make(2025, BMonth.february, 11), dec1 = BAbsTime.make(2025, BMonth.december, 1);
    BWSSchedule s = new BWSSchedule();
    s.setDays(BWSDaySelector.make(BWSWeekdays.make(true, true, true, true, true, true, true)));
    s.setExceptions(BWSDaySelector.make(new BWSDate[] { BWSDate.make(feb11), BWSDate.make(dec1) }));
    assertFalse(s.isDayGood(feb11));
    assertFalse(s.isDayGood(dec1));
  }

  @Test
  public void anAstronomicTimeFollowsTheSun() throws Exception
  {
    BStation station = TestStation.get();
    BWSSchedule s = new BWSSchedule();
    // An astronomic start with 10 minutes, expected to resolve to sunrise plus 10 minutes once the
    // schedule is in the station.
    s.setTimeRange1(BWSTimeRange.make(BWSScheduleTime.make(true, 10), BWSScheduleTime.make(23, 0, 0)));
    station.add("wsSunrise", s);
    try
    {
      assertEquals(BSun.findSun().getSunrise().add(BRelTime.makeMinutes(10)), s.getTimeRange1().getStart().getAstroTime());
    }
    finally
    {
      station.remove("wsSunrise");
    }
  }
}
