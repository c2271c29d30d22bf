/*
 * Checks how rediscovery brings an existing room in line with what its bridge reports. Devices the
 * bridge no longer lists are removed, a device whose type changed is corrected, and points already
 * reading their objects keep their proxy extensions. A second test adds a bridge on older firmware
 * to the simulated device list and checks how a dimmer's loads are numbered when the room gives no
 * load index. Both tests run against the shared station that TestStation discovers.
 */
package com.belvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.device.BLMDevice;
import com.belvanor.device.BLMLoad;
import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BSegManBacnet;
import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.datatypes.BDiscoveryNetworks;

import standin.TestStation;

public class AddUpdateDeviceTest
{
  @Test
  public void rediscoveryFollowsTheBridgesDeviceArray() throws Exception
  {
    TestStation.discover();
    BSegManBacnet segman = BSegManBacnet.findService();
    BWSNetworkBridge room = (BWSNetworkBridge)BSegManBacnet.findBACnetService().get("Room_1001");
    // a device the bridge no longer lists, and a device whose type changed under the same serial
    BLMDevice gone = (BLMDevice)((BLMDevice)room.getPoints().get("LMSW_167772192")).newCopy();
    gone.setSerialNumber(999);
    room.getPoints().add("LMSW_999", gone);
    ((BLMDevice)room.getPoints().get("LMPC_167772208")).setLmtype(41);
    BControlPoint level = (BControlPoint)((BComponent)((BComponent)room.getPoints().get("LMRC_167772176")).get("Load1")).get("level");
    // Kept so the test can check later that the very same proxy extension survives rediscovery.
    BAbstractProxyExt ext = level.getProxyExt();

    BDeviceDiscoveryConfig config = new BDeviceDiscoveryConfig();
    // Limits discovery to network 1 and to instance 1001 alone, which the log reports as
    // Range:1001-1001.
    config.setNetworks(BDiscoveryNetworks.make(false, new int[] { 1 }));
    config.setDeviceLowLimit(1001);
    config.setDeviceHighLimit(1001);
    segman.invoke(BSegManBacnet.discoverDevicesCustom, config, null);
    TestStation.waitFor(() -> !segman.isDiscovering(), 60000);

    assertNull(room.getPoints().get("LMSW_999"));
    BLMDevice sensor = (BLMDevice)room.getPoints().get("LMPC_167772208");
    assertEquals(40, sensor.getLmtype());
    assertSame("a point that already reads its object keeps its proxy extension", ext, level.getProxyExt());
    // No device may keep a tmpDiscovery child once discovery ends.
    for (BLMDevice d : room.getPoints().getChildren(BLMDevice.class)) assertNull(d.getName(), d.get("tmpDiscovery"));
    String log = new String(Files.readAllBytes(new File(Sys.getStationHome(), "discover.log").toPath()), StandardCharsets.UTF_8);
    assertTrue(log, log.contains("Range:1001-1001"));
    assertTrue(log, log.contains("Remove missing device (LMSW_999)"));
  }

  /** A room on firmware 3.40 gives no load index: a dimmer's loads are numbered in turn, each in its own slot. */
  @Test
  public void olderRoomFirmwareCountsEachDimmersLoads() throws Exception
  {
    TestStation.discover();
    JSONObject root = TestStation.devicesJson();
    // A copy, made through its JSON text, of the first simulated device, given a new instance,
    // MAC, name and older firmware so that it becomes a separate room.
    JSONObject old = new JSONObject(root.getJSONArray("devices").getJSONObject(0).toString());
    old.put("instance", 1009).put("mac", 19).put("name", "LMBC_1009").put("firmware", "3.40").put("application", "3.40");
    root.getJSONArray("devices").put(old);
    BDeviceDiscoveryConfig config = new BDeviceDiscoveryConfig();
    config.setNetworks(BDiscoveryNetworks.make(false, new int[] { 1 }));
    config.setDeviceLowLimit(1009);
    config.setDeviceHighLimit(1009);
    // Discovers with the extended device list, limited to instance 1009.
    TestStation.discoverOn(root, BSegManBacnet.discoverDevicesCustom, config);
    BWSNetworkBridge room = (BWSNetworkBridge)BSegManBacnet.findBACnetService().get("Room_1009");
    try
    {
      BWSLMRC rc = (BWSLMRC)room.getPoints().get("LMRC_167772176");
      assertEquals(2, rc.getChildren(BLMLoad.class).length);
      // The loads get indices 0 and 1 in turn, each in its own Load slot.
      assertEquals(0, ((BLMLoad)rc.get("Load1")).getRcIndex());
      assertEquals(1, ((BLMLoad)rc.get("Load2")).getRcIndex());
    }
    finally
    {
      // The room is removed even when an assertion fails, so other tests see only the usual
      // devices.
      BSegManBacnet.findBACnetService().remove(room);
    }
  }
}
