/*
 * Drives the upgrade servlet end to end. Each test builds an upgrade zip in memory with zip and
 * jar, posts it with post as the upload form would, and checks the returned page and the files
 * written to the station home and the modules folder. The tests share one station and run in name
 * order, so b relies on the upgt module that a installed, and d runs last. setAside moves the
 * station's existing GUI, dashboard and firmware files to a temporary folder before any test;
 * putBack restores them and deletes the test modules afterwards.
 */
package com.belvanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.sys.Sys;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.tridium.platform.BSystemPlatformService;

import standin.TestStation;

/** Upgrade zips posted to /smupgrade/postgui.html, then the reboot page (last: it leaves the
    servlet "in progress", as the host would be rebooting). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BSMUpgradeServletTest
{
  /**
   * Station-home paths with a leading "^" for FilePath; setAside strips the caret to test
   * existence with File. Each entry's index names its saved copy, so the order must match in
   * setAside and putBack.
   */
  private static final String[] TOUCHED = { "^dashboard", "^gui", "^ws/lmbc.bin", "^ws/lmbc.ver" };
  /**
   * Every module name the tests may install, deleted from the modules folder by putBack even if a
   * test never got that far.
   */
  private static final String[] JARS = { "lmxm.jar", "upgt.jar", "nover.jar", "refused.jar" };
  /**
   * Temporary folder holding the set-aside entries, each named 0 to 3 after its index in TOUCHED;
   * created by setAside and deleted by putBack.
   */
  private static File saved;

  @Test
  public void a_upgradeInstallsEachPart() throws Exception
  {
    Map<String, byte[]> z = new LinkedHashMap<>();
    z.put("lmxm.jar", jar("lmxm", "9.9.9"));
    z.put("upgt.jar", jar("upgt", "4.9.0"));
    z.put("lmbc.bin", "firmware".getBytes());
    z.put("lmbc.ver", "7.70".getBytes());
    z.put("index.html", "<html>gui</html>".getBytes());
    z.put("js/gui.js", "var g;".getBytes());
    z.put("dashboard/index.html", "<html>dash</html>".getBytes());
    z.put("dashboard/js/dash.js", "var d;".getBytes());
    // One zip holding two modules, the firmware pair, a GUI at the zip root and a dashboard
    // folder; the page must list both jars and report both the GUI and the firmware.
    String page = post(zip(z, true));
    assertTrue(page, page.contains("New Gui Installed") && page.contains("Firmware for LMBC installed")
      && page.contains("<li>lmxm.jar</li>") && page.contains("<li>upgt.jar</li>"));
    assertTrue(module("lmxm.jar").isFile());
    assertEquals("4.9.0", version(module("upgt.jar")));
    assertEquals("firmware", read("ws/lmbc.bin"));
    assertEquals("7.70", read("ws/lmbc.ver"));
    assertEquals("<html>dash</html>", read("dashboard/index.html"));
    assertEquals("var d;", read("dashboard/js/dash.js"));
    // Files at the zip root end up under gui, the dashboard folder keeps its own path, and the
    // .bin and .ver pair goes under ws.
    assertEquals("<html>gui</html>", read("gui/index.html"));
    assertEquals("var g;", read("gui/js/gui.js"));
    assertFalse(new File(Sys.getStationHome(), "goi").exists());
    // The posted zip must not remain in the upload folder once the upgrade finishes.
    assertEquals(0, new File(Sys.getStationHome(), "upload").list((d, n) -> n.endsWith("_upgrade.zip")).length);

    // a GUI without a dashboard folder leaves the station's dashboard as it is
    z.clear();
    z.put("index.html", "<html>gui 2</html>".getBytes());
    z.put("js/gui.js", "var g2;".getBytes());
    // Checksum for this zip: n = 31 + 18 + 7 = 56, so 56*7 + 56%345 = 392 + 56 = 448.
    page = post(zip(z, true));
    assertTrue(page, page.contains("New Gui Installed"));
    assertEquals("<html>gui 2</html>", read("gui/index.html"));
    assertEquals("<html>dash</html>", read("dashboard/index.html"));
  }

  /** Another module goes in only when its version (compared as numbers) is not older; a jar without a version never. */
  @Test
  public void b_otherModuleOnlyWhenNotOlder() throws Exception
  {
    Map<String, byte[]> z = new LinkedHashMap<>();
    // Depends on a having installed upgt 4.9.0. 4.10.0 is newer only when the parts are compared
    // as numbers (10 > 9); compared as text it would sort before 4.9.0.
    z.put("upgt.jar", jar("upgt", "4.10.0"));
    // A jar with no meta-inf/module.xml, so it has no version and is skipped without being named
    // on the page.
    z.put("nover.jar", "no module.xml".getBytes());
    String page = post(zip(z, true));
    assertTrue(page, page.contains("<li>upgt.jar</li>") && !page.contains("nover.jar"));
    assertEquals("4.10.0", version(module("upgt.jar")));
    assertFalse(module("nover.jar").exists());

    z.clear();
    z.put("upgt.jar", jar("upgt", "4.9.5"));
    page = post(zip(z, true));
    // 4.9.5 is older than the installed 4.10.0, so the page reports completion without naming the
    // jar, and the module stays unchanged.
    assertTrue(page, page.contains("Upgrade Complete") && !page.contains("upgt.jar"));
    assertEquals("4.10.0", version(module("upgt.jar")));
  }

  @Test
  public void c_wrongChecksumOrNoVersionFileIsRefused() throws Exception
  {
    Map<String, byte[]> z = new LinkedHashMap<>();
    z.put("refused.jar", jar("refused", "1.0"));
    // Same layout as a good zip, but the checksum is one too high.
    String page = post(zip(z, false));
    assertTrue(page, page.contains("ERROR: Invalid upgrade archive."));
    assertFalse(module("refused.jar").exists());

    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // A zip that has no version.conf at all.
    try (ZipOutputStream out = new ZipOutputStream(b)) { out.putNextEntry(new ZipEntry("refused.jar")); out.write(jar("refused", "1.0")); }
    page = post(b.toByteArray());
    assertTrue(page, page.contains("ERROR: Unable to unzip upgrade file"));
    assertFalse(module("refused.jar").exists());

    // an entry that leads out of the extraction folder
    z.clear();
    // The page must report an unzip failure, and no outside.txt may appear in the station home.
    z.put("../outside.txt", "x".getBytes());
    page = post(zip(z, true));
    assertTrue(page, page.contains("ERROR: Unable to unzip upgrade file"));
    assertFalse(new File(Sys.getStationHome(), "outside.txt").exists());
  }

  @Test
  public void d_rebootPageRequestsThePlatformReboot() throws Exception
  {
    BSystemPlatformService platform = (BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE);
    // The counter is read before the request so the check is relative to whatever earlier tests
    // left.
    int before = platform.getRebootCount();
    TestStation.Response r = TestStation.get("/smupgrade/reboot-request.html");
    assertTrue(r.body, r.body.contains("Wait for system to reboot"));
    assertEquals(before + 1, platform.getRebootCount());
  }

  /** The zip with its version.conf; the checksum is the servlet's: n = 31 + bytes of the other files, n*7 + n%345. */
  private static byte[] zip(Map<String, byte[]> files, boolean goodChecksum) throws Exception
  {
    // Starts at 31 and adds the length of every entry in the map; version.conf itself is not
    // counted, since it is written after the sum is taken.
    int n = 31;
    for (byte[] f : files.values()) n += f.length;
    // When goodChecksum is false, 1 is added so the value no longer matches the servlet's.
    int checksum = n * 7 + n % 345 + (goodChecksum ? 0 : 1);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(b))
    {
      // version.conf is written first, ahead of the parts it describes.
      out.putNextEntry(new ZipEntry("version.conf"));
      out.write(("CHECKSUM=" + checksum + "\n").getBytes());
      for (Map.Entry<String, byte[]> e : files.entrySet()) { out.putNextEntry(new ZipEntry(e.getKey())); out.write(e.getValue()); }
    }
    return b.toByteArray();
  }

  private static byte[] jar(String name, String version) throws Exception
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(b))
    {
      // The jar carries only its module.xml, with the name and vendorVersion that version reads
      // back.
      out.putNextEntry(new ZipEntry("meta-inf/module.xml"));
      out.write(("<module name='" + name + "' vendorVersion='" + version + "'/>").getBytes());
    }
    return b.toByteArray();
  }

  /** Posts the zip as the upload form does; returns the page. */
  private static String post(byte[] zip) throws Exception
  {
    String bd = "----upgradetest";
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // A text field naming the file comes first, then the file part with its filename and type.
    // Each part opens with "--" plus the boundary, and the body closes with the boundary followed
    // by "--".
    b.write(("--" + bd + "\r\nContent-Disposition: form-data; name=\"upgradefilename\"\r\n\r\nupgrade.zip\r\n--" + bd
      + "\r\nContent-Disposition: form-data; name=\"upgradefile\"; filename=\"upgrade.zip\"\r\n"
      + "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    b.write(zip);
    b.write(("\r\n--" + bd + "--\r\n").getBytes(StandardCharsets.UTF_8));
    TestStation.Response r = TestStation.call("POST", "/smupgrade/postgui.html", b.toByteArray(), "multipart/form-data; boundary=" + bd);
    // The servlet answers 200 for its error pages too, so the tests tell outcomes apart by the
    // page text.
    assertEquals(200, r.code);
    return r.body;
  }

  private static File module(String jar) { return new File(Sys.getBajaHome(), "modules/" + jar); }

  private static String version(File jar) throws Exception
  {
    try (ZipFile z = new ZipFile(jar))
    {
      String xml = new String(z.getInputStream(z.getEntry("meta-inf/module.xml")).readAllBytes(), StandardCharsets.UTF_8);
      // Keeps only the vendorVersion value. The ".*" does not cross line breaks, which works
      // because jar writes module.xml on one line.
      return xml.replaceAll(".*vendorVersion='([^']*)'.*", "$1");
    }
  }

  private static String read(String path) throws Exception
  {
    return new String(Files.readAllBytes(new File(Sys.getStationHome(), path).toPath()), StandardCharsets.UTF_8);
  }

  /** Sets aside what the upgrades replace in the shared station, and puts it back after. */
  @BeforeClass
  public static void setAside() throws Exception
  {
    // Starts or reuses the shared station so that Sys.getStationHome points at it before anything
    // is moved.
    TestStation.get();
    saved = Files.createTempDirectory("upgradetest").toFile();
    // Moves only entries that exist, so putBack can tell from whether the numbered copy exists if
    // there is anything to restore.
    for (int i = 0; i < TOUCHED.length; i++)
      if (new File(Sys.getStationHome(), TOUCHED[i].substring(1)).exists())
        BFileSystem.INSTANCE.move(new FilePath(TOUCHED[i]), new FilePath(new File(saved, "" + i).getPath()));
  }

  @AfterClass
  public static void putBack() throws Exception
  {
    for (int i = 0; i < TOUCHED.length; i++)
    {
      // Removes whatever the tests left at each path before the saved copy is moved back in.
      BFileSystem.INSTANCE.delete(new FilePath(TOUCHED[i]));
      if (new File(saved, "" + i).exists())
        BFileSystem.INSTANCE.move(new FilePath(new File(saved, "" + i).getPath()), new FilePath(TOUCHED[i]));
    }
    // Modules live in the Baja home, not the station, so they are deleted by their absolute path.
    for (String jar : JARS) BFileSystem.INSTANCE.delete(new FilePath(module(jar).getPath()));
    BFileSystem.INSTANCE.delete(new FilePath(saved.getPath()));
  }
}
