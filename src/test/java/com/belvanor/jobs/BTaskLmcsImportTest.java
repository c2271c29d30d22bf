/*
 * Drives the LMCS import end to end through the station's HTTP route. A multipart upload posts an
 * XML project, and the route answers JSON naming a job ord. The test resolves that ord and polls
 * the job until it reaches a final state. A good import is then checked against the root dashboard
 * group, a floor group, the BACnet room and panel, their child devices, buttons and loads, the
 * writes recorded for device 2001, and the custom tag groups. Both tests need TestStation running,
 * and the first restores the root group's description in its finally block.
 */
package com.belvanor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.component.BWSGroupRoomLinkCustomRoot;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BLMSwitch;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BSegManBacnet;

import standin.SimAsn;
import standin.TestStation;

/** An LMCS XML file uploaded to /gui/lmcsImport and imported by BTaskLmcsImport. */
public class BTaskLmcsImportTest
{
  /**
   * Two nested Areas give a site and a floor. The floor's rooms are matched to station devices by
   * the bridge NetDeviceId, so 1001 and 2001 must exist, and each child device is matched by
   * SerialNumber. Tag t1 has an empty Description and t2 a filled one, which the tag checks below
   * depend on.
   */
  private static final String XML =
    "<Project><Tags>"
    + "<Tag><Key>t1</Key><Name>ImportWing</Name><Description></Description></Tag>"
    + "<Tag><Key>t2</Key><Name>x</Name><Description>Import Meeting Rooms</Description></Tag></Tags>"
    + "<Area><Name>Import Site</Name><Area><Name>Import Floor</Name>"
    + "<Room><Name>Imported 101</Name><RoomTag><TagKey>t1</TagKey><TagKey>t2</TagKey></RoomTag>"
    + "<Device><Bridge><NetDeviceId>1001</NetDeviceId></Bridge><Location>Import East</Location></Device>"
    + "<Device><SerialNumber>167772192</SerialNumber><Description>Imported switch</Description>"
    + "<Switch><Button><InputId>1</InputId><Description>Imported button</Description></Button></Switch></Device></Room>"
    + "<Room><Name>Imported panel</Name><Device><Bridge><NetDeviceId>2001</NetDeviceId></Bridge></Device>"
    + "<Device><SerialNumber>335544321</SerialNumber><Description>x</Description>"
    + "<Controller><Loads><LoadId>2</LoadId><Description>Imported load</Description><MaxPower>450</MaxPower></Loads>"
    + "</Controller></Device></Room>"
    // a room of a device that the station does not have: skipped
    + "<Room><Name>Ghost</Name><Device><Bridge><NetDeviceId>9999</NetDeviceId></Bridge></Device>"
    + "<Device><SerialNumber>123</SerialNumber><Description>nobody</Description></Device></Room>"
    + "</Area></Area></Project>";

  @Test
  public void importMakesGroupsLinksAndDescriptions() throws Exception
  {
    // Discovery is run first so that the devices for bridges 1001 and 2001 already exist for the
    // import to match; the Ghost room's 9999 has no such device.
    TestStation.discover();
    BComponent groups = BSegManBacnet.getRootFolder("Groups");
    DashboardGroup root = groups.getChildren(DashboardGroup.class)[0];
    // Kept because the import renames the root group after the outer Area; the finally block puts
    // it back through setDescription.
    String rootDescription = root.getGUIDisplayName();
    try
    {
      // The route answers at once with JSON whose job field is an ord string; resolving that ord
      // against the station yields the running BJob, which is polled for up to 20 s.
      TestStation.Response r = upload("lmcs.xml", XML);
      assertEquals(r.body, 200, r.code);
      BJob job = (BJob)BOrd.make(new JSONObject(r.body).getString("job")).resolve(Sys.getStation()).get();
      TestStation.waitFor(() -> job.getJobState() == BJobState.success, 20000);

      // The outermost Area renames the root group itself instead of adding a child; the nested
      // Area becomes a child group whose slot name escapes the space as $20.
      assertEquals("Import Site", root.getGUIDisplayName());
      DashboardGroup floor = (DashboardGroup)((BComponent)root).get("Import$20Floor");
      assertNotNull(floor);
      BBacnetNetwork network = BSegManBacnet.findBACnetService();
      // The rooms are found under the names discovery gave devices 1001 and 2001; the import fills
      // their description from the Room Name and the room's location from the bridge Location.
      BWSNetworkBridge room = (BWSNetworkBridge)network.get("Room_1001");
      BLMCP panel = (BLMCP)network.get("Panel_2001");
      assertTrue(floor.getChildGroups().contains(room) && floor.getChildGroups().contains(panel));
      assertEquals("Imported 101", room.getDescription());
      assertEquals("Import East", room.getLocation());
      assertEquals("Imported panel", panel.getDescription());
      // Child devices are looked up on their bridge by the XML SerialNumber, and button and load
      // indexes follow InputId and LoadId.
      BLMSwitch sw = (BLMSwitch)room.lookupDevice(167772192L);
      assertEquals("Imported switch", ((BLMDevice)sw).getDescription());
      assertEquals("Imported button", sw.getButton(1).getDescription());
      assertEquals("Imported load", panel.getLoad(2).getDescription());
      // the baseline power (8606) of panel load 2 (analogOutput 2) is written to the panel
      String baseline = "1:2/8606=" + SimAsn.toHex(SimAsn.encodeReal(450f)) + "@16";
      assertTrue(TestStation.devices().findDevice(2001).getWrites().contains(baseline));
      // the tags: custom groups (a name without description is spelled out) holding the room
      BComponent tags = (BComponent)BWSGroupRoomLinkCustomRoot.getInstance();
      // Slot names escape spaces as $20: t2 yields a group named after its Description, while t1,
      // whose Description is empty, yields one built from the Name ImportWing split into words,
      // which starts with an escaped space.
      for (String tag : new String[] { "Import$20Meeting$20Rooms", "$20Import$20Wing" })
        assertTrue(tag, ((DashboardGroup)tags.get(tag)).getChildGroups().contains(room));
      // the uploaded file is removed
      assertEquals(0, new File(Sys.getStationHome(), "upload").list((d, n) -> n.endsWith("_lmcs.xml")).length);
    }
    finally
    {
      // Only the root description is put back; the groups, links and descriptions the import added
      // stay in the station.
      root.setDescription(rootDescription);
    }
  }

  /** No file: the route answers 400 and submits nothing; a file that is not XML fails its job and is removed too. */
  @Test
  public void badUploadsAreRefused() throws Exception
  {
    TestStation.get();
    // The job count taken before the post lets the test prove that a refused request submits no
    // job.
    int jobs = javax.baja.job.BJobService.getService().getJobs().length;
    // An empty urlencoded body has no multipart file part, which the route answers with 400.
    TestStation.Response r = TestStation.post("/gui/lmcsImport", "", "application/x-www-form-urlencoded");
    assertEquals(400, r.code);
    assertEquals(jobs, javax.baja.job.BJobService.getService().getJobs().length);

    // Content that is not XML is still accepted and gets a job ord; the parse failure shows only
    // as the job's failed state, and the stored file must still be deleted.
    r = upload("bad36.xml", "not xml");
    BJob job = (BJob)BOrd.make(new JSONObject(r.body).getString("job")).resolve(Sys.getStation()).get();
    TestStation.waitFor(() -> job.getJobState() == BJobState.failed, 20000);
    assertEquals(0, new File(Sys.getStationHome(), "upload").list((d, n) -> n.endsWith("_bad36.xml")).length);
  }

  /**
   * Builds a multipart/form-data body by hand: a wipeExistingGroups field set to false, then the
   * file part with the given name and content. Parts are separated by the boundary with CRLF line
   * ends, and the body ends with the boundary followed by two dashes.
   */
  private static TestStation.Response upload(String name, String content) throws Exception
  {
    String b = "----lmcsboundary";
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"wipeExistingGroups\"\r\n\r\nfalse\r\n"
      + "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
      + "Content-Type: text/xml\r\n\r\n" + content + "\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
    // The Content-Type must carry the same boundary string that separates the parts, or the parts
    // cannot be split.
    return TestStation.call("POST", "/gui/lmcsImport", body.toByteArray(), "multipart/form-data; boundary=" + b);
  }
}
