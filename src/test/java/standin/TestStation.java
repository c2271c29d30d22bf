/* Test helper: one station per test run, built and booted as the README's start does, on a
   free port with its own station home, with plain HTTP calls and a one-time discovery of the
   simulated devices. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BWebService;

import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.DiscoverDeviceThread;
import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;

import org.json.JSONObject;

public final class TestStation
{
  private static BStation station;
  private static SimulatedBacnet devices;
  private static boolean discovered;

  /** The running station, started on first use. */
  public static synchronized BStation get()
  {
    // There is one station per test JVM. Later calls return it as the earlier tests left it.
    if (station != null) return station;
    try
    {
      // Temporary homes keep runs from sharing station files. The properties are set before the
      // directories below, which rest on them.
      File home = Files.createTempDirectory("station").toFile();
      System.setProperty("niagara.station.home", home.getPath());
      System.setProperty("niagara.home", Files.createTempDirectory("baja").toFile().getPath());
      // Port 0 lets the system pick a free port, so callAs asks the web service for the bound
      // port.
      System.setProperty("niagara.httpPort", "0");
      new File(home, "ws").mkdirs();
      new File(Sys.getBajaHome(), "modules").mkdirs();
      // This path is relative to the working directory, so tests run from the project root.
      devices = SimulatedBacnet.load(new File("stubs/devices.json"));
      station = Station.build(devices);
      Sys.startStation(station, 1000);
      return station;
    }
    catch (IOException e) { throw new IllegalStateException(e); }
  }

  /** The simulated BACnet devices the station talks to. */
  public static SimulatedBacnet devices() { get(); return devices; }

  /** The simulated devices as stubs/devices.json describes them, to change for one run. */
  public static JSONObject devicesJson() throws IOException
  {
    return new JSONObject(new String(Files.readAllBytes(new File("stubs/devices.json").toPath()), StandardCharsets.UTF_8));
  }

  /** Runs a SegMan discovery action with that config on the devices root describes, then puts the usual ones back. */
  public static void discoverOn(JSONObject root, Action action, BDeviceDiscoveryConfig config) throws Exception
  {
    File file = File.createTempFile("devices", ".json");
    Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    BBacnetComm comm = BSegManBacnet.findBACnetService().getBacnetComm();
    BSegManBacnet segman = BSegManBacnet.findService();
    // The finally block puts the usual devices back even when the action throws or the wait times
    // out.
    comm.setSimulation(SimulatedBacnet.load(file));
    try
    {
      segman.invoke(action, config, null);
      waitFor(() -> !segman.isDiscovering(), 60000);
    }
    finally
    {
      comm.setSimulation(devices());
      file.delete();
    }
  }

  /** Discovers the simulated devices once, with the SegMan service, and waits for the end. */
  public static synchronized void discover() throws InterruptedException
  {
    get();
    // discovered is set only after the wait returns, so a timed-out discovery is tried again on
    // the next call.
    if (discovered) return;
    BSegManBacnet segman = BSegManBacnet.findService();
    segman.invoke(BSegManBacnet.discoverDevicesCustom, DiscoverDeviceThread.getAllNetworksDiscoveryConfig(), null);
    waitFor(() -> !segman.isDiscovering(), 120000);
    discovered = true;
  }

  /** Whether the device was written this (a write as the device keeps it, "type:instance/property=value...") since its write number from. */
  public static boolean wrote(SimulatedDevice device, int from, String write)
  {
    // from is an index into the device's write list. Pass getWrites().size() taken before an
    // action to see only the writes made after it. Matching is by prefix.
    java.util.List<String> writes = device.getWrites();
    return writes.subList(from, writes.size()).stream().anyMatch(w -> w.startsWith(write));
  }

  public interface Condition { boolean holds() throws Exception; }

  /** Waits until the condition holds; fails after the timeout. */
  public static void waitFor(Condition c, long timeoutMillis) throws InterruptedException
  {
    // The deadline uses wall-clock time. The condition is checked at least once, even with a zero
    // timeout.
    long end = System.currentTimeMillis() + timeoutMillis;
    while (true)
    {
      // An exception counts as not holding yet; its cause is dropped, and only "timed out" is
      // reported.
      try { if (c.holds()) return; } catch (Exception e) { /* not yet */ }
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(100);
    }
  }

  public static final class Response
  {
    Response(int code, String body) { this.code = code; this.body = body; }
    public final int code;
    public final String body;
    public String toString() { return code + " " + body; }
  }

  public static Response get(String path) throws IOException { return call("GET", path, null, null); }

  public static Response post(String path, String body, String contentType) throws IOException
  {
    // A null body sends no body and no content type.
    return call("POST", path, body == null ? null : body.getBytes(StandardCharsets.UTF_8), contentType);
  }

  /** A user added to the station's user service with those rights ("rwiRWI" letters). */
  public static BUser addUser(String name, String permissions)
  {
    BUser user = new BUser();
    user.setPermissions(BPermissions.make(permissions));
    ((BUserService)Sys.getService(BUserService.TYPE)).add(name, user);
    return user;
  }

  /** An HTTP call to the station's web service. */
  public static Response call(String method, String path, byte[] body, String contentType) throws IOException
  {
    return callAs(null, method, path, body, contentType);
  }

  /** An HTTP call as that station user (Basic authorization); null for the web service's default user. */
  public static Response callAs(String user, String method, String path, byte[] body, String contentType) throws IOException
  {
    get();
    int port = ((BWebService)Sys.getService(BWebService.TYPE)).getBoundPort();
    HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + port + path).openConnection();
    c.setRequestMethod(method);
    // Credentials are "name:", the name with an empty password.
    if (user != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)));
    if (body != null)
    {
      c.setDoOutput(true);
      if (contentType != null) c.setRequestProperty("Content-Type", contentType);
      try (OutputStream out = c.getOutputStream()) { out.write(body); }
    }
    int code = c.getResponseCode();
    // HttpURLConnection throws from getInputStream on a 4xx or 5xx code, so the error stream is
    // read instead. It may be null, which gives an empty body.
    InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    if (in != null) try (InputStream i = in) { i.transferTo(buf); }
    // The body is decoded as UTF-8 whatever charset the response names.
    return new Response(code, buf.toString(StandardCharsets.UTF_8.name()));
  }

  private TestStation() {}
}
