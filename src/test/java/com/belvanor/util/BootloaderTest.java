/*
 * Tests Bootloader in two ways: how firmware version strings become one comparable number, and one
 * full reinstall against a simulated bridge. The reinstall test writes an image and a version file
 * into the station's ws folder. It then shortens the loader's private waits by reflection and
 * hands the loader to the SegMan service. Finally it waits on the station's bootload.log and
 * checks what the simulated bridge received and now runs.
 */
package com.belvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.Sys;

import org.junit.Test;

import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BSegManBacnet;

import standin.SimulatedDevice;
import standin.TestStation;

public class BootloaderTest
{
  @Test
  public void versionStringsAreReadAsMajorAndMinor()
  {
    // The result is major times 1000 plus minor, so 7.62 gives 7*1000+62 = 7062. Text around the
    // number is ignored (LMBC-FW 7.58b gives 7058), and a missing minor counts as 0 (8 gives
    // 8000).
    assertEquals(7062, Bootloader.convertVersionString("7.62"));
    assertEquals(1030, Bootloader.convertVersionString("1.30"));
    assertEquals(7058, Bootloader.convertVersionString("LMBC-FW 7.58b"));
    assertEquals(8000, Bootloader.convertVersionString("8"));
    // A string with no digits, an empty string and null all give -1.
    assertEquals(-1, Bootloader.convertVersionString("BOOTLOADER"));
    assertEquals(-1, Bootloader.convertVersionString(""));
    assertEquals(-1, Bootloader.convertVersionString(null));
  }

  /**
   * getDeclaredField only looks at fields declared on Bootloader itself, not on superclasses;
   * setAccessible lets a private field be written.
   */
  static void setInt(Object o, String field, int value) throws Exception
  {
    Field f = Bootloader.class.getDeclaredField(field);
    f.setAccessible(true);
    f.setInt(o, value);
  }

  /** One full reinstall on a bridge (its own version, so the shared station keeps it), with the waits shortened. */
  @Test
  public void reinstallSendsTheImageAndTheBridgeStartsIt() throws Exception
  {
    TestStation.discover();
    BSegManBacnet segman = BSegManBacnet.findService();
    File ws = new File(Sys.getStationHome(), "ws");
    byte[] image = new byte[600];
    // The bytes are filled with i*31, truncated to a byte, so the image is not all zeros; the
    // first four bytes and the version tag at offset 64 are then written over that filler.
    for (int i = 0; i < image.length; i++) image[i] = (byte)(i * 31);
    image[0] = 0x18; image[1] = (byte)0xF0; image[2] = (byte)0x9F; image[3] = (byte)0xE5;
    byte[] tag = "LMBC-FW 7.60 ".getBytes(StandardCharsets.US_ASCII);
    System.arraycopy(tag, 0, image, 64, tag.length);
    Files.write(new File(ws, "lmbc.bin").toPath(), image);
    // lmbc.ver holds the same version as the tag inside the image; the bridge's firmware revision
    // is checked against it at the end.
    Files.write(new File(ws, "lmbc.ver").toPath(), "7.60".getBytes(StandardCharsets.US_ASCII));
    Bootloader.clearReport();

    BWSNetworkBridge room = (BWSNetworkBridge)BSegManBacnet.findBACnetService().get("Room_1001");
    Bootloader loader = new Bootloader(room, room.getName(), true);
    setInt(loader, "BOOT_WAIT_TIME", 20);
    setInt(loader, "FIRST_WRITE_DELAY", 0);
    setInt(loader, "NORMAL_WRITE_DELAY", 0);
    SimulatedDevice bridge = TestStation.devices().findDevice(1001);
    // The count is taken before the run, so that only the reinitializations this reinstall sends
    // are compared later.
    int reinits = bridge.getReinitializations().size();
    assertTrue(segman.addBootloader(loader));
    // The run counts as done only when the log shows step 5 of 5 finished, the service is no
    // longer bootloading and every BACnet device is enabled again. If reading the log throws
    // before the file exists, waitFor treats that as not yet.
    TestStation.waitFor(() -> new String(Files.readAllBytes(new File(Sys.getStationHome(), "bootload.log").toPath()), StandardCharsets.UTF_8)
      .contains("(5/5) Bootload Finished for Room_1001") && !segman.isBootloading() && allEnabled(), 20000);

    List<String> sent = bridge.getReinitializations();
    // The run must send bootstart, bootclear and bootend, in that order and nothing else.
    assertEquals("[0:bootstart, 0:bootclear, 0:bootend]", sent.subList(reinits, sent.size()).toString());
    // The bridge must report the MD5 of exactly the bytes written above, as a hex string.
    assertEquals(Bootloader.toHex(MessageDigest.getInstance("MD5").digest(image), true), bridge.getInstalledImageMd5());
    assertFalse(bridge.isInBootloader());
    assertEquals("7.60", bridge.getFirmwareRevision());
  }

  /**
   * Gives false as soon as any device under the BACnet network is disabled; a network with no
   * devices gives true.
   */
  static boolean allEnabled()
  {
    for (BBacnetDevice d : BSegManBacnet.findBACnetService().getChildren(BBacnetDevice.class)) if (!d.getEnabled()) return false;
    return true;
  }
}
