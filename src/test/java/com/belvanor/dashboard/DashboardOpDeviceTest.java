/*
 * Drives the dashboard's read routes over HTTP after a discovery and checks the JSON against the
 * station's own components: the filter list and its search, the leaders' usage order, the metrics,
 * the device list under tag filters, the device actions and one device fetched by its unique id.
 * The two helpers take one field out of each JSON object, so list checks compare plain names or
 * usage numbers.
 */
package com.belvanor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.user.BUserService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.device.BLMLoad;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BTilePermissions;

import standin.TestStation;

/** Filters, leaders, metrics, the device list with its tag filter, device actions and one device. */
public class DashboardOpDeviceTest
{
  private static final String V1 = "/dashboard/v1/";

  @Test
  public void filtersLeadersMetricsAndDevicesAreServed() throws Exception
  {
    TestStation.discover();

    // filters: the user's default filter is marked; search by name; a search needs a term
    BTilePermissions perms = DashboardOp.getUserPermissions(BUserService.getService().getUser("admin"));
    // The admin user's default filter is saved here and put back in the finally block, so the
    // change made for this check does not outlast it.
    String defaultFilter = perms.getDefaultFilter();
    perms.setDefaultFilter("bottomten");
    try
    {
      JSONArray filters = new JSONArray(TestStation.get(V1 + "filters").body);
      assertEquals(2, filters.length());
      // Index 1 is the filter just made the default; the other filter carries no default key at
      // all, not a false one.
      assertTrue(filters.getJSONObject(1).getBoolean("default"));
      assertFalse(filters.getJSONObject(0).has("default"));
    }
    finally { perms.setDefaultFilter(defaultFilter); }
    JSONArray found = new JSONArray(TestStation.get(V1 + "filters/search?term=Trouble").body);
    assertEquals(1, found.length());
    assertEquals("troublespots", found.getJSONObject(0).getString("id"));
    // Without a term the search route answers with status 500 rather than an empty list.
    assertEquals(500, TestStation.get(V1 + "filters/search").code);

    // leaders: the rooms and panel groups, highest usage first (room names as they stand now)
    BWSNetworkBridge room1001 = (BWSNetworkBridge)BSegManBacnet.findBACnetService().get("Room_1001");
    BWSNetworkBridge room1002 = (BWSNetworkBridge)BSegManBacnet.findBACnetService().get("Room_1002");
    JSONArray leaders = new JSONArray(TestStation.get(V1 + "leaders").body);
    List<String> names = names(leaders);
    assertTrue(names.contains(room1001.getGUIDisplayName()) && names.contains(room1002.getGUIDisplayName()) && names.contains("Network Group 10"));
    // Each neighbouring pair is compared, so the list must be in non-increasing usage; with fewer
    // than two leaders the loop checks nothing.
    for (int i = 1; i < leaders.length(); i++)
      assertTrue(usage(leaders, i - 1) >= usage(leaders, i));

    assertEquals("power-consumption", new JSONArray(TestStation.get(V1 + "metrics").body).getJSONObject(0).getString("id"));

    // devices: all, by tags, without a tag, and none for a tag no device has
    List<String> all = names(new JSONArray(TestStation.get(V1 + "devices").body));
    assertTrue(all.contains("Room_1001") && all.contains("LMRC_184549392-Load1"));
    // A filter is a comma list of tags, and a leading minus excludes a tag: here loads, less those
    // tagged with room 1002's display name, which is URL-encoded before it goes into the query.
    // The expected list is compared in order, so the route's ordering is checked too.
    assertEquals(names(new JSONArray(TestStation.get(V1 + "devices?filter=load,-" + URLEncoder.encode(room1002.getGUIDisplayName(), "UTF-8")).body)),
      List.of("LMRC_167772176-Load1", "LMRC_167772176-Load2", "LMLM_335544336-Load9"));
    List<String> noButtons = names(new JSONArray(TestStation.get(V1 + "devices?filter=-button").body));
    assertTrue(noButtons.contains("Room_1002") && !noButtons.toString().contains("Button"));
    assertEquals(0, new JSONArray(TestStation.get(V1 + "devices?filter=nosuchtag").body).length());

    JSONArray actions = new JSONArray(TestStation.get(V1 + "devices/actions").body);
    assertEquals(List.of("Operating Mode", "SwitchLock", "Scene", "Level", "Kelvin"), names(actions));
    // The fourth action, Level, has 103 choices; index 2 must be 100% and the last, index 102, 0%.
    JSONArray levels = actions.getJSONObject(3).getJSONArray("values");
    assertEquals(103, levels.length());
    assertEquals("100%", levels.get(2));
    assertEquals("0%", levels.get(102));

    // one device, with its shared values and tags; an unknown id is an error
    BLMLoad load = (BLMLoad)((BComponent)room1001.getPoints().get("LMRC_167772176")).get("Load1");
    JSONObject device = new JSONObject(TestStation.get(V1 + "device/" + DashboardOpStation.createUniqueId(load)).body);
    assertEquals(load.getDescription(), device.getString("description"));
    // The room's display name is lowered before it is looked for, because the device's filters are
    // compared in lower case.
    assertTrue(device.getJSONArray("filters").toList().contains(room1001.getGUIDisplayName().toLowerCase()));
    // An id that resolves to no component gives status 500.
    assertEquals(500, TestStation.get(V1 + "device/_h:7ffffff").code);
  }

  /**
   * Collects the name field of each object in order; an object without one makes getString throw,
   * failing the test.
   */
  private static List<String> names(JSONArray a)
  {
    List<String> l = new ArrayList<>();
    for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i).getString("name"));
    return l;
  }

  /**
   * Reads a leader's usage.value, the number the leaders are ordered by.
   */
  private static double usage(JSONArray leaders, int i)
  {
    return leaders.getJSONObject(i).getJSONObject("usage").getDouble("value");
  }
}
