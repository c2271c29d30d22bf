/*
 * Drives the SegMan report flow over HTTP: a start request with a type and a date range, status
 * polls until the report is no longer active, then a fetch of the finished report. The main test
 * first adds an audit event and a switch-lock export on Room_1001, so the audit, rooms and
 * bacnetExport reports have known content, and it removes the export afterwards. The second test
 * checks the start errors, faking a running report by setting the service's report progress and
 * putting it back to -1.
 */
package com.belvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.baja.bacnet.BBacnetNetwork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.component.GroupBacnetExportType;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.service.BSegManBacnet;

import standin.TestStation;

/** The SegMan reports started, polled and fetched through the GUI servlet (/gui/segman2Report*). */
public class SegmanReportsTest
{
  /**
   * Dates are in MM-DD-YYYY form, with a range wide enough that the audit event logged during the
   * test falls inside it.
   */
  private static final String DATES = "&from=01-01-2020&until=12-31-2099";

  private static JSONObject start(String query) throws Exception
  {
    return new JSONObject(TestStation.get("/gui/segman2ReportStart?" + query).body);
  }

  private static boolean running() throws Exception
  {
    // True while a report is active; the status JSON holds this under report.active.
    return new JSONObject(TestStation.get("/gui/segman2ReportStatus").body).getJSONObject("report").getBoolean("active");
  }

  /** Starts a report, polls its status until it is done and fetches report.json. */
  private static JSONObject report(String type) throws Exception
  {
    // A good start answers a success message naming the type; an error answer has no success key,
    // so getString throws.
    assertEquals(type + " report has been started!", start("type=" + type + DATES).getString("success"));
    // Waits up to a minute; a status request that fails is simply retried by waitFor.
    TestStation.waitFor(() -> !running(), 60000);
    // The fetched report must name the requested type, so a report of another type is never taken
    // for this one.
    JSONObject report = new JSONObject(TestStation.get("/gui/segman2Report").body);
    assertEquals(type, report.getString("type"));
    return report;
  }

  @Test
  public void eachReportIsStartedPolledAndFetched() throws Exception
  {
    TestStation.discover();
    AuditLogger.logAuditEvent(BAuditLogSeverity.high, "reports test", "run", "reports");
    BBacnetNetwork network = BSegManBacnet.findBACnetService();
    BWSNetworkBridge room = (BWSNetworkBridge)network.get("Room_1001");
    // The SWITCH_LOCK export on the room is what the bacnetExport check below looks for, as a
    // Write All control.
    GroupBacnetExportType.SWITCH_LOCK.export(true, true, room);
    try
    {
      assertTrue(report("audit").getJSONArray("data").toString().contains("\"reports test\""));
      JSONObject room1001 = null;
      // Room_1001 is picked out by name; if it is missing, room1001 stays null and the next line
      // throws.
      for (Object r : report("rooms").getJSONArray("data"))
        if (((JSONObject)r).getString("name").equals("Room_1001")) room1001 = (JSONObject)r;
      // the room's devices (under its points), with the LMRC's voltage and watts and the switch's button numbers
      JSONObject rc = room1001.getJSONArray("rcs").getJSONObject(0);
      assertEquals(277, rc.getDouble("voltage"), 0.01);
      assertEquals(320, rc.getDouble("watts"), 0.01);
      assertEquals(1, room1001.getJSONArray("switches").getJSONObject(0).getJSONArray("buttons").getJSONObject(0).getInt("num"));
      assertEquals(3, report("health").getJSONArray("items").length());
      assertTrue(report("segmanSettings").getJSONObject("data").has("bacnet"));
      assertTrue(report("groupsAndSchedules").getJSONObject("data").has("networkgroups"));
      JSONArray exports = report("bacnetExport").getJSONArray("data");
      assertTrue(exports.toString(), exports.toString().contains("\"control\":\"Write All\""));
    }
    finally
    {
      GroupBacnetExportType.SWITCH_LOCK.remove(room);
    }
  }

  /** An unknown type or a bad date range answers its error and starts nothing (a later report still starts);
      a start while a report runs answers that it is running. */
  @Test
  public void badRequestsAnswerTheirError() throws Exception
  {
    TestStation.get();
    assertEquals("Invalid report type specified!", start("type=nosuch" + DATES).getString("error"));
    // Both an end date before the start date and a date that is not numeric give the date range
    // error.
    assertEquals("Invalid report date range!", start("type=audit&from=12-31-2020&until=01-01-2020").getString("error"));
    assertEquals("Invalid report date range!", start("type=audit&from=ab-cd-efgh&until=01-01-2020").getString("error"));
    // None of the refused starts may leave a report running.
    assertEquals(false, running());
    // A progress of 50 is enough for a start to answer that a report is already running, so no
    // real report is needed; the finally block sets it back to -1, which the last line then relies
    // on.
    BSegManBacnet.findService().setReportProgress(50);
    try
    {
      assertEquals("Report already running.", start("type=audit" + DATES).getString("error"));
    }
    finally
    {
      BSegManBacnet.findService().setReportProgress(-1);
    }
    // A normal start still works afterwards, which shows the refused requests left nothing behind.
    assertEquals("audit", report("audit").getString("type"));
  }
}
