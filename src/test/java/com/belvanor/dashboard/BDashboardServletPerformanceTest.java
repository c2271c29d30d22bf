package com.belvanor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.baja.history.BHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.component.BWSGroupRoom;
import com.belvanor.service.BSegManBacnet;

import standin.TestStation;

/** Performance, compare and report of location groups, computed from their lightKw histories, and of a room. */
public class BDashboardServletPerformanceTest
{
  private static final String V1 = "/dashboard/v1/groups/";
  /**
   * Both are in milliseconds, the unit of System.currentTimeMillis and of the start and end times
   * passed to the routes.
   */
  private static final long HOUR = 3600000L, DAY = 24 * HOUR;

  @Test
  public void performanceCompareAndReportComeFromTheHistories() throws Exception
  {
    TestStation.discover();
    long now = System.currentTimeMillis();
    // The current time in the names keeps these groups apart from any left behind by an earlier
    // run.
    String a = newGroup("Perf A " + now), b = newGroup("Perf B " + now);
    try
    {
      // the 15 minute samples the groups' lightKw histories would have taken: 2 kW (a) and 1 kW (b)
      // two to five hours ago, and 4 kW (a) the day before
      for (int h = 2; h <= 5; h++)
      {
        // Each call appends one sample, so each group gets four samples in the last day: a at 2 kW
        // and b at 1 kW.
        record(a, now - h * HOUR, 2);
        record(b, now - h * HOUR, 1);
        record(a, now - DAY - h * HOUR, 4);
      }

      JSONObject day = json(TestStation.get(V1 + a + "/performance?metric=power-consumption&timeframe=day"));
      assertEquals(2.0, day.getJSONObject("summary").getDouble("value"), 1e-9);   // 8 kW samples * 1/4 h
      assertEquals(8.0, sum(day.getJSONArray("data")), 1e-6);
      assertEquals(3, day.getJSONArray("compareOptions").length());

      // today against the day before: 2 kWh against 4 kWh
      JSONObject cmp = json(TestStation.get(V1 + a + "/performance/compare/" + (now - 2 * DAY)
        + "?metric=power-consumption&startTime=" + (now - DAY) + "&endTime=" + now));
      // The summary is the earlier day's energy: four 4 kW samples * 1/4 h = 4 kWh.
      assertEquals(4.0, cmp.getJSONObject("summary").getDouble("value"), 1e-9);
      // The change is (4 - 2) / 4 = 50 %. Because the usage dropped, the type is "savings".
      assertEquals(50.0, cmp.getDouble("differencePercent"), 1e-9);
      assertEquals("savings", cmp.getString("differenceType"));
      // The data is the earlier day's series: four samples * 4 kW = 16.
      assertEquals(16.0, sum(cmp.getJSONArray("data")), 1e-6);

      // both groups over the last day: the samples add up time by time
      String report = V1 + a + "," + b + "/report?metric=power-consumption&timeframe=" + (now - DAY) + ":" + now;
      JSONObject r = json(TestStation.get(report));
      // The summary is a's 2 kWh plus b's four 1 kW samples * 1/4 h = 1 kWh, so 3.
      assertEquals(3.0, r.getJSONObject("performance").getJSONObject("summary").getDouble("value"), 1e-9);
      // Each of the four sample times adds 2 + 1 = 3 kW, so 4 * 3 = 12.
      assertEquals(12.0, sum(r.getJSONObject("performance").getJSONArray("data")), 1e-6);
      assertEquals(2, r.getJSONArray("textArea1").getJSONObject(0).getInt("Groups in report"));
      JSONArray rows = r.getJSONArray("textArea2");   // the header, then the sample times, oldest first
      // Column 4 is Sum, as the CSV header shows. The first sample time sums 2 + 1 = 3.
      assertEquals(3.0, rows.getJSONArray(1).getDouble(4), 1e-9);

      TestStation.Response csv = TestStation.get(report + "&format=csv");
      // The CSV lines are separated by "\r\n".
      String[] lines = csv.body.split("\r\n");
      assertEquals("Time,Min,Max,Average,Sum", lines[0]);
      assertTrue(lines[1], lines[1].endsWith(",3.0"));

      // a timeframe that is not start:end gives the error text, not a report
      assertEquals("Invalid TimeFrame", json(TestStation.get(V1 + a + "/report?metric=power-consumption&timeframe=day"))
        .getJSONArray("textArea1").getJSONObject(0).getString("Error"));

      // a room whose logging is off keeps no history: both answers say there is no data
      String room = DashboardOpStation.createUniqueId((BComponent)BSegManBacnet.findBACnetService().get("Room_1001"));
      assertEquals("N/A", json(TestStation.get(V1 + room + "/performance?metric=power-consumption&timeframe=day"))
        .getJSONObject("summary").getString("unit"));
      assertEquals("No Data", json(TestStation.get(V1 + room + "/performance/compare/" + (now - 2 * DAY)
        + "?metric=power-consumption&startTime=" + (now - DAY) + "&endTime=" + now)).getString("differenceType"));
    }
    finally
    {
      // The groups are deleted even when an assertion fails, so reruns do not pile up groups under
      // the root.
      TestStation.call("DELETE", V1 + "location/" + a, null, null);
      TestStation.call("DELETE", V1 + "location/" + b, null, null);
    }
  }

  /** A location group under the root, made through the dashboard; its unique id. */
  static String newGroup(String name) throws Exception
  {
    TestStation.Response r = TestStation.post(V1 + "location/root", new JSONObject().put("name", name).toString(), "application/json");
    assertEquals(r.body, 200, r.code);
    return new JSONObject(r.body).getString("id");
  }

  /**
   * Appends straight to the group's lightKw history, so the record times are exactly the given
   * ones. The group must resolve to a BWSGroupRoom with a history.
   */
  private static void record(String group, long time, double kw)
  {
    BHistory h = ((BWSGroupRoom)DashboardOpStation.resolveComponent(group)).getLightKw().getHistory().getHistory();
    assertNotNull("the lightKw history of " + group, h);
    h.append(new BNumericTrendRecord(BAbsTime.make(time), kw, BStatus.ok));
  }

  private static double sum(JSONArray data)
  {
    double s = 0;
    // Adds column 1 of every data row, which holds the values the assertions total.
    for (int i = 0; i < data.length(); i++) s += data.getJSONArray(i).getDouble(1);
    return s;
  }

  private static JSONObject json(TestStation.Response r)
  {
    // The body is the failure message, so a non-200 answer shows the server's text.
    assertEquals(r.body, 200, r.code);
    return new JSONObject(r.body);
  }
}
