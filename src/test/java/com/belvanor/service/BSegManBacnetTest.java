/*
 * Exercises the SegManBacnet service by invoking its actions on the component, as Workbench does,
 * against a station whose BACnet network answers from simulated devices. Discovery, scan and
 * firmware actions run in the background, so discoverWith and the waitFor calls poll isDiscovering
 * or isBootloading before anything is checked. The checks cover the network tree, the station's
 * log and JSON files, and the writes and reinitializations the simulated devices recorded. The
 * helpers look up the service and its network afresh on each call and build discovery configs
 * limited to given network numbers.
 */
package com.belvanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.control.BEnumWritable;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.component.BWSGroupRoomLink;
import com.belvanor.component.BWSGroupRoomLinkCustomRoot;
import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.device.BLMButton;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMLoad;
import com.belvanor.device.BLMPanelChannel;
import com.belvanor.device.BLMPanelLoad;
import com.belvanor.device.BLMSwitch;
import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.util.DiscoverDeviceThread;
import com.belvanor.util.StationTool;
import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.datatypes.BDiscoveryNetworks;

import standin.SimulatedDevice;
import standin.TestStation;

/** The SegManBacnet service's actions, invoked on the component as Workbench does, against the simulated devices. */
public class BSegManBacnetTest
{
  /**
   * Looked up on every call rather than cached, so each test sees the instance in the current
   * station.
   */
  static BSegManBacnet segman() { return BSegManBacnet.findService(); }

  static BBacnetNetwork network() { return BSegManBacnet.findBACnetService(); }

  static String stationFile(String name) throws IOException
  {
    return new String(Files.readAllBytes(new File(Sys.getStationHome(), name).toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Builds a discovery config limited to the listed network numbers, such as networks(1, 2) for
   * the two networks the tests use.
   */
  static BDeviceDiscoveryConfig networks(int... nets)
  {
    BDeviceDiscoveryConfig config = new BDeviceDiscoveryConfig();
    config.setNetworks(BDiscoveryNetworks.make(false, nets));
    return config;
  }

  /** Invokes a discovery action and waits until the discovery thread is done. */
  static void discoverWith(Action action, BValue config) throws InterruptedException
  {
    // The invoke returns once the work has started; the wait then allows up to two minutes for it
    // to end.
    segman().invoke(action, config, null);
    TestStation.waitFor(() -> !segman().isDiscovering(), 120000);
  }

  static boolean allEnabled()
  {
    // Returns false at the first disabled device, and true for an empty network.
    for (BBacnetDevice d : network().getChildren(BBacnetDevice.class)) if (!d.getEnabled()) return false;
    return true;
  }

  @Test
  public void discoveryMakesTheRoomsPanelsAndTheirDevices() throws Exception
  {
    TestStation.discover();
    BBacnetNetwork net = network();
    BWSNetworkBridge room = (BWSNetworkBridge)net.get("Room_1001");
    assertTrue(net.get("Room_1002") instanceof BWSNetworkBridge);
    BLMCP panel = (BLMCP)net.get("Panel_2001");
    // Instance 3001 answers with vendor id 24, and discovery must not add it as a device.
    for (BBacnetDevice d : net.getChildren(BBacnetDevice.class))
      assertTrue("vendor 24 device kept", d.getObjectId().getInstanceNumber() != 3001);

    // the LM devices of the bridge's device array, with their loads, buttons and the configured groups
    BWSLMRC rc = (BWSLMRC)room.getPoints().get("LMRC_167772176");
    // The dimmer has two loads, the switch four buttons, and the room two channels.
    assertEquals(2, rc.getChildren(BLMLoad.class).length);
    assertEquals(4, ((BLMSwitch)room.getPoints().get("LMSW_167772192")).getChildren(BLMButton.class).length);
    BComponent channels = (BComponent)room.getPoints().get("Channels");
    assertEquals(2, channels.getChildren(BLMPanelChannel.class).length);

    // the panel: its 8 loads, its groups, and it is in the custom root's panels group
    assertEquals(8, ((BComponent)panel.getPoints().get("Loads")).getChildren(BLMPanelLoad.class).length);
    assertEquals(2, ((BComponent)panel.getPoints().get("Channels")).getChildren(BLMPanelChannel.class).length);
    // The panel must be registered as a child group of the custom root's panels group.
    assertTrue(BWSGroupRoomLinkCustomRoot.getInstance().getPanels().getChildGroups().contains(panel));

    // new devices only: the found ones are kept as they are, the log tells what was found, progress moves
    Set<String> progress = new HashSet<>();
    // Invoked directly rather than through discoverWith, so that the poll below can sample the
    // progress numerics on each check.
    segman().invoke(BSegManBacnet.discoverNewDevicesCustom, networks(1, 2), null);
    // Each poll records the numerics' text before testing whether discovery has ended, so the set
    // holds every distinct value seen.
    TestStation.waitFor(() -> { progress.add(segman().getDiscoveryNumerics().toString()); return !segman().isDiscovering(); }, 60000);
    assertTrue(progress.toString(), progress.contains("[0,0,0,1]") && progress.contains("[50,0,0,1]"));   // new devices only: started, one network of two done
    assertEquals("[100,100,100,3]", segman().getDiscoveryNumerics().toString());
    String log = stationFile("discover.log");
    assertTrue(log, log.contains("Found device:2001 mac:14 model:LMCP8"));
    assertTrue(log, log.contains("I-Am from device with another vendor id:24"));
    assertTrue(log, log.contains("Found 3 WS Devices"));
    // The existing bridge is logged as already present, and the very same component is still in
    // the network afterwards.
    assertTrue(log, log.contains("Model:LMBC-300 (Already Exists)"));
    assertSame(room, net.get("Room_1001"));

    // a discovery that is stopped ends without touching the devices
    segman().invoke(BSegManBacnet.discoverDevicesCustom, networks(1, 2), null);
    // Stop is sent right after start. The earlier run's log held "Found 3 WS Devices", so that
    // line's absence shows this run wrote a fresh log and ended before counting devices.
    segman().invoke(BSegManBacnet.stopDiscovery, null, null);
    TestStation.waitFor(() -> !segman().isDiscovering(), 10000);
    assertFalse(stationFile("discover.log").contains("Found 3 WS Devices"));
    assertSame(room, net.get("Room_1001"));
  }

  @Test
  public void healthScanWritesHealthAndReportJson() throws Exception
  {
    TestStation.get();
    // Deleting the old file first makes the read below depend on this scan having written it.
    new File(Sys.getStationHome(), "health.json").delete();
    // The Who-Is action over networks 1 and 2 writes health.json and an identical report.json.
    discoverWith(BSegManBacnet.whoIsCustom, networks(1, 2));
    String text = stationFile("health.json");
    assertEquals(text, stationFile("report.json"));
    JSONObject health = new JSONObject(text);
    assertEquals("health", health.getString("type"));
    JSONArray items = health.getJSONArray("items");
    assertEquals(3, items.length());
    JSONArray first = items.getJSONArray(0);   // network, MAC, instance, model, firmware, name, description, fault, device count
    // Drops the description at index 6 before comparing, leaving network 1, MAC 10, instance 1001,
    // model, firmware 7.60, name, fault "false" and device count "4".
    first.remove(6);
    assertEquals("[1,10,1001,\"LMBC-300\",\"7.60\",\"LMBC_1001\",\"false\",\"4\"]", first.toString());
    // The third item is the panel, instance 2001.
    assertEquals(2001, items.getJSONArray(2).getInt(2));
    assertEquals("[[1,2,\"no faults\",4,4,0],[2,1,\"no faults\",2,2,0]]", health.getJSONArray("networks").toString());
  }

  @Test
  public void disableEnableDeleteAndResetAllDevices() throws Exception
  {
    TestStation.discover();
    BBacnetNetwork net = network();
    // Disabling leaves every device in place; enabling afterwards must bring all three back
    // enabled.
    segman().invoke(BSegManBacnet.disableAllDevices, null, null);
    for (BBacnetDevice d : net.getChildren(BBacnetDevice.class)) assertFalse(d.getName(), d.getEnabled());
    segman().invoke(BSegManBacnet.enableAllDevices, null, null);
    assertEquals(3, net.getChildren(BBacnetDevice.class).length);
    assertTrue(allEnabled());

    segman().invoke(BSegManBacnet.deleteAllDevices, null, null);
    assertEquals(0, net.getChildren(BBacnetDevice.class).length);
    // Reset runs a discovery over all networks, rebuilding the two rooms and the panel after the
    // delete left the network empty.
    discoverWith(BSegManBacnet.resetAllDevicesCustom, DiscoverDeviceThread.getAllNetworksDiscoveryConfig());
    assertTrue(net.get("Room_1001") instanceof BWSNetworkBridge);
    assertTrue(net.get("Room_1002") instanceof BWSNetworkBridge);
    assertTrue(net.get("Panel_2001") instanceof BLMCP);
    assertTrue(allEnabled());
  }

  @Test
  public void firmwareWithAWrongMagicIsRefusedAndTheDevicesComeBack() throws Exception
  {
    TestStation.discover();
    File ws = new File(Sys.getStationHome(), "ws");
    // A 600-byte image with a wrong header, beside a version file naming 7.62, which is newer than
    // the bridge's 7.60.
    byte[] image = new byte[600];
    image[0] = 0x18; image[1] = (byte)0xF0; image[2] = (byte)0x9F; image[3] = 0x00;   // one byte off
    Files.write(new File(ws, "lmbc.bin").toPath(), image);
    Files.write(new File(ws, "lmbc.ver").toPath(), "7.62".getBytes(StandardCharsets.US_ASCII));
    SimulatedDevice bridge = TestStation.devices().findDevice(1001);
    // The count is taken before the install so that any new reinitialize shows up below.
    int reinits = bridge.getReinitializations().size();

    segman().invoke(BSegManBacnet.lMBCInstallFirmware, null, null);
    // Waits for the refusal in bootload.log, for every device to be enabled again, and for
    // bootloading to end.
    TestStation.waitFor(() -> stationFile("bootload.log").contains("does not appear to be real firmware")
      && allEnabled() && !segman().isBootloading(), 20000);
    // No reinitialize was sent, and the firmware revision is still 7.60.
    assertEquals(reinits, bridge.getReinitializations().size());
    assertEquals("7.60", bridge.getFirmwareRevision());
    assertFalse(stationFile("bootload.log").contains("Room_1002"));   // the stop emptied the queue
  }

  @Test
  public void demandResponseGoesDownTheLinkedGroup() throws Exception
  {
    TestStation.discover();
    BEnumWritable loadShed = (BEnumWritable)segman().get("loadShed");
    // The service's load-shed point starts out disabled, before any group is linked.
    assertEquals(BLoadShedState.DISABLED, loadShed.getOut().getValue().getOrdinal());

    BWSNetworkBridge room = (BWSNetworkBridge)network().get("Room_1002");
    BEnumWritable roomShed = (BEnumWritable)room.getPoints().get("loadShed");
    SimulatedDevice bridge = TestStation.devices().findDevice(1002);
    int writes = bridge.getWrites().size();
    // A temporary group under the custom group folder; it is made the demand-response group and
    // removed again in finally.
    BWSGroupRoomLink group = new BWSGroupRoomLink();
    BComponent folder = StationTool.getRootFolder(BSegManBacnet.CUSTOM_GROUP_FOLDER_NAME);
    folder.add("segmanDemandResponse", group);
    try
    {
      group.addChildGroup(room);
      DashboardOpStation.setDemandResponseGroup(group);
      // Writing the service's load-shed level 16 must reach the linked room's level 8 with an ok
      // status, and must produce a write to the room's bridge.
      loadShed.setIn16(new BStatusEnum(BLoadShedState.OverrideForbidden));
      TestStation.waitFor(() -> roomShed.getIn8().getValue().getOrdinal() == BLoadShedState.OVERRIDE_FORBIDDEN, 5000);
      assertTrue(roomShed.getIn8().getStatus().isOk());
      TestStation.waitFor(() -> bridge.getWrites().size() > writes, 5000);
      List<String> sent = bridge.getWrites().subList(writes, bridge.getWrites().size());
      // The write is matched in the simulated device's record format.
      assertTrue(sent.toString(), sent.contains("19:2/85=21 03@8"));

      // Setting the group's mode to Disabled releases the room's level 8 to null.
      group.invoke(BWSGroupRoomLink.setDRMode, BLoadShedState.Disabled, null);
      assertTrue(roomShed.getIn8().getStatus().isNull());
    }
    finally
    {
      // Undoes each change even when an assertion fails, leaving the shared station as the other
      // tests expect it.
      DashboardOpStation.setDemandResponseGroup(null);
      loadShed.setIn16(new BStatusEnum(BLoadShedState.Disabled, BStatus.nullStatus));
      folder.remove(group);
    }
    assertNull(folder.get("segmanDemandResponse"));
  }
}
