/*
 * Calls the /lmcsServer/v1 HTTP routes of the running station through TestStation and checks their
 * JSON answers. The routes tested are status, device status, upload, stop, send, discover,
 * optimize and config, plus the error JSON for unknown versions and routes. Long actions run in
 * the background, so the tests poll the status route or the actions' static inProgress flags until
 * they end. Settings live in ConfigManager and are shared by all tests: fastConfig shortens waits,
 * and restoreSmallPreset resets them after each test. Two tests call SegManConnector and
 * ConfigManager directly, and the XML builders at the end produce the upload and send bodies.
 */
package com.belvanor.lmcsserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.baja.sys.BComponent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.belvanor.irb.IRBCommListener;
import com.belvanor.irb.IRBValue;
import com.belvanor.lmcsserver.actions.DiscoverAction;
import com.belvanor.lmcsserver.actions.OptimizeAction;
import com.belvanor.lmcsserver.actions.SendAction;
import com.belvanor.lmcsserver.config.ConfigManager;
import com.belvanor.lmcsserver.config.ConfigManager.ConfigSetting;
import com.belvanor.lmcsserver.config.PresetFactory;
import com.belvanor.lmcsserver.xml.dto.Networks;

import standin.SimulatedLmDevice;
import standin.TestStation;

public class BServletTest
{
  private static final String V1 = "/lmcsServer/v1/";
  // room 1001: room controller and switch; room 1002: switch; panel 2001: switch
  private static final long RC_1001 = 167772176L, SW_1001 = 167772192L, SW_1002 = 184549408L, SW_2001 = 335544352L;

  @After
  public void restoreSmallPreset()
  {
    // Runs after every test because fastConfig and the config tests change shared settings; the
    // SMALL preset is set back as the baseline.
    ConfigManager.configurePreset(PresetFactory.SMALL);
  }

  @Test
  public void statusAnswersTheProgrammingState() throws Exception
  {
    // With no upload running, programming is false; version is only checked for presence.
    TestStation.Response r = TestStation.get("/lmcsServer/v1/status");
    assertEquals(200, r.code);
    JSONObject status = new JSONObject(r.body);
    assertEquals(false, status.getBoolean("programming"));
    assertTrue(status.has("version"));
  }

  @Test
  public void deviceStatusNamesADiscoveredDevice() throws Exception
  {
    TestStation.discover();
    // The serial goes in the path; the name joins LMRC_ with the serial, and the model is expected
    // as LMRC_212.
    JSONObject rc = json(TestStation.get(V1 + "devicestatus/" + RC_1001));
    assertEquals("LMRC_" + RC_1001, rc.getString("name"));
    assertEquals("LMRC_212", rc.getString("model"));
    // A serial that was not discovered still gets a JSON answer, with result Device not found.
    JSONObject none = json(TestStation.get(V1 + "devicestatus/12345"));
    assertEquals("Device not found", none.getString("result"));
  }

  @Test
  public void uploadProgramsTheDevicesAndListsFailures() throws Exception
  {
    TestStation.discover();
    fastConfig(100);
    // Room 1001 gets a set of SFC 126 with two bytes and reads for the controller and switch. Room
    // 1002 holds SW_1002, read with SFC 99, and a serial 99999 the station does not know.
    String xml = networks(network(1,
        room(1001, device(RC_1001, set(126, "0A 0B"), get(126, "")), device(SW_1001, get(101, "00 00"))),
        room(1002, device(SW_1002, get(99, "07")), device(99999, get(101, "00 00")))));
    JSONObject started = json(TestStation.post(V1 + "upload", xml, "application/xml"));
    assertEquals("success", started.getString("result"));
    TestStation.waitFor(() -> !status().getBoolean("programming"), 20000);

    JSONObject status = status();
    assertEquals("Programming completed.", status.getString("message"));
    assertEquals(100, status.getInt("percentComplete"));
    // Only SW_1002 is listed as failed, so the unknown serial 99999 does not count as a failed
    // device.
    assertEquals("[" + SW_1002 + "]", status.getJSONArray("failedDevices").toString());
    SimulatedLmDevice rc = TestStation.devices().findDevice(1001).findLmDevice(RC_1001);
    // The set of SFC 126 (0x7E) with payload 0A 0B must have reached the controller: its parameter
    // under the hex key 7E now holds those two bytes.
    assertArrayEquals(new byte[] { 0x0A, 0x0B }, rc.getParameter("7E"));
  }

  @Test
  public void stopHaltsARunningUpload() throws Exception
  {
    TestStation.discover();
    // A 3 s check interval keeps the upload running long enough for stop to catch it after the 500
    // ms pause.
    fastConfig(3000);
    String xml = networks(network(1, room(1002, device(SW_1002, get(99, "07")))));
    TestStation.post(V1 + "upload", xml, "application/xml");
    // Programming is already true when the post returns, so the run starts before the route
    // answers.
    assertTrue(status().getBoolean("programming"));
    Thread.sleep(500);

    // Stop ends the run at once: the status reads not in progress right after, and a second stop
    // fails because nothing is running.
    assertEquals("success", json(TestStation.get(V1 + "stop")).getString("result"));
    JSONObject status = status();
    assertFalse(status.getBoolean("programming"));
    assertEquals("not in progress", status.getString("message"));
    JSONObject again = json(TestStation.get(V1 + "stop"));
    assertEquals("failure", again.getString("result"));
    assertEquals("No programming in progress", again.getString("message"));
  }

  @Test
  public void sendReturnsTheDevicesAnswersAndCanRunAgain() throws Exception
  {
    TestStation.discover();
    fastConfig(100);
    // Two networks with one device each: the room controller is read with SFC 120, and the panel's
    // switch with 101.
    String xml = networks(network(1, room(1001, device(RC_1001, get(120, "")))), network(2, room(2001, device(SW_2001, get(101, "00 00")))));
    // Run twice to show that a finished send releases inProgress and can start again; the results
    // read afterwards must still hold one entry per device.
    for (int run = 0; run < 2; run++)
    {
      assertEquals("success", json(TestStation.post(V1 + "send", xml, "application/xml")).getString("result"));
      TestStation.waitFor(() -> !SendAction.inProgress, 20000);
    }
    JSONObject results = json(TestStation.get(V1 + "send/results"));
    Map<Long, JSONObject> bySerial = new HashMap<>();
    JSONArray responses = results.getJSONArray("responses");
    for (int i = 0; i < responses.length(); i++)
      bySerial.put(responses.getJSONObject(i).getLong("deviceSerial"), responses.getJSONObject(i).getJSONArray("messages").getJSONObject(0));
    assertEquals(2, bySerial.size());
    // fc and sfc come back as hex text: 80 shows as 50 and 120 as 78, and the payload starts with
    // the SFC byte.
    assertEquals("50", bySerial.get(RC_1001).getString("fc"));
    assertEquals("78", bySerial.get(RC_1001).getString("sfc"));
    assertTrue(bySerial.get(RC_1001).getString("payload").startsWith("78 00 00 00 00 01"));
    assertTrue(bySerial.get(SW_2001).getString("payload").startsWith("65 00 00 "));
  }

  @Test
  public void discoverFindsTheNetworksRoomsAndDevices() throws Exception
  {
    TestStation.discover();
    assertEquals("success", json(TestStation.get(V1 + "discover")).getString("result"));
    // A second discover while one runs answers failure, so the first must still be running when it
    // arrives.
    assertEquals("failure", json(TestStation.get(V1 + "discover")).getString("result"));
    TestStation.waitFor(() -> !DiscoverAction.inProgress, 120000);
    assertEquals("Discovery completed.", status().getString("message"));

    JSONArray networks = json(TestStation.get(V1 + "discover/results")).getJSONArray("networks");
    Map<Integer, List<Long>> rooms = new HashMap<>();
    List<Long> devices = new ArrayList<>();
    Map<Long, String> minors = new HashMap<>();
    // Groups the room serials of each network by its id, collects every device serial across all
    // rooms, and keeps each room entry's minor version string.
    for (int n = 0; n < networks.length(); n++)
    {
      JSONArray r = networks.getJSONObject(n).getJSONArray("rooms");
      List<Long> serials = new ArrayList<>();
      for (int i = 0; i < r.length(); i++)
      {
        serials.add(r.getJSONObject(i).getLong("serial number"));
        minors.put(r.getJSONObject(i).getLong("serial number"), r.getJSONObject(i).getString("minor version"));
        JSONArray d = r.getJSONObject(i).getJSONArray("devices");
        for (int j = 0; j < d.length(); j++) devices.add(d.getJSONObject(j).getLong("serial number"));
      }
      rooms.put(networks.getJSONObject(n).getInt("id"), serials);
    }
    assertTrue(rooms.get(1).contains(167772161L) && rooms.get(1).contains(184549377L));
    // Network 2 holds exactly one room entry.
    assertEquals(List.of(335544321L), rooms.get(2));
    assertTrue(devices.containsAll(List.of(RC_1001, SW_1001, SW_1002, SW_2001)));
    // the bridges' firmware 7.60 and 7.58, as the firmware writes its minor version
    assertEquals("60", minors.get(167772161L));
    assertEquals("58", minors.get(184549377L));
  }

  @Test
  public void optimizeRunsToItsEnd() throws Exception
  {
    TestStation.discover();
    // The first call starts the optimization, and a second call while it runs answers failure.
    assertEquals("Started MAC optimization", json(TestStation.get(V1 + "optimize")).getString("message"));
    assertEquals("failure", json(TestStation.get(V1 + "optimize")).getString("result"));
    TestStation.waitFor(() -> !OptimizeAction.inProgress, 60000);
    // the finished run releases the optimization: the next one starts
    assertEquals("Started MAC optimization", json(TestStation.get(V1 + "optimize")).getString("message"));
    TestStation.waitFor(() -> !OptimizeAction.inProgress, 60000);
  }

  @Test
  public void configReadsAndChangesTheSettings() throws Exception
  {
    JSONObject config = json(TestStation.get(V1 + "config"));
    // Every ConfigSetting appears in the config JSON under its enum name in lower case.
    for (ConfigSetting s : ConfigSetting.values()) assertTrue(config.has(s.name().toLowerCase()));

    assertEquals("success", json(TestStation.get(V1 + "config/batchsize/7")).getString("result"));
    config = json(TestStation.get(V1 + "config"));
    assertEquals(7, config.getInt("batchsize"));
    // Setting one value through the route switches the preset to 0, described as Custom.
    assertEquals(0, config.getInt("preset"));
    assertEquals("Custom", config.getString("preset_desc"));

    // Preset code 2 is the medium preset, and the message names it.
    assertEquals("Configured to PresetMedium", json(TestStation.get(V1 + "config/preset/2")).getString("message"));
    assertEquals(2, json(TestStation.get(V1 + "config")).getInt("preset"));
    // An unknown code answers 500 with the same error JSON shape that routing errors use.
    TestStation.Response unknown = TestStation.get(V1 + "config/preset/9");
    assertEquals(500, unknown.code);
    assertEquals("No preset with code(9)", json(unknown).getJSONObject("error").getString("message"));
  }

  @Test
  public void routingAnswersTheErrorJsonForWrongVersionsAndRoutes() throws Exception
  {
    TestStation.Response v2 = TestStation.get("/lmcsServer/v2/status");
    assertEquals(500, v2.code);
    // Only v1 is served; any other version answers 500 with a message naming it.
    assertEquals("Unsupported Servlet Version: v2", json(v2).getJSONObject("error").getString("message"));
    // Each of these fails routing: an unknown action, status by POST, a serial that is not a
    // number, an unknown config setting, and batchsize without a value.
    for (TestStation.Response r : List.of(TestStation.get(V1 + "nothing"), TestStation.post(V1 + "status", "", "text/plain"),
        TestStation.get(V1 + "devicestatus/abc"), TestStation.get(V1 + "config/bogus/3"), TestStation.get(V1 + "config/batchsize")))
    {
      assertEquals(500, r.code);
      assertTrue(r.body, json(r).getJSONObject("error").getString("message").startsWith("Unknown route: "));
    }
  }

  @Test
  public void badXmlBodiesLeaveNothingInProgress() throws Exception
  {
    // An empty upload body is refused at once with 500, and programming must not be left true.
    assertEquals(500, TestStation.post(V1 + "upload", "", "application/xml").code);
    assertFalse(status().getBoolean("programming"));

    // A cut-off send body is still accepted and fails in the background; the status message then
    // starts with Fatal Error, and inProgress must clear within 2 s.
    assertEquals("success", json(TestStation.post(V1 + "send", "<networks><network>", "application/xml")).getString("result"));
    TestStation.waitFor(() -> status().getString("message").startsWith("Fatal Error"), 10000);
    TestStation.waitFor(() -> !SendAction.inProgress, 2000);
    assertFalse(status().getBoolean("programming"));
  }

  @Test
  public void segManConnectorBuildsIrbSetAndGetFrames()
  {
    List<byte[]> sent = new ArrayList<>();
    BComponent comm = new FakeComm(sent);
    SegManConnector conn = new SegManConnector();
    // otherMessages is static, so it is reset before counting.
    SegManConnector.otherMessages = 0;

    // Four messages go to serial 0xF0000001: a set (FC 16) of SFC 0x7C, a read (FC 80) of 0x65, an
    // FC 23 message, and a read to a plain component that is no IRBCommListener.
    conn.sendMessage(0xF0000001L, comm, message(16, 0x7C, "00 01 05"));
    conn.sendMessage(0xF0000001L, comm, message(80, 0x65, "01 00"));
    conn.sendMessage(0xF0000001L, comm, message(23, 1, "01"));
    conn.sendMessage(0xF0000001L, new BComponent(), message(80, 0x65, ""));

    // Only the set and the read are sent; the other two send nothing, and only one of them is
    // counted in otherMessages.
    assertEquals(2, sent.size());
    assertEquals(1, SegManConnector.otherMessages);
    byte[] set = sent.get(0);
    assertEquals(19, set.length);
    // Bytes 8 to 17 hold the device serial, FC 0x10, the length 4 (SFC plus three payload bytes),
    // the SFC 0x7C and the payload 00 01 05. 14 header bytes, 4 body bytes and the check byte make
    // 19.
    assertArrayEquals(new byte[] { (byte)0xF0, 0, 0, 1, 0x10, 4, 0x7C, 0, 1, 5 }, Arrays.copyOfRange(set, 8, 18));
    byte[] get = sent.get(1);
    assertEquals(18, get.length);
    // The read has FC 0x50, length 3, SFC 0x65 and payload 01 00: 14 header bytes plus 3 body
    // bytes plus the check byte make 18.
    assertArrayEquals(new byte[] { (byte)0xF0, 0, 0, 1, 0x50, 3, 0x65, 1, 0 }, Arrays.copyOfRange(get, 8, 17));
  }

  @Test
  public void configIsClampedAndPresetsFollowTheMessageCount()
  {
    // Values outside a setting's range are clamped, not refused: 999999 becomes the check
    // interval's 60000 limit, and -3 becomes the retries' floor of 0.
    ConfigManager.set(ConfigSetting.SUCCESSCHECKINTERVAL, 999999);
    assertEquals(60000, ConfigManager.get(ConfigSetting.SUCCESSCHECKINTERVAL));
    ConfigManager.set(ConfigSetting.RETRYATTEMPTS, -3);
    assertEquals(0, ConfigManager.get(ConfigSetting.RETRYATTEMPTS));
    // Right after these manual changes, deciding for 5000 messages leaves the preset CUSTOM; LARGE
    // is then configured so the table starts from a preset.
    ConfigManager.decidePreset(5000);
    assertEquals(PresetFactory.CUSTOM, ConfigManager.get(ConfigSetting.PRESET));
    ConfigManager.configurePreset(PresetFactory.LARGE);

    // The table traces the thresholds: 99 messages give SMALL, 100 to 999 give MEDIUM, and 1000
    // gives LARGE.
    int[][] countToPreset = { { 99, PresetFactory.SMALL }, { 100, PresetFactory.MEDIUM }, { 999, PresetFactory.MEDIUM }, { 1000, PresetFactory.LARGE } };
    for (int[] c : countToPreset)
    {
      ConfigManager.decidePreset(c[0]);
      assertEquals("messages " + c[0], c[1], ConfigManager.get(ConfigSetting.PRESET));
    }
    // After the LARGE decision, retries read 4, so deciding a preset also applies that preset's
    // settings.
    assertEquals(4, ConfigManager.get(ConfigSetting.RETRYATTEMPTS));
    for (int code : new int[] { PresetFactory.CUSTOM, 4 })
    {
      // configurePreset must throw IllegalArgumentException for CUSTOM and for the unknown code 4;
      // the AssertionError is not caught, so reaching it fails the test.
      try { ConfigManager.configurePreset(code); throw new AssertionError("preset " + code); }
      catch (IllegalArgumentException expected) { }
    }
  }

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  /** A custom configuration with short waits; checkInterval is the wait between success checks. */
  private static void fastConfig(int checkInterval)
  {
    // Setting values by hand moves the preset to Custom, as the config test shows;
    // restoreSmallPreset undoes this after each test.
    ConfigManager.set(ConfigSetting.SUCCESSCHECKS, 2);
    ConfigManager.set(ConfigSetting.SUCCESSCHECKINTERVAL, checkInterval);
    ConfigManager.set(ConfigSetting.RETRYATTEMPTS, 1);
    ConfigManager.set(ConfigSetting.MESSAGEWAITINTERVAL, 20);
  }

  private static JSONObject json(TestStation.Response r) { return new JSONObject(r.body); }

  private static JSONObject status() throws Exception { return json(TestStation.get(V1 + "status")); }

  /**
   * These builders nest networks, network, room, device and message elements by plain string
   * joining, with no escaping; ids and serials go in as decimal text.
   */
  private static String networks(String... networks)
  {
    return "<?xml version=\"1.0\"?><networks>" + String.join("", networks) + "</networks>";
  }

  private static String network(int id, String... rooms)
  {
    return "<network><id>" + id + "</id>" + String.join("", rooms) + "</network>";
  }

  private static String room(int bacnetId, String... devices)
  {
    return "<room><bacnetid>" + bacnetId + "</bacnetid>" + String.join("", devices) + "</room>";
  }

  private static String device(long serial, String... messages)
  {
    return "<device><serial>" + serial + "</serial>" + String.join("", messages) + "</device>";
  }

  /**
   * A set message carries FC 16 and a read FC 80; the payload is hex byte text separated by
   * spaces.
   */
  private static String set(int sfc, String payload) { return "<message><fc>16</fc><sfc>" + sfc + "</sfc><payload>" + payload + "</payload></message>"; }

  private static String get(int sfc, String payload) { return "<message><fc>80</fc><sfc>" + sfc + "</sfc><payload>" + payload + "</payload></message>"; }

  /**
   * Builds the DTO form of one message for SegManConnector; FC and SFC are narrowed to byte, so a
   * value above 127 would turn negative.
   */
  private static Networks.Network.Room.Device.Message message(int fc, int sfc, String payload)
  {
    Networks.Network.Room.Device.Message m = new Networks.Network.Room.Device.Message();
    m.setFc((byte)fc);
    m.setSfc((byte)sfc);
    m.setPayload(payload);
    return m;
  }

  /**
   * Records every frame handed to sendParameterBlock and reports it as sent; the other listener
   * methods do nothing.
   */
  private static final class FakeComm extends BComponent implements IRBCommListener
  {
    FakeComm(List<byte[]> sent) { this.sent = sent; }
    public boolean sendParameterBlock(byte[] msg) { sent.add(msg); return true; }
    public void receiveMessage(byte[] s) { }
    public void updateIRBProperty(IRBValue value) { }
    public void customUpdate(byte[] msg) { }
    private final List<byte[]> sent;
  }
}
