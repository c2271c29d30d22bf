/*
 * Programs a room's devices one at a time by sending each device's messages in batches and waiting
 * for success responses counted by the shared IRBParamCalls instance. programDevices loops over
 * the devices, and sendMessages sends one batch and recurses for the rest. checkIfCompleted and
 * startRetry call each other to poll for responses and resend failed calls. Per-run counters live
 * in instance fields that these methods update; the totals go to NetworkController and progress
 * goes to StatusAction.
 */
package com.belvanor.lmcsserver;

import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBParamCallStatus;
import com.belvanor.irb.IRBParamCalls;
import com.belvanor.lmcsserver.actions.StatusAction;
import com.belvanor.lmcsserver.config.ConfigManager;
import com.belvanor.lmcsserver.xml.dto.Networks;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;

public class DeviceController {
  public static final Logger log = Logger.getLog("LmcsServer");
  /**
   * Retries used so far for the current batch; reset to zero on success and after retries run out.
   */
  private int currentRetry;
  private SegManConnector conn = new SegManConnector();
  private int finishedDevices;
  private int errors;
  private int totalErrors;
  private int failedDevices;
  private int missingDevices;
  /**
   * Number of the next batch for the current device, starting at 1; sendMessages increments it
   * after each batch, so checkIfCompleted logs batches - 1.
   */
  private int batches;



  /**
   * Resets the run counters, then for each device looks up its component by serial and sends its
   * messages. A device with any failed batch counts once in failedDevices, while each failed batch
   * adds to totalErrors. Progress rises by percentageIncrement for every device, found or missing.
   */
  public void programDevices(List<Networks.Network.Room.Device> deviceList, long roomId, float percentageIncrement) {
    int totalDevices = deviceList.size();
    this.finishedDevices = 0;

    this.currentRetry = 0;
    this.totalErrors = 0;
    this.failedDevices = 0;
    this.missingDevices = 0;

    for (Networks.Network.Room.Device device : deviceList) {
      this.batches = 1;
      this.errors = 0;
      long deviceId = device.getSerial();

      BComponent bacDevice = this.conn.getDevice(deviceId);
      if (bacDevice != null) {
        log.message(2, "Sending " + device.getMessage().size() + " messages for device(" + deviceId + ") each spaced by " + ConfigManager
            .get(ConfigManager.ConfigSetting.MESSAGEWAITINTERVAL) + "ms...");
        IRBParamCalls.currentDevice = deviceId;
        sendMessages(deviceId, bacDevice, device.getMessage());
        this.finishedDevices++;
        if (this.errors > 0) {
          this.totalErrors += this.errors;
          this.failedDevices++;
          NetworkController.addFailedDevice(deviceId);
        } 
      } else {
        log.warning("!! Couldn't find device with serial: " + deviceId);
        this.missingDevices++;
      } 
      StatusAction.incrementPercentage(percentageIncrement);
    } 
    log.message(1, "Finished programming " + this.finishedDevices + "/" + totalDevices + " devices in room with bacnetId:" + roomId);
    log.message(1, this.totalErrors + " failed batches.");
    log.message(1, "(" + this.failedDevices + " failed devices & " + this.missingDevices + " missing devices)");
    NetworkController.updateStats(this.finishedDevices, this.missingDevices, this.failedDevices);
  }




  private boolean checkIfCompleted(long deviceId) {
    IRBParamCalls irbParamCalls = IRBParamCalls.getInstance();

    // Polls SUCCESSCHECKS times, sleeping SUCCESSCHECKINTERVAL before each check; with 5 checks at
    // 200 ms it waits up to about 1000 ms before retrying. With SUCCESSCHECKS of 0 it goes
    // straight to startRetry.
    for (int i = 0; i < ConfigManager.get(ConfigManager.ConfigSetting.SUCCESSCHECKS); i++) {
      sleep(ConfigManager.get(ConfigManager.ConfigSetting.SUCCESSCHECKINTERVAL));

      int callsSucceeded = irbParamCalls.getCallsSucceeded();
      int totalMessages = irbParamCalls.getTotalMessages();

      if (callsSucceeded == totalMessages) {
        log.message(3, "Received all " + callsSucceeded + " calls for (Batch-" + (this.batches - 1) + ") of device(" + deviceId + ").  Continuing");
        this.currentRetry = 0;

        irbParamCalls.clearCalls();
        return true;
      } 

      log.message(2, "Still waiting for " + (totalMessages - callsSucceeded) + "/" + totalMessages + " success responses from device(" + deviceId + ") ... (Check# " + (i + 1) + "/" + ConfigManager
          .get(ConfigManager.ConfigSetting.SUCCESSCHECKS) + ")");
    } 


    log.message(2, "Didn't receive all success responses from device, after " + ConfigManager.get(ConfigManager.ConfigSetting.SUCCESSCHECKS) + " checks! (" + ConfigManager
        .get(ConfigManager.ConfigSetting.SUCCESSCHECKINTERVAL) + "ms interval)");

    return startRetry(deviceId);
  }



  /**
   * Sends up to BATCHSIZE messages spaced by MESSAGEWAITINTERVAL, waits for their responses, then
   * recurses on the rest, one level per batch: 25 messages with BATCHSIZE 10 go as batches of 10,
   * 10 and 5. The next batch is sent whatever checkIfCompleted returned.
   */
  private void sendMessages(long serial, BComponent device, List<Networks.Network.Room.Device.Message> messages) {
    this.conn.setCRC(serial, CrcStatus.PENDING);
    SegManConnector.otherMessages = 0;
    int sentMessages = 0;
    List<Networks.Network.Room.Device.Message> remaining = new ArrayList<Networks.Network.Room.Device.Message>();

    for (int i = 0; i < messages.size(); i++) {
      sentMessages++;

      Networks.Network.Room.Device.Message message = messages.get(i);
      this.conn.sendMessage(serial, device, message);
      sleep(ConfigManager.get(ConfigManager.ConfigSetting.MESSAGEWAITINTERVAL));
      // At i = BATCHSIZE - 1 the batch is full and the unsent tail is kept; a BATCHSIZE of 0 or
      // less never matches, so all messages go in one batch.
      if (i == ConfigManager.get(ConfigManager.ConfigSetting.BATCHSIZE) - 1) {
        remaining = getRemaining(i, messages);
        break;
      } 
    } 
    log.message(3, "Sent (Batch-" + this.batches++ + ") of " + sentMessages + " messages. Waiting for " + IRBParamCalls.getInstance().getTotalMessages() + " responses...");

    if (SegManConnector.otherMessages > 0) log.message(3, "Skipped " + SegManConnector.otherMessages + " messages");
    checkIfCompleted(serial);
    if (remaining.size() > 0) sendMessages(serial, device, remaining);
  }

  /**
   * Copies the messages after batchStopIndex, giving an empty list when that is the last index.
   */
  private List<Networks.Network.Room.Device.Message> getRemaining(int batchStopIndex, List<Networks.Network.Room.Device.Message> messages) {
    int startPoint = batchStopIndex + 1;
    List<Networks.Network.Room.Device.Message> remaining = new ArrayList<Networks.Network.Room.Device.Message>();
    for (int i = startPoint; i < messages.size(); i++) {
      remaining.add(messages.get(i));
    }
    return remaining;
  }

  private boolean startRetry(long deviceId) {
    // The post-increment allows exactly RETRYATTEMPTS retries: with 3, rounds run when
    // currentRetry was 0, 1 and 2, and the call made when it is 3 falls through to failure.
    if (this.currentRetry++ < ConfigManager.get(ConfigManager.ConfigSetting.RETRYATTEMPTS)) {
      log.message(2, "Executing retry attempt# " + this.currentRetry + "...");

      IRBParamCalls irbParamCalls = IRBParamCalls.getInstance();
      List<IRBParamCallStatus> failedCalls = irbParamCalls.getFailedCalls();
      log.message(2, "Retrying " + failedCalls.size() + " failed messages for device(" + deviceId + ")...");

      for (IRBParamCallStatus call : failedCalls) {
        ByteBuffer signature = IRBMessage.createSignature(call.getMessage());
        log.message(3, "Retrying message " + IRBMessage.printSignature(signature));
        call.getListener().sendParameterBlock(call.getMessage());
        sleep(ConfigManager.get(ConfigManager.ConfigSetting.MESSAGEWAITINTERVAL));
      } 
      // Checking again after resending can lead back here, so checkIfCompleted and startRetry
      // recurse until all responses arrive or retries run out.
      return checkIfCompleted(deviceId);
    } 

    // On exhaustion the batch counts as one error, its tracked calls are cleared and the retry
    // count is reset for the next batch.
    this.errors++;

    IRBParamCalls.getInstance().clearCalls();
    this.currentRetry = 0;
    log.error("Device(" + deviceId + ") failed after " + ConfigManager.get(ConfigManager.ConfigSetting.RETRYATTEMPTS) + " attempts. Continuing...");
    return false;
  }

  /**
   * An interrupt ends the wait early; the exception is printed and not rethrown.
   */
  private void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    } 
  }
}
