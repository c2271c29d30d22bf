/*
 * Exercises custom BWSGroupRoom groups made under the custom root, using rooms 1001 and 1002 found
 * once after discovery. One test links a site, a floor and the two rooms into a tree. It checks
 * that kW, area, occupancy and density add up the tree, and that after hours, switch lock and
 * scene set on the site reach the devices as writes. A second test covers the actions that add,
 * set and replace children and parents, and a third wires the sticky boolean, adding wattage and
 * density components to writable points in a temporary folder. Every group made here is named with
 * the "Tree" prefix so that removeGroups can delete them after all tests.
 */
package com.belvanor.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BLink;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.util.BFolder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.device.BLMBacnetDevice;

import standin.SimulatedDevice;
import standin.TestStation;

/** Group control down to the devices, sums and densities up to the groups, membership actions, the custom root. */
public class BWSGroupRoomTest
{
  static BComponent room1, room2, panel;

  static BComponent slot(String path) { return (BComponent)BOrd.make("station:|slot:/" + path).get(Sys.getStation()); }

  /**
   * Reads a group's numeric point through out(), so it throws a ClassCastException if the value is
   * not a BNumber.
   */
  static double num(BComponent group, String point) { return ((BNumber)out(group, point)).getDouble(); }

  /**
   * Value of the named control point child's out status, with its status flags dropped.
   */
  static BValue out(BComponent comp, String point) { return ((BControlPoint)comp.get(point)).getOutStatusValue().getValueValue(); }

  /**
   * Reads a point on the device side by name, to see what reached the device rather than what the
   * group holds.
   */
  static BValue devicePoint(BComponent device, String point) { return ((BLMBacnetDevice)device).getMyPoint(point).getOutStatusValue().getValueValue(); }

  static boolean has(BWSOrdList list, BComponent c)
  {
    // Compares slot path strings because a list holds ords, not components; an empty list gives
    // false.
    for (BOrd o : list.list.toArray()) if (o.toString().equals(c.getSlotPathOrd().toString())) return true;
    return false;
  }

  @BeforeClass
  public static void discover() throws Exception
  {
    TestStation.discover();
    room1 = slot("Drivers/BacnetNetwork/Room_1001");
    room2 = slot("Drivers/BacnetNetwork/Room_1002");
    panel = slot("Drivers/BacnetNetwork/Panel_2001");
    // the rooms' points follow their devices once polled
    TestStation.waitFor(() -> ((BLMBacnetDevice)room2).getNumericPointValue("roomSize") == 250, 20000);
  }

  /** The groups made here go: the rooms keep only the parents they had. */
  @AfterClass
  public static void removeGroups()
  {
    // Only children named with "Tree" are removed, so the Panels group and groups made elsewhere
    // stay.
    BWSGroupRoomLinkCustomRoot root = BWSGroupRoomLinkCustomRoot.getInstance();
    for (BWSGroupRoom g : root.getChildren(BWSGroupRoom.class)) if (g.getName().startsWith("Tree")) root.remove(g);
  }

  @Test
  public void groupControlReachesDevicesAndSumsReachGroups() throws Exception
  {
    BWSGroupRoomLinkCustomRoot root = BWSGroupRoomLinkCustomRoot.getInstance();
    assertNotNull("the custom root is made at the start", root);
    // The panel must already be in the Panels group through discovery alone, before any test links
    // anything.
    assertTrue("discovery put the panel in the custom root's Panels group", root.getPanels().getChildGroups().contains(panel));

    // Custom groups are made directly under the custom root, which the next assertion checks as
    // the site's parent.
    BWSGroupRoom site = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Tree Site");
    BWSGroupRoom floor = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Tree Floor");
    assertEquals(root, site.getParent());
    // The actions take slot path ords: the floor becomes the site's child, and room 1001 becomes
    // the floor's child.
    site.invoke(BWSGroupRoom.addChildGroupOrd, floor.getSlotPathOrd(), null);
    floor.invoke(BWSGroupRoom.addChildGroupOrd, room1.getSlotPathOrd(), null);
    // Room 1002 joins from the child's side, through its own parent action, and must end up linked
    // the same way as room 1001.
    room2.invoke(BLMBacnetDevice.addParentGroupOrd, floor.getSlotPathOrd(), null);
    // a harmless mistake: an ord that names no group changes nothing
    floor.invoke(BWSGroupRoom.addChildGroupOrd, BOrd.make("station:|slot:/NoSuchGroup"), null);
    // Children keep the order they were added in, and the ord that names no group added nothing.
    assertEquals(Arrays.asList(room1, room2), Arrays.asList(floor.getChildGroups().toArray()));
    assertTrue(has(site.getChildOrds(), floor) && has(floor.getParentOrds(), site));

    // light, plug and total kW, area, occupancy and density add up from the rooms through the floor to the site
    double l1 = ((BLMBacnetDevice)room1).getNumericFakePointValue("lightKw"), l2 = ((BLMBacnetDevice)room2).getNumericFakePointValue("lightKw");
    // The rooms' light values are read first, and waiting on their sum lets the links carry values
    // up before exact numbers are checked.
    TestStation.waitFor(() -> Math.abs(num(site, "lightKw") - (l1 + l2)) < 1e-9, 5000);
    // Worked numbers: light 0.32 + 0.18 = 0.50 kW, plug 0.15 + 0.09 = 0.24, total 0.47 + 0.27 =
    // 0.74, area 400 + 250 = 650, and density 500 W / 650 ≈ 0.769.
    assertEquals(0.32 + 0.18, num(site, "lightKw"), 1e-9);
    assertEquals(0.15 + 0.09, num(site, "plugKw"), 1e-9);
    assertEquals(0.47 + 0.27, num(site, "totalKw"), 1e-9);
    assertEquals(400 + 250, num(site, "area"), 1e-9);
    assertEquals(BBoolean.TRUE, out(site, "occ"));
    assertEquals("watts per square foot", 500.0 / 650, num(site, "powerDensity"), 1e-9);

    // after hours, switch lock and scene set on the site reach the floor and the rooms' devices
    SimulatedDevice dev1 = TestStation.devices().findDevice(1001), dev2 = TestStation.devices().findDevice(1002);
    // Write counts before the change, so the checks below look only at writes made after it.
    int w1 = dev1.getWrites().size(), w2 = dev2.getWrites().size();
    try
    {
      // Scene is passed as a dynamic enum with ordinal 3, and the floor later reports the same
      // ordinal.
      site.setGroupValue("afterHours", BBoolean.TRUE);
      site.setGroupValue("switchLock", BBoolean.TRUE);
      site.setGroupValue("scene", BDynamicEnum.make(3));
      // Waits until room 1002's device points show both booleans before checking the floor and the
      // write logs.
      TestStation.waitFor(() -> devicePoint(room2, "afterHours").equals(BBoolean.TRUE) && devicePoint(room2, "switchLock").equals(BBoolean.TRUE), 5000);
      assertEquals(BBoolean.TRUE, out(floor, "afterHours"));
      assertEquals(BBoolean.TRUE, out(floor, "switchLock"));
      assertEquals(3, ((BDynamicEnum)out(floor, "scene")).getOrdinal());
      // Room 1001 must have received both of these writes since w1, and room 1002 this one since
      // w2.
      assertTrue(dev1.getWrites().subList(w1, dev1.getWrites().size()).containsAll(Arrays.asList("5:1/85=91 01@16", "5:2/85=91 01@16")));
      assertTrue(dev2.getWrites().subList(w2, dev2.getWrites().size()).contains("19:1/85=21 03@16"));
    }
    finally
    {
      // Reset in finally so that later tests find after hours and switch lock off and the scene
      // back at 1, even after a failed assertion.
      site.setGroupValue("afterHours", BBoolean.FALSE);
      site.setGroupValue("switchLock", BBoolean.FALSE);
      site.setGroupValue("scene", BDynamicEnum.make(1));
    }
  }

  @Test
  public void membershipActionsLinkAndUnlink() throws Exception
  {
    BWSGroupRoom a = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Tree Members");
    BWSGroupRoom b = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Tree Other");
    // The possible children include rooms and other custom groups, but never the group itself.
    BWSOrdList possible = a.getPossibleChildOrds();
    assertTrue(has(possible, room1) && has(possible, b) && !has(possible, a));

    // setChildGroupOrds takes the whole list at once, unlike addChildGroupOrd, which adds one.
    a.invoke(BWSGroupRoom.setChildGroupOrds, BOrdList.make(new BOrd[] { room1.getSlotPathOrd(), room2.getSlotPathOrd() }), null);
    assertEquals(2, a.getChildGroups().size());
    assertFalse("a child is no longer a possible child", has(a.getPossibleChildOrds(), room1));
    // Both rooms linked: area 400 + 250 = 650.
    TestStation.waitFor(() -> num(a, "area") == 650, 5000);

    // setting the children again replaces them: the links to the old ones go, and their sums with them
    a.invoke(BWSGroupRoom.setChildGroupOrds, BOrdList.make(new BOrd[] { room2.getSlotPathOrd() }), null);
    // Only room 1002 is left, so the area drops to 250 and room 1001 no longer lists a as a
    // parent.
    assertEquals(Arrays.asList(room2), Arrays.asList(a.getChildGroups().toArray()));
    assertFalse(((DashboardGroup)room1).getParentGroups().contains(a));
    TestStation.waitFor(() -> num(a, "area") == 250, 5000);

    // parents: b becomes a's only custom parent besides the root, and a's ords say so from both sides
    a.invoke(BWSGroupRoom.addParentGroupOrd, b.getSlotPathOrd(), null);
    // The link made from a's side is checked from both sides: a's parent ords and b's child ords.
    assertTrue(has(a.getParentOrds(), b) && has(b.getChildOrds(), a));
    assertFalse("a parent is not a possible parent", has(a.getPossibleParentOrds(), b));
    // b now sums a, so b's area becomes a's 250.
    TestStation.waitFor(() -> num(b, "area") == 250, 5000);
    // An empty list removes every parent link, including the one to b.
    a.invoke(BWSGroupRoom.setParentGroupOrds, BOrdList.make(new BOrd[0]), null);
    assertTrue(a.getParentGroups().isEmpty() && b.getChildGroups().isEmpty());
    // the old parent's area no longer counts a
    b.getArea().execute();
    assertEquals(0, num(b, "area"), 1e-9);
    // Emptying a's children leaves no links behind when removeGroups deletes it.
    a.invoke(BWSGroupRoom.setChildGroupOrds, BOrdList.make(new BOrd[0]), null);
    assertTrue(a.getChildGroups().isEmpty());
  }

  @Test
  public void stickyBooleansAddingNumericsAndDensity() throws Exception
  {
    // The components are wired in a folder at the station root, which is removed at the end of the
    // test.
    BFolder f = new BFolder();
    slot("").add("TreePoints", f);
    BBooleanWritable s1 = new BBooleanWritable(), s2 = new BBooleanWritable();
    BNumericWritable n1 = new BNumericWritable(), n2 = new BNumericWritable();
    BStickyBooleanAndType and = new BStickyBooleanAndType();
    BStickyBooleanOrType or = new BStickyBooleanOrType();
    BAddingNumericWattage sum = new BAddingNumericWattage();
    BWSNumericPowerDensity density = new BWSNumericPowerDensity();
    f.add("s1", s1); f.add("s2", s2); f.add("n1", n1); f.add("n2", n2);
    f.add("and", and); f.add("or", or); f.add("sum", sum); f.add("density", density);
    for (BBooleanWritable s : new BBooleanWritable[] { s1, s2 })
    {
      // Both writables feed the fallback slot of the AND and of the OR, so each has two sources.
      and.add(null, and.makeLink(s, s.getSlot("out"), and.getSlot("fallback"), null));
      or.add(null, or.makeLink(s, s.getSlot("out"), or.getSlot("fallback"), null));
    }
    // The adding wattage sums both numeric outs, and the density reads its watts output.
    for (BNumericWritable n : new BNumericWritable[] { n1, n2 }) sum.add(null, sum.makeLink(n, n.getSlot("out"), sum.getSlot("in"), null));
    density.add(null, density.makeLink(sum, sum.getSlot("outWatts"), density.getSlot("in"), null));

    // The writables' fallbacks set their outs, which travel over the links to the logic
    // components.
    s1.setFallback(new BStatusBoolean(true)); s2.setFallback(new BStatusBoolean(false));
    n1.setFallback(new BStatusNumeric(0.5, BStatus.ok)); n2.setFallback(new BStatusNumeric(0.25, BStatus.ok));
    // Worked values: true AND false gives false, true OR false gives true, and 0.5 + 0.25 = 0.75
    // kW, which outWatts reports as 750.
    assertFalse("AND: one false source makes it false", and.getOut().getValue());
    assertTrue("OR: one true source makes it true", or.getOut().getValue());
    assertEquals(0.75, sum.getOut().getValue(), 1e-9);
    assertEquals(750, sum.getOutWatts().getValue(), 1e-9);
    // No area has been set yet, so the density's status is fault.
    assertEquals("no area: faulted zero", BStatus.fault, density.getOut().getStatus());

    // a source that is not ok is left out of AND and OR, but its status is the sum's
    s2.setFallback(new BStatusBoolean(false, BStatus.fault));
    // With s2 faulted, AND sees only s1's true and turns true; the sum still adds n2 but takes its
    // stale status.
    n2.setFallback(new BStatusNumeric(0.25, BStatus.stale));
    assertTrue(and.getOut().getValue());
    assertEquals(BStatus.stale, sum.getOut().getStatus());
    // s1 is now false and s2 is faulted, so OR has no ok true source left.
    s1.setFallback(new BStatusBoolean(false));
    assertFalse(or.getOut().getValue());

    // a disabled link is not added; density is watts over area
    BLink link2 = sum.getLinks(sum.getSlot("in"))[1];
    link2.set(BLink.enabled, BBoolean.FALSE);
    n1.setFallback(new BStatusNumeric(0.6, BStatus.ok));
    assertEquals(0.6, sum.getOut().getValue(), 1e-9);
    // 0.6 kW is 600 W, and 600 W / 300 gives 2.0 watts per square foot, with ok status once an
    // area exists.
    density.setArea(new BStatusNumeric(300, BStatus.ok));
    assertEquals(2.0, density.getOut().getValue(), 1e-9);
    assertEquals(BStatus.ok, density.getOut().getStatus());

    // set on a sticky boolean is passed on to its sources
    or.invoke(or.getAction("set"), BBoolean.TRUE, null);
    assertTrue(s1.getOut().getValue() && s2.getOut().getValue());
    f.getParentComponent().remove(f);
  }
}
