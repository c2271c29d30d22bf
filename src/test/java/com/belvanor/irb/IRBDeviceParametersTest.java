/*
 * Checks, against simulated bridges and panels, that the parameter points and actions of the
 * station's lighting devices turn into the expected IRB frames and BACnet writes, and that
 * simulated answers flow back into the points. Each test runs discovery, finds components by ord
 * under the BACnet network through at, triggers a call, then inspects what the simulated devices
 * received or now store. Frames are matched by position: function code at byte 12, subfunction at
 * byte 14, destination through IRBMessage.getDstIrbMac. Waits poll with a timeout rather than
 * expecting results at once.
 */
package com.belvanor.irb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.baja.control.BBooleanWritable;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.Sys;

import org.junit.Test;

import com.belvanor.component.BPNGEnum;
import com.belvanor.device.BLMButton;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BLMRelay;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BButtonMomentaryModeType;
import com.belvanor.enums.BNetworkBtnSelector;
import com.belvanor.enums.BPNGType;
import com.belvanor.enums.BSceneBtnSelector;

import standin.SimulatedDevice;
import standin.SimulatedLmDevice;
import standin.TestStation;

/** IRB device parameters (FC 0x50 reads, FC 0x10 writes) and the device actions. */
public class IRBDeviceParametersTest
{
  private static final String NET = "station:|slot:/Drivers/BacnetNetwork/";
  /**
   * The IRB MACs of the simulated sensors and room controller that the tests look up and match
   * frames against.
   */
  private static final long PC_1001 = 0x0A000030L, PC_1002 = 0x0B000030L, RC_1001 = 0x0A000010L;

  @Test
  public void pointsAreReadAndWrittenThroughTheBridges() throws Exception
  {
    TestStation.discover();
    SimulatedDevice room1 = TestStation.devices().findDevice(1001), room2 = TestStation.devices().findDevice(1002);
    SimulatedLmDevice pc1 = room1.findLmDevice(PC_1001), pc2 = room2.findLmDevice(PC_1002);
    BComponent sensor1 = at("Room_1001/points/LMPC_167772208"), sensor2 = at("Room_1002/points/LMPC_184549424");

    // the bridges' forceUpdateIRBParameters reads (FC 0x50, SFC 103) and the answers set the points of both rooms
    int sent = room1.getReceivedFrames().size();
    ((BWSNetworkBridge)at("Room_1001")).forceUpdateIRBParameters();
    ((BWSNetworkBridge)at("Room_1002")).forceUpdateIRBParameters();
    // The wait ends only once both rooms' timeDelayNH points equal byte 4 of their stored
    // parameter 67, masked to read it unsigned.
    TestStation.waitFor(() -> value(sensor1, "timeDelayNH") == (pc1.getParameter("67")[4] & 0xFF)
      && value(sensor2, "timeDelayNH") == (pc2.getParameter("67")[4] & 0xFF), 5000);
    // Only frames received after the count taken before the reads are searched, so older traffic
    // cannot satisfy this check.
    assertTrue(hasFrame(room1.getReceivedFrames(), sent, PC_1001, 0x50, 0x67));

    // a numeric, a boolean and an enum point: each set is read back, changed in the answer and written (FC 0x10)
    int delay = (pc1.getParameter("67")[4] & 0xFF) == 20 ? 21 : 20;
    sent = room1.getReceivedFrames().size();
    sensor1.get("timeDelayNH").asComponent().invoke(BNumericWritable.set, BDouble.make(delay), null);
    TestStation.waitFor(() -> (pc1.getParameter("67")[4] & 0xFF) == delay, 5000);
    assertTrue(hasFrame(room1.getReceivedFrames(), sent, PC_1001, 0x10, 0x67));
    // Walk-through mode is bit 0x10 of byte 11; the value set is the opposite of the stored one,
    // so the write must flip it.
    boolean walk = (pc1.getParameter("67")[11] & 0x10) == 0;
    sensor1.get("walkThroughModeAH").asComponent().invoke(BBooleanWritable.set, BBoolean.make(walk), null);
    TestStation.waitFor(() -> ((pc1.getParameter("67")[11] & 0x10) != 0) == walk, 5000);
    sensor1.get("presetLevelOff").asComponent().invoke(BEnumWritable.set, BDynamicEnum.make(25), null);
    TestStation.waitFor(() -> pc1.getParameter("67")[2] == 25, 5000);

    // a load's setting on the room controller (SFC 124, load 0, normal hours)
    BComponent load = at("Room_1001/points/LMRC_167772176/Load1");
    // Again 45 or 46, whichever differs from the stored byte 4, so the wait proves the write
    // reached the room controller.
    int minutes = (room1.findLmDevice(RC_1001).getParameter("7C 00 00")[4] & 0xFF) == 45 ? 46 : 45;
    load.get("overrideTimeDelayNH").asComponent().invoke(BNumericWritable.set, BDouble.make(minutes), null);
    TestStation.waitFor(() -> (room1.findLmDevice(RC_1001).getParameter("7C 00 00")[4] & 0xFF) == minutes, 5000);
  }

  @Test
  public void bridgeActionsSendWhatTheyBuild() throws Exception
  {
    TestStation.discover();
    SimulatedDevice room1 = TestStation.devices().findDevice(1001);
    BWSNetworkBridge bridge = (BWSNetworkBridge)at("Room_1001");
    SimulatedLmDevice rc = room1.findLmDevice(RC_1001);

    int sent = room1.getReceivedFrames().size();
    bridge.sendMACReport();
    bridge.sendIRBStatusReport();
    // The wait only needs two new frames; the checks below take them in send order, so the MAC
    // report must go out before the status report.
    TestStation.waitFor(() -> room1.getReceivedFrames().size() >= sent + 2, 5000);
    List<byte[]> frames = room1.getReceivedFrames();
    assertEquals(0x17, frames.get(sent)[12]);
    assertEquals(0, IRBMessage.getDstIrbMac(frames.get(sent)));
    assertEquals(0x01, frames.get(sent + 1)[12]);
    assertEquals(0x71, frames.get(sent + 1)[14]);
    assertEquals(0xFFFFFFFF, IRBMessage.getDstIrbMac(frames.get(sent + 1)));
    // the status report is a whole frame: every LM device of the room takes it
    for (SimulatedLmDevice d : room1.getLmDevices())
      TestStation.waitFor(() -> d.getReceivedFrames().stream().anyMatch(f -> f[12] == 0x01 && f[14] == 0x71), 5000);

    // plug and go lock: a broadcast FC 9 that every LM device of the room takes
    bridge.plugAndGoLock(lock(BPNGType.P_NGLOCK));
    // The lock is checked right after the call with no wait, so the test needs plugAndGoLock to
    // have reached the simulated devices when it returns.
    assertEquals(1, rc.getPlugAndGoLock());
    bridge.plugAndGoLock(lock(BPNGType.UNLOCKED));
    assertEquals(0, room1.findLmDevice(PC_1001).getPlugAndGoLock());

    // the voltage goes to the room controller's voltage object; out of range it is refused
    int writes = room1.getWrites().size();
    bridge.setVoltage(BInteger.make(230));
    TestStation.waitFor(() -> room1.getWrites().size() > writes, 5000);
    // The first new write must start with the expected object, property and value bytes; the write
    // itself is the assertion message, so a mismatch prints it.
    assertTrue(room1.getWrites().get(writes), room1.getWrites().get(writes).startsWith("2:401/85=44 43 66 00 00"));
    bridge.setVoltage(BInteger.make(600));
    Thread.sleep(300);
    // After a short pause exactly one write, the 230 one, is counted, so the out-of-range 600 sent
    // nothing.
    assertEquals(writes + 1, room1.getWrites().size());
    bridge.setVoltage(BInteger.make(277));

    // the after hours timeout goes to both loads' after hours settings (SFC 124, mode 1)
    bridge.setAfterHoursTimeout(BInteger.make(12));
    // Both loads' mode-1 parameters must show the timeout at byte 4; the second call then sets
    // them to 10 and is checked the same way.
    TestStation.waitFor(() -> rc.getParameter("7C 00 01")[4] == 12 && rc.getParameter("7C 01 01")[4] == 12, 5000);
    bridge.setAfterHoursTimeout(BInteger.make(10));
    TestStation.waitFor(() -> rc.getParameter("7C 00 01")[4] == 10 && rc.getParameter("7C 01 01")[4] == 10, 5000);
  }

  @Test
  public void relaySendsItsStateToItsBinaryOutput() throws Exception
  {
    TestStation.discover();
    SimulatedDevice room1 = TestStation.devices().findDevice(1001);
    BComponent points = ((BWSNetworkBridge)at("Room_1001")).getPoints();
    // The relay numbered 2 exists only for this test and is removed in finally, so the room's
    // points are left as they were.
    BLMRelay relay = new BLMRelay();
    relay.setNum(2);
    points.add("relay2", relay);
    try
    {
      int writes = room1.getWrites().size();
      relay.sendOn();
      // TestStation.wrote searches writes from the count taken before; each of sendOn and sendOff
      // must produce its own write with the matching value.
      TestStation.waitFor(() -> TestStation.wrote(room1, writes, "4:2/85=91 01"), 5000);
      relay.sendOff();
      TestStation.waitFor(() -> TestStation.wrote(room1, writes, "4:2/85=91 00"), 5000);
    }
    finally
    {
      points.remove("relay2");
    }
  }

  @Test
  public void versionsWhoIsAndPanelReset() throws Exception
  {
    TestStation.discover();
    SimulatedDevice room2 = TestStation.devices().findDevice(1002), panelSim = TestStation.devices().findDevice(2001);
    BWSNetworkBridge bridge = (BWSNetworkBridge)at("Room_1002");
    BLMDevice rc = (BLMDevice)at("Room_1002/points/LMRC_184549392");

    // Clearing the version first makes the wait for 3.10 prove that requestVersions filled it in.
    rc.setFirmwareVersion("");
    bridge.requestVersions();
    TestStation.waitFor(() -> rc.getFirmwareVersion().equals("3.10"), 5000);

    // whoIs asks only for a device that is down, and an answer brings it up
    try
    {
      // With the device offline, ping marks the bridge down and whoIs gets no answer, so it stays
      // down; once online, a second whoIs brings it back to ok.
      room2.setOnline(false);
      bridge.ping();
      assertTrue(bridge.getStatus().isDown());
      bridge.whoIs();
      Thread.sleep(300);
      assertTrue(bridge.getStatus().isDown());
      room2.setOnline(true);
      bridge.whoIs();
      TestStation.waitFor(() -> bridge.getStatus().isOk(), 5000);
    }
    finally
    {
      // Putting the device back online and pinging in finally leaves the bridge up even when a
      // check above fails.
      room2.setOnline(true);
      bridge.ping();
    }

    // Both counts are taken before the reset, so its reinitialization and the transfer sent ahead
    // of it are found by position.
    int reinits = panelSim.getReinitializations().size(), transfers = panelSim.getReceivedTransfers().size();
    ((BLMCP)at("Panel_2001")).lMCPResetDevice();
    TestStation.waitFor(() -> panelSim.getReinitializations().size() == reinits + 1, 5000);
    assertEquals("messages stopped first", 20, panelSim.getReceivedTransfers().get(transfers).service);
  }

  @Test
  public void buttonsAreMadeSceneNetworkAndLoadButtons() throws Exception
  {
    TestStation.discover();
    SimulatedLmDevice sw = TestStation.devices().findDevice(1002).findLmDevice(0x0B000020L);
    BLMButton button = (BLMButton)at("Room_1002/points/LMSW_184549408/Button2");

    // 107: operation mode at payload 2, event priority at 9; 101: network group at 3..4
    button.makeNetworkButton(BNetworkBtnSelector.make(9, 0));
    // Each wait checks the button's parameters together, so a change written only in part does not
    // pass.
    TestStation.waitFor(() -> (sw.getParameter("6B 01")[0] & 0xFF) == 0xFF && sw.getParameter("6B 01")[7] == 29
      && sw.getParameter("65 01 00")[1] == 9, 5000);
    button.makeLoadButton(BButtonMomentaryModeType.onOff);
    TestStation.waitFor(() -> (sw.getParameter("6B 01")[0] & 0xFF) == 0xFF && sw.getParameter("6B 01")[7] == 8
      && sw.getParameter("6B 01")[1] == 100, 5000);
    button.makeSceneButton(BSceneBtnSelector.make(2, 0));
    // The scene button must clear byte 1 of 65 01 00, which the network button set to 9, so the
    // order of the three calls matters here.
    TestStation.waitFor(() -> sw.getParameter("6B 01")[0] == 2 && sw.getParameter("6B 01")[1] == 101
      && sw.getParameter("65 01 00")[1] == 0, 5000);
  }

  private static BPNGEnum lock(int state)
  {
    BPNGEnum e = new BPNGEnum();
    e.setLockState(BPNGType.make(state));
    return e;
  }

  private static double value(BComponent device, String point)
  {
    return ((BNumericPoint)device.get(point)).getNumeric();
  }

  /**
   * Only frames from index from onward are searched; the MAC is masked to an unsigned long and the
   * codes read unsigned, so values with the top bit set still compare equal.
   */
  private static boolean hasFrame(List<byte[]> frames, int from, long dst, int fc, int sfc)
  {
    for (byte[] f : frames.subList(from, frames.size()))
      if ((IRBMessage.getDstIrbMac(f) & 0xFFFFFFFFL) == dst && (f[12] & 0xFF) == fc && (f[14] & 0xFF) == sfc) return true;
    return false;
  }

  /**
   * Resolves a path under the station's BACnet network ord; a target that is not a component makes
   * the cast throw.
   */
  private static BComponent at(String path)
  {
    return (BComponent)BOrd.make(NET + path).get(Sys.getStation());
  }
}
