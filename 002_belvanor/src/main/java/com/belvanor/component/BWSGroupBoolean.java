/*
 * A boolean writable point that serves as a group: its sixteen inputs are fanned in, and its out
 * slot is mirrored, inverted, into afterHours. make() builds or reuses an instance from an XML
 * element, fills its fields and places it in the "Groups" root folder, then calls setLinks for out
 * and afterHours. setLinks makes the outgoing links of those slots match the XML link list.
 * changed() runs stickyBooleanProperty on inputs only when a change has no user and is not
 * BNetworkGroup.force. toXML, getLinksXML and getDeviceXML write the state and links back out as
 * XML text.
 */
package com.belvanor.component;

import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.service.BSegManBacnet;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.control.BBooleanWritable;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.xml.XElem;

/**
 * Group Boolean Element class.
 */
public class BWSGroupBoolean extends BBooleanWritable
  implements WSGroup,
  Displayable {
  public BStatusBoolean getAfterHours() {
    return (BStatusBoolean) get(afterHours);
  }

  public void setAfterHours(BStatusBoolean v) {
    set(afterHours, v, null);
  }

  public String getDescription() {
    return getString(description);
  }

  public void setDescription(String v) {
    setString(description, v, null);
  }

  public String getActionType() {
    return getString(actionType);
  }

  public void setActionType(String v) {
    setString(actionType, v, null);
  }

  public String getDeviceName() {
    return getString(deviceName);
  }

  public void setDeviceName(String v) {
    setString(deviceName, v, null);
  }

  public String getDeviceType() {
    return getString(deviceType);
  }

  public void setDeviceType(String v) {
    setString(deviceType, v, null);
  }

  public javax.baja.sys.Type getType() {
    return TYPE;
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  //         Name  flags  Default Value
  public static final Property afterHours = newProperty(
    9,
    new BStatusBoolean(true, BStatus.stale),
    BFacets.makeBoolean("After Hours", "Normal Hours")
  );

  /**
   * Free text that started() fills from the display name when it is empty; getHeirName and
   * getDeviceXML read it through Displayable.
   */
  public static final Property description = newProperty(
    0,
    "",
    null
  );

  /**
   * Set by make() from the "type" sub-element, which can be null when that element is missing, and
   * written back as the type element by toXML.
   */
  public static final Property actionType = newProperty(
    1,
    "",
    null
  );

  /**
   * Default "Group" is substituted for %DEVICENAME% in getDeviceXML.
   */
  public static final Property deviceName = newProperty(
    0,
    "Group",
    null
  );
  /**
   * Default "LMGroup" is substituted for %DEVICETYPE% in getDeviceXML.
   */
  public static final Property deviceType = newProperty(
    1,
    "LMGroup",
    null
  );

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BWSGroupBoolean.class);
  /**
   * Used by setLinksXML to report XML children that name no property of the target group.
   */
  public static final Log log = Log.getLog("GroupBoolean");
  private static final BIcon icon =
    BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/groups.png");


  /**
   * On/Off facets and fan-in on all sixteen inputs.
   */
  public BWSGroupBoolean() {
    setFacets(BFacets.make("trueText", BString.make("On"), "falseText", BString.make("Off")));
    // Every input from in1 to in16 gets the same extra flag bit through fanIn, and the flags it
    // already has are kept.
    fanIn(in1);
    fanIn(in2);
    fanIn(in3);
    fanIn(in4);
    fanIn(in5);
    fanIn(in6);
    fanIn(in7);
    fanIn(in8);
    fanIn(in9);
    fanIn(in10);
    fanIn(in11);
    fanIn(in12);
    fanIn(in13);
    fanIn(in14);
    fanIn(in15);
    fanIn(in16);
  }


  /**
   * Make a group boolean element
   */
  public static BWSGroupBoolean make(XElem elem, String groupName, WSGroup grp_oldGroup) {
    // An old group is reused only when it is already a BWSGroupBoolean. Any other WSGroup is
    // replaced by a new instance, and the old one is removed from the folder below.
    BWSGroupBoolean group = null;
    if (grp_oldGroup != null && grp_oldGroup instanceof BWSGroupBoolean)
      group = (BWSGroupBoolean) grp_oldGroup;

    if (group == null)
      group = new BWSGroupBoolean();
    group.setActionType(BWSGroupNumeric.getSubElementText(elem, "type"));
    // A missing description element is stored as the empty string, so started() will later replace
    // it with the display name.
    String description = getSubElementText(elem, "description");
    if (description == null)
      description = "";

    group.setDescription(description);

    // If there is no "Groups" root folder, the result is null and no links are set. A reused group
    // keeps the type and description already written to it above.
    BComponent groupFolder = BSegManBacnet.getRootFolder("Groups");
    if (groupFolder != null) {
      if (grp_oldGroup != null) {
        if (grp_oldGroup != group) {
          groupFolder.remove((BComplex) grp_oldGroup);
          groupFolder.add(groupName, group);
        } else {
          // When the same object is reused, only its slot is renamed, and only if the name differs
          // and a slot with the old name exists in the folder.
          String oldName = grp_oldGroup.getName();
          if (!grp_oldGroup.getName().equals(groupName)) {
            Slot s = groupFolder.getSlot(oldName);
            if (s != null) {
              groupFolder.rename(s.asProperty(), groupName);
            }
          }
        }
      } else
        groupFolder.add(groupName, group);
      // Links are synced only after the group sits in the folder, first for out and then for
      // afterHours.
      group.setLinks(elem, "out");
      group.setLinks(elem, "afterHours");
    } else {
      group = null;
    }

    return group;
  }


  /**
   * Returns the text of the first child element with the given name, or null when that child is
   * missing or has no text.
   */
  public static String getSubElementText(XElem elem, String subElemName) {
    String text = null;
    XElem subElem = null;
    subElem = elem.elem(subElemName);
    if ((subElem != null) && (subElem.text() != null)) {
      text = subElem.text().toString();
    } else {
      text = null;
    }
    return text;
  }


  /**
   * Set the links from an xelement
   */
  public void setLinks(XElem elem, String slotName) {
    // The knobs are captured before any change, so links added later in this call are absent from
    // the array and cannot be removed by the final pass.
    Knob[] knobs = getKnobs(getSlot(slotName));
    XElem xe_group = elem.elem(slotName);
    // With no element for this slot, the existing links are left untouched. An element with no
    // link children removes every outgoing link of the slot.
    if (xe_group == null) {
      return;
    }

    XElem[] xe_links = xe_group.elems("link");
    if (xe_links.length == 0) {
      for (int i = 0; i < knobs.length; i++) {
        BLink prevLink = knobs[i].getLink();
        knobs[i].getTargetComponent().remove(prevLink);
      }
      return;
    }

    // For example, existing links to A.in and B.in with an XML list of B.in and C.in: C.in is
    // added, B.in is kept and A.in is removed.
    BComponent[] targetComps = new BComponent[xe_links.length];
    String[] targetSlots = new String[xe_links.length];
    for (int i = 0; i < xe_links.length; i++) {
      String slot = getSubElementText(xe_links[i], "slot");
      String s_ord = getSubElementText(xe_links[i], "handle");
      BComponent targetComp = null;
      // A missing handle or one that no longer resolves leaves a null target. That entry matches
      // no knob and adds no link.
      if (s_ord != null) {
        try {
          BOrd ord = BOrd.make(s_ord);
          targetComp = (BComponent) ord.resolve(Sys.getStation()).get();
        } catch (UnresolvedException e) {
          // entry no longer resolves, skip it
        }
      }
      targetComps[i] = targetComp;
      targetSlots[i] = slot;

      if (targetComp != null) {
        boolean addFlag = true;
        for (int j = 0; j < knobs.length; j++) {
          // A link is added only when no existing knob already goes to the same component and
          // target slot name.
          if (knobs[j].getTargetComponent() == targetComp && knobs[j].getTargetSlotName().equals(slot)) {
            addFlag = false;
          }
        }
        if (addFlag) {
          targetComp.add(null,
            makeLink(
              this, getSlot(slotName),
              targetComp.getSlot(slot), null));
        }
      }
    }
    // Removes each existing link whose component and slot pair is not in the list read from the
    // XML.
    for (int i = 0; i < knobs.length; i++) {
      boolean rmLink = true;
      for (int k = 0; k < targetComps.length; k++) {
        if (knobs[i].getTargetComponent() == targetComps[k] && knobs[i].getTargetSlotName().equals(targetSlots[k])) {
          rmLink = false;
        }
      }
      if (rmLink) {
        BLink prevLink = knobs[i].getLink();
        knobs[i].getTargetComponent().remove(prevLink);
      }
    }
  }


  /**
   * Fan in an input slot
   */
  public void fanIn(Property prop) {
    // ORs the bit into the property's current flags, so calling this twice has no further effect.
    setFlags(prop, getFlags(prop) | 0x400);
  }


  /**
   * While the input is false or null, check the sources of its enabled links.
   * If any source is a true status boolean with ok status, the input is set
   * to true with ok status.
   */
  public void stickyBooleanProperty(Property prop) {

    // Does nothing until the component is running, so inputs loaded at startup are not adjusted
    // here.
    if (!isRunning()) {
      return;
    }

    if (get(prop) instanceof BStatusBoolean) {
      BStatusBoolean boo = (BStatusBoolean) get(prop);

      // if a value is not true or the slot is null
      if (!boo.getValue()
        || boo.isNull()) {

        // foundFalse is set when any enabled link's source slot holds a BStatusBoolean that is
        // true with ok status. Other value types and unresolved sources are ignored.
        boolean foundFalse = false;
        BLink[] allLinks = getLinks(prop);

        // search through all links into this input
        for (int i = 0; i < allLinks.length; i++) {
          // only enabled links count
          if (allLinks[i].isEnabled()) {
            try {
              Slot sourceSlot = allLinks[i].getSourceSlot();
              BComponent sourceComp = allLinks[i].getSourceComponent();
              BValue sourceValue = sourceComp.get(sourceSlot.getName());

              if (sourceValue instanceof BStatusBoolean) {
                BStatusBoolean bb = (BStatusBoolean) sourceValue;
                if (bb.getValue()
                  && bb.getStatus().isOk())
                  foundFalse = true;

              }
            } catch (UnresolvedException e) {
              // do nothing, source no longer resolves
            }
          }
        }
        if (foundFalse) {
          // The input value is changed in place. For example, an input that is false and stale,
          // with one linked source that is true and ok, becomes true and ok even if other sources
          // are false.
          boo.setValue(true);
          if (boo.getStatus() != BStatus.ok) {
            boo.setStatus(BStatus.ok);
          }
        }
      }
    }
  }


  /**
   * Set the "afterHours" slot to the inverse of the out slot when the out slot changes.
   */
  public void changed(Property prop, Context context) {
    // afterHours is updated in place as the inverse of out, with out's status copied. For example,
    // out true and ok gives afterHours false and ok.
    if (prop == out) {
      BStatusBoolean b = getAfterHours();
      b.setValue(!getOut().getValue());
      b.setStatus(getOut().getStatus());
    }

    if (prop == in1 ||
      prop == in2 ||
      prop == in3 ||
      prop == in4 ||
      prop == in5 ||
      prop == in6 ||
      prop == in7 ||
      prop == in8 ||
      prop == in9 ||
      prop == in10 ||
      prop == in11 ||
      prop == in12 ||
      prop == in13 ||
      prop == in14 ||
      prop == in15 ||
      prop == in16) {
      // The sticky check runs for a null context or for a context without a user that is not
      // BNetworkGroup.force. Writes made by a user and forced writes skip it.
      if (context == null) {
        stickyBooleanProperty(prop);
      } else if (context.getUser() == null && context != BNetworkGroup.force) {
        stickyBooleanProperty(prop);
      }
    }

    // The base class handles the change after afterHours and any sticky input have been adjusted.
    super.changed(prop, context);
  }


  /**
   * Resolves the station's Groups slot. If it does not resolve, a new BFolder named "Groups" is
   * added at the station root and returned.
   */
  public static BComponent getGroupFolder() {
    BOrd groupOrd = BOrd.make("station:|slot:/Groups");

    if (groupOrd != null) {
      BComponent groupFolder = null;
      try {
        groupFolder = (BComponent) groupOrd.resolve(Sys.getStation()).get();
      } catch (UnresolvedException e) {
        // folder does not exist yet
      }
      if (groupFolder == null) {
        BComponent station = (BComponent) BOrd.make("Station:|slot:/").resolve(Sys.getStation()).get();
        BFolder folder = new BFolder();
        station.add("Groups", folder);
        groupFolder = folder;
      }
      return groupFolder;
    } else
      return null;
  }


  /**
   * Writes one link line for each outgoing link of the given slot. Each line has a display name,
   * the getHeirName path, the handle ord and the target slot, and the handle and slot elements are
   * the ones setLinks reads back.
   */
  public String getLinksXML(Property propertyName) {
    StringBuffer sb = new StringBuffer();
    Knob[] knobs = getKnobs(propertyName);

    for (int i = 0; i < knobs.length; i++) {

      BComponent c = knobs[i].getTargetComponent();
      Object name = c.getDisplayName(null);
      String description = getHeirName(c);
      sb.append("\t\t<link><name><![CDATA[").
        append(name).
        append("]]></name><descr><![CDATA[").
        append(description).append("]]></descr><handle>").
        append(c.getHandleOrd()).append("</handle><slot>").
        append(knobs[i].getTargetSlotName()).append("</slot></link>\n");

    }
    return sb.toString();
  }


  /**
   * Build a slash separated name by walking up through Displayable parents
   * and grandparents.
   */
  public String getHeirName(BComponent c) {
    // Builds a path by recursion. For example, a Displayable with description "Desk" under a
    // Displayable parent gives getHeirName(parent) + "/Desk".
    BWSNetworkBridge bc = null;

    // A component that is neither Displayable nor a BFolder is named by its display name alone.
    if (c instanceof Displayable
      || c instanceof BFolder) {
      BComponent parentComp = (BComponent) c.getParent();
      BComponent grandParentComp = (BComponent) parentComp.getParent();

      // The recursion goes up only while the parent or grandparent is Displayable. Otherwise a
      // bridge gives location/description, and any other component gives its own description.
      if (parentComp instanceof Displayable
        || (grandParentComp != null
        && grandParentComp instanceof Displayable)) {

        if (c instanceof Displayable)
          return getHeirName(parentComp) + '/' + ((Displayable) c).getDescription();
        return getHeirName(parentComp) + '/' + c.getDisplayName(null);
      }
    } else
      return c.getDisplayName(null);
    if (c instanceof BWSNetworkBridge) {

      bc = (BWSNetworkBridge) c;
      StringBuffer sb = new StringBuffer();
      sb.append(bc.getLocation()).append('/').append(((Displayable) bc).getDescription());
      return sb.toString();
    }

    return ((Displayable) c).getDescription();
  }


  /**
   * Set all links for group from an xml description
   */
  public static void setLinksXML(XElem xe, BComponent g) {
    // Each child element is named after a property of g and carries its own handle and slot
    // elements. A new link is added for every child without checking for existing links.
    XElem[] elems = xe.elems();
    for (int i = 0; i < elems.length; i++) {
      String slotName = elems[i].name();
      if (g.getProperty(slotName) != null) {
        XElem e = elems[i].elem("handle");
        if (e != null) {
          BOrd ord = BOrd.make(e.string());
          BComponent linkEntity = (BComponent) ord.resolve(Sys.getStation()).get();
          if (linkEntity != null) {
            XElem ss = elems[i].elem("slot");
            if (ss != null) {
              String slot = ss.string();
              linkEntity.add(null, g.makeLink(g, g.getSlot(slotName), linkEntity.getSlot(slot), null));
            }
          }
        }
      } else {

        // A child whose name matches no property of g is logged and skipped.
        log.message("Invalid link. Skipping.");
      }
    }

  }


  /**
   * Reports only the current values of out and afterHours, not their status.
   */
  public String statusXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("\t\t<out>").append(getOut().getValue()).
      append("</out>\n").
      append("\t\t<afterHours>").append(getAfterHours().getValue()).append("</afterHours>\n");
    return sb.toString();
  }


  public String toXML() {
    return toXML(false);
  }


  /**
   * The class name, display name and type are written along with the link lists for out and
   * afterHours. The status block is added only when includeStatus is true, and toXML() omits it.
   */
  public String toXML(boolean includeStatus) {
    StringBuffer sb = new StringBuffer();
    sb.append("<group t=\"segman:").append(this.getClass().getName()).append("\">\n");
    sb.append("\t<name><![CDATA[").append(getDisplayName(null)).append("]]></name>\n");
    sb.append("\t<type>").append(getActionType()).append("</type>\n");
    sb.append("\t<out>\n").append(getLinksXML(out)).append("\t</out>\n");
    sb.append("\t<afterHours>\n").append(getLinksXML(afterHours)).append("\t</afterHours>\n");
    if (includeStatus) {
      sb.append("\t<status>\n").append(statusXML()).append("</status>\n");
    }
    sb.append("</group>");
    return sb.toString();
  }


  /**
   * Default the description to the display name when it is empty.
   */
  public void started() throws Exception {
    // Runs before the base start, so an empty description takes the display name.
    if (getDescription().equals("")) {
      setDescription(getDisplayName(null));
    }
    super.started();
  }


  public String getDisplayValue(Property p) {
    return BLMDevice.getDisplayValue(this, p);
  }


  public String getStatus(Property p) {
    return BLMDevice.getStatus(this, p);
  }


  public String getValueOnly(Property p) {
    return com.belvanor.util.CompTool.getValueOnly(this, p);
  }


  public BIcon getIcon() {
    return icon;
  }


  public String getIconURL() {
    return "ord?module://lmxm/com/belvanor/icons/default/groups.png";
  }


  public String getIconName() {
    return "groups.png";
  }


  /**
   * A group has no bridge, so callers get null here and from getBacnetDevice.
   */
  public BWSNetworkBridge getBC() {
    return null;
  }


  public BBacnetDevice getBacnetDevice() {
    return null;
  }
  /**
   * Fills the placeholders of the BNetworkGroup.XML_BLOCK template. The section lists the State
   * and After Hours booleans, and only the links of out are included.
   */
  public String getDeviceXML() {
    return BNetworkGroup.XML_BLOCK.replace("%HANDLE%", getHandleOrd().toString()).replace("%DESCR%", getDescription()).replace("%NAME%", getName())
      .replace("%PNAME%", getParent().getName()).replace("%ICONURL%", getIconURL()).replace("%DEVICETYPE%", getDeviceType()).replace("%DEVICENAME%", getDeviceName())
      .replace("%SECTIONS%", "<section label=\"Group\" name=\"Group\" hidden=\"false\">" + BLMDevice.getXMLBOOL(this, out, "State", "On", "Off", "", true) + BLMDevice.getXMLBOOL(this, afterHours, "After Hours", "After Hours", "Normal Hours", "", true) + "</section><links>" + getLinksXML(out) + "</links>");
  }
  /**
   * A group reports serial number 0 and an empty firmware version.
   */
  public long getSerialNumber() { return 0; }
  public String getFirmwareVersion() { return ""; }
  /**
   * Updates by key are handed to CompTool.updateValue with this component.
   */
  public boolean updateValue(String key, String value, Context cx) { return com.belvanor.util.CompTool.updateValue(this, key, value, cx); }
}
