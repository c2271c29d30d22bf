/*
 * Runs a whoIs discovery over all networks on its own thread and polls until it reports ready for
 * optimization. It then sorts each network's discovered devices by current MAC address and walks
 * them in order, pairing each with a sequential new address starting at 1. With TEST_MODE and
 * OPTIMIZE_ENABLED both false, MAC optimization is switched on for the discovery thread, but
 * setNewMacAddress only logs that the feature is disabled. The shared NetworkDevicesMap is cleared
 * before discovery and again after processing, and OptimizeAction.inProgress is cleared at the
 * end.
 */
package com.belvanor.lmcsserver;

import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.job.BDiscoveryDevice;
import com.belvanor.enums.BDiscoverType;
import com.belvanor.lmcsserver.actions.OptimizeAction;
import com.belvanor.util.DiscoverDeviceThread;
import com.belvanor.util.NetworkDevicesMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptimizeController extends Thread {
  public static final Logger log = Logger.getLog("LmcsServer");
  /**
   * Static and reset on each run; sortAndOptimize reads it to log the total duration.
   */
  public static long startTime;
  private static final int MAX_CHECKS = 2000;
  private static final int WAIT_INTERVAL_MS = 5000;
  /**
   * Returned for a MAC string that does not parse as hex. It is below any non-negative parsed
   * address, so such devices sort first.
   */
  private static final int BAD_MAC_ADDRESS = -1;
  private boolean errorsEncountered = false;
  
  private static final boolean TEST_MODE = false;
  
  private static final boolean OPTIMIZE_ENABLED = false;

  public void run() {
    startTime = System.currentTimeMillis();
    log.message("Starting MAC optimization thread...");
    // Cleared first so that entries left from an earlier run are gone before sortAndOptimize reads
    // the map.
    NetworkDevicesMap.getInstance().clear();

    BDeviceDiscoveryConfig config = DiscoverDeviceThread.getAllNetworksDiscoveryConfig();
    DiscoverDeviceThread discoverDeviceThread = new DiscoverDeviceThread(config, BDiscoverType.whoIs);
    
    if (!TEST_MODE) discoverDeviceThread.setMacOptimization(true); 
    discoverDeviceThread.start();

    // Up to 2000 checks with a 5000 ms wait before each, so this gives up after about 10,000
    // seconds.
    for (int i = 0; i < MAX_CHECKS; i++) {
      try {
        Thread.sleep(WAIT_INTERVAL_MS);
        if (discoverDeviceThread.isReadyForOptimization()) {
          sortAndOptimize();
          return;
        } 
      } catch (InterruptedException e) {
        e.printStackTrace();
      } 
    } 
    log.error("!! MAC optimization still hasn't finished after 2000 checks(5000ms interval) !!");
  }



  private void sortAndOptimize() throws InterruptedException {
    HashMap<Integer, List<BDiscoveryDevice>> map = NetworkDevicesMap.getInstance().getMap();
    log.message("Finished whoIs discovery. Starting sort & MAC address optimization for " + map.size() + " networks ...");
    
    for (Map.Entry<Integer, List<BDiscoveryDevice>> networkDeviceEntry : map.entrySet()) {
      int networkNumber = networkDeviceEntry.getKey();
      List<BDiscoveryDevice> devices = networkDeviceEntry.getValue();

      log.message("Sorting & optimizing network(" + networkNumber + ") with " + devices.size() + " devices...");




      
      List<BDiscoveryDevice> sortedDevices = sortByMacAddress(devices);
      // Numbering restarts at 1 for each network. For example, MACs 0x0A, 0x03 and 0x07 sort to 3,
      // 7, 10 and are paired with 1, 2, 3.
      int newMacAddress = 1;
      for (BDiscoveryDevice device : sortedDevices) {
        int oldMacAddress = getOldAddress(device);
        log.message(2, "Setting device(" + device.getModelName().trim() + ", id:" + device.getObjectId().getInstanceNumber() + ") with old mac addr(" + oldMacAddress + ") to new addr(" + newMacAddress + ")");
        setNewMacAddress(device, newMacAddress++);
      } 
    } 

    // Emptied once every network is processed, so the next run starts from an empty map.
    map.clear();

    long endTime = System.currentTimeMillis();
    OptimizeAction.inProgress = false;
    log.message("***************************************************************");
    // Integer division truncates to whole seconds, so 95,800 ms logs as 95.
    log.message("Finished mac address optimization in " + (endTime - startTime) / 1000L + " secs.");
    if (this.errorsEncountered) log.message("ERRORS WERE ENCOUNTERED!");
    log.message("***************************************************************");
  }

  private int getOldAddress(BDiscoveryDevice device) {
    String macAddress = device.getAddress().getMacAddress().toString();

    try {
      // Parsed as base 16, so "1A" gives 26.
      return Integer.parseInt(macAddress, 16);
    } catch (NumberFormatException e) {
      log.warning("-- Unexpected MAC address format(" + macAddress + ") for device(" + device.getObjectId().getInstanceNumber() + ")  Setting anyway...");
      this.errorsEncountered = true;
      return BAD_MAC_ADDRESS;
    } 
  }




  /**
   * With TEST_MODE and OPTIMIZE_ENABLED both false, every call reaches the warning and returns
   * without touching the device.
   */
  private void setNewMacAddress(BDiscoveryDevice device, int address) throws InterruptedException {
    if (TEST_MODE) {
      return;
    }
    if (!OPTIMIZE_ENABLED) {
      log.warning("OPTIMIZE FEATURE DISABLED.");
      return; 
    } 
  }
  
  /**
   * Sorts the caller's list in place and returns that same list. The comparator re-parses both
   * addresses on each comparison, so an unparsable MAC logs a warning and sets errorsEncountered
   * every time it is compared.
   */
  private List<BDiscoveryDevice> sortByMacAddress(List<BDiscoveryDevice> devices) {
    Collections.sort(devices, new Comparator<BDiscoveryDevice>()
      {
        public int compare(BDiscoveryDevice dev1, BDiscoveryDevice dev2) {
          double mac1 = getOldAddress(dev1);
          double mac2 = getOldAddress(dev2);
          return Double.compare(mac1, mac2);
        }
      });

    return devices;
  }
}
