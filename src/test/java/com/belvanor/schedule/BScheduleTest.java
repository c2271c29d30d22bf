/*
 * Builds schedules the way the dashboard posts them, through BSchedule.makeUpdate with a JSON
 * request. It checks which dates they are active on, their future dates and exceptions, and that
 * their time, boolean and numeric triggers fire actions on groups and devices. The station is
 * discovered once for the class. Every schedule and custom group made here is named with the
 * prefix "Schedule", which is how removeSchedulesAndGroups finds them after all tests. Some tests
 * depend on the real clock and wait for it. One shifts the Joda clock ahead a day and restores it
 * in finally.
 */
package com.belvanor.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BControlPoint;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belvanor.component.BWSGroupRoom;
import com.belvanor.component.BWSGroupRoomLinkCustomRoot;
import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.device.BLMBacnetDevice;
import com.belvanor.ical.BAstroRec;
import com.belvanor.schedule.actions.BSwitchLockAction;
import com.belvanor.schedule.enums.BAstroType;
import com.belvanor.schedule.enums.BRecurType;
import com.belvanor.schedule.triggers.BBooleanTrigger;
import com.belvanor.schedule.triggers.BNumericTrigger;
import com.belvanor.schedule.triggers.BTimeTrigger;
import com.belvanor.service.BSun;
import com.belvanor.util.TC;

import standin.SimulatedDevice;
import standin.TestStation;

/** Schedules made as the dashboard makes them: active days, recurrences, exceptions, and the triggers firing their actions. */
public class BScheduleTest
{
  /**
   * Monday first, to match Joda's getDayOfWeek, which runs from Monday as 1 to Sunday as 7:
   * DAYS[getDayOfWeek() - 1] names the day, so Wednesday (3) maps to index 2, "wednesday".
   */
  static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };
  static BComponent room1, room2;

  @BeforeClass
  public static void discover() throws Exception
  {
    TestStation.discover();
    room1 = (BComponent)BOrd.make("station:|slot:/Drivers/BacnetNetwork/Room_1001").get(Sys.getStation());
    room2 = (BComponent)BOrd.make("station:|slot:/Drivers/BacnetNetwork/Room_1002").get(Sys.getStation());
  }

  /**
   * The MM/dd/yyyy form used in the request for takeEffect, exception dates and endDate.
   */
  static String day(LocalDate d) { return d.toString("MM/dd/yyyy"); }

  static JSONObject action(String trigger, JSONObject when, String response, String value, BComponent... groups)
  {
    // Targets are given by their dashboard ids.
    JSONArray targets = new JSONArray();
    for (BComponent g : groups) targets.put(new JSONObject().put("id", DashboardOpStation.createUniqueId(g)));
    return new JSONObject().put("triggerType", trigger).put("trigger", when).put("responseAction", response)
      .put("responseActionValue", value).put("targetDevices", targets);
  }

  /** A schedule as the dashboard posts it: taking effect on a day, repeating as given (null: not repeating). */
  static BSchedule schedule(String name, LocalDate takeEffect, JSONObject repeat, JSONArray actions)
  {
    // isRepeating is true only when repeat is given. With no actions an empty array is sent.
    JSONObject req = new JSONObject().put("name", name).put("description", "test").put("isDraft", false)
      .put("takeEffect", day(takeEffect)).put("isRepeating", repeat != null).put("actions", actions == null ? new JSONArray() : actions);
    // The repeat settings are copied to the top level of the request, where makeUpdate reads them.
    if (repeat != null) for (String k : JSONObject.getNames(repeat)) req.put(k, repeat.get(k));
    return BSchedule.makeUpdate(req);
  }


  /**
   * Repeats without end and without exceptions. Callers replace "end" or "hasExceptions" with a
   * further put.
   */
  static JSONObject repeat(String every, int interval) { return new JSONObject().put("repeat", every).put("recurEvery", interval).put("end", "never").put("hasExceptions", false); }

  /**
   * The current value of the named control point's out status.
   */
  static BValue out(BComponent c, String point) { return ((BControlPoint)c.get(point)).getOutStatusValue().getValueValue(); }

  /** The schedules and groups made here go. */
  @AfterClass
  public static void removeSchedulesAndGroups()
  {
    BComponent folder = com.belvanor.service.BSegManBacnet.getRootFolder("Schedules");
    // Only schedules whose name starts with "Schedule" are removed, and the custom groups are then
    // picked by the same prefix.
    for (BSchedule s : folder.getChildren(BSchedule.class)) if (s.getName().startsWith("Schedule")) folder.remove(s);
    BWSGroupRoomLinkCustomRoot root = BWSGroupRoomLinkCustomRoot.getInstance();
    for (BWSGroupRoom g : root.getChildren(BWSGroupRoom.class)) if (g.getName().startsWith("Schedule")) root.remove(g);
  }

  @Test
  public void timeTriggerFiresTheActionsOnTheGroups() throws Exception
  {
    // Groups are made directly on the custom root here, not through HTTP.
    BWSGroupRoom east = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Schedule East");
    BWSGroupRoom west = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Schedule West");
    BComponent panel = (BComponent)BOrd.make("station:|slot:/Drivers/BacnetNetwork/Panel_2001").get(Sys.getStation());
    east.addChildGroup(room1);
    west.addChildGroup(room2);
    // One minute ahead, so the first checks can read the trigger's next fire at that minute.
    LocalTime at = LocalTime.now().plusMinutes(1);
    JSONObject fixed = new JSONObject().put("timesetting", "fixed").put("timehours", at.getHourOfDay()).put("timeminutes", at.getMinuteOfHour());
    JSONArray actions = new JSONArray()
      .put(action("time", fixed, "Operating Mode", "After Hours", east, west))
      .put(action("time", fixed, "SwitchLock", "Switch Lock On", east))
      .put(action("time", fixed, "Scene", "Scene 3", west))
      .put(action("time", fixed, "Level", "60%", east, panel))
      .put(action("time", fixed, "Kelvin", "2700 Kelvin", east));
    // Repeats weekly on today's weekday only, so the schedule is active today.
    JSONObject week = repeat("week", 1).put("days", new JSONObject().put(DAYS[LocalDate.now().getDayOfWeek() - 1], true));
    BSchedule schedule = schedule("Schedule Evening", LocalDate.now(), week, actions);
    // a harmless mistake: the same kind of schedule left in draft, which must not fire
    BSchedule draft = schedule("Schedule Draft", LocalDate.now(), week, new JSONArray().put(action("time", fixed, "SwitchLock", "Switch Lock On", west)));
    // Draft is set after the schedule is made, and the schedule then reads as inactive.
    draft.setDraft(true);
    assertTrue(schedule.getActive());
    assertFalse(draft.getActive());
    BTimeTrigger[] triggers = schedule.getTriggers().getChildren(BTimeTrigger.class);
    // Five actions give five time triggers.
    assertEquals(5, triggers.length);
    assertEquals(at.getMinuteOfHour(), TC.a2j(triggers[0].getNextFire()).getMinuteOfHour());

    // not to wait a minute: the triggers (the draft's too) are set to a few seconds from now
    LocalTime soon = LocalTime.now().plusSeconds(2);
    // The draft's trigger is armed at the same moment, so its not firing shows the draft rule and
    // not a later time.
    List<BTimeTrigger> all = new ArrayList<>(java.util.Arrays.asList(triggers));
    all.add(draft.getTriggers().getChildren(BTimeTrigger.class)[0]);
    // Every trigger is moved to two seconds ahead.
    for (BTimeTrigger t : all) t.setStart(BAnyTime.make(soon));
    SimulatedDevice bridge = TestStation.devices().findDevice(1001), panelDevice = TestStation.devices().findDevice(2001);
    // Frame and write counts taken before firing; wrote and the frame check look only past them.
    int frames = bridge.getReceivedFrames().size(), writes = bridge.getWrites().size(), panelWrites = panelDevice.getWrites().size();
    try
    {
      // Waits up to 6 s for the fifth trigger to have fired, then checks the effects of the
      // actions.
      TestStation.waitFor(() -> !triggers[4].getLastFire().isNull(), 6000);
      assertEquals(BBoolean.TRUE, out(east, "afterHours"));
      assertEquals(BBoolean.TRUE, out(west, "afterHours"));
      assertEquals(BBoolean.TRUE, out(east, "switchLock"));
      // west had no switch lock action, so its value stays false.
      assertEquals(BBoolean.FALSE, out(west, "switchLock"));
      // "Scene 3" sets the scene enum to ordinal 3, and "60%" below sets the level to 60.0.
      assertEquals(3, ((BDynamicEnum)out(west, "scene")).getOrdinal());
      assertEquals(60.0, ((javax.baja.sys.BNumber)out(east, "level")).getDouble(), 0);
      // a room and a panel have no level point: the level goes to their loads' analog outputs
      TestStation.waitFor(() -> TestStation.wrote(bridge, writes, "1:1/85=44 42 70 00 00") && TestStation.wrote(bridge, writes, "1:2/85=44 42 70 00 00")
        && TestStation.wrote(panelDevice, panelWrites, "1:9/85=44 42 70 00 00"), 5000);
      // room2 gets afterHours through the west group.
      TestStation.waitFor(() -> ((BLMBacnetDevice)room2).getMyPoint("afterHours").getOutStatusValue().getValueValue().equals(BBoolean.TRUE), 5000);
      assertTrue("the CCT action sent its frames to the room's bridge", bridge.getReceivedFrames().size() >= frames + 2);
      assertTrue(draft.getTriggers().getChildren(BTimeTrigger.class)[0].getLastFire().isNull());
      // fired once: armed again for a later day of the recurrence
      assertTrue(triggers[0].getNextFire().isAfter(BAbsTime.now()));
    }
    finally
    {
      // Values set by the actions are put back, since the groups stay until the class ends.
      east.setGroupValue("afterHours", BBoolean.FALSE);
      west.setGroupValue("afterHours", BBoolean.FALSE);
      east.setGroupValue("switchLock", BBoolean.FALSE);
      west.setGroupValue("scene", BDynamicEnum.make(1));
    }
  }

  @Test
  public void recurrencesAndExceptions() throws Exception
  {
    // Fixed dates, so the results do not depend on the day the test runs.
    LocalDate jan31 = new LocalDate(2025, 1, 31), wed = new LocalDate(2025, 1, 1);
    // Not repeating: active on its take-effect day and on no other.
    BSchedule none = schedule("Schedule Once", jan31, null, null);
    assertTrue(none.evaluateDate(jan31));
    assertFalse(none.evaluateDate(jan31.plusDays(1)));

    BSchedule daily = schedule("Schedule Daily", jan31, null, null);
    // Daily with an interval of 2 is active on days 0, 2, 4 and so on from the start: the fourth
    // day after is active, the third is not, and no day before the start is.
    daily.changeRecurType(BRecurType.daily);
    daily.getRecur().setInterval(2);
    assertTrue(daily.evaluateDate(jan31.plusDays(4)));
    assertFalse(daily.evaluateDate(jan31.plusDays(3)));
    assertFalse("not before it takes effect", daily.evaluateDate(jan31.minusDays(2)));

    // every other week on Monday and Wednesday, from Wednesday 1 January 2025
    BSchedule weekly = schedule("Schedule Weekly", wed, repeat("week", 2).put("days", new JSONObject().put("monday", true).put("wednesday", true)), null);
    // Weeks count from the one holding the start day. That week is active, the next is skipped,
    // and the one after, holding the 13th and 15th (Monday and Wednesday), is active.
    assertTrue(weekly.evaluateDate(new LocalDate(2025, 1, 13)));
    assertTrue(weekly.evaluateDate(new LocalDate(2025, 1, 15)));
    assertFalse("the week between", weekly.evaluateDate(new LocalDate(2025, 1, 8)));
    assertFalse("not a Tuesday", weekly.evaluateDate(new LocalDate(2025, 1, 14)));

    // monthly on the 31st: the last day of a shorter month
    BSchedule monthly = schedule("Schedule Monthly", jan31, repeat("month", 1).put("month", new JSONObject().put("dateType", "day")), null);
    // Day 31 in a 28-day month falls on its last day, the 28th. In a 31-day month the 28th is not
    // active.
    assertTrue(monthly.evaluateDate(new LocalDate(2025, 2, 28)));
    assertTrue(monthly.evaluateDate(new LocalDate(2025, 3, 31)));
    assertFalse(monthly.evaluateDate(new LocalDate(2025, 3, 28)));

    // weekdays near the end of a month, of the year and of a week
    JSONObject byWeekday = new JSONObject().put("dateType", "weekday");
    // The start day is the last Friday of its month, so the match is the last Friday of March, the
    // 28th.
    BSchedule lastFriday = schedule("Schedule Last Friday", jan31, repeat("month", 1).put("month", byWeekday), null);
    assertTrue("31 March is a Monday", lastFriday.evaluateDate(new LocalDate(2025, 3, 28)));
    // The start is the fourth Thursday of its month, and the next month's fourth Thursday is the
    // 25th.
    BSchedule fourthThursday = schedule("Schedule Fourth Thursday", new LocalDate(2025, 11, 27), repeat("month", 1).put("month", byWeekday), null);
    assertTrue(fourthThursday.evaluateDate(new LocalDate(2025, 12, 25)));
    BSchedule firstThursday = schedule("Schedule First Thursday", new LocalDate(2025, 4, 3), repeat("month", 1).put("month", byWeekday), null);
    // The start is the month's first Thursday: the next month's first Thursday is active and the
    // Thursday a week later is not.
    assertTrue("1 May is a Thursday", firstThursday.evaluateDate(new LocalDate(2025, 5, 1)));
    assertFalse(firstThursday.evaluateDate(new LocalDate(2025, 5, 8)));
    BSchedule firstSunday = schedule("Schedule First Sunday", new LocalDate(2025, 1, 5), repeat("month", 1).put("month", byWeekday), null);
    assertTrue(firstSunday.evaluateDate(new LocalDate(2025, 2, 2)));
    // The start is a Sunday, and the following Monday is already in the next week, the skipped
    // one. The Monday after that is in the third week, which is active.
    BSchedule fromSunday = schedule("Schedule From Sunday", new LocalDate(2025, 1, 5), repeat("week", 2).put("days", new JSONObject().put("monday", true)), null);
    assertFalse("the week between", fromSunday.evaluateDate(new LocalDate(2025, 1, 6)));
    assertTrue(fromSunday.evaluateDate(new LocalDate(2025, 1, 13)));

    // Ends "by" a date: the same day each year is active until that date, and no other day.
    BSchedule yearly = schedule("Schedule Yearly", jan31, repeat("year", 1).put("end", "by").put("endDate", "12/31/2026"), null);
    assertTrue(yearly.evaluateDate(new LocalDate(2026, 1, 31)));
    assertFalse("after its end date", yearly.evaluateDate(new LocalDate(2027, 1, 31)));
    assertFalse(yearly.evaluateDate(new LocalDate(2026, 2, 1)));

    // ending after a number of times, counted from today: the future dates are those
    LocalDate today = LocalDate.now();
    // Ends after two times counted from today: today and a week later, not two weeks later.
    // computeFuture has to run before isActiveOnDay is asked.
    BSchedule counted = schedule("Schedule Counted", today, repeat("week", 1).put("end", "after").put("endAfter", 2)
      .put("days", new JSONObject().put(DAYS[today.getDayOfWeek() - 1], true)), null);
    counted.computeFuture();
    assertTrue(counted.getRecur().isActiveOnDay(today.plusWeeks(1)));
    assertFalse(counted.getRecur().isActiveOnDay(today.plusWeeks(2)));

    // exceptions: a holiday and a range of days are not active, nor in the week's days or the future dates
    JSONObject exceptions = new JSONObject().put("dates", new JSONArray().put(day(today.plusDays(1))).put(day(today.plusDays(3)) + " - " + day(today.plusDays(4))));
    BSchedule except = schedule("Schedule Exceptions", today, repeat("week", 1).put("hasExceptions", true).put("exceptions", exceptions)
      .put("days", new JSONObject().put("monday", true).put("tuesday", true).put("wednesday", true).put("thursday", true).put("friday", true).put("saturday", true).put("sunday", true)), null);
    assertTrue(except.evaluateDate(today.plusDays(2)));
    assertFalse(except.evaluateDate(today.plusDays(1)));
    assertFalse(except.evaluateDate(today.plusDays(4)));
    // The days active in the seven days from today, by offset: 1, 3 and 4 are exceptions, so 0, 2,
    // 5 and 6 are left.
    assertEquals("[0,2,5,6]", except.evaluateWeek(today).toString());
    // The future dates must be computed before getFuture is read.
    except.computeFuture();
    assertFalse(except.getFuture().hasDate(today.plusDays(3)));
    assertTrue(except.getFuture().hasDate(today.plusDays(5)));
  }

  @Test
  public void pointTriggersFireOnTheirEdgesOnly() throws Exception
  {
    BWSGroupRoom group = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Schedule Edges");
    BSchedule schedule = schedule("Schedule Points", LocalDate.now(), null, null);
    BBooleanTrigger bool = new BBooleanTrigger();
    bool.setSetpoint(true);
    bool.setActiveEnd(BTime.make(0, 0, 0)); // 00:00 to midnight: all day
    BSwitchLockAction lock = BSwitchLockAction.make(true);
    // The lock action targets the group by its handle ord.
    lock.setGroups(com.belvanor.component.ui.BWSOrdList.make(javax.baja.naming.BOrdList.make(new BOrd[] { group.getHandleOrd() })));
    bool.getAction().add("lock", lock);
    schedule.getTriggers().add("bool", bool);
    BNumericTrigger numeric = new BNumericTrigger();
    numeric.setSetpoint(50);
    numeric.setCondition(false); // at or below the setpoint
    numeric.setActiveEnd(BTime.make(0, 0, 0));
    // The numeric trigger has no action, so only its last fire time is checked.
    schedule.getTriggers().add("numeric", numeric);

    // The edge fires within setIn itself, since the group's value is checked right after without
    // waiting.
    bool.setIn(new BStatusBoolean(true, BStatus.ok));
    BAbsTime first = bool.getLastFire();
    assertFalse("false to true fires", first.isNull());
    assertEquals(BBoolean.TRUE, out(group, "switchLock"));
    // The lock is reset so that a second firing would show as true again.
    group.setGroupValue("switchLock", BBoolean.FALSE);
    bool.setIn(new BStatusBoolean(true, BStatus.ok));
    assertEquals("still true: no new edge", BBoolean.FALSE, out(group, "switchLock"));
    bool.setIn(new BStatusBoolean(false, BStatus.ok));
    bool.setIn(new BStatusBoolean(true, BStatus.ok));
    assertEquals("false then true again fires again", BBoolean.TRUE, out(group, "switchLock"));

    // outside its active hours, or in a schedule not active today, a trigger does not fire
    bool.setIn(new BStatusBoolean(false, BStatus.ok));
    BTime now = BTime.make(BAbsTime.now());
    // The active window is two to three hours ahead, so now is outside it.
    bool.setActiveStart(now.add(BRelTime.makeHours(2)));
    bool.setActiveEnd(now.add(BRelTime.makeHours(3)));
    group.setGroupValue("switchLock", BBoolean.FALSE);
    bool.setIn(new BStatusBoolean(true, BStatus.ok));
    assertEquals(BBoolean.FALSE, out(group, "switchLock"));

    // With condition false the trigger fires at or below 50: 80 does not fire and 50 does. 90
    // below goes back above, so 10 would be a new edge.
    numeric.setIn(new BStatusNumeric(80, BStatus.ok));
    assertTrue(numeric.getLastFire().isNull());
    numeric.setIn(new BStatusNumeric(50, BStatus.ok));
    assertFalse("at the setpoint fires", numeric.getLastFire().isNull());
    BAbsTime fired = numeric.getLastFire();
    numeric.setIn(new BStatusNumeric(90, BStatus.ok));
    schedule.setDraft(true);
    numeric.setIn(new BStatusNumeric(10, BStatus.ok));
    assertEquals("a draft schedule's trigger does not fire", fired, numeric.getLastFire());
  }

  /**
   * The timeout fails the test if working out the next fire does not end.
   */
  @Test(timeout = 10000)
  public void aOneOffScheduleOnAnExceptionDayIsArmedForNoDay() throws Exception
  {
    LocalDate tomorrow = LocalDate.now().plusDays(1);
    BSchedule once = schedule("Schedule Holiday", tomorrow, null, null);
    // The one day the schedule could run is made an exception, leaving no day to arm for.
    once.getExceptions().doAddDate(tomorrow);
    once.setHasExceptions(true);
    BTimeTrigger trigger = BTimeTrigger.make(LocalTime.now());
    // Last fire an hour ago, so the next fire is sought from then.
    trigger.setLastFire(BAbsTime.now().subtract(BRelTime.makeHours(1)));
    once.getTriggers().add("holiday", trigger);
    assertTrue(trigger.getNextFire().isNull());
  }

  @Test
  public void astroTimesAfterMidnightAndInactiveDays() throws Exception
  {
    // astronomical times follow the sun of the date: before and after sunrise and sunset
    BAstroRec rec = BAstroRec.make(TC.ld2d(LocalDate.now()));
    BSun.findSun().computeTimes(rec);
    // Offsets are in minutes: after sunset adds 30, before sunset subtracts 30, and the same with
    // 15 around sunrise.
    assertEquals(rec.getSunset().add(BRelTime.makeMinutes(30)), BAnyTime.makeAstro(BAstroType.afterSunset, 30).forDate(rec.getDate()));
    assertEquals(rec.getSunset().add(BRelTime.makeMinutes(-30)), BAnyTime.makeAstro(BAstroType.beforeSunset, 30).forDate(rec.getDate()));
    assertEquals(rec.getSunrise().add(BRelTime.makeMinutes(-15)), BAnyTime.makeAstro(BAstroType.beforeSunrise, 15).forDate(rec.getDate()));
    assertEquals(rec.getSunrise().add(BRelTime.makeMinutes(15)), BAnyTime.makeAstro(BAstroType.afterSunrise, 15).forDate(rec.getDate()));
    // sunrise and sunset themselves: those of the date asked, at midsummer as at midwinter
    BAstroRec june = BAstroRec.make(TC.ld2d(new LocalDate(2025, 6, 21))), december = BAstroRec.make(TC.ld2d(new LocalDate(2025, 12, 21)));
    BSun.findSun().computeTimes(june);
    BSun.findSun().computeTimes(december);
    assertEquals(june.getSunrise(), BAnyTime.makeAstro(BAstroType.sunrise, 0).forDate(june.getDate()));
    assertEquals(december.getSunset(), BAnyTime.makeAstro(BAstroType.sunset, 0).forDate(december.getDate()));

    // a time trigger that comes on a day the schedule is not active is armed again for a later day
    LocalDate today = LocalDate.now();
    // Starts yesterday and repeats on the weekday two days ahead, so it is not active today.
    BSchedule weekly = schedule("Schedule Other Day", today.minusDays(1), repeat("week", 1).put("days", new JSONObject().put(DAYS[today.plusDays(2).getDayOfWeek() - 1], true)), null);
    assertFalse(weekly.getActive());
    // Due in one second; on an inactive day it is armed again later without firing, which the next
    // lines wait for and check.
    BTimeTrigger trigger = BTimeTrigger.make(LocalTime.now().plusSeconds(1));
    weekly.getTriggers().add("soon", trigger);
    BAbsTime armed = trigger.getNextFire();
    TestStation.waitFor(() -> trigger.getNextFire().isAfter(armed), 4000);
    assertTrue(trigger.getLastFire().isNull());

    // a daily trigger that fired yesterday is armed for today or tomorrow, not months later
    BSchedule daily = schedule("Schedule Every Day", today.minusDays(3), null, null);
    daily.changeRecurType(BRecurType.daily);
    BTimeTrigger everyDay = BTimeTrigger.make(LocalTime.now().plusHours(1));
    // Fired 24 h ago, so the next fire, an hour from now, must come within 26 h.
    everyDay.setLastFire(BAbsTime.now().subtract(BRelTime.makeHours(24)));
    daily.getTriggers().add("everyDay", everyDay);
    assertTrue(everyDay.getNextFire().isBefore(BAbsTime.now().add(BRelTime.makeHours(26))));

    // the day changes: the schedule taking effect today alone is no longer active
    BSchedule once = schedule("Schedule Today Only", today, null, null);
    assertTrue(once.getActive());
    // Moves the Joda clock a day ahead. The wait of up to 35 s lets the schedule see the new day.
    DateTimeUtils.setCurrentMillisOffset(24L * 3600 * 1000);
    try
    {
      TestStation.waitFor(() -> !once.getActive(), 35000);
    }
    finally
    {
      // The real clock comes back in finally, even if the wait fails.
      DateTimeUtils.setCurrentMillisSystem();
    }
    // The schedule is evaluated again under the restored clock.
    once.forceEvaluate();
  }
}
