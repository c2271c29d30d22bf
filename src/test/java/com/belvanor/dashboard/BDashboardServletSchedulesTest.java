package com.belvanor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.schedule.BSchedule;
import com.belvanor.schedule.triggers.BTimeTrigger;

import standin.TestStation;

/** Schedules made, read, changed and deleted through the dashboard, and the schedules of groups. */
public class BDashboardServletSchedulesTest
{
  private static final String V1 = "/dashboard/v1/";
  /**
   * Each test instance draws its own suffix. Mod 10^8 keeps it to at most eight digits, so names
   * from separate runs seldom clash.
   */
  private final String u = Long.toString(System.nanoTime() % 100000000L);

  @Test
  public void schedulesAreMadeReadChangedAndDeleted() throws Exception
  {
    TestStation.discover();
    // newGroup already asserts a 200 answer, so a and b are valid ids here.
    String a = BDashboardServletPerformanceTest.newGroup("Sched A " + u), b = BDashboardServletPerformanceTest.newGroup("Sched B " + u);
    try
    {
      JSONObject made = json(TestStation.post(V1 + "groups/schedules", schedule("Morning " + u, a, "50%", false).toString(), "application/json"));
      String id = made.getString("id");
      assertTrue(TestStation.get(V1 + "schedules").body.contains(id));
      JSONObject one = json(TestStation.get(V1 + "schedules/" + id));
      assertTrue(one.getBoolean("isActive"));   // every weekday, from yesterday on
      JSONObject action = one.getJSONArray("actions").getJSONObject(0);
      assertEquals("50%", action.getString("responseActionValue"));
      assertEquals(a, action.getJSONArray("targetDevices").getJSONObject(0).getString("id"));

      // the same name with another level, then a new name: one schedule still
      JSONObject changed = json(TestStation.post(V1 + "groups/schedules/" + id, schedule("Morning " + u, a, "80%", false).toString(), "application/json"));
      assertEquals("80%", changed.getJSONArray("actions").getJSONObject(0).getString("responseActionValue"));
      assertEquals("Early " + u, json(TestStation.post(V1 + "groups/schedules/" + id, schedule("Early " + u, a, "80%", false).toString(), "application/json")).getString("name"));
      // The id survives the rename, so an update edits the schedule in place rather than adding
      // another.
      assertEquals(id, json(TestStation.get(V1 + "schedules/" + id)).getString("id"));

      // the schedules of a group (and its parents and children) for a day
      assertTrue(TestStation.get(V1 + "groups/" + a + "/schedules").body.contains(id));
      // b is a sibling of a under the root, neither parent nor child, so a's schedule must not
      // show for it.
      assertFalse(TestStation.get(V1 + "groups/" + b + "/schedules").body.contains(id));
      // and for a week and a month
      for (String view : new String[] { "week", "month" })
      {
        assertTrue(TestStation.get(V1 + "groups/" + a + "/schedules?timeView=" + view).body.contains(id));
        assertFalse(TestStation.get(V1 + "groups/" + b + "/schedules?timeView=" + view).body.contains(id));
      }

      // when its time trigger fires (as the clock does at 07:30), the group is among the recently controlled
      BSchedule s = (BSchedule)DashboardOpStation.resolveComponent(id);
      // Firing the trigger directly keeps the test independent of the clock. The schedule has one
      // time action, so index 0 is its only time trigger.
      s.getTriggers().getChildren(BTimeTrigger.class)[0].invoke(BTimeTrigger.fireTrigger, null);
      assertTrue(TestStation.get(V1 + "schedules/recents").body.contains(a));

      TestStation.Response r = TestStation.call("DELETE", V1 + "schedules/" + id, null, null);
      assertEquals(200, r.code);
      assertFalse(TestStation.get(V1 + "schedules").body.contains(id));
      // Deleting an id that no longer exists answers 500, not 200.
      assertEquals(500, TestStation.call("DELETE", V1 + "schedules/" + id, null, null).code);   // gone
    }
    finally
    {
      TestStation.call("DELETE", V1 + "groups/location/" + a, null, null);
      TestStation.call("DELETE", V1 + "groups/location/" + b, null, null);
    }
  }

  @Test
  public void draftsCCTUpdatesAndUnknownSchedules() throws Exception
  {
    TestStation.discover();
    String a = BDashboardServletPerformanceTest.newGroup("Draft " + u);
    try
    {
      // a draft is never active, so a group's day does not show it
      String id = json(TestStation.post(V1 + "groups/" + a + "/schedules", schedule("Draft " + u, a, "20%", true).toString(), "application/json")).getString("id");
      assertFalse(json(TestStation.get(V1 + "schedules/" + id)).getBoolean("isActive"));
      assertFalse(TestStation.get(V1 + "groups/" + a + "/schedules").body.contains(id));
      // a colour temperature schedule is not changed through the update
      TestStation.Response r = TestStation.post(V1 + "groups/schedules/" + id, schedule("Draft " + u, a, "3000 Kelvin", true).toString(), "application/json");
      // The refusal comes back as plain text, and the stored action keeps 20 %, as the next line
      // checks.
      assertEquals("Unable to update CCT Schedules at this time", r.body);
      assertEquals("20%", json(TestStation.get(V1 + "schedules/" + id)).getJSONArray("actions").getJSONObject(0).getString("responseActionValue"));
      assertEquals(200, TestStation.call("DELETE", V1 + "schedules/" + id, null, null).code);
      // ids that are no schedule: an unknown handle, and no handle at all
      assertEquals(500, TestStation.get(V1 + "schedules/_h:7ffffff").code);
      // An id with no handle form at all, here only digits, answers 400 instead.
      assertEquals(400, TestStation.call("DELETE", V1 + "schedules/" + u, null, null).code);
    }
    finally
    {
      TestStation.call("DELETE", V1 + "groups/location/" + a, null, null);
    }
  }

  /** A weekly schedule, every day from yesterday, setting the group's level at 07:30. */
  private static JSONObject schedule(String name, String group, String level, boolean draft)
  {
    JSONObject days = new JSONObject();
    // All seven days are set, so the schedule is active whatever weekday the test runs on.
    for (String d : new String[] { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" }) days.put(d, true);
    JSONObject trigger = new JSONObject().put("timesetting", "fixed").put("timehours", 7).put("timeminutes", 30);
    JSONObject action = new JSONObject().put("triggerType", "time").put("trigger", trigger)
      .put("targetDevices", new JSONArray().put(new JSONObject().put("id", group)))
      .put("responseAction", "Level").put("responseActionValue", level);
    // Taking effect yesterday, in MM/dd/yyyy form, means the schedule has already started when it
    // is read back.
    return new JSONObject().put("name", name).put("description", "test " + level).put("isDraft", draft)
      .put("takeEffect", org.joda.time.LocalDate.now().minusDays(1).toString("MM/dd/yyyy"))
      .put("isRepeating", true).put("repeat", "week").put("recurEvery", 1).put("days", days).put("end", "never")
      .put("hasExceptions", false).put("actions", new JSONArray().put(action));
  }

  private static JSONObject json(TestStation.Response r)
  {
    assertEquals(r.body, 200, r.code);
    return new JSONObject(r.body);
  }
}
