/*
 * Drives the dashboard's HTTP routes on the running station's web service and checks their JSON
 * replies, the component state behind them and the writes that reach the simulated devices. Each
 * test builds its location or custom groups through the same routes it checks, names them with the
 * per-test suffix u, and removes them in a finally block through cleanUp. Requests go through
 * http, which returns the status, type and body; ok, which also asserts 200; and obj, arr and get,
 * which parse the body as JSON. The station has to be running, through TestStation.get or
 * TestStation.discover, before any request is made, because http reads the web service's bound
 * port.
 */
package com.belvanor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.control.BBooleanWritable;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BWebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.component.BWSGroupRoom;
import com.belvanor.component.BWSGroupRoomLinkCustomRoot;
import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.device.BLMLoad;
import com.belvanor.enums.BTilePermission;
import com.belvanor.service.BSegManBacnet;

import standin.SimAsn;
import standin.SimulatedDevice;
import standin.TestStation;

/** The dashboard's files, group views, group editing and group devices, and the rules they rest on. */
public class BDashboardServletGroupsTest
{
  /**
   * Base path of the group routes; a group id, or several joined by commas, is appended after a
   * slash.
   */
  private static final String V1 = "/dashboard/v1/groups";
  /**
   * Suffix from System.nanoTime modulo 100000000, so at most eight digits. JUnit 4 makes a new
   * instance for each test method, so each test has its own suffix. Group and user names carry it,
   * which keeps them apart from groups left by other runs and lets a search for u find only this
   * test's groups.
   */
  private final String u = Long.toString(System.nanoTime() % 100000000L);

  @Test
  public void staticFilesComeFromTheStationsDashboardFolder() throws Exception
  {
    // The station must be running before its home folder is read, and before http reads the web
    // port.
    TestStation.get();
    File dir = new File(Sys.getStationHome(), "dashboard/css");
    dir.mkdirs();
    // index.html sits in the dashboard folder itself, the parent of css, so "/dashboard/" serves
    // it.
    Files.write(new File(dir.getParentFile(), "index.html").toPath(), "<html>home</html>".getBytes());
    File css = new File(dir, "site.css");
    Files.write(css.toPath(), "body{}".getBytes());
    // The ".." file does exist on disk, so the 404 further down comes from the name being refused,
    // not from a missing file.
    Files.write(new File(dir, "a..b.css").toPath(), "x".getBytes());

    Http r = http("GET", "/dashboard/", null, null);
    assertEquals(200, r.code);
    assertEquals("<html>home</html>", r.body);
    r = http("GET", "/dashboard/css/site.css", null, null);
    assertEquals("text/css", r.type);
    assertEquals("body{}", r.body);
    // A file that does not exist gives 404.
    assertEquals(404, http("GET", "/dashboard/css/none.css", null, null).code);
    assertEquals(404, http("GET", "/dashboard/css/a..b.css", null, null).code);   // ".." is never served

    // If-Modified-Since: 304 only when the file is not newer than the client's copy
    css.setLastModified(1577836800000L);   // 2020-01-01 00:00:00 UTC
    // The file's time is set just above. A client copy a year older gets the full file with 200,
    // an equal copy gets 304, and a copy a year newer also gets 304.
    assertEquals(200, http("GET", "/dashboard/css/site.css", null, null, "If-Modified-Since", "Tue, 01 Jan 2019 00:00:00 GMT").code);
    assertEquals(304, http("GET", "/dashboard/css/site.css", null, null, "If-Modified-Since", "Wed, 01 Jan 2020 00:00:00 GMT").code);
    assertEquals(304, http("GET", "/dashboard/css/site.css", null, null, "If-Modified-Since", "Fri, 01 Jan 2021 00:00:00 GMT").code);
  }

  @Test
  public void groupViewsShowTheGroupsAndRooms() throws Exception
  {
    // discover runs first so that the rooms looked up by room(...) are in the BACnet network.
    TestStation.discover();
    String room1 = room("Room_1001"), room2 = room("Room_1002"), n1 = name(room1);
    String a = location("North " + u, room1), b = location("South " + u, room2);
    String c = custom("Lights " + u, room1, room2);
    // The id of the custom root's NetworkGroups folder, which is the target of the children POST
    // below.
    String netGroups = DashboardOpStation.createUniqueId(BWSGroupRoomLinkCustomRoot.getInstance().getNetworkGroups());
    // a panel group put in the custom NetworkGroups brings its channel (custom groups hold the leaf groups)
    String panelGroup = DashboardOpStation.createUniqueId((BComponent)BSegManBacnet.getRootFolder("GlobalPanelGroups").get("NetworkGroup01"));
    // The reply lists the folder's children. The first child's id is the channel that the panel
    // group brought in, and the finally block removes it by that id.
    String channel = obj("POST", V1 + "/" + netGroups + "/children", childrenJson(panelGroup).toString()).getJSONArray("children").getJSONObject(0).getString("id");
    new File(Sys.getStationHome(), "sitemaps").mkdirs();
    // A one-byte png in sitemaps gives the sitemaps route a file to list; its name carries u so
    // the check below matches only this file.
    Files.write(new File(Sys.getStationHome(), "sitemaps/floor" + u + ".png").toPath(), new byte[] { 1 });
    try
    {
      assertTrue(names(obj("GET", V1).getJSONArray("groups")).containsAll(List.of("North " + u, "South " + u)));
      // In jstree format a group's name is under "data" and its children are nested objects of the
      // same form.
      JSONObject north = find(arr("GET", V1 + "?format=jstree"), "data", "North " + u);
      assertEquals(n1, north.getJSONArray("children").getJSONObject(0).getString("data"));
      assertTrue(names(obj("GET", V1 + "/custom").getJSONArray("groups")).contains("Lights " + u));
      assertTrue(find(arr("GET", V1 + "/custom?format=jstree"), "data", "Lights " + u).getJSONArray("children").length() == 2);
      // ok returns the raw text, so this is a text match on the spacing the route writes. The
      // route lists ids without the station part: for "<station>_h:12", substring from
      // indexOf("_h:") + 1 gives "h:12".
      assertTrue(ok("GET", V1 + "/networkgroups", null).contains("\"id\": \"" + channel.substring(channel.indexOf("_h:") + 1) + "\""));
      assertTrue(obj("GET", V1 + "/" + channel).get("isOccupied") instanceof Boolean);
      JSONObject one = obj("GET", V1 + "/" + a);
      assertEquals("North " + u, one.getString("name"));
      assertEquals(room1, one.getJSONArray("children").getJSONObject(0).getString("id"));
      // room1 is a child of both North and Lights. The order of parents is not checked, hence the
      // set.
      assertEquals(Set.of("North " + u, "Lights " + u), new HashSet<>(names(arr("GET", V1 + "/" + room1 + "/parents"))));
      // Three groups carry u in their name: North, South and Lights. The rooms do not.
      assertEquals(3, arr("GET", V1 + "/search?term=" + u).length());
      // The tag "north <u>" matches the North group and its room, and the room is listed first.
      assertEquals(List.of(n1, "North " + u), names(arr("GET", V1 + "/filter/north%20" + u)));
      // Two ids joined by a comma select both groups, and total counts them.
      JSONObject sel = obj("GET", V1 + "/selection?groups=" + a + "," + b);
      assertEquals(2, sel.getInt("total"));
      assertEquals(List.of("North " + u, "South " + u), names(sel.getJSONArray("groups")));
      assertTrue(obj("GET", V1 + "/sitemaps").toString().contains("file/sitemaps/floor" + u + ".png"));
      // The groups under a are its child groups, here room1 alone.
      assertEquals(List.of(n1), names(obj("GET", V1 + "/" + a + "/groups").getJSONArray("groups")));
    }
    finally
    {
      // The channel added above is taken out of NetworkGroups before the test's own groups are
      // removed.
      ok("DELETE", V1 + "/" + netGroups + "/children/" + channel, null);
      cleanUp(c, a, b);
    }
  }

  @Test
  public void groupEditingMakesRenamesLinksAndDeletesGroups() throws Exception
  {
    TestStation.discover();
    String room1 = room("Room_1001"), room2 = room("Room_1002"), n1 = name(room1), n2 = name(room2);
    // East starts with no children, so the children POST below returns room1 alone.
    String a = location("East " + u), b = location("West " + u, room2);
    String c = custom("Desks " + u, room1);
    try
    {
      // rename, children in and out, default site map
      assertEquals("East " + u + " wing", obj("POST", V1 + "/" + a, "{\"name\":\"East " + u + " wing\"}").getString("name"));
      // The reply to adding children is the group's whole child list after the change.
      assertEquals(List.of(n1), names(obj("POST", V1 + "/" + a + "/children", "{\"children\":[{\"id\":\"" + room1 + "\"}]}").getJSONArray("children")));
      // c already held room1. Adding room2 returns both, in the order they were added.
      assertEquals(List.of(n1, n2), names(obj("POST", V1 + "/" + c + "/children", "{\"children\":[{\"id\":\"" + room2 + "\"}]}").getJSONArray("children")));
      // DELETE on /children/<id> removes that one child and leaves the others.
      ok("DELETE", V1 + "/" + c + "/children/" + room1, null);
      assertEquals(List.of(n2), names(obj("GET", V1 + "/" + c).getJSONArray("children")));
      // The site map body is plain text, not JSON. Posting "clear" empties it, and the group then
      // reads back "".
      ok("POST", V1 + "/" + a + "/defaultsitemap", "file/sitemaps/a.png");
      assertEquals("file/sitemaps/a.png", obj("GET", V1 + "/" + a).getString("siteMap"));
      ok("POST", V1 + "/" + a + "/defaultsitemap", "clear");
      assertEquals("", obj("GET", V1 + "/" + a).getString("siteMap"));

      // a deleted location group leaves its parent; the parent's other children can still be taken out
      ok("DELETE", V1 + "/location/" + b, null);
      // The deleted West group is gone from the top-level list.
      assertFalse(names(obj("GET", V1).getJSONArray("groups")).contains("West " + u));
      // a is taken out of the root's children. It was renamed above, so its name is checked with "
      // wing".
      ok("DELETE", V1 + "/root/children/" + a, null);
      assertFalse(names(obj("GET", V1).getJSONArray("groups")).contains("East " + u + " wing"));
      // the roots and custom groups are not location groups to delete; an unknown id is an error
      assertEquals(500, http("DELETE", V1 + "/location/root", null, null).code);
      assertEquals(500, http("DELETE", V1 + "/location/" + c, null, null).code);
      assertEquals(500, http("POST", V1 + "/location/_h:7ffffff", "{\"name\":\"x\"}", null).code);
    }
    finally
    {
      // b was deleted in the test, so only c and a are passed here.
      cleanUp(c, a);
    }
  }

  @Test
  public void groupDevicesAreListedAndUpdated() throws Exception
  {
    TestStation.discover();
    String room1 = room("Room_1001"), room2 = room("Room_1002");
    // Two room ids joined by a comma give one summary, with each kind of device counted in its
    // name: two rooms, two LMRCs.
    JSONArray summary = arr("GET", V1 + "/" + room1 + "," + room2 + "/devices");
    assertEquals("Rooms(2)", find(summary, "id", "room").getString("name"));
    assertEquals("LMRCs(2)", find(summary, "id", "rc").getString("name"));
    // /devices/load lists room1's loads, and the assertion fixes their order.
    JSONArray loads = obj("GET", V1 + "/" + room1 + "/devices/load").getJSONArray("devices");
    assertEquals(List.of("LMRC_167772176-Load1", "LMRC_167772176-Load2"), names(loads));
    String load1 = loads.getJSONObject(0).getString("id");
    // The loads are resolved to components so that their descriptions can be read directly and
    // restored in finally.
    BLMLoad l1 = (BLMLoad)DashboardOpStation.resolveComponent(load1), l2 = (BLMLoad)DashboardOpStation.resolveComponent(loads.getJSONObject(1).getString("id"));
    // Original descriptions, put back in finally.
    String d1 = l1.getDescription(), d2 = l2.getDescription();
    // One group holding both rooms, which is the target of the room-wide switch lock below.
    String rooms = location("Rooms " + u, room1, room2);
    try
    {
      // A POST to one device's id changes that device and returns its new state.
      assertEquals("Desk " + u, obj("POST", V1 + "/" + room1 + "/devices/" + load1, "{\"description\":\"Desk " + u + "\"}").getString("description"));
      assertEquals("Desk " + u, l1.getDescription());
      // The body is an array of property, type and state. "global" applies it to every load of the
      // group, so both loads change.
      ok("POST", V1 + "/" + room1 + "/devices/load/global", "[{\"property\":\"description\",\"type\":\"text\",\"state\":\"All " + u + "\"}]");
      assertEquals("All " + u, l1.getDescription());
      assertEquals("All " + u, l2.getDescription());
      assertEquals(500, http("POST", V1 + "/" + room1 + "/devices/_h:7ffffff", "{\"description\":\"x\"}", null).code);
      // a device of another group is not updated through this one
      String other = obj("GET", V1 + "/" + room2 + "/devices/load").getJSONArray("devices").getJSONObject(0).getString("id");
      // other is a load of room2, so posting it through room1 is refused, and the check that
      // follows shows it was left unchanged.
      assertEquals(500, http("POST", V1 + "/" + room1 + "/devices/" + other, "{\"description\":\"x\"}", null).code);
      assertNotEquals("x", ((BLMLoad)DashboardOpStation.resolveComponent(other)).getDescription());

      // a room's own settings stand in its points: written to its device object (after hours, switch lock)
      SimulatedDevice dev1 = TestStation.devices().findDevice(1001), dev2 = TestStation.devices().findDevice(1002);
      // Write counts are taken before the posts so that wrote only looks at the writes made after
      // them.
      int w1 = dev1.getWrites().size(), w2 = dev2.getWrites().size();
      // A room's own id also works as a device id under its group, and the reply gives the new
      // afterHours value.
      assertEquals("true", obj("POST", V1 + "/" + room1 + "/devices/" + room1, "{\"afterHours\":\"true\"}").getString("afterHours"));
      // The write to the device is waited for, up to 5000 ms, not checked at once.
      TestStation.waitFor(() -> TestStation.wrote(dev1, w1, "5:1/85=91 01"), 5000);
      // One global post to the two-room group reaches both rooms' devices.
      ok("POST", V1 + "/" + rooms + "/devices/room/global", "[{\"property\":\"switchLock\",\"type\":\"boolean\",\"state\":\"true\"}]");
      TestStation.waitFor(() -> TestStation.wrote(dev1, w1, "5:2/85=91 01") && TestStation.wrote(dev2, w2, "5:2/85=91 01"), 5000);
    }
    finally
    {
      l1.setDescription(d1);
      l2.setDescription(d2);
      // http is used instead of ok so that a failing reset does not stop the rest of the clean-up.
      http("POST", V1 + "/" + room1 + "/devices/" + room1, "{\"afterHours\":\"false\",\"switchLock\":\"false\"}", null);
      http("POST", V1 + "/" + room2 + "/devices/" + room2, "{\"switchLock\":\"false\"}", null);
      cleanUp(rooms);
    }
  }

  @Test
  public void groupDevicesShowTheStateMostOfThemHave() throws Exception
  {
    TestStation.discover();
    // The control user has no groups, so no group is hidden from it.
    String buttons = V1 + "/" + room("Room_1001") + "/devices/button", control = user("dev" + u, BTilePermission.control);
    SimulatedDevice dev1 = TestStation.devices().findDevice(1001);
    // The third button listed for the room. Its "state" point gets a fallback below.
    BBooleanWritable third = (BBooleanWritable)DashboardOpStation.resolveComponent(get(control, buttons).getJSONArray("devices").getJSONObject(2).getString("id")).get("state");
    try
    {
      // one of the room's four buttons on: the buttons' state is off, that of the other three
      dev1.writeProperty(3, 103, 85, -1, SimAsn.encodeEnumerated(1), 16);
      third.setFallback(new BStatusBoolean(true, BStatus.ok));
      // globalParams reports the state most buttons share and how many of them share it: with four
      // buttons and one on, the state is "false" and the count is 3.
      JSONObject state = get(control, buttons).getJSONArray("globalParams").getJSONObject(0);
      assertEquals("false", state.getString("state"));
      assertEquals(3, state.getInt("stateCount"));
    }
    finally
    {
      // Both the device property and the fallback go back to off.
      dev1.writeProperty(3, 103, 85, -1, SimAsn.encodeEnumerated(0), 16);
      third.setFallback(new BStatusBoolean(false, BStatus.ok));
      ((BUserService)Sys.getService(BUserService.TYPE)).remove(userOf(control));
    }
  }


  @Test
  public void bottomTenFilterKeepsTheLowestGroup() throws Exception
  {
    TestStation.discover();
    String room1 = room("Room_1001"), room2 = room("Room_1002"), n2 = name(room2);
    // Waits up to 60 s until both rooms report usage above zero, so the comparison is not between
    // zeros.
    TestStation.waitFor(() -> usage(room1) > 0 && usage(room2) > 0, 60000);
    // A group with no children, whose usage is 0.
    String empty = location("Empty " + u);
    try
    {
      // usage 0.32, 0.18 and 0 kW: the bottom tenth of three groups is the one group with the least
      JSONObject sel = obj("GET", V1 + "/selection?filter=bottomten&groups=" + empty + "," + room2 + "," + room1);
      // The bottom tenth of three groups rounds to one group, the one with the least usage, here
      // the empty group at 0.
      assertEquals(List.of("Empty " + u), names(sel.getJSONArray("groups")));
      // With two groups, again one is kept: room2, whose usage is the lower of the two.
      assertEquals(List.of(n2), names(obj("GET", V1 + "/selection?filter=bottomten&groups=" + room1 + "," + room2).getJSONArray("groups")));
      // the same under a locale that writes a decimal comma
      Locale locale = Locale.getDefault();
      // German formatting writes the usage with a decimal comma, as in 0,18. The result must be
      // the same, and the default locale is restored in finally so later tests run under the
      // original one.
      Locale.setDefault(Locale.GERMANY);
      try { assertEquals(List.of(n2), names(obj("GET", V1 + "/selection?filter=bottomten&groups=" + room1 + "," + room2).getJSONArray("groups"))); }
      finally { Locale.setDefault(locale); }
    }
    finally
    {
      cleanUp(empty);
    }
  }

  @Test
  public void tagFiltersIdsAndRoutes() throws Exception
  {
    TestStation.discover();
    String room1 = room("Room_1001"), room2 = room("Room_1002"), n2 = name(room2);
    String a = location("Up " + u, room1), b = location("Down " + u, room2);
    String c = custom("Lamps " + u, room1);
    try
    {
      // tags: all of, none of (-), any of (|), starts with (x%) and ends with (%x); "%" comes encoded twice
      assertEquals(List.of("Up " + u), names(arr("GET", V1 + "/filter/up%20" + u + ",group")));
      // "-room" leaves out rooms, so only the Lamps custom group is left.
      assertEquals(List.of("Lamps " + u), names(arr("GET", V1 + "/filter/lamps%20" + u + ",-room")));
      // %7C decodes to "|", so either name matches: Up, Down and their two rooms make 4.
      assertEquals(4, arr("GET", V1 + "/filter/up%20" + u + "%7Cdown%20" + u).length());
      // %2525 decodes once to %25 and again to %, giving "down%" (starts with) and "%<u>" (ends
      // with). Only room2 and the Down group match both.
      assertEquals(List.of(n2, "Down " + u), names(arr("GET", V1 + "/filter/down%2525,%2525" + u)));
      // ids: "<station>_h:<handle>", "_h:<handle>" for this station, and "root"
      String local = a.substring(a.indexOf("_h:"));
      assertEquals("Up " + u, obj("GET", V1 + "/" + local).getString("name"));
      assertEquals("Root", obj("GET", V1 + "/root").getString("name"));
      // mistakes: an unknown handle, an id without a handle, two ids where one is wanted, no search term
      assertTrue(http("GET", V1 + "/_h:7ffffff", null, null).body.contains("error"));
      // u alone has no "_h:" part, which gives the "Group not found" message.
      assertEquals("Group not found", new JSONObject(http("GET", V1 + "/" + u, null, null).body).getJSONObject("error").getString("message"));
      // parents takes a single id, so two ids joined by a comma give 500.
      assertEquals(500, http("GET", V1 + "/" + a + "," + b + "/parents", null, null).code);
      assertEquals(500, http("GET", V1 + "/search", null, null).code);
      // A path under v1 that matches no route gives "Unknown route" in the body.
      assertTrue(http("GET", "/dashboard/v1/nothing", null, null).body.contains("Unknown route"));
    }
    finally
    {
      cleanUp(c, a, b);
    }
  }

  @Test
  public void permissionsLimitWhatAUserSeesAndDoes() throws Exception
  {
    TestStation.discover();
    String room1 = room("Room_1001"), room2 = room("Room_1002");
    String a = location("Left " + u, room1), b = location("Right " + u, room2);
    // The viewer is an observer limited to group a. The control user has no groups, so it is not
    // limited to any.
    String viewer = user("view" + u, BTilePermission.observer, a), control = user("ctl" + u, BTilePermission.control);
    // A mutable list: groups made during the test are added in front of it, so cleanUp removes
    // them before a and b.
    List<String> made = new ArrayList<>(List.of(a, b));
    try
    {
      // a user with groups sees only those, under the root, and not the others
      assertEquals(List.of("Left " + u), names(get(viewer, V1).getJSONArray("groups")));
      // For a group outside the user's groups, the body is an empty object, not an error.
      assertEquals("{}", http("GET", V1 + "/" + b, null, viewer).body.trim());
      // A selection that includes a group outside the viewer's groups is answered with a
      // permission message.
      assertTrue(http("GET", V1 + "/selection?groups=" + a + "," + b, null, viewer).body.contains("permission"));
      // a new custom group joins the groups of a user who has some, and hides nothing from a user who has none
      made.add(0, new JSONObject(http("POST", V1, "{\"name\":\"Mine " + u + "\",\"children\":[{\"id\":\"" + room1 + "\"}]}", viewer).body).getString("id"));
      assertEquals(2, DashboardOp.getUserPermissions(userOf(viewer)).getGroups().list.size());
      // A custom group made by the default user, who has no groups.
      made.add(0, custom("Ours " + u, room1));
      // The default user still sees both location groups.
      assertTrue(names(obj("GET", V1).getJSONArray("groups")).containsAll(List.of("Left " + u, "Right " + u)));

      // clearing an alarm: an observer may not, a user with control may
      BWSGroupRoom left = (BWSGroupRoom)DashboardOpStation.resolveComponent(a);
      // The power density point's alarm extension gives the source for a test alarm on group a.
      BAlarmSourceExt ext = left.getPowerDensity().getAlarmExt();
      BAlarmRecord alarm = new BAlarmRecord(BAbsTime.now(), ext.getSourceOrd(), "", ext);
      BAlarmDatabase db = ((BAlarmService)Sys.getService(BAlarmService.TYPE)).getAlarmDb();
      // The alarm goes into the station's alarm database so that clearalarm can find it.
      db.append(alarm);
      // The observer gets 200 too, but the alarm stays unacknowledged, so the refusal shows only
      // in the alarm.
      assertEquals(200, http("POST", V1 + "/" + a + "/actions/clearalarm", "", viewer).code);
      assertFalse(alarm.isAcknowledged());
      assertEquals(200, http("POST", V1 + "/" + a + "/actions/clearalarm", "", control).code);
      assertTrue(alarm.isAcknowledged());
    }
    finally
    {
      // Removes every group in made, including those added during the test.
      cleanUp(made.toArray(new String[0]));
      BUserService users = (BUserService)Sys.getService(BUserService.TYPE);
      users.remove(userOf(viewer));
      users.remove(userOf(control));
    }
  }

////////////////////////////////////////////////////////////////
// Groups, rooms and users
////////////////////////////////////////////////////////////////

  private static String room(String name)
  {
    // The id of the BACnet service's child of this name.
    return DashboardOpStation.createUniqueId((BComponent)BSegManBacnet.findBACnetService().get(name));
  }

  private static String name(String id)
  {
    // The name the dashboard shows for the group, which is what names(...) reads from the replies.
    return ((DashboardGroup)DashboardOpStation.resolveComponent(id)).getGUIDisplayName();
  }

  private static double usage(String id)
  {
    // The group's usage value, read from its leader info JSON under usage.value.
    return ((DashboardGroup)DashboardOpStation.resolveComponent(id)).toJSONLeaderInfo().getJSONObject("usage").getDouble("value");
  }

  /** A location group under the root with these children, made through the dashboard. */
  private static String location(String name, String... children) throws Exception
  {
    // The group is made under the root. Children, when given, are added with a second POST.
    String id = obj("POST", V1 + "/location/root", new JSONObject().put("name", name).toString()).getString("id");
    if (children.length > 0) obj("POST", V1 + "/" + id + "/children", childrenJson(children).toString());
    return id;
  }

  /** A custom group with these children, made through the dashboard. */
  private static String custom(String name, String... children) throws Exception
  {
    // A custom group is made in one POST, with its name and children together.
    return obj("POST", V1, childrenJson(children).put("name", name).toString()).getString("id");
  }

  /**
   * Builds {"children":[{"id":...},...]}. With no ids the array is empty.
   */
  private static JSONObject childrenJson(String... children)
  {
    JSONArray arr = new JSONArray();
    for (String c : children) arr.put(new JSONObject().put("id", c));
    return new JSONObject().put("children", arr);
  }

  /** Deletes location groups; takes custom groups out of the custom root, which removes them. */
  private static void cleanUp(String... ids) throws Exception
  {
    // Custom groups are removed by taking them out of this root.
    String customRoot = DashboardOpStation.createUniqueId(BWSGroupRoomLinkCustomRoot.getInstance());
    for (String id : ids)
    {
      // Each id is resolved first, to choose between the custom route and the location route.
      boolean isCustom = ((DashboardGroup)DashboardOpStation.resolveComponent(id)).isCustom();
      ok("DELETE", isCustom ? V1 + "/" + customRoot + "/children/" + id : V1 + "/location/" + id, null);
    }
  }

  /** A dashboard user with this permission and these groups; "name:" for Basic authorization. */
  private static String user(String name, BTilePermission permission, String... groups)
  {
    // A new user is added to the user service under name.
    BUser user = new BUser();
    ((BUserService)Sys.getService(BUserService.TYPE)).add(name, user);
    DashboardOp.getUserPermissions(user).setPermission(permission);
    BOrd[] ords = new BOrd[groups.length];
    // Each group id becomes its component's slot path ord. With no groups the list is empty.
    for (int i = 0; i < groups.length; i++) ords[i] = DashboardOpStation.resolveComponent(groups[i]).getSlotPathOrd();
    DashboardOp.getUserPermissions(user).setGroups(BWSOrdList.make(BOrdList.make(ords)));
    // Returned as the name followed by a colon, the form that http sends base64-encoded in the
    // Basic header.
    return name + ":";
  }

  private static BUser userOf(String auth)
  {
    // Drops the trailing colon to get the user name back.
    return ((BUserService)Sys.getService(BUserService.TYPE)).getUser(auth.substring(0, auth.length() - 1));
  }

////////////////////////////////////////////////////////////////
// HTTP
////////////////////////////////////////////////////////////////

  static final class Http
  {
    int code;
    /**
     * Content type and body text of the reply; body is "" when the reply has none.
     */
    String type, body;
  }

  /** An HTTP call as the user (null: the station's default user), with header name/value pairs. */
  static Http http(String method, String path, String body, String user, String... headers) throws Exception
  {
    // The web service's bound port is read, so the tests follow whatever port the station got.
    int port = ((BWebService)Sys.getService(BWebService.TYPE)).getBoundPort();
    HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + port + path).openConnection();
    c.setRequestMethod(method);
    // Without a user no Authorization header is sent, and the station's default user applies.
    if (user != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
    // headers must come as name, value pairs.
    for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
    if (body != null)
    {
      // Output is only opened when there is a body, so bodiless requests send nothing.
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
    }
    Http r = new Http();
    r.code = c.getResponseCode();
    r.type = c.getContentType();
    // For statuses of 400 and up the body is read from the error stream, because getInputStream
    // throws for them.
    InputStream in = r.code >= 400 ? c.getErrorStream() : c.getInputStream();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // getErrorStream can return null, and then the body stays empty.
    if (in != null) try (InputStream i = in) { i.transferTo(buf); }
    r.body = buf.toString(StandardCharsets.UTF_8.name());
    return r;
  }

  private static String ok(String method, String path, String body) throws Exception
  {
    Http r = http(method, path, body, null);
    // The assertion message carries the body, so a failure shows the server's error.
    assertEquals(method + " " + path + ": " + r.body, 200, r.code);
    return r.body;
  }

  private static JSONObject obj(String method, String path) throws Exception { return new JSONObject(ok(method, path, null)); }

  private static JSONObject obj(String method, String path, String body) throws Exception { return new JSONObject(ok(method, path, body)); }

  /**
   * No status check, so replies that a limited user receives as errors can still be parsed.
   */
  private static JSONObject get(String user, String path) throws Exception { return new JSONObject(http("GET", path, null, user).body); }

  private static JSONArray arr(String method, String path) throws Exception { return new JSONArray(ok(method, path, null)); }

  private static List<String> names(JSONArray arr)
  {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < arr.length(); i++) names.add(arr.getJSONObject(i).getString("name"));
    return names;
  }

  private static JSONObject find(JSONArray arr, String key, String value)
  {
    // optString gives "" for a missing key, so objects without the key are passed over.
    for (int i = 0; i < arr.length(); i++) if (value.equals(arr.getJSONObject(i).optString(key))) return arr.getJSONObject(i);
    throw new AssertionError(value + " not in " + arr);
  }
}
