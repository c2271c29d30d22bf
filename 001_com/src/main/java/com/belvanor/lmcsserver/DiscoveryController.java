/*
 * Runs a plain remote discovery across all networks on its own thread and polls it until it
 * completes. When it completes, the discovery action is marked finished and the status is set to
 * 100 percent.
 */
package com.belvanor.lmcsserver;

import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.belvanor.enums.BDiscoverType;
import com.belvanor.lmcsserver.actions.DiscoverAction;
import com.belvanor.lmcsserver.actions.StatusAction;
import com.belvanor.util.DiscoverDeviceThread;

public class DiscoveryController
  extends Thread
{
  public static final Logger log = Logger.getLog("LmcsServer");

  /**
   * Each check comes after a 5000 ms wait, and there are up to 2000 checks, so polling gives up
   * after about 10,000 seconds, close to 2.8 hours.
   */
  private static final int MAX_CHECKS = 2000; private static final int WAIT_INTERVAL_MS = 5000;

  public void run() {
    BDeviceDiscoveryConfig config = DiscoverDeviceThread.getAllNetworksDiscoveryConfig();
    DiscoverDeviceThread discoverDeviceThread = new DiscoverDeviceThread(config, BDiscoverType.plain);

    log.message("Starting remote discovery (Type.plain) ...");
    discoverDeviceThread.setRemoteDiscovery();
    discoverDeviceThread.start();

    for (int i = 0; i < MAX_CHECKS; i++) {
      try {
        // An interrupt is printed and the loop moves on to the next check, so it costs only that
        // one check.
        Thread.sleep(WAIT_INTERVAL_MS);
        if (discoverDeviceThread.isComplete()) {
          finish();
          return;
        } 
      } catch (InterruptedException e) {
        e.printStackTrace();
      } 
    } 
    log.error("!! Remote Discovery still hasn't finished after 2000 checks(5000ms interval) !!");
  }



  /**
   * Called only after the discovery thread reports completion. It clears the in-progress flag and
   * publishes full progress with a completion message.
   */
  private void finish() {
    DiscoverAction.inProgress = false;
    StatusAction.setPercentage(100);
    StatusAction.message = "Discovery completed.";
  }
}
