/*
 * Drives EnergyTrack Lite through the GUI servlet's das endpoints for a discovered room: turning
 * logging on and off, reading the hourly graph JSON, deleting histories, and reading the energy
 * service's leaders. Each request carries the room's handle ord, node type and name through the
 * query string q, plus a context that selects which watt points are affected. Turning logging on
 * adds interval history extensions to the room's points; the later requests read them and finally
 * remove them.
 */
package com.belvanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.baja.history.BHistoryService;
import javax.baja.history.ext.BIntervalHistoryExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.device.BWSNetworkBridge;

import standin.TestStation;

/** EnergyTrack Lite through the GUI servlet (/gui/das...): a room's histories logged, graphed, stopped and
    deleted; the energy leaders. */
public class EnergyTrackLiteTest
{
  @Test
  public void roomHistoriesAreLoggedGraphedAndDeleted() throws Exception
  {
    TestStation.discover();
    BWSNetworkBridge room = (BWSNetworkBridge)BSegManBacnet.findBACnetService().get("Room_1002");
    // The room's handle ord, node type and name; each das request below appends this along with a
    // context.
    String q = "id=" + room.getHandleOrd() + "&ntype=device&name=Room_1002";
    BComponent watts = (BComponent)room.getPoints().get("lightingWatts");
    BComponent plug = (BComponent)room.getPoints().get("plugLoadWatts");

    // total: the lighting and the plug load watts
    TestStation.get("/gui/das/togglelogging?" + q + "&enabled=true&context=total");
    BIntervalHistoryExt ext = (BIntervalHistoryExt)watts.get("lightingWatts_History");
    BIntervalHistoryExt plugExt = (BIntervalHistoryExt)plug.get("plugLoadWatts_History");
    assertTrue(ext.getEnabled() && plugExt.getEnabled());
    // The interval is given in minutes. 1/60 of a minute gives the one-second interval checked
    // below, and 15 is set back in finally so that other tests are unaffected.
    EnergyTrackLite.updateIntervalOnHistories(1 / 60.0);
    try
    {
      assertEquals(BRelTime.makeSeconds(1), ext.getInterval());
      // Waits until each history holds at least two records.
      TestStation.waitFor(() -> ext.getHistory().getRecordCount() >= 2 && plugExt.getHistory().getRecordCount() >= 2, 10000);
    }
    finally
    {
      EnergyTrackLite.updateIntervalOnHistories(15);
    }

    // the graph: the last 24 hours by the hour, the room's 180 + 90 W in the current hour; its baseline is
    // the target density (1 W/sq ft) times the room size (250 sq ft)
    JSONObject graph = new JSONArray(TestStation.get("/gui/das?graph=1&" + q + "&context=total").body)
      .getJSONObject(0).getJSONObject("graphview");
    JSONArray data = graph.getJSONArray("data");
    assertEquals(24, data.length());
    // The last of the 24 hourly points is the current hour: 180 W of lighting plus 90 W of plug
    // load gives 270. The first hour, before logging began, is 0.
    assertEquals(270, data.getJSONArray(23).getDouble(1), 0.01);
    assertEquals(0, data.getJSONArray(0).getDouble(1), 0.01);
    assertEquals(250, graph.getDouble("baseline"), 0.01);
    // two graphs in one request, each labelled with its own room or location
    JSONArray graphs = new JSONArray(TestStation.get("/gui/das?graph=1&" + q + "&context=total&id=Attic&ntype=location&name=Attic&context=lights").body);
    assertEquals("Room_1002", graphs.getJSONObject(0).getJSONObject("graphview").getString("ilabel"));
    assertEquals("Attic", graphs.getJSONObject(1).getJSONObject("graphview").getString("ilabel"));

    // Turning off the lights context disables the lighting history extension.
    TestStation.get("/gui/das/togglelogging?" + q + "&enabled=false&context=lights");
    assertFalse(ext.getEnabled());
    TestStation.get("/gui/das/deletehistory?" + q + "&context=total");
    assertNull(watts.get("lightingWatts_History"));
    assertNull(plug.get("plugLoadWatts_History"));
    BHistoryService hs = (BHistoryService)javax.baja.sys.Sys.getService(BHistoryService.TYPE);
    // Deleting removes both extensions and also the lighting history from the history database.
    assertNull(hs.getDatabase().findHistory("Room_1002_lightingWatts"));
  }

  /** The rooms by light power, highest first (Room_1001 320 W before Room_1002 180 W). */
  @Test
  public void leadersRankTheRooms() throws Exception
  {
    TestStation.discover();
    JSONArray leaders = ((BEnergyService)javax.baja.sys.Sys.getService(BEnergyService.TYPE)).getLeaders();
    BComponent network = BSegManBacnet.findBACnetService();
    String room1 = DashboardOpStation.createUniqueId((BComponent)network.get("Room_1001"));
    String room2 = DashboardOpStation.createUniqueId((BComponent)network.get("Room_1002"));
    double last = Double.MAX_VALUE;
    int at1 = -1, at2 = -1;
    for (int i = 0; i < leaders.length(); i++)
    {
      JSONObject leader = leaders.getJSONObject(i);
      double usage = leader.getJSONObject("usage").getDouble("value");
      assertTrue(leaders.toString(), usage <= last);
      last = usage;
      if (leader.getString("id").equals(room1)) { at1 = i; assertEquals(0.32, usage, 0.001); }
      if (leader.getString("id").equals(room2)) at2 = i;
    }
    assertTrue(leaders.toString(), at1 >= 0 && at2 > at1);
  }
}
