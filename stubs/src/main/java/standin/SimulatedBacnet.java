/* Part of the Niagara stand-in: the simulated BACnet network (devices read from stubs/devices.json) that BBacnetComm talks to. */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.io.BBacnetComm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The simulated BACnet network: the devices of a devices.json file, addressed by network number and MS/TP MAC.
 *
 * Station start:
 *   SimulatedBacnet sim = SimulatedBacnet.load(new File("stubs/devices.json"));
 *   network.getBacnetComm().setSimulation(sim);
 *
 * devices.json: { "devices": [ { device }, ... ] } where a device is
 *   "instance", "network", "mac"       device object instance, MS/TP network number and MAC
 *   "name", "model", "vendorId"        object name (77), model name (70), vendor id (120, default 86)
 *   "firmware", "application"          firmware revision (44), application software version (12)
 *   "serial"                           the device's own LM serial number (8600)
 *   "bootloader"                       boot loader version: the device can be loaded with firmware (file object 10:1)
 *   "password"                         reinitialize password (none: any)
 *   "online"                           false: the device does not answer
 *   "properties": { prop: value }      more device object properties
 *   "objects": { "type:instance": { prop: value } }   the device's other objects
 *   "lmDevices": [ { "serial", "type", "class", "version": "3.12",
 *                    "params": { "key hex": "data hex" },  IRB parameter blocks (key = SFC and index bytes)
 *                    "status": "hex" } ]                   data of the IRB status report answer
 * A prop is a number or a name (presentValue, description, ...); a type is a number or a name (analogValue, ...).
 * A value is text with a type prefix (see SimAsn.parse: "u:5", "r:1.5", "s:text", "e:1", "bits:0101", ...),
 * or a JSON array for an array property (each element a value, or an array of values for a sequence).
 */
public class SimulatedBacnet
{
  /** Load a devices file; the result also becomes current(). */
  public static SimulatedBacnet load(File file) throws IOException
  {
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    SimulatedBacnet sim = new SimulatedBacnet();
    try
    {
      sim.read(new JSONObject(text));
    }
    catch (RuntimeException e)
    {
      throw new IOException("bad devices file " + file + ": " + e.getMessage(), e);
    }
    current = sim;
    return sim;
  }

  /** The simulation loaded last (or null). */
  public static SimulatedBacnet current() { return current; }

  public List<SimulatedDevice> getDevices() { return Collections.unmodifiableList(devices); }

  public SimulatedDevice findDevice(int instance)
  {
    for (SimulatedDevice d : devices) if (d.instance == instance) return d;
    return null;
  }

  /** The device at this address (network number and MAC), or null. */
  public SimulatedDevice findDevice(BBacnetAddress address)
  {
    byte[] mac = address.getMacAddress().getBytes();
    if (mac == null || mac.length == 0) return null;
    int m = 0;
    // The MAC bytes are read big-endian: the single byte 0x05 gives 5, and the bytes 0x01 0x02
    // give 258.
    for (byte b : mac) m = (m << 8) | (b & 0xFF);
    for (SimulatedDevice d : devices) if (d.network == address.getNetworkNumber() && d.mac == m) return d;
    return null;
  }

  /** The devices an address reaches: one device, or every device of a network (or all) for a broadcast. */
  public List<SimulatedDevice> devicesAt(BBacnetAddress address)
  {
    List<SimulatedDevice> l = new ArrayList<>();
    byte[] mac = address.getMacAddress().getBytes();
    if (mac == null || mac.length == 0)
    {
      int net = address.getNetworkNumber();
      // A broadcast on network 0 or below, or on 65535 (the BACnet global broadcast), reaches
      // every device; any other network number reaches only the devices on that network.
      for (SimulatedDevice d : devices) if (net <= 0 || net == 0xFFFF || d.network == net) l.add(d);
    }
    else
    {
      SimulatedDevice d = findDevice(address);
      if (d != null) l.add(d);
    }
    return l;
  }

  /** The network numbers the devices are on, in order. */
  public int[] getNetworkNumbers()
  {
    TreeSet<Integer> s = new TreeSet<>();
    for (SimulatedDevice d : devices) s.add(d.network);
    int[] r = new int[s.size()];
    int i = 0;
    for (int n : s) r[i++] = n;
    return r;
  }

  /** Who-Is: the devices reached by the address whose instance is in [low, high] (negative: no limit) and that answer. */
  public List<SimulatedDevice> whoIs(BBacnetAddress address, int low, int high)
  {
    List<SimulatedDevice> l = new ArrayList<>();
    for (SimulatedDevice d : devicesAt(address)) if (d.answersWhoIs(low, high)) l.add(d);
    return l;
  }

////////////////////////////////////////////////////////////////
// Delivery to the station
////////////////////////////////////////////////////////////////

  /** A comm that receives what the devices send (BBacnetComm attaches itself when it is given the simulation). */
  public void attach(BBacnetComm comm) { if (!comms.contains(comm)) comms.add(comm); }

  public void detach(BBacnetComm comm) { comms.remove(comm); }

  /** A device sends a private transfer (vendor 86) to the station. */
  void deliver(SimulatedDevice from, int service, byte[] params, boolean confirmed)
  {
    for (BBacnetComm c : comms) c.deliverPrivateTransfer(from.getAddress(), SimulatedDevice.VENDOR_ID, service, params, confirmed);
  }

////////////////////////////////////////////////////////////////
// Reading the devices file
////////////////////////////////////////////////////////////////

  void read(JSONObject root)
  {
    JSONArray list = root.getJSONArray("devices");
    for (int i = 0; i < list.length(); i++) devices.add(readDevice(list.getJSONObject(i)));
  }

  SimulatedDevice readDevice(JSONObject j)
  {
    SimulatedDevice d = new SimulatedDevice(this, j.getInt("network"), j.getInt("mac"), j.getInt("instance"));
    SimObject dev = d.deviceObject;
    dev.define(77, SimAsn.encodeCharacterString(j.optString("name", "Device_" + d.instance)));
    dev.define(70, SimAsn.encodeCharacterString(j.optString("model", "")));
    dev.define(120, SimAsn.encodeUnsigned(j.optInt("vendorId", SimulatedDevice.VENDOR_ID)));
    dev.define(44, SimAsn.encodeCharacterString(j.optString("firmware", "")));
    dev.define(12, SimAsn.encodeCharacterString(j.optString("application", j.optString("firmware", ""))));
    // Every simulated device reports system status operational (0), protocol version 1, revision
    // 9, a 480-byte maximum APDU (the MS/TP limit) and no segmentation (3), whatever model it
    // names.
    dev.define(112, SimAsn.encodeEnumerated(0));
    dev.define(98, SimAsn.encodeUnsigned(1));
    dev.define(139, SimAsn.encodeUnsigned(9));
    dev.define(62, SimAsn.encodeUnsigned(480));
    dev.define(107, SimAsn.encodeEnumerated(3));
    dev.define(97, SimAsn.encodeBitString(servicesSupported()));
    if (j.has("serial")) dev.define(SimulatedDevice.SERIAL_NUMBER, SimAsn.encodeUnsigned(j.getLong("serial")));
    if (j.has("password")) d.password = j.getString("password");
    if (j.has("online")) d.setOnline(j.getBoolean("online"));
    if (j.has("properties")) defineProperties(dev, j.getJSONObject("properties"));
    if (j.has("objects"))
    {
      JSONObject objs = j.getJSONObject("objects");
      for (String k : objs.keySet())
      {
        String[] p = k.split(":");
        if (p.length != 2) throw new IllegalArgumentException("object key must be type:instance: " + k);
        SimObject o = d.objectFor(objectType(p[0]), Integer.parseInt(p[1].trim()));
        defineProperties(o, objs.getJSONObject(k));
        if (!o.has(SimObject.OBJECT_NAME)) o.define(SimObject.OBJECT_NAME, SimAsn.encodeCharacterString(p[0].trim() + "_" + o.instance));
      }
    }
    if (j.has("lmDevices"))
    {
      JSONArray lms = j.getJSONArray("lmDevices");
      for (int i = 0; i < lms.length(); i++) d.lmDevices.add(readLmDevice(lms.getJSONObject(i)));
      d.buildDeviceArray();
    }
    if (j.has("bootloader")) d.setBootloader(j.getString("bootloader"));
    return d;
  }

  static SimulatedLmDevice readLmDevice(JSONObject j)
  {
    int major = -1, minor = -1;
    if (j.has("version"))
    {
      String[] v = j.getString("version").split("\\.");
      major = Integer.parseInt(v[0].trim());
      minor = v.length > 1 ? Integer.parseInt(v[1].trim()) : 0;
    }
    SimulatedLmDevice d = new SimulatedLmDevice(j.getLong("serial"), j.getInt("type"), j.getInt("class"), major, minor);
    if (j.has("params"))
    {
      JSONObject ps = j.getJSONObject("params");
      for (String k : ps.keySet()) d.defineParameter(SimAsn.hex(k), SimAsn.hex(ps.getString(k)));
    }
    if (j.has("status")) d.defineStatus(SimAsn.hex(j.getString("status")));
    return d;
  }

  static void defineProperties(SimObject o, JSONObject props)
  {
    for (String k : props.keySet())
    {
      int id = propertyId(k);
      Object v = props.get(k);
      if (v instanceof JSONArray)
      {
        JSONArray a = (JSONArray)v;
        List<byte[]> elements = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
        {
          Object e = a.get(i);
          if (e instanceof JSONArray)
          {
            List<byte[]> seq = new ArrayList<>();
            for (int n = 0; n < ((JSONArray)e).length(); n++) seq.add(SimAsn.parse(((JSONArray)e).getString(n)));
            elements.add(SimAsn.concat(seq));
          }
          else elements.add(SimAsn.parse(e.toString()));
        }
        o.defineArray(id, elements);
      }
      else o.define(id, SimAsn.parse(v.toString()));
    }
  }

  /** readProperty, writeProperty, readPropertyMultiple, atomic file read/write, reinitialize, private transfers, who-is/i-am, subscribeCOV. */
  static boolean[] servicesSupported()
  {
    boolean[] b = new boolean[40];
    for (int i : new int[] { 5, 6, 7, 12, 14, 15, 18, 20, 26, 28, 34 }) b[i] = true;
    return b;
  }

  static int objectType(String s)
  {
    String t = s.trim();
    if (Character.isDigit(t.charAt(0))) return Integer.parseInt(t);
    Integer id = OBJECT_TYPES.get(t);
    if (id == null) throw new IllegalArgumentException("unknown object type " + s);
    return id;
  }

  static int propertyId(String s)
  {
    String t = s.trim();
    if (Character.isDigit(t.charAt(0))) return Integer.parseInt(t);
    Integer id = PROPERTIES.get(t);
    if (id == null) throw new IllegalArgumentException("unknown property " + s);
    return id;
  }

  static final Map<String, Integer> OBJECT_TYPES = new HashMap<>();
  static final Map<String, Integer> PROPERTIES = new HashMap<>();
  static
  {
    String[] types = { "analogInput", "analogOutput", "analogValue", "binaryInput", "binaryOutput", "binaryValue",
      "calendar", "command", "device", "eventEnrollment", "file", "group", "loop", "multiStateInput",
      "multiStateOutput", "notificationClass", "program", "schedule", "averaging", "multiStateValue" };
    // An object type's number is its index in this list (analogInput 0 up to multiStateValue 19,
    // as BACnet numbers them), so the order must stay as it is.
    for (int i = 0; i < types.length; i++) OBJECT_TYPES.put(types[i], i);
    Object[][] props = {
      { "applicationSoftwareVersion", 12 }, { "description", 28 }, { "eventState", 36 }, { "fileSize", 42 },
      { "firmwareRevision", 44 }, { "location", 58 }, { "maxApduLengthAccepted", 62 }, { "modelName", 70 },
      { "objectIdentifier", 75 }, { "objectList", 76 }, { "objectName", 77 }, { "objectType", 79 },
      { "outOfService", 81 }, { "presentValue", 85 }, { "priorityArray", 87 }, { "protocolServicesSupported", 97 },
      { "protocolVersion", 98 }, { "reliability", 103 }, { "relinquishDefault", 104 }, { "segmentationSupported", 107 },
      { "statusFlags", 111 }, { "systemStatus", 112 }, { "units", 117 }, { "vendorIdentifier", 120 },
      { "vendorName", 121 }, { "protocolRevision", 139 }, { "databaseRevision", 155 } };
    for (Object[] p : props) PROPERTIES.put((String)p[0], (Integer)p[1]);
  }

  private static volatile SimulatedBacnet current;
  private final List<SimulatedDevice> devices = new ArrayList<>();
  private final List<BBacnetComm> comms = new CopyOnWriteArrayList<>();
}
