/*
 * Programs every device listed in a parsed Networks request, network by network and room by room,
 * by handing each room's devices to one DeviceController along with a per-device progress
 * increment. The constructor first counts rooms, devices and messages, derives that increment and
 * picks a preset from the message count. Per-device outcomes reach shared static counters and a
 * failed-device list through updateStats and addFailedDevice. programAllNetworks resets the
 * counters, the constructor resets the list, and the final summary reports them with the time
 * elapsed since JaxbUnmarshaller.startTime.
 */
package com.belvanor.lmcsserver;

import com.belvanor.irb.IRBParamCalls;
import com.belvanor.lmcsserver.actions.SendAction;
import com.belvanor.lmcsserver.actions.StatusAction;
import com.belvanor.lmcsserver.actions.UploadAction;
import com.belvanor.lmcsserver.config.ConfigManager;
import com.belvanor.lmcsserver.xml.JaxbUnmarshaller;
import com.belvanor.lmcsserver.xml.dto.Networks;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NetworkController
{
  private Networks xmlRequest;
  private int totalRooms;
  private int totalDevices;
  private int totalMessages;
  private float deviceIncrement;
  /**
   * These counters are static, so every instance and caller adds to one shared total until
   * programAllNetworks zeroes them.
   */
  private static int finishedDevices;
  private static int missingDevices;
  private static int errors;

  public NetworkController(Networks xml) {
    this.xmlRequest = xml;
    // The totals must be counted before decidePreset runs, because it takes the message count.
    calculatePercentageIncrement();
    ConfigManager.decidePreset(this.totalMessages);

    // Replacing the static list means each new request starts with no failed devices. Anyone still
    // holding the list from an earlier getFailedDevices call keeps the old one.
    failedDevices = new ArrayList<Long>();
  }

  public static final Logger log = Logger.getLog("LmcsServer");

  public void programAllNetworks() {
    finishedDevices = missingDevices = errors = 0;

    DeviceController deviceController = new DeviceController();
    List<Networks.Network> networks = this.xmlRequest.getNetwork();
    IRBParamCalls.getInstance().clearCalls();

    for (Networks.Network network : networks) {
      log.message("Programming Network(" + network.getId() + ") ...");

      for (Networks.Network.Room room : network.getRoom()) {
        log.message(1, "Programming Room(" + room.getBacnetid() + ") ...");

        deviceController.programDevices(room.getDevice(), room.getBacnetid(), this.deviceIncrement);
      } 
      log.message("Finished programming Network(" + network.getId() + ")");
    } 

    // The end time is taken once all rooms are programmed, before the status fields are updated.
    long endTime = System.currentTimeMillis();

    StatusAction.message = "Programming completed.";
    StatusAction.setPercentage(100);
    UploadAction.inProgress = false;
    SendAction.inProgress = false;

    log.message("****************************************************************");
    log.message("*** Finished programming " + this.totalRooms + " rooms in " + networks.size() + " network(s) !");
    log.message("*** " + finishedDevices + " devices programmed out of " + this.totalDevices + " parsed from request");
    log.message("*** " + errors + " failed devices & " + missingDevices + " missing devices");

    log.message("*** " + printTimingStats(endTime));
    log.message("****************************************************************");


    log.message(4, "ProgressLog:  " + StatusAction.progressLog);
    log.message(" ");
  }

  /**
   * Measures from the start time recorded in JaxbUnmarshaller. For example, 150,000 ms gives 150
   * s, or 2.5 minutes, which prints as "2.5" because "#.##" keeps at most two decimals.
   */
  private String printTimingStats(long endTine) {
    float numSecs = (float)(endTine - JaxbUnmarshaller.startTime) / 1000.0F;
    float numMinutes = numSecs / 60.0F;

    DecimalFormat df = new DecimalFormat("#.##");
    String minutes = df.format(numMinutes);

    return "Entire process took " + minutes + " minutes.";
  }

  /**
   * Adds to the totals rather than setting them, so repeated calls accumulate until the next
   * programAllNetworks resets them.
   */
  public static void updateStats(int finishedDevices, int missingDevices, int failedDevices) {
    NetworkController.finishedDevices += finishedDevices;
    NetworkController.missingDevices += missingDevices;
    NetworkController.errors += failedDevices;
  }

  public static void addFailedDevice(long deviceId) {
    failedDevices.add(Long.valueOf(deviceId));
  }







  /**
   * This share is excluded from the per-device increments, and only the remaining 90 percent is
   * split across devices.
   */
  private static final int BASELINE_PERCENTAGE = 10;
  private void calculatePercentageIncrement() {
    List<Networks.Network> networks = this.xmlRequest.getNetwork();
    for (Networks.Network n : networks) {
      this.totalRooms += n.getRoom().size();
      for (Networks.Network.Room r : n.getRoom()) {
        this.totalDevices += r.getDevice().size();
        for (Networks.Network.Room.Device d : r.getDevice()) {
          this.totalMessages += d.getMessage().size();
        }
      }
    }

    // With 45 devices, each one is worth 90 / 45 = 2.0 percent. With zero devices, the float
    // division gives Infinity instead of throwing.
    this.deviceIncrement = (100 - BASELINE_PERCENTAGE) / (float) this.totalDevices;

    DecimalFormat df = new DecimalFormat("#.##");
    String incrementPercentage = df.format(this.deviceIncrement);
    log.message(3, "Each programmed device will represent " + incrementPercentage + "% of the total process.");
  }

  private static List<Long> failedDevices = new ArrayList<Long>();
  /**
   * Returns the shared static list itself, so callers see later additions.
   */
  public static List<Long> getFailedDevices() {
    return failedDevices;
  }
}
