/*
 * Tests the dashboard's station routes against a running test station, one route family per test.
 * The first test builds a joined station under the Niagara network, with a join profile and a
 * Room_1001 points folder, lets this station answer its Fox host, then checks listing, remote
 * group setup, both syncs and the supervisor name. Its finally block removes that station and its
 * remote folder. The second writes a small module jar and looks for its version in the module
 * list. The third changes the demand response mode, group and BACnet export, then restores them
 * and the loadShed input it saved.
 */
package com.belvanor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.baja.control.BEnumWritable;
import javax.baja.fox.BFoxProxySession;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.component.BWSGroupRoomRemote;
import com.belvanor.component.BWSPanelGroup;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.StationTool;
import com.tridium.exporttags.BJoinProfile;
import com.tridium.exporttags.BSubordinateExportTagNetworkExt;
import com.tridium.nd.BNiagaraStation;
import com.tridium.nd.point.BNiagaraPointFolder;

import standin.TestStation;

/** The station routes: joined stations, their remote groups and syncs, module versions, supervisor name, demand response. */
public class BDashboardServletStationTest
{
  private static final String V1 = "/dashboard/v1/station/";

  @Test
  public void joinedStationsAreListedSetUpAndSynced() throws Exception
  {
    TestStation.discover();
    // a joined station (its Fox host answered by this station) with the points folder of one of its rooms
    BComponent nn = (BComponent)BOrd.make("station:|slot:/Drivers/NiagaraNetwork").get();
    // The extension is added only when absent, so an existing one is reused and `sub` is always
    // whatever the network holds.
    if (nn.get("SubordinateExportTagNetworkExt") == null) nn.add("SubordinateExportTagNetworkExt", new BSubordinateExportTagNetworkExt());
    BSubordinateExportTagNetworkExt sub = (BSubordinateExportTagNetworkExt)nn.get("SubordinateExportTagNetworkExt");
    BNiagaraStation lmem = new BNiagaraStation();
    lmem.setStationName("dash2lmem");
    lmem.setAddress(BOrd.make("ip:dash2lmem.sim"));
    nn.add("Dash2Lmem", lmem);
    BJoinProfile profile = new BJoinProfile();
    lmem.add("exportTags_JoinProfile", profile);
    lmem.getPoints().add("Room_1001", new BNiagaraPointFolder());
    BFoxProxySession.simulateStation("dash2lmem.sim", Sys.getStation());
    BComponent remoteRoot = StationTool.getRootFolder("GroupsRemote");
    try
    {
      JSONArray stations = new JSONArray(TestStation.get(V1 + "lmam").body);
      // The last entry is taken because the station added above is expected to be listed after any
      // others.
      JSONObject station = stations.getJSONObject(stations.length() - 1);
      assertEquals("dash2lmem", station.getString("stationName"));
      assertEquals("ip:dash2lmem.sim", station.getString("ip"));

      // one station: its JSON, and its remote groups are set up
      assertEquals("Dash2Lmem", new JSONObject(TestStation.get(V1 + "lmam/dash2lmem").body).getString("name"));
      // Remote group setup is not finished when the call returns, so this polls for up to 10000 ms
      // until GroupsRemote holds a Dash2Lmem folder whose Room_1001 is a BWSGroupRoomRemote,
      // matching the points folder added above.
      TestStation.waitFor(() -> remoteRoot.get("Dash2Lmem") != null
        && ((BComponent)remoteRoot.get("Dash2Lmem")).get("Room_1001") instanceof BWSGroupRoomRemote, 10000);
      // Station names that match no joined station answer 400, both here and for setup and sync
      // below.
      assertEquals(400, TestStation.get(V1 + "lmam/nosuch").code);
      assertEquals(200, TestStation.post(V1 + "lmem/setupremotegroups/dash2lmem", "", "text/plain").code);
      assertEquals(400, TestStation.post(V1 + "lmem/setupremotegroups/nosuch", "", "text/plain").code);

      // syncs: this station joins its supervisor; the joined station is joined
      int joins = sub.getJoinCount();
      // The sync answers an empty JSON object at once; the wait then expects the extension's join
      // count to rise by exactly one and the join profile to be enabled.
      assertEquals("{}", TestStation.post(V1 + "lmam/sync", "", "text/plain").body);
      TestStation.waitFor(() -> sub.getJoinCount() == joins + 1 && profile.getEnabled(), 10000);
      assertEquals("{}", TestStation.post(V1 + "lmem/sync", "{\"name\":\"dash2lmem\"}", "application/json").body);
      // The profile was made fresh above, so one join means exactly this sync reached it.
      TestStation.waitFor(() -> profile.getJoinCount() == 1, 10000);
      assertEquals(400, TestStation.post(V1 + "lmem/sync", "{\"name\":\"nosuch\"}", "application/json").code);

      // the supervisor name goes to the export-tag extension; it is required
      assertEquals(200, TestStation.post(V1 + "lmam/setsupervisorname?name=Main%20Super", "", "text/plain").code);
      // The %20 in the query arrives as a space, and the extension's value shows that space as
      // $20.
      assertEquals("Main$20Super", sub.getSupervisorStationNames().toString());
      // With no name parameter the route fails with 500 rather than storing an empty name.
      assertEquals(500, TestStation.post(V1 + "lmam/setsupervisorname", "", "text/plain").code);
    }
    finally
    {
      nn.remove("Dash2Lmem");
      if (remoteRoot.get("Dash2Lmem") != null) remoteRoot.remove("Dash2Lmem");
      // The remote device cache is rebuilt once the test station and its remote folder are gone.
      BSegManBacnet.findService().remoteDeviceCache.build();
    }
  }

  @Test
  public void moduleVersionsAreReadFromTheModuleJars() throws Exception
  {
    TestStation.get();
    File jar = new File(Sys.getBajaHome(), "modules/dash2test.jar");
    jar.getParentFile().mkdirs();
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(jar)))
    {
      // The route reports the jar's file name with the vendorVersion read from this
      // meta-inf/module.xml entry.
      z.putNextEntry(new ZipEntry("meta-inf/module.xml"));
      z.write("<module name=\"dash2test\" vendorVersion=\"4.2.17\"/>".getBytes(StandardCharsets.UTF_8));
    }
    JSONArray modules = new JSONArray(TestStation.get(V1 + "moduleversions").body);
    boolean found = false;
    // `found` is reassigned on every match, so the last dash2test.jar entry in the list decides
    // the result.
    for (int i = 0; i < modules.length(); i++)
      if (modules.getJSONObject(i).getString("name").equals("dash2test.jar"))
        found = modules.getJSONObject(i).getString("version").equals("4.2.17");
    assertTrue(modules.toString(), found);
  }

  @Test
  public void demandResponseModeGroupExportAndClear() throws Exception
  {
    TestStation.discover();
    String group = DashboardOpStation.createUniqueId(BWSPanelGroup.getGroup(10));
    BEnumWritable loadShed = (BEnumWritable)BSegManBacnet.findService().get("loadShed");
    // A copy of the input is kept so the finally block can put loadShed back as it was.
    BStatusEnum in16 = (BStatusEnum)loadShed.getIn16().newCopy();
    try
    {
      // The mode number in the path is echoed back with its status name; posting the name
      // OverrideForbidden gives mode 3, and an unknown name gives 500.
      JSONObject dr = new JSONObject(TestStation.get(V1 + "demandresponse/2").body);
      assertEquals(2, dr.getInt("mode"));
      assertEquals("AllowOverride", dr.getString("status"));
      assertEquals(3, new JSONObject(TestStation.post(V1 + "demandresponse/OverrideForbidden", "", "text/plain").body).getInt("mode"));
      assertEquals(500, TestStation.get(V1 + "demandresponse/nosuchmode").code);

      // The group is set through the unique id of panel group 10 and comes back in the answer.
      dr = new JSONObject(TestStation.post(V1 + "demandresponse/group", "{\"id\":\"" + group + "\"}", "application/json").body);
      assertEquals(group, dr.getJSONObject("group").getString("id"));
      dr = new JSONObject(TestStation.post(V1 + "demandresponse/bacnetexport", "{\"export\":true}", "application/json").body);
      assertTrue(dr.getBoolean("bacnetexport"));
      assertTrue(new JSONObject(TestStation.get(V1 + "demandresponse").body).getBoolean("bacnetexport"));

      // Clearing sets the mode back to 1.
      dr = new JSONObject(TestStation.post(V1 + "demandresponse/clear", "{\"clear\":true}", "application/json").body);
      assertEquals(1, dr.getInt("mode"));
    }
    finally
    {
      // An empty id clears the demand response group.
      TestStation.post(V1 + "demandresponse/group", "{\"id\":\"\"}", "application/json");
      TestStation.post(V1 + "demandresponse/bacnetexport", "{\"export\":false}", "application/json");
      loadShed.setIn16(in16);
    }
    // Read after the finally block, so it checks that the cleanup itself left an empty group and
    // export off.
    JSONObject dr = new JSONObject(TestStation.get(V1 + "demandresponse").body);
    assertEquals(0, dr.getJSONObject("group").length());
    assertEquals(false, dr.getBoolean("bacnetexport"));
  }
}
