package com.belvanor.irb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** IRB frames: building and check byte, decoding by FC and SFC, payload readers and writers, call tracking. */
public class IRBMessageTest
{
  private static final long PC = 0x0A000030L;

  /** A frame from an LM device to the station: header, FC, body (body[0] is the SFC), check byte. */
  static byte[] frame(long src, int mode, int fc, String body)
  {
    byte[] b = bytes(body);
    byte[] f = new byte[15 + b.length];
    f[0] = (byte)0xAA; f[1] = (byte)0xAA; f[2] = (byte)(0xA0 | mode << 3); f[3] = 0x21;
    IRBMessage.setSrcIrbMac(f, (int)src);
    IRBMessage.setDstIrbMac(f, 0xFFEE00EE);
    f[12] = (byte)fc;
    f[13] = (byte)b.length;
    System.arraycopy(b, 0, f, 14, b.length);
    return IRBMessage.setCRC(f);
  }

  static byte[] bytes(String hex)
  {
    String[] p = hex.trim().split("\\s+");
    byte[] b = new byte[p.length];
    for (int i = 0; i < p.length; i++) b[i] = (byte)Integer.parseInt(p[i], 16);
    return b;
  }

  @Test
  public void framesAreBuiltWithTheirLengthAndCheckByte()
  {
    byte[] read = IRBMessage.setCRC(IRBMessage.makeGetParameters(PC, 0x7C, 0, 1));
    assertArrayEquals(bytes("AA AA B0 00 FF EE 00 EE 0A 00 00 30 50 03 7C 00 01"), java.util.Arrays.copyOf(read, 17));
    assertTrue(IRBMessage.checkCRC(read));
    assertEquals(16, IRBMessage.makeGetParameters(PC, 0x67).length);

    // a changed byte, a cut frame, a frame shorter than a header: refused
    byte[] bad = read.clone();
    bad[15] ^= 0x01;
    assertFalse(IRBMessage.checkCRC(bad));
    assertFalse(IRBMessage.checkCRC(java.util.Arrays.copyOf(read, read.length - 1)));
    assertFalse(IRBMessage.checkCRC(new byte[3]));

    // the answer goes back the other way; an answer of the SFC alone is an acknowledgement
    IRBMessage.swapSrcDst(read);
    assertEquals(0xFFEE00EE, IRBMessage.getDstIrbMac(read));
    assertEquals(PC, IRBMessage.getSrcIrbMac(read) & 0xFFFFFFFFL);
    assertTrue(IRBMessage.isAck(frame(PC, 2, 0x10, "67")));
    assertFalse(IRBMessage.isAck(frame(PC, 2, 0x50, "67 04 64")));

    // broadcast (plug and go lock) and group status: to every device, from the station
    byte[] lock = IRBMessage.makeBroadcastMessage(9, 1);
    assertEquals(0xFFFFFFFF, IRBMessage.getDstIrbMac(lock));
    assertEquals(9, IRBMessage.getFC(lock));
    byte[] status = new IRBGroupStatus(0x0102, true).encodeMsg();
    assertTrue(IRBMessage.checkCRC(status));
    assertEquals(0x3C, IRBMessage.getFC(status));
    assertEquals(0, IRBMessage.getMode(status));
    assertEquals(0xFFEE00EE, IRBMessage.getSrcIrbMac(status));
    assertArrayEquals(bytes("01 02 64"), java.util.Arrays.copyOfRange(status, 14, 17));
    byte[] gotoLevel = new IRBGotoLevel(false, false, 1, 200, 0, 0, 255, 255).encodeMsg();
    assertEquals(1, IRBMessage.getMode(gotoLevel));
    assertEquals(0x1A, IRBMessage.getFC(gotoLevel));
  }

  @Test
  public void framesAreDecodedByFunctionAndSpecialFunctionCode()
  {
    byte[] sensor = frame(PC, 2, 0x50, "67 04 64 00 00 0F 05 05 01 05 05 05 01");
    IRBMessage m = IRBDecoder.decodeMessageBuffer(sensor);
    assertSame(IRBSFC103.class, m.getClass());
    assertEquals(103, m.getSpecialFunctionCode());
    assertEquals(0x50, m.getFunctionCode());
    assertEquals(2, m.getMode());
    assertEquals(PC, m.getSrcLong());
    // the decoder's payload starts after the SFC, the frame's body with it: index n of one is n of the other
    assertEquals(0x0F, m.getPayloadInt(5));
    assertEquals(IRBMessage.getPayloadInt(sensor, 5), m.getPayloadInt(5));
    assertTrue(m.getPayloadBit(1, 2));

    assertSame(IRBSFC101.class, IRBDecoder.decodeMessageBuffer(frame(PC, 2, 0x50, "65 00 00 00 01")).getClass());
    assertSame(IRBSFC107.class, IRBDecoder.decodeMessageBuffer(frame(PC, 2, 0x50, "6B 00 01 00")).getClass());
    assertSame(IRBSFC124.class, IRBDecoder.decodeMessageBuffer(frame(PC, 2, 0x10, "7C")).getClass());
    assertSame(IRBSFC123.class, IRBDecoder.decodeMessageBuffer(frame(PC, 2, 0x50, "7B 00 00")).getClass());
    assertSame(IRBMessage.class, IRBDecoder.decodeMessageBuffer(frame(PC, 2, 0x50, "78 00 00 00 00 01")).getClass());
    IRBMacReport mac = (IRBMacReport)IRBDecoder.decodeMessageBuffer(frame(PC, 0, 0x17, "71 01"));
    assertEquals(0x71, mac.getDeviceTypeId());
    assertEquals(1, mac.getDeviceClassId());
    // memory read and clear device replies (mode 2)
    assertSame(IRBMacMemoryRead.class, IRBDecoder.decodeMessageBuffer(frame(PC, 2, 0x12, "01 02")).getClass());
    assertSame(IRBMacClearDevice.class, IRBDecoder.decodeMessageBuffer(frame(PC, 2, 0x11, "00")).getClass());
    // a function code no decoder knows: shown as hex
    byte[] other = frame(PC, 0, 0x3C, "00 01 64");
    assertNull(IRBDecoder.decodeMessageBuffer(other));
    assertEquals(IRBMessage.getHex(other), IRBDecoder.decodeToString(other));
  }

  @Test
  public void callsAreMatchedAndTracked()
  {
    // a call matches as deep as its indexes go, and asks with as many index bytes
    IRBCallStatus load = new IRBCallStatus(124, 0, 1), button = new IRBCallStatus(107, 1, -1), sensor = new IRBCallStatus(103, -1, -1);
    assertTrue(load.matches(frame(PC, 2, 0x50, "7C 00 01 02")));
    assertFalse(load.matches(frame(PC, 2, 0x50, "7C 00 00 02")));
    assertTrue(button.matches(frame(PC, 2, 0x50, "6B 01 FF")));
    assertFalse(button.matches(frame(PC, 2, 0x50, "6B 02 FF")));
    assertTrue(sensor.matches(frame(PC, 2, 0x10, "67")));
    assertEquals(18, load.makeGetParameters(PC).length);
    assertEquals(17, button.makeGetParameters(PC).length);
    assertEquals(16, sensor.makeGetParameters(PC).length);
    // a pending write is not turned back into a read
    load.setStatus(IRBCallStatus.pendingWrite);
    load.setStatus(IRBCallStatus.pendingRead);
    assertEquals(IRBCallStatus.pendingWrite, load.getStatus());

    // parameter calls: an answer with the same FC and sequence marks the call, reads keep their answer
    IRBParamCalls calls = IRBParamCalls.getInstance();
    calls.clearCalls();
    calls.clearResults();
    long device = IRBParamCalls.currentDevice;
    try
    {
      IRBParamCalls.currentDevice = 42L;
      byte[] read = IRBMessage.makeGetParameters(PC, 0x67);
      read[3] = 0x21;
      calls.put(read, null);
      byte[] write = IRBMessage.makeGetParameters(PC, 0x67);
      write[3] = 0x22;
      IRBMessage.setFC(write, 0x10);
      calls.put(write, null);
      byte[] lost = IRBMessage.makeGetParameters(PC, 0x65);
      lost[3] = 0x23;
      calls.put(lost, null);

      calls.checkStatus(frame(PC, 2, 0x50, "67 04 64"));          // sequence 0x21
      calls.checkStatus(frame(PC, 2, 0x50, "67 04 64"));          // counted once
      byte[] ack = frame(PC, 2, 0x10, "67");
      ack[3] = 0x22;
      calls.checkStatus(IRBMessage.setCRC(ack));
      assertEquals(2, calls.getCallsSucceeded());
      List<IRBParamCallRecord> results = calls.getResults().get(42L);
      assertEquals(1, results.size());
      assertEquals("67", results.get(0).getOrigOutgoingSFC());

      List<IRBParamCallStatus> failed = calls.getFailedCalls();
      assertEquals(1, failed.size());
      assertEquals(0x23, failed.get(0).getMessage()[3]);
      assertEquals(2, calls.getTotalMessages());
    }
    finally
    {
      IRBParamCalls.currentDevice = device;
      calls.clearCalls();
      calls.clearResults();
    }
  }
}
