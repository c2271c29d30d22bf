package com.belvanor.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetNetwork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.component.BWSPanelGroup;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BSegManBacnet;

import standin.SimAsn;
import standin.SimulatedDevice;
import standin.TestStation;

/** Network (panel) groups made, filled, emptied and deleted through the dashboard, down to the controllers. */
public class DashboardOpNetworkGroupTest
{
  private static final String V1 = "/dashboard/v1/networkgroup/";
  /**
   * Serials as the dashboard reports them in each load's "serial"; load() matches on a serial
   * together with the load number.
   */
  private static final long BRIDGE_1002 = 184549377L, PANEL_2001 = 335544321L;
  /**
   * Property ids read from the controllers' channel objects: the member bit string and the
   * channel's group number.
   */
  private static final int MEMBERS = 13410, GROUP_NUMBER = 13402;

  @Test
  public void panelGroupMembersAreWrittenToTheControllersAndCleared() throws Exception
  {
    TestStation.discover();
    SimulatedDevice bridge = TestStation.devices().findDevice(1002), panel = TestStation.devices().findDevice(2001);

    // a new group number 5: no loads yet, the building's loads to choose from
    String id = newGroup(5);
    JSONObject members = members(id);
    assertEquals(0, members.getJSONArray("groupLoads").length());
    JSONObject bridgeLoad = load(members.getJSONArray("buildingLoads"), BRIDGE_1002, 1);
    JSONObject panelLoad = load(members.getJSONArray("buildingLoads"), PANEL_2001, 5);

    // bridge load 1 and panel load 5 join: each controller gets a channel of group 5 with that member
    post(id, new JSONObject().put("groupLoads", new JSONArray().put(bridgeLoad).put(panelLoad)));
    // A member bit is the load number minus one: bridge load 1 sets bit 0 and panel load 5 sets
    // bit 4, in a 64-bit string.
    assertArrayEquals(bits(0), (boolean[])read(bridge, 202, MEMBERS));
    assertEquals(5L, read(bridge, 202, GROUP_NUMBER));
    assertArrayEquals(bits(4), (boolean[])read(panel, 203, MEMBERS));
    JSONArray groupLoads = members(id).getJSONArray("groupLoads");
    assertEquals(2, groupLoads.length());

    // the panel load leaves: the panel's channel is emptied, the bridge keeps its member
    post(id, new JSONObject().put("groupLoads", new JSONArray().put(bridgeLoad)).put("removedLoads", new JSONArray().put(panelLoad)));
    assertArrayEquals(bits(), (boolean[])read(panel, 203, MEMBERS));
    assertNull(panelDevice().getChannelByGroupNum(5));
    groupLoads = members(id).getJSONArray("groupLoads");
    assertEquals(1, groupLoads.length());
    assertEquals(BRIDGE_1002, groupLoads.getJSONObject(0).getLong("serial"));

    // delete: the bridge's channel is emptied on the device and in the station, the group is gone
    TestStation.Response r = TestStation.post(V1 + id + "/delete", "", "text/plain");
    assertEquals("Deleted", r.body);
    assertArrayEquals(bits(), (boolean[])read(bridge, 202, MEMBERS));
    assertNull(((BWSNetworkBridge)network().get("Room_1002")).getChannelByGroupNum(5));
    assertNull(BWSPanelGroup.findGroup(5));
  }

  @Test
  public void aFullBridgeOffersNoLoadsToANewGroup() throws Exception
  {
    TestStation.discover();
    BWSNetworkBridge bridge = (BWSNetworkBridge)network().get("Room_1002");
    List<String> made = new ArrayList<>();
    try
    {
      // groups 20 to 34 take bridge load 1: with its group 3 the bridge holds 16 channels, its most
      for (int n = 20; n < 35; n++)
      {
        String id = newGroup(n);
        made.add(id);
        post(id, new JSONObject().put("groupLoads", new JSONArray().put(load(members(id).getJSONArray("buildingLoads"), BRIDGE_1002, 1))));
      }
      assertEquals(16, bridge.getChannels().length);
      // a new group is offered the panel's loads, none of the bridge's
      String last = newGroup(40);
      made.add(last);
      JSONArray loads = members(last).getJSONArray("buildingLoads");
      // load() throws when the panel load is missing, so this line asserts that it is still
      // offered.
      load(loads, PANEL_2001, 5);
      for (int i = 0; i < loads.length(); i++) assertNotEquals(BRIDGE_1002, loads.getJSONObject(i).getLong("serial"));
    }
    finally
    {
      // Deleting every group made frees the bridge's channels again, so other tests do not find
      // the bridge full.
      for (String id : made) TestStation.post(V1 + id + "/delete", "", "text/plain");
    }
  }

  @Test
  public void mistakesAreAnsweredWithoutAGroup() throws Exception
  {
    TestStation.discover();
    // A body that is not a number, or is 0, makes no group and is answered with an empty object.
    assertEquals("{}", TestStation.post(V1 + "new", "abc", "text/plain").body);
    assertEquals("{}", TestStation.post(V1 + "new", "0", "text/plain").body);
    TestStation.Response r = TestStation.get(V1 + "_h:7ffffff/members");
    assertEquals(500, r.code);
    assertTrue(r.body.contains("error"));
    // a group that is not a panel group
    String room = DashboardOpStation.createUniqueId((BWSNetworkBridge)network().get("Room_1001"));
    assertTrue(TestStation.get(V1 + room + "/members").body.contains("Panel Groups only"));
  }

  private static JSONObject load(JSONArray loads, long serial, int number)
  {
    for (int i = 0; i < loads.length(); i++)
    {
      JSONObject l = loads.getJSONObject(i);
      if (l.getLong("serial") == serial && l.getInt("loadNumber") == number) return l;
    }
    throw new AssertionError("no load " + number + " of " + serial + " in " + loads);
  }

  /** A new group of this number: its id. */
  private static String newGroup(int number) throws Exception
  {
    // The handle comes back without the leading underscore that the routes expect in an id.
    return "_" + new JSONObject(TestStation.post(V1 + "new", Integer.toString(number), "text/plain").body).getString("handle");
  }

  private static JSONObject members(String id) throws Exception
  {
    return new JSONObject(TestStation.get(V1 + id + "/members").body);
  }

  private static void post(String id, JSONObject body) throws Exception
  {
    assertEquals(200, TestStation.post(V1 + id + "/members", body.toString(), "application/json").code);
  }

  private static Object read(SimulatedDevice d, int channelObject, int property) throws Exception
  {
    // Object type 5 with the given instance and property: a bit string is returned as booleans,
    // any other value as a number.
    SimAsn.Value v = SimAsn.decodeOne(d.readProperty(5, channelObject, property, -1));
    return v.tag == SimAsn.BIT_STRING ? (Object)v.asBits() : (Object)v.asLong();
  }

  private static boolean[] bits(int... set)
  {
    // There are 64 entries, the length the member bit strings are compared at. Listed indexes are
    // set; with none listed this is an empty channel.
    boolean[] b = new boolean[64];
    for (int i : set) b[i] = true;
    return b;
  }

  private static BBacnetNetwork network() { return BSegManBacnet.findBACnetService(); }

  private static BLMCP panelDevice() { return (BLMCP)network().get("Panel_2001"); }
}
