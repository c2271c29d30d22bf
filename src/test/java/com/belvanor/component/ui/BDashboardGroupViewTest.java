/*
 * Drives the Workbench group view and the ord list field editor without a person, by finding their
 * lists and buttons in the widget tree and invoking the buttons' commands. Each step selects an
 * entry in an available list, invokes the move button, then the save button, and checks the
 * group's children, parents or the saved BWSOrdList. The index paths into the panes follow the
 * layout these widgets build, so a change to that layout breaks these lookups before anything
 * else.
 */
package com.belvanor.component.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BButton;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListModel;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.Test;

import com.belvanor.component.BWSGroupRoom;
import com.belvanor.component.BWSGroupRoomLinkCustomRoot;

import standin.TestStation;

/** The Workbench group view and the ord list field editor load and save through the group's actions. */
public class BDashboardGroupViewTest
{
  static BComponent slot(String path) { return (BComponent)BOrd.make("station:|slot:/" + path).get(Sys.getStation()); }

  /**
   * The list's ords as strings, in order, for comparing against expected slot paths.
   */
  static List<String> strings(BWSOrdList l)
  {
    String[] s = new String[l.list.size()];
    for (int i = 0; i < s.length; i++) s[i] = l.list.get(i).toString();
    return Arrays.asList(s);
  }

  static int indexOf(ListModel m, BComponent c)
  {
    // Finds an item by its slot path string; -1 means the component is not offered.
    for (int i = 0; i < m.getItemCount(); i++) if (m.getItem(i).toString().equals(c.getSlotPathOrd().toString())) return i;
    return -1;
  }

  @Test
  public void groupViewAndOrdListEditorSave() throws Exception
  {
    TestStation.discover();
    BComponent room1 = slot("Drivers/BacnetNetwork/Room_1001"), room2 = slot("Drivers/BacnetNetwork/Room_1002");
    BWSGroupRoom group = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Group view");
    BWSGroupRoom other = (BWSGroupRoom)BWSGroupRoomLinkCustomRoot.createCustomGroupByName("Parent group");
    // Room 1001 is a child before the view loads, so it must not appear among the available
    // children.
    group.addChildGroup(room1);
    try
    {
      BDashboardGroupView view = new BDashboardGroupView();
      // Loading builds a split pane with the children editor on the first side and the parents
      // editor on the second.
      view.loadValue(group, null);
      BSplitPane split = (BSplitPane)view.getContent();
      BEdgePane children = (BEdgePane)split.getWidget1(), parents = (BEdgePane)split.getWidget2();
      // the user moves room 2 from the available children to the selected ones, and saves
      ListModel available = view.availableChildren.getModel();
      assertTrue(indexOf(available, room1) < 0);
      view.availableChildren.setSelectedIndices(indexOf(available, room2));
      ((BButton)((BGridPane)children.getCenter()).getChildComponents()[1]).getCommand().invoke();
      ((BButton)children.getBottom()).getCommand().invoke();
      // After saving, room 1001 stays first and room 1002 is appended.
      assertEquals(Arrays.asList(room1.getSlotPathOrd().toString(), room2.getSlotPathOrd().toString()), strings(group.getChildOrds()));

      // then picks the other group as a parent too, and saves the parents
      BList availableParents = (BList)((BBorderPane)((javax.baja.ui.pane.BConstrainedPane)((BEdgePane)parents.getLeft()).getCenter()).getChildComponents()[0]).getChildComponents()[0].getChildComponents()[0];
      availableParents.setSelectedIndices(indexOf(availableParents.getModel(), other));
      ((BButton)((BGridPane)parents.getCenter()).getChildComponents()[1]).getCommand().invoke();
      ((BButton)parents.getBottom()).getCommand().invoke();
      // The custom root stays a parent next to the newly picked group.
      assertTrue(group.getParentGroups().contains(other) && group.getParentGroups().contains(BWSGroupRoomLinkCustomRoot.getInstance()));

      // the field editor of an ord list, in a view of the group: the user adds a group and saves
      BWbComponentView host = new BWbComponentView();
      // The field editor is placed as content of a component view loaded with the group before it
      // loads its list.
      host.loadValue(group, null);
      BWSOrdListFE fe = new BWSOrdListFE();
      host.setContent(fe);
      fe.loadValue(BWSOrdList.make(BOrdList.make(new BOrd[] { room1.getSlotPathOrd() })), null);
      // The first child of the border pane on the editor's right is the button that opens the
      // chooser and fills fe.pane.
      BButton popup = (BButton)((BBorderPane)((BEdgePane)fe.getContent()).getRight()).getChildComponents()[0];
      popup.getCommand().invoke();
      // The chooser's lists are looked up by name: "List" holds the groups on offer, and "List1"
      // holds the selected ones.
      BList avail = (BList)fe.pane.get("List"), selected = (BList)fe.pane.get("List1");
      assertTrue("a group already in the list is not offered", indexOf(avail.getModel(), room1) < 0);
      avail.setSelectedIndices(indexOf(avail.getModel(), other));
      ((BButton)((BGridPane)fe.pane.get("GridPane")).getChildComponents()[0]).getCommand().invoke();
      // Room 1001 plus the added group gives 2 selected items, and the editor is marked modified.
      assertEquals(2, selected.getModel().getItemCount());
      assertTrue(fe.isModified());
      BWSOrdList saved = (BWSOrdList)fe.saveValue(null);
      // The saved list keeps the existing room 1001 first and the added group second.
      assertEquals(Arrays.asList(room1.getSlotPathOrd().toString(), other.getSlotPathOrd().toString()), strings(saved));
    }
    finally
    {
      // Removes both groups in finally, so that neither stays under the custom root after a
      // failure.
      BWSGroupRoomLinkCustomRoot.getInstance().remove(group);
      BWSGroupRoomLinkCustomRoot.getInstance().remove(other);
    }
  }
}
