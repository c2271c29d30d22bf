/*
 * Exports a custom group's points to the local BACnet device's export table through the GUI
 * servlet's bacnetExport routes, then finds each descriptor by the point it refers to. The Toggle
 * route sets a point key to writable, writeall, enabled or disabled, and the Status route reads
 * these back per key. Counting the table's children before and after each step shows that toggling
 * again replaces a descriptor and that disabling removes it. Refusals are checked too: a key the
 * group lacks, an unknown key, an unknown handle, and a user without admin write.
 */
package com.belvanor.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.baja.bacnet.export.BBacnetPointDescriptor;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

import org.json.JSONObject;
import org.junit.Test;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.service.BSegManBacnet;

import standin.TestStation;

/** A group's points exported to the BACnet export table and removed from it, through the GUI servlet. */
public class GroupBacnetExportTypeTest
{
  /**
   * Matches each descriptor's point ord against the point's handle ord, and returns null when none
   * refers to the point.
   */
  static BBacnetPointDescriptor descriptorOf(BComponent table, BComponent point)
  {
    for (BBacnetPointDescriptor d : table.getChildren(BBacnetPointDescriptor.class))
      if (d.getPointOrd().equals(point.getHandleOrd())) return d;
    return null;
  }

  /** A route of the GUI servlet for the BACnet export of a group, and its answer. */
  static JSONObject export(String route, DashboardGroup group, String query) throws Exception
  {
    // The group is named by its handle ord in the id parameter, and any extra query is appended as
    // given.
    TestStation.Response r = TestStation.get("/gui/bacnetExport" + route + "?id=" + ((BComponent)group).getHandleOrd() + query);
    // Fails with the response body as the message when the route does not answer 200.
    assertEquals(r.body, 200, r.code);
    return new JSONObject(r.body);
  }

  static JSONObject toggle(DashboardGroup group, String key, String status) throws Exception
  {
    return export("Toggle", group, "&key=" + key + "&status=" + status);
  }

  @Test
  public void exportAndRemoveGroupPoints() throws Exception
  {
    TestStation.discover();
    BComponent table = BSegManBacnet.findBACnetService().getLocalDevice().getExportTable();
    BWSGroupRoom group = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Export group");
    // The count before the test, so later counts compare against it whatever the table already
    // held.
    int before = table.getChildComponents().length;

    toggle(group, "AfterHours", "writable");
    toggle(group, "LightKw", "enabled");
    BBacnetPointDescriptor ah = descriptorOf(table, group.getAfterHours());
    assertEquals("bacnet:BacnetBinaryValuePrioritizedDescriptor", ah.getType().toString());
    assertEquals(5, ah.getObjectId().getObjectType());
    // The object name joins the group's slot name, with its space escaped as $20, to the point
    // name.
    assertEquals("Export$20group.afterHours", ah.getObjectName());
    // Light kW gets a different object type from the boolean after hours point.
    assertEquals(2, descriptorOf(table, group.getLightKw()).getObjectId().getObjectType());
    JSONObject status = export("Status", group, "");
    assertEquals("writable", status.getString("AfterHours"));
    assertEquals("enabled", status.getString("LightKw"));
    assertEquals("disabled", status.getString("SwitchLock"));

    // exporting again replaces the descriptor; disabling removes it
    toggle(group, "AfterHours", "writeall");
    assertEquals("writeall", export("Status", group, "").getString("AfterHours"));
    // Two points, two descriptors: writeall replaced the writable descriptor instead of adding a
    // third.
    assertEquals(before + 2, table.getChildComponents().length);
    toggle(group, "AfterHours", "disabled");
    toggle(group, "LightKw", "disabled");
    assertNull(descriptorOf(table, group.getAfterHours()));
    assertEquals(before, table.getChildComponents().length);

    // a room has no density point and an unknown key names nothing: nothing is exported
    DashboardGroup room = (DashboardGroup)BOrd.make("station:|slot:/Drivers/BacnetNetwork/Room_1002").get(Sys.getStation());
    toggle(room, "LPD", "enabled");
    toggle(group, "NoSuchKey", "enabled");
    assertEquals(before, table.getChildComponents().length);
    assertEquals("disabled", export("Status", room, "").getString("LPD"));
    // An unknown handle answers 500.
    assertEquals(500, TestStation.get("/gui/bacnetExportStatus?id=h:7ffffff").code);

    // a user without admin write may not export a point
    BUser operator = TestStation.addUser("operator", "rwi");
    try
    {
      // The operator's "rwi" rights lack admin write, so the toggle answers 403 and no descriptor
      // appears.
      assertEquals(403, TestStation.callAs("operator", "GET", "/gui/bacnetExportToggle?id=" + group.getHandleOrd() + "&key=LightKw&status=enabled", null, null).code);
      assertNull(descriptorOf(table, group.getLightKw()));
    }
    finally { ((BUserService)Sys.getService(BUserService.TYPE)).remove(operator); }
    // Both points were disabled above, so removing the group leaves the table at its starting
    // count.
    BWSGroupRoomLinkCustomRoot.getInstance().remove(group);
  }
}
