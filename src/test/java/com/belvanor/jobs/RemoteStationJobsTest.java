/*
 * Tests the remote-station jobs against one joined Niagara station whose component tree is built
 * in memory and served over a simulated Fox session. station() builds that station lazily and all
 * tests share it. JUnit runs the tests in name order, a_ to d_, because each relies on what the
 * one before left behind. a_ makes the remote groups, b_ adds a join profile that c_ reads and
 * then removes, and d_ wipes all groups and devices, detaches the station and runs discovery
 * again. Each job goes to the job service and is polled until it succeeds or fails. Its log is
 * then read back as text.
 */
package com.belvanor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.fox.BFoxProxySession;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BasicContext;
import javax.baja.util.BFolder;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.belvanor.component.BWSGroupRoomRemote;
import com.belvanor.component.BWSPanelGroup;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.DiscoverDeviceThread;
import com.belvanor.util.StationTool;
import com.tridium.exporttags.BJoinProfile;
import com.tridium.exporttags.BSubordinateExportTagNetworkExt;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import com.tridium.nd.point.BNiagaraPointFolder;

import standin.TestStation;

/** The remote-station jobs on the Niagara network: a joined station "remote" (simulated over Fox) with
    the points folders of a room and of a panel with one channel; the last test removes every group and device
    and discovers the devices again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteStationJobsTest
{
  /**
   * Shared across tests and set back to null only after d_ removes it from the network, so a later
   * call to station() builds it again.
   */
  private static BNiagaraStation station;

  private static BNiagaraNetwork network()
  {
    return (BNiagaraNetwork)BOrd.make("station:|slot:/Drivers/NiagaraNetwork").get();
  }

  /** The joined station, made once: its room and panel on its BACnet network, their proxy folders here. */
  private static synchronized BNiagaraStation station() throws Exception
  {
    // Called before the cache check, so every test that calls station() also makes sure the local
    // devices have been discovered.
    TestStation.discover();
    if (station != null) return station;
    // The remote side mirrors a station layout: Drivers/BacnetNetwork holding two BACnet devices
    // whose object ids, of the BACnet device type 8, are 5001 and 6001. a_ expects these ids on
    // the remote groups.
    BStation remote = new BStation();
    BFolder drivers = new BFolder(), bacnet = new BFolder();
    remote.add("Drivers", drivers);
    drivers.add("BacnetNetwork", bacnet);
    BBacnetDevice room = new BBacnetDevice(), panel = new BBacnetDevice();
    room.setObjectId(BBacnetObjectIdentifier.make(8, 5001));
    panel.setObjectId(BBacnetObjectIdentifier.make(8, 6001));
    bacnet.add("Room_5001", room);
    bacnet.add("Panel_6001", panel);
    // Ch1 holds a group point whose out is 40 and a description whose out is Corridor; a_ expects
    // a remote group under network group 40 named from the panel and this description.
    BFolder channels = new BFolder(), ch1 = new BFolder();
    panel.getPoints().add("Channels", channels);
    channels.add("Ch1", ch1);
    BNumericPoint group = new BNumericPoint();
    group.getOut().setValue(40);
    ch1.add("group", group);
    BStringWritable description = new BStringWritable();
    description.getOut().setValue("Corridor");
    ch1.add("description", description);
    // Registers the built station under the host remote.sim so that a BNiagaraStation addressed as
    // ip:remote.sim reaches it.
    BFoxProxySession.simulateStation("remote.sim", remote);

    station = new BNiagaraStation();
    station.setStationName("remote");
    station.setAddress(BOrd.make("ip:remote.sim"));
    // The slot name Remote37 differs from the station name remote; the GroupsRemote folder and the
    // job log messages use Remote37.
    network().add("Remote37", station);
    // Local proxy folders named like the remote devices: the room folder gets numeric, boolean,
    // enum and string points, and the panel folder a Channels/Ch1 folder. The room group's
    // container must resolve to the room folder.
    BNiagaraPointFolder roomPoints = new BNiagaraPointFolder(), panelPoints = new BNiagaraPointFolder();
    for (String n : new String[] { "lightKw", "plugKw", "roomSize", "totalKw" }) roomPoints.add(n, new BNumericPoint());
    for (String n : new String[] { "roomOccupancy", "afterHours", "switchLock" }) roomPoints.add(n, new BBooleanPoint());
    roomPoints.add("scene", new BEnumPoint());
    roomPoints.add("description", new BStringPoint());
    station.getPoints().add("Room_5001", roomPoints);
    panelPoints.add("Channels", new BNiagaraPointFolder());
    ((BComponent)panelPoints.get("Channels")).add("Ch1", new BNiagaraPointFolder());
    station.getPoints().add("Panel_6001", panelPoints);
    return station;
  }

  /**
   * Submits with a fresh context and waits up to 30 s for either final state, then returns the job
   * so the caller checks which state it reached.
   */
  private static BJob run(BJob job) throws Exception
  {
    BJobService.getService().submit(job, new BasicContext());
    TestStation.waitFor(() -> job.getJobState() == BJobState.success || job.getJobState() == BJobState.failed, 30000);
    return job;
  }

  /**
   * Joins every log item's message with newlines so callers can search the whole log with
   * contains.
   */
  private static String log(BJob job)
  {
    StringBuilder s = new StringBuilder();
    for (JobLogItem i : job.log().getItems()) s.append(i.getMessage()).append('\n');
    return s.toString();
  }

  @Test
  public void a_setupRemoteGroupsMakesTheGroups() throws Exception
  {
    station();
    // Run over the whole network: the folder under GroupsRemote is named after the slot Remote37
    // and holds one remote group per remote BACnet device, each named like its device.
    assertEquals(BJobState.success, run(new BSetupRemoteGroupsJob(network())).getJobState());
    BComponent folder = (BComponent)StationTool.getRootFolder("GroupsRemote").get("Remote37");
    BWSGroupRoomRemote room = (BWSGroupRoomRemote)folder.get("Room_5001");
    BWSGroupRoomRemote panel = (BWSGroupRoomRemote)folder.get("Panel_6001");
    assertEquals(BBacnetObjectIdentifier.make(8, 5001), room.getRemoteBacnetId());
    assertEquals(BBacnetObjectIdentifier.make(8, 6001), panel.getRemoteBacnetId());
    assertEquals("Room_5001", room.getDescription());
    // The room group's container ord, resolved against the joined station, must reach the
    // Room_5001 proxy folder built in station().
    assertEquals(station.getPoints().get("Room_5001"), room.getContainer().resolve(station).get());
    // the panel's channel: a remote group in network group 40, named after the remote description
    assertNotNull(BWSPanelGroup.getGroup(40).get("Panel_6001$20$2d$20Corridor"));
    // The remote room must be listed by the service's getAllRooms along with local rooms.
    assertTrue(BSegManBacnet.findService().getAllRooms().contains((DashboardGroup)room));
    // again: the groups are kept and re-linked
    assertTrue(log(run(new BSetupRemoteGroupsJob(network(), station))).contains("We already had a group named Room_5001"));
  }

  @Test
  public void b_syncLmamToLmemEnablesTheJoinProfilesAndJoins() throws Exception
  {
    BNiagaraStation s = station();
    BNiagaraNetwork nn = network();
    BJoinProfile profile = new BJoinProfile();
    // The profile sits on the station component under the slot name exportTags_JoinProfile; c_
    // fetches it by that name, so b_ must run first.
    s.add("exportTags_JoinProfile", profile);
    BSubordinateExportTagNetworkExt sub = (BSubordinateExportTagNetworkExt)nn.get("SubordinateExportTagNetworkExt");
    // An extension left by an earlier run is reused, so its join count is read as a baseline
    // instead of being taken as zero.
    if (sub == null) nn.add("SubordinateExportTagNetworkExt", sub = new BSubordinateExportTagNetworkExt());
    int joins = sub.getJoinCount();
    assertEquals(BJobState.success, run(new BSyncLmamToLmemJob(nn)).getJobState());
    assertTrue(profile.getEnabled());
    assertEquals(joins + 1, sub.getJoinCount());
    // without the subordinate extension, the job fails
    nn.remove("SubordinateExportTagNetworkExt");
    // Without the extension the job must fail; finally puts back the same instance, so its join
    // count carries over.
    try { assertEquals(BJobState.failed, run(new BSyncLmamToLmemJob(nn)).getJobState()); }
    finally { nn.add("SubordinateExportTagNetworkExt", sub); }
  }

  @Test
  public void c_syncLmemToLmamInvokesTheJoinAction() throws Exception
  {
    BNiagaraStation s = station();
    BJoinProfile profile = (BJoinProfile)s.get("exportTags_JoinProfile");
    int joins = profile.getJoinCount();
    // Disabled first so the assertion below proves the job enables the station as well as invoking
    // the join.
    s.setEnabled(false);
    // Run for this one station: its profile's join count must rise by exactly one.
    assertEquals(BJobState.success, run(new BSyncLmemToLmamJob(network(), s)).getJobState());
    assertTrue(s.getEnabled());
    assertEquals(joins + 1, profile.getJoinCount());
    // every station; one without a join profile is passed over
    s.remove("exportTags_JoinProfile");
    // Only the log line is checked here, not the job's final state.
    assertTrue(log(run(new BSyncLmemToLmamJob(network()))).contains("Station Remote37 did not have an export tags action"));
  }

  @Test
  public void d_removeAllRemovesAndMakesTheGroupsAgain() throws Exception
  {
    station();
    try
    {
      // The asserts after this run show what it clears: the local BACnet devices, the remote
      // groups, the panel groups and the joined station's proxy folders.
      assertEquals(BJobState.success, run(new BRemoveAllGroupsAndDevices(true)).getJobState());
      assertEquals(0, BSegManBacnet.findBACnetService().getChildren(BBacnetDevice.class).length);
      BComponent folder = (BComponent)StationTool.getRootFolder("GroupsRemote").get("Remote37");
      // The station's folder may be removed entirely or left empty; both pass.
      assertTrue(folder == null || folder.getChildren(BWSGroupRoomRemote.class).length == 0);
      assertEquals(0, StationTool.getRootFolder("GlobalPanelGroups").getChildren(BWSPanelGroup.class).length);
      assertEquals(0, station.getPoints().getChildComponents().length);
      // made again: the root group and the custom groups folder
      assertEquals(1, StationTool.getRootFolder("Groups").getChildren(DashboardGroup.class).length);
      assertNotNull(StationTool.getRootFolder("GroupsCustom").get("CustomGroups"));
    }
    finally
    {
      // Detaches and forgets the joined station, then rediscovers all networks and waits up to 2
      // minutes until discovery stops.
      network().remove(station);
      station = null;
      BSegManBacnet segman = BSegManBacnet.findService();
      segman.invoke(BSegManBacnet.discoverDevicesCustom, DiscoverDeviceThread.getAllNetworksDiscoveryConfig(), null);
      TestStation.waitFor(() -> !segman.isDiscovering(), 120000);
    }
    // Room_1001 being present again shows the rediscovery restored the devices removed above.
    assertNotNull(BSegManBacnet.findBACnetService().get("Room_1001"));
  }
}
