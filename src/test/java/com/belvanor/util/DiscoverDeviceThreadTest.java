/*
 * Runs a health scan over a device set changed for this test only, then checks what discovery
 * writes to discover.log and health.json. The set is the usual stubs/devices.json with one
 * device's point flagged and two clashing devices added. TestStation.discoverOn swaps that set in
 * for the scan and restores the usual devices afterwards.
 */
package com.belvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.baja.sys.Sys;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.service.BSegManBacnet;
import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.datatypes.BDiscoveryNetworks;

import standin.TestStation;

public class DiscoverDeviceThreadTest
{
  /**
   * Builds a device record in the devices file's form, with a fixed model and firmware, named
   * LMBC_ followed by its instance.
   */
  static JSONObject device(int instance, int network, int mac)
  {
    return new JSONObject().put("instance", instance).put("network", network).put("mac", mac)
      .put("name", "LMBC_" + instance).put("model", "LMBC-300").put("firmware", "7.60");
  }

  static String stationFile(String name) throws Exception
  {
    return new String(Files.readAllBytes(new File(Sys.getStationHome(), name).toPath()), StandardCharsets.UTF_8);
  }

  /** A health scan over a network with a MAC used twice, an instance used twice and a faulty bridge. */
  @Test
  public void healthScanSkipsDuplicatesAndOtherVendorsAndReportsFaults() throws Exception
  {
    TestStation.get();
    JSONObject root = TestStation.devicesJson();
    JSONArray list = root.getJSONArray("devices");
    // Sets a status flag on analogValue:999 of the second device; the second health item then
    // carries "true" at index 7.
    list.getJSONObject(1).getJSONObject("objects").getJSONObject("analogValue:999").put("statusFlags", "bits:0100");
    // MAC 10 is logged in hex as 0A in the duplicate-MAC message below.
    list.put(device(1005, 1, 10));   // the MAC of 1001
    list.put(device(1002, 2, 40));   // the instance of 1002, on the other network
    BDeviceDiscoveryConfig config = new BDeviceDiscoveryConfig();
    // Only networks 1 and 2 are scanned.
    config.setNetworks(BDiscoveryNetworks.make(false, new int[] { 1, 2 }));
    TestStation.discoverOn(root, BSegManBacnet.whoIsCustom, config);
    String log = stationFile("discover.log");
    assertTrue(log, log.contains("Device ID:1005Duplicate MAC address:0A with device:1001"));
    assertTrue(log, log.contains("Two devices have the same ID:1002"));
    // A device with vendor id 24 must be logged as one from another vendor.
    assertTrue(log, log.contains("I-Am from device with another vendor id:24"));
    JSONObject health = new JSONObject(stationFile("health.json"));
    JSONArray items = health.getJSONArray("items");
    // Exactly three items remain, 1001, 1002 and 2001, so the added 1005, the second 1002 and the
    // other vendor's device are all left out.
    assertEquals(3, items.length());
    assertEquals("[1001,1002,2001]", new JSONArray().put(items.getJSONArray(0).getInt(2))
      .put(items.getJSONArray(1).getInt(2)).put(items.getJSONArray(2).getInt(2)).toString());
    assertEquals("true", items.getJSONArray(1).getString(7));
    assertEquals("[1,2,\"fault-detected\",4,4,0]", health.getJSONArray("networks").get(0).toString());
  }
}
