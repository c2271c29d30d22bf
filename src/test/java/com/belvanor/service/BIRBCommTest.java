package com.belvanor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.BNumericPoint;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.junit.Test;

import com.belvanor.component.BWSPanelGroup;
import com.belvanor.device.BLMCP;
import com.belvanor.irb.IRBMessage;
import com.tridium.bacnet.asn.AsnUtil;

import standin.SimulatedDevice;
import standin.TestStation;

/** IRB frames and group messages in BACnet private transfers (vendor 86). */
public class BIRBCommTest
{
  private static final String NET = "station:|slot:/Drivers/BacnetNetwork/";

  @Test
  public void groupControlGoesOutAndTheGroupStatusComesBack() throws Exception
  {
    TestStation.discover();
    BIRBComm irb = BIRBComm.findIRBComm();
    SimulatedDevice panel = TestStation.devices().findDevice(2001);
    BWSPanelGroup lobby = BWSPanelGroup.findGroup(11);
    BNumericPoint channel = ((BLMCP)at("Panel_2001")).getChannelByGroupNum(11).getLevel();
    // Transfers already received; the one this test sends is at this index.
    int sent = panel.getReceivedTransfers().size();

    // control of group 11 to the panel: its loads go to 30 and it answers with the group status (301)
    irb.sendGroupControl(BBacnetObjectIdentifier.make(8, 2001), 11, 30, 8);
    SimulatedDevice.Transfer t = panel.getReceivedTransfers().get(sent);
    assertEquals(300, t.service);
    // The three unsigned values, concatenated in the order they were passed.
    assertArrayEquals(cat(AsnUtil.toAsnUnsigned(11), AsnUtil.toAsnUnsigned(30), AsnUtil.toAsnUnsigned(8)), t.parameters);
    // The status answer arrives asynchronously, so both the channel and the group are polled.
    TestStation.waitFor(() -> channel.getNumeric() == 30 && lobby.getLevel().getNumeric() == 30, 5000);

    // a group control sent by a device (300) sets the panel group and its member channels
    panel.sendPrivateTransfer(300, cat(AsnUtil.toAsnUnsigned(11), AsnUtil.toAsnUnsigned(0), AsnUtil.toAsnUnsigned(8)), false);
    TestStation.waitFor(() -> channel.getNumeric() == 0 && lobby.getLevel().getNumeric() == 0, 5000);
  }

  @Test
  public void framesFromTheBridgesReachTheirDevicesAndABadCheckByteIsDropped() throws Exception
  {
    TestStation.discover();
    SimulatedDevice room1 = TestStation.devices().findDevice(1001), room2 = TestStation.devices().findDevice(1002);
    // The folder name holds the sensor serial in decimal: 0x0A000030 = 167772208.
    BNumericPoint sens1 = (BNumericPoint)at("Room_1001/points/LMPC_167772208").get("pIRSensitivityAH");
    BNumericPoint sens2 = (BNumericPoint)at("Room_1002/points/LMPC_184549424").get("pIRSensitivityAH");

    // unsolicited frames (service 5, and 1) of two sensors update their points
    room1.sendPrivateTransfer(5, sensorFrame(0x0A000030L, 0x41, 61, false), false);
    room2.sendPrivateTransfer(1, sensorFrame(0x0B000030L, 0x42, 62, false), false);
    TestStation.waitFor(() -> sens1.getNumeric() == 61 && sens2.getNumeric() == 62, 5000);

    // a frame with a bad check byte, then a good one: only the good one counts
    room1.sendPrivateTransfer(2, sensorFrame(0x0A000030L, 0x43, 99, true), false);
    room1.sendPrivateTransfer(2, sensorFrame(0x0A000030L, 0x44, 63, false), false);
    TestStation.waitFor(() -> sens1.getNumeric() == 63, 5000);

    // a frame for a serial no device has, and a service nobody knows: nothing happens
    room1.sendPrivateTransfer(5, sensorFrame(0x0A0000FFL, 0x45, 64, false), false);
    room1.sendPrivateTransfer(77, new byte[] { 1 }, false);
    // The absence of a change cannot be waited for, so a fixed pause precedes the check.
    Thread.sleep(300);
    assertEquals(63, sens1.getNumeric(), 0);
  }

  @Test
  public void theListenerFollowsItsActions() throws Exception
  {
    TestStation.discover();
    BIRBComm irb = BIRBComm.findIRBComm();

    SimulatedDevice panel = TestStation.devices().findDevice(2001);
    BWSPanelGroup hallway = BWSPanelGroup.findGroup(10);
    double before = hallway.getLevel().getNumeric();
    // Restarted in finally so later tests on the shared station still have a listener.
    irb.stopListener();
    try
    {
      panel.sendPrivateTransfer(301, cat(AsnUtil.toAsnUnsigned(10), AsnUtil.toAsnUnsigned(55)), false);
      Thread.sleep(300);
      assertEquals("nothing is received while stopped", before, hallway.getLevel().getNumeric(), 0);
    }
    finally
    {
      irb.startListener();
    }
    panel.sendPrivateTransfer(301, cat(AsnUtil.toAsnUnsigned(10), AsnUtil.toAsnUnsigned(55)), false);
    TestStation.waitFor(() -> hallway.getLevel().getNumeric() == 55, 5000);
    // Puts the hallway level back to its starting value for later tests.
    panel.sendPrivateTransfer(301, cat(AsnUtil.toAsnUnsigned(10), AsnUtil.toAsnUnsigned((long)before)), false);
    TestStation.waitFor(() -> hallway.getLevel().getNumeric() == before, 5000);
  }

  /** An answer of a sensor (SFC 103) with its AH PIR sensitivity (payload byte 10), as an octet string. */
  private static byte[] sensorFrame(long serial, int seq, int sensitivity, boolean badCheck)
  {
    byte[] body = { 0x67, 0x04, 0x64, 0, 0, 0x0F, 5, 5, 1, 5, (byte)sensitivity, 5, 1 };
    // 14 header bytes (0 to 13), the body from byte 14, and one trailing check byte.
    byte[] f = new byte[15 + body.length];
    // Each frame gets its own sequence byte (0x41 to 0x45).
    f[0] = (byte)0xAA; f[1] = (byte)0xAA; f[2] = (byte)0xB0; f[3] = (byte)seq;
    IRBMessage.setSrcIrbMac(f, (int)serial);
    IRBMessage.setDstIrbMac(f, 0xFFEE00EE);
    f[12] = 0x50;
    f[13] = (byte)body.length;
    System.arraycopy(body, 0, f, 14, body.length);
    IRBMessage.setCRC(f);
    // Flipped after setCRC, so the check fails. XOR with a nonzero value always changes the byte.
    if (badCheck) f[f.length - 1] ^= 0x5A;
    // The frame travels as an ASN.1 octet string, the transfer's parameter.
    return AsnUtil.toAsnOctetString(f);
  }

  private static byte[] cat(byte[]... parts)
  {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    for (byte[] p : parts) out.write(p, 0, p.length);
    return out.toByteArray();
  }

  private static BComponent at(String path)
  {
    return (BComponent)BOrd.make(NET + path).get(Sys.getStation());
  }
}
