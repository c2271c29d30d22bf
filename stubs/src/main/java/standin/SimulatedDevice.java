/* Part of the Niagara stand-in: a simulated BACnet device (LMBC network bridge or LMCP panel) with its objects, its LM devices and its firmware loader. */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.FileData;

/**
 * A BACnet device of the simulated network. It answers the services the station uses: read/write property,
 * atomic file read/write, reinitialize device, who-is and private transfers (vendor 86), and keeps what it was sent.
 *
 * Firmware loading (what Bootloader expects of an LMBC): reinitialize "bootstart" enters the boot loader
 * (application version "BOOTLOADER", firmware revision = boot loader version), "bootclear" clears the firmware file
 * (file object 10:1: 42 file size, 8616 bytes received, 8617 size in flash, 8618 IAP error code, 8615 MD5),
 * atomic writes fill the file, writing 42 commits the size (8617) and the MD5 of that many bytes (8615, hex bytes
 * separated by spaces), "bootend" starts the new image when it is valid (committed, no IAP error, and it begins with
 * the ARM vector 18 F0 9F E5 that Bootloader checks for); otherwise the device stays in the boot loader.
 * A valid image that holds the text "LMBC-FW <major>.<minor>" reports that version afterwards.
 */
public class SimulatedDevice
{
  public static final int VENDOR_ID = 86;
  public static final int DEVICE_ARRAY = 8602;
  public static final int SERIAL_NUMBER = 8600;
  public static final String BOOTLOADER = "BOOTLOADER";

  static final int FILE_SIZE = 42;
  static final int FILE_MD5 = 8615;
  static final int FILE_RECEIVED = 8616;
  static final int FILE_FLASH_SIZE = 8617;
  static final int FILE_IAP_ERROR = 8618;
  static final byte[] FIRMWARE_MAGIC = { 0x18, (byte)0xF0, (byte)0x9F, (byte)0xE5 };

  SimulatedDevice(SimulatedBacnet sim, int network, int mac, int instance)
  {
    this.sim = sim;
    this.network = network;
    this.mac = mac;
    this.instance = instance;
    deviceObject = new SimObject(8, instance);
    objects.put(key(8, instance), deviceObject);
  }

////////////////////////////////////////////////////////////////
// Identity
////////////////////////////////////////////////////////////////

  public int getNetworkNumber() { return network; }

  public int getMacAddress() { return mac; }

  public int getInstance() { return instance; }

  public BBacnetAddress getAddress() { return BBacnetAddress.make(network, new byte[] { (byte)mac }); }

  public BBacnetObjectIdentifier getObjectId() { return BBacnetObjectIdentifier.make(8, instance); }

  public int getVendorId() { return (int)longValue(deviceObject, 120, VENDOR_ID); }

  public String getModelName() { return stringValue(deviceObject, 70); }

  public String getDeviceName() { return stringValue(deviceObject, 77); }

  public String getFirmwareRevision() { return stringValue(deviceObject, 44); }

  public String getApplicationSoftwareVersion() { return stringValue(deviceObject, 12); }

  public boolean isInBootloader() { synchronized (this) { return inBootloader; } }

  /** A device that is off line answers nothing (reads time out, who-is gets no I-Am). */
  public synchronized boolean isOnline() { return online; }

  public synchronized void setOnline(boolean online) { this.online = online; }

  public List<SimulatedLmDevice> getLmDevices() { return Collections.unmodifiableList(lmDevices); }

  public SimulatedLmDevice findLmDevice(long serial)
  {
    for (SimulatedLmDevice d : lmDevices) if (d.serial == (serial & 0xFFFFFFFFL)) return d;
    return null;
  }

  public SimObject getObject(int type, int instance) { synchronized (this) { return objects.get(key(type, instance)); } }

////////////////////////////////////////////////////////////////
// What the device was sent
////////////////////////////////////////////////////////////////

  /** One private transfer the device received. */
  public static final class Transfer
  {
    Transfer(int vendorId, int service, byte[] parameters)
    {
      this.vendorId = vendorId;
      this.service = service;
      this.parameters = parameters.clone();
    }
    public final int vendorId;
    public final int service;
    public final byte[] parameters;
    public String toString() { return vendorId + "/" + service + " " + SimAsn.toHex(parameters); }
  }

  public synchronized List<Transfer> getReceivedTransfers() { return new ArrayList<>(transfers); }

  /** The IRB frames the device received inside private transfers, oldest first. */
  public synchronized List<byte[]> getReceivedFrames() { return new ArrayList<>(frames); }

  /** The property writes the device accepted, as text "type:instance/property[index]=hex@priority", oldest first. */
  public synchronized List<String> getWrites() { return new ArrayList<>(writes); }

  /** The reinitialize requests, as text "state:password", oldest first. */
  public synchronized List<String> getReinitializations() { return new ArrayList<>(reinits); }

  /** The firmware image held in the device's file object (what was written by atomic writes). */
  public synchronized byte[] getFileData() { return Arrays.copyOf(image, imageLength); }

  /** The MD5 (hex) of the last image the device started from a "bootend", or null. */
  public synchronized String getInstalledImageMd5() { return installedMd5; }

  public synchronized void clearRecords()
  {
    transfers.clear();
    frames.clear();
    writes.clear();
    reinits.clear();
    for (SimulatedLmDevice d : lmDevices) d.clearReceivedFrames();
  }

////////////////////////////////////////////////////////////////
// Read / write property
////////////////////////////////////////////////////////////////

  public synchronized byte[] readProperty(int type, int inst, int prop, int arrayIndex) throws BacnetException
  {
    SimObject o = lookup(type, inst);
    if (o == deviceObject && prop == 76)
    {
      List<byte[]> ids = new ArrayList<>();
      for (SimObject x : objects.values()) ids.add(SimAsn.encodeObjectIdentifier(x.type, x.instance));
      if (arrayIndex < 0) return SimAsn.concat(ids);
      if (arrayIndex == 0) return SimAsn.encodeUnsigned(ids.size());
      if (arrayIndex > ids.size()) throw new BacnetException("Property:Invalid Array Index");
      return ids.get(arrayIndex - 1);
    }
    return o.read(prop, arrayIndex);
  }

  public synchronized int[] listProperties(int type, int inst, int which) throws BacnetException
  {
    SimObject o = lookup(type, inst);
    int[] ids = o.getPropertyIds();
    if (o == deviceObject && !contains(ids, 76))
    {
      ids = Arrays.copyOf(ids, ids.length + 1);
      ids[ids.length - 1] = 76;
      Arrays.sort(ids);
    }
    if (which == 8) return ids;
    if (which != 105 && which != 80) return contains(ids, which) ? new int[] { which } : new int[0];
    int[] required = o.type == 8 ? DEVICE_REQUIRED : POINT_REQUIRED;
    List<Integer> l = new ArrayList<>();
    for (int id : ids) if (contains(required, id) == (which == 105)) l.add(id);
    int[] r = new int[l.size()];
    for (int i = 0; i < r.length; i++) r[i] = l.get(i);
    return r;
  }

  public synchronized void writeProperty(int type, int inst, int prop, int arrayIndex, byte[] value, int priority) throws BacnetException
  {
    SimObject o = lookup(type, inst);
    if (o == deviceObject && (prop == DEVICE_ARRAY || prop == 76 || prop == 97))
      throw new BacnetException("Property:Write Access Denied");
    if (o.type == 10 && o == fileObject() && prop == FILE_SIZE)
    {
      SimAsn.Value v;
      try { v = SimAsn.decodeOne(value); }
      catch (RuntimeException e) { throw new BacnetException("Property:Invalid Data Type"); }
      if (v.tag != SimAsn.UNSIGNED) throw new BacnetException("Property:Invalid Data Type");
      commitFile((int)v.asLong());
    }
    else o.write(prop, arrayIndex, value, priority);
    writes.add(type + ":" + inst + "/" + prop + (arrayIndex >= 0 ? "[" + arrayIndex + "]" : "") + "=" + SimAsn.toHex(value)
      + (priority > 0 ? "@" + priority : ""));
  }

  private SimObject lookup(int type, int inst) throws BacnetException
  {
    if (type == 8 && inst == 4194303) return deviceObject;
    SimObject o = objects.get(key(type, inst));
    if (o == null) throw new BacnetException("Object:Unknown Object");
    return o;
  }

  static long key(int type, int inst) { return ((long)type << 22) | (inst & 0x3FFFFF); }

  private static boolean contains(int[] a, int v)
  {
    for (int x : a) if (x == v) return true;
    return false;
  }

  static final int[] DEVICE_REQUIRED = { 11, 12, 30, 44, 62, 70, 73, 75, 76, 77, 79, 96, 97, 98, 107, 112, 120, 121, 139, 155 };
  static final int[] POINT_REQUIRED = { 36, 75, 77, 79, 81, 85, 87, 104, 111, 117 };

////////////////////////////////////////////////////////////////
// Files and firmware loading
////////////////////////////////////////////////////////////////

  private SimObject fileObject() { return objects.get(key(10, 1)); }

  public synchronized void atomicWriteFile(int type, int inst, long start, byte[] data) throws BacnetException
  {
    SimObject f = lookup(type, inst);
    if (f.type != 10) throw new BacnetException("Services:Inconsistent Object Type");
    if (f == fileObject() && !inBootloader) throw new BacnetException("Property:Write Access Denied");
    if (start < 0 || start > imageLength)
    {
      f.define(FILE_IAP_ERROR, SimAsn.encodeUnsigned(1));
      throw new BacnetException("Services:Invalid File Start Position");
    }
    int end = (int)start + data.length;
    if (end > image.length) image = Arrays.copyOf(image, Math.max(end, image.length * 2));
    System.arraycopy(data, 0, image, (int)start, data.length);
    imageLength = Math.max(imageLength, end);
    committedSize = imageLength;        // a loader that is not told the size keeps what it received
    f.define(FILE_RECEIVED, SimAsn.encodeUnsigned(imageLength));
    f.define(FILE_SIZE, SimAsn.encodeUnsigned(imageLength));
  }

  public synchronized FileData atomicReadFile(int type, int inst, long start, int count) throws BacnetException
  {
    SimObject f = lookup(type, inst);
    if (f.type != 10) throw new BacnetException("Services:Inconsistent Object Type");
    if (start < 0 || start > imageLength) throw new BacnetException("Services:Invalid File Start Position");
    int end = (int)Math.min(imageLength, start + Math.max(0, count));
    return new FileData(Arrays.copyOfRange(image, (int)start, end));
  }

  /** Writing the file size commits that many bytes: size in flash and MD5 follow; 0 empties the file. */
  private void commitFile(int size)
  {
    SimObject f = fileObject();
    if (size <= 0)
    {
      clearFile();
      return;
    }
    committedSize = Math.min(size, imageLength);
    f.define(FILE_SIZE, SimAsn.encodeUnsigned(size));
    f.define(FILE_FLASH_SIZE, SimAsn.encodeUnsigned(committedSize));
    f.define(FILE_MD5, SimAsn.encodeCharacterString(md5(Arrays.copyOf(image, committedSize))));
    if (size > imageLength) f.define(FILE_IAP_ERROR, SimAsn.encodeUnsigned(2));
  }

  private void clearFile()
  {
    image = new byte[0];
    imageLength = 0;
    committedSize = 0;
    SimObject f = fileObject();
    if (f == null) return;
    f.define(FILE_SIZE, SimAsn.encodeUnsigned(0));
    f.define(FILE_RECEIVED, SimAsn.encodeUnsigned(0));
    f.define(FILE_FLASH_SIZE, SimAsn.encodeUnsigned(0));
    f.define(FILE_IAP_ERROR, SimAsn.encodeUnsigned(0));
    f.define(FILE_MD5, SimAsn.encodeCharacterString(""));
  }

  static String md5(byte[] data)
  {
    try
    {
      byte[] d = MessageDigest.getInstance("MD5").digest(data);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < d.length; i++)
      {
        if (i > 0) sb.append(' ');
        sb.append(String.format("%02x", d[i] & 0xFF));
      }
      return sb.toString();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  private boolean validImage()
  {
    if (committedSize < FIRMWARE_MAGIC.length || fileObject() == null) return false;
    SimAsn.Value err = fileObject().value(FILE_IAP_ERROR);
    if (err != null && err.asLong() != 0) return false;
    for (int i = 0; i < FIRMWARE_MAGIC.length; i++) if (image[i] != FIRMWARE_MAGIC[i]) return false;
    return true;
  }

  /** The version an image carries as the text "LMBC-FW x.yy", or null. */
  private String imageVersion()
  {
    String text = new String(image, 0, committedSize, StandardCharsets.ISO_8859_1);
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("LMBC-FW (\\d+\\.\\d+)").matcher(text);
    return m.find() ? m.group(1) : null;
  }

  public synchronized void reinitialize(int state, String password) throws BacnetException
  {
    reinits.add(state + ":" + password);
    String pw = password == null ? "" : password;
    boolean loader = bootloaderVersion != null;
    if (loader && pw.equals("bootstart"))
    {
      if (!inBootloader)
      {
        appVersion = stringValue(deviceObject, 12);
        firmware = stringValue(deviceObject, 44);
        inBootloader = true;
        deviceObject.define(12, SimAsn.encodeCharacterString(BOOTLOADER));
        deviceObject.define(44, SimAsn.encodeCharacterString(bootloaderVersion));
      }
      return;
    }
    if (loader && pw.equals("bootclear"))
    {
      if (inBootloader)
      {
        clearFile();
        flashCleared = true;
      }
      return;
    }
    if (loader && pw.equals("bootend"))
    {
      if (inBootloader) leaveBootloader();
      return;
    }
    if (password != null && this.password != null && !this.password.equals(password))
      throw new BacnetException("Security:Password Failure");
    // a plain restart: a device in its boot loader starts whatever application it still holds
    if (inBootloader) leaveBootloader();
    restarts++;
  }

  private void leaveBootloader()
  {
    if (validImage())
    {
      String v = imageVersion();
      if (v != null) { firmware = v; appVersion = v; }
      installedMd5 = md5(Arrays.copyOf(image, committedSize));
    }
    else if (flashCleared) return;       // nothing to start: stay in the boot loader
    inBootloader = false;
    flashCleared = false;
    deviceObject.define(12, SimAsn.encodeCharacterString(appVersion));
    deviceObject.define(44, SimAsn.encodeCharacterString(firmware));
  }

  /** How many plain restarts (not boot loader commands) the device had. */
  public synchronized int getRestartCount() { return restarts; }

////////////////////////////////////////////////////////////////
// Private transfers and IRB
////////////////////////////////////////////////////////////////

  /** An (unconfirmed) private transfer sent to this device. Answers go back to the station as private transfers. */
  public void receivePrivateTransfer(int vendorId, int service, byte[] params)
  {
    List<Object[]> out = new ArrayList<>();
    synchronized (this)
    {
      transfers.add(new Transfer(vendorId, service, params));
      if (vendorId != VENDOR_ID) return;
      switch (service)
      {
        case 1: case 2: case 3:
          irb(service, params, out);
          break;
        case 300:
          groupControl(params, out);
          break;
        default:
          break;   // 4 heartbeat, 20 stop, 200 unsolicited reports on: kept, nothing to answer
      }
    }
    for (Object[] o : out) sim.deliver(this, (Integer)o[0], (byte[])o[1], false);
  }

  private void irb(int service, byte[] params, List<Object[]> out)
  {
    byte[] frame;
    try
    {
      SimAsn.Value v = SimAsn.decodeOne(params);
      if (v.tag != SimAsn.OCTET_STRING) return;
      frame = v.asBytes();
    }
    catch (RuntimeException e)
    {
      return;
    }
    frames.add(frame.clone());
    if (!SimulatedLmDevice.isValidFrame(frame)) return;
    int mode = (frame[2] >> 3) & 3;
    long dst = ((frame[8] & 0xFFL) << 24) | ((frame[9] & 0xFFL) << 16) | ((frame[10] & 0xFFL) << 8) | (frame[11] & 0xFFL);
    boolean broadcast = mode == 1 || dst == 0xFFFFFFFFL || dst == 0;
    int replyService = service == 3 ? 5 : service;
    for (SimulatedLmDevice d : lmDevices)
    {
      if (!broadcast && d.serial != dst) continue;
      for (byte[] answer : d.handle(frame, broadcast))
        out.add(new Object[] { replyService, SimAsn.encodeOctetString(answer) });
    }
  }

  /**
   * Group control (service 300: group, level, priority as unsigned values): the loads that are members of the
   * device's channels with that group number go to the level, and the device reports the group's state (service 301).
   */
  private void groupControl(byte[] params, List<Object[]> out)
  {
    List<SimAsn.Value> v;
    try { v = SimAsn.decode(params); }
    catch (RuntimeException e) { return; }
    if (v.size() != 3) return;
    long group = v.get(0).asLong();
    long level = v.get(1).asLong();
    long prio = v.get(2).asLong();
    boolean found = false;
    for (SimObject ch : new ArrayList<>(objects.values()))
    {
      if (ch.type != 5 || ch.instance <= 200 || ch.instance > 299) continue;
      SimAsn.Value g = ch.value(13402);
      if (g == null || g.asLong() != group) continue;
      found = true;
      SimAsn.Value members = ch.value(13410);
      if (members == null || members.tag != SimAsn.BIT_STRING) continue;
      boolean[] bits = members.asBits();
      for (int j = 0; j < bits.length; j++)
      {
        SimObject load = objects.get(key(1, j + 1));
        if (!bits[j] || load == null) continue;
        try { load.write(SimObject.PRESENT_VALUE, -1, SimAsn.encodeReal(level), prio >= 1 && prio <= 16 ? (int)prio : 16); }
        catch (BacnetException e) { }
      }
    }
    if (found)
    {
      List<byte[]> status = new ArrayList<>();
      status.add(SimAsn.encodeUnsigned(group));
      status.add(SimAsn.encodeUnsigned(level));
      out.add(new Object[] { 301, SimAsn.concat(status) });
    }
  }

  /** Send a private transfer (vendor 86) from this device to the station, as a device does on its own (e.g. a group status). */
  public void sendPrivateTransfer(int service, byte[] params, boolean confirmed) { sim.deliver(this, service, params, confirmed); }

  boolean answersWhoIs(int low, int high)
  {
    return isOnline() && (low < 0 || instance >= low) && (high < 0 || instance <= high);
  }

////////////////////////////////////////////////////////////////
// Helpers
////////////////////////////////////////////////////////////////

  static String stringValue(SimObject o, int prop)
  {
    SimAsn.Value v = o.value(prop);
    return v == null || v.tag != SimAsn.CHARACTER_STRING ? "" : v.asString();
  }

  static long longValue(SimObject o, int prop, long def)
  {
    SimAsn.Value v = o.value(prop);
    return v == null ? def : v.asLong();
  }

  /** Build the device array (8602) from the LM devices, after they were all read. */
  void buildDeviceArray()
  {
    List<byte[]> entries = new ArrayList<>();
    for (SimulatedLmDevice d : lmDevices) entries.add(SimAsn.concat(d.deviceArrayEntry()));
    deviceObject.defineArray(DEVICE_ARRAY, entries);
  }

  /** Give the device its firmware file object (10:1) when it has a boot loader. */
  void setBootloader(String version)
  {
    bootloaderVersion = version;
    if (fileObject() == null)
    {
      SimObject f = new SimObject(10, 1);
      f.define(SimObject.OBJECT_NAME, SimAsn.encodeCharacterString("firmware"));
      objects.put(key(10, 1), f);
    }
    clearFile();
  }

  SimObject objectFor(int type, int inst)
  {
    SimObject o = objects.get(key(type, inst));
    if (o == null)
    {
      o = new SimObject(type, inst);
      objects.put(key(type, inst), o);
    }
    return o;
  }

  public String toString() { return "device " + instance + " (" + getModelName() + ") at " + network + ":" + mac; }

  final SimulatedBacnet sim;
  final int network;
  final int mac;
  final int instance;
  final SimObject deviceObject;
  final Map<Long, SimObject> objects = new LinkedHashMap<>();
  final List<SimulatedLmDevice> lmDevices = new ArrayList<>();
  String password;
  private boolean online = true;

  private String bootloaderVersion;
  private boolean inBootloader;
  private boolean flashCleared;
  private String firmware = "";
  private String appVersion = "";
  private byte[] image = new byte[0];
  private int imageLength;
  private int committedSize;
  private String installedMd5;
  private int restarts;

  private final List<Transfer> transfers = new ArrayList<>();
  private final List<byte[]> frames = new ArrayList<>();
  private final List<String> writes = new ArrayList<>();
  private final List<String> reinits = new ArrayList<>();
}
