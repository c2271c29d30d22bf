/*
 * Checks that a BNetworkGroup added under the NetworkGroups root folder drives the LM buttons
 * whose network group id equals its number, and that it sends a group status frame only to the
 * bridge of those buttons' room. The buttons are first made to reread their parameters, and the
 * test waits for their ids before it adds the group, so the button count asserted just after
 * adding is meaningful. Frame counts taken from each room's device before and after each state
 * change show which frames the change produced.
 */
package com.belvanor.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.baja.control.BBooleanWritable;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.junit.Test;

import com.belvanor.device.BLMButton;
import com.belvanor.irb.IRBMessage;
import com.belvanor.service.BSegManBacnet;

import standin.SimulatedDevice;
import standin.TestStation;

/** A network group's state goes to the LM buttons of its group and, as a group status, to their bridge. */
public class BNetworkGroupTest
{
  /**
   * Slot path prefix of the BACnet network; room devices and their switch points are found by
   * appending their names to it.
   */
  private static final String NET = "station:|slot:/Drivers/BacnetNetwork/";

  @Test
  public void stateSetsTheGroupsButtonsAndIsSentThroughTheirBridge() throws Exception
  {
    TestStation.discover();
    SimulatedDevice room1 = TestStation.devices().findDevice(1001), room2 = TestStation.devices().findDevice(1002);
    // Every button under this switch point of room 1001 is expected to follow group 1.
    BLMButton[] group1 = ((BComponent)BOrd.make(NET + "Room_1001/points/LMSW_167772192").get(Sys.getStation())).getChildren(BLMButton.class);
    // A single button of room 1002, whose group id is 3, serves as the control that must stay
    // unchanged.
    BLMButton other = (BLMButton)BOrd.make(NET + "Room_1002/points/LMSW_184549408/Button1").get(Sys.getStation());
    // the buttons' network group numbers are read from the switches (1 in room 1001, 3 in room 1002)
    for (BLMButton b : group1) b.invoke(BLMButton.forceUpdateIRBParameters, null);
    other.invoke(BLMButton.forceUpdateIRBParameters, null);
    // Polls until every button of room 1001 reports id 1 and the other button reports 3, giving up
    // after the 5000 passed as the limit.
    TestStation.waitFor(() -> Arrays.stream(group1).allMatch(b -> b.getNumericPointValue("networkGroupId") == 1)
      && other.getNumericPointValue("networkGroupId") == 3, 5000);

    BComponent folder = BSegManBacnet.getRootFolder("NetworkGroups");
    BNetworkGroup group = new BNetworkGroup(1);
    folder.add("irbTestGroup1", group);
    try
    {
      assertEquals(group1.length, group.getButtonCount());
      // Received frame counts before the change, so only the frames the change produced are
      // examined below.
      int sent1 = room1.getReceivedFrames().size(), sent2 = room2.getReceivedFrames().size();
      group.setState(new BStatusBoolean(true, BStatus.ok));
      for (BLMButton b : group1) assertTrue(state(b));
      assertFalse(state(other));
      // the group status (FC 0x3C: group, 100 = on) goes twice through the bridge of room 1001, none to room 1002
      List<byte[]> frames = room1.getReceivedFrames().subList(sent1, room1.getReceivedFrames().size());
      // The same group status frame is expected twice in room 1001.
      assertEquals(2, frames.size());
      for (byte[] f : frames)
      {
        // Byte 12 holds the function code, and bytes 14 to 16 hold 0 and 1 for group 1, then 100
        // for on.
        assertEquals(0x3C, f[12]);
        assertArrayEquals(new byte[] { 0, 1, 100 }, Arrays.copyOfRange(f, 14, 17));
        assertTrue(IRBMessage.checkCRC(f));
      }
      assertEquals(sent2, room2.getReceivedFrames().size());

      group.setState(new BStatusBoolean(false, BStatus.ok));
      for (BLMButton b : group1) assertFalse(state(b));
      // After the group turns off, the last frame room 1001 received carries 0 in byte 16, where
      // 100 stood for on.
      assertEquals(0, room1.getReceivedFrames().get(room1.getReceivedFrames().size() - 1)[16]);
    }
    finally
    {
      // Removing the group in finally leaves the NetworkGroups folder as it was, even when an
      // assertion fails.
      folder.remove(group);
    }
  }

  /**
   * Reads the current boolean value of the button's "state" child point.
   */
  private static boolean state(BLMButton b)
  {
    return ((BBooleanWritable)b.get("state")).getBoolean();
  }
}
