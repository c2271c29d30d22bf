/*
 * Defines a numeric writable point that stands for a group of devices. make builds or reuses a
 * group from an XML group element and files it in the Groups root folder under the given name. It
 * then calls setLinks so the links leaving the out slot match the link list in the XML. The
 * constructor gives the point a 0 to 100 percent facet and enables fan-in on in1 through in16.
 * changed keeps those inputs from staying at zero or null by copying a positive, ok value from one
 * of their enabled incoming links. toXML, getLinksXML and getDeviceXML write the group, its link
 * targets and its out level back out as XML text.
 */
package com.belvanor.component;

import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.service.BSegManBacnet;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.control.BNumericWritable;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.xml.XElem;

/**
 * As a WSGroup it can be passed to make as the existing group, and as a Displayable its
 * description can appear in another group's getHeirName paths.
 */
public class BWSGroupNumeric extends BNumericWritable implements WSGroup, Displayable {

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

    public String getDescription() {
		return getString(description);
	}

	public void setDescription(String v) {
		setString(description, v, null);
	}

	/** Slot for the {@code description} property. */
	public static final Property description = newProperty(0, "", null);
	
	/////
	public String getActionType() {
		return getString(actionType);
	}

	public void setActionType(String v) {
		setString(actionType, v, null);
	}

	/** Slot for the {@code actionType} property. */
	public static final Property actionType = newProperty(1, "", null);
	
	/////
	public String getDeviceName() {
		return getString(deviceName);
	}

	public void setDeviceName(String v) {
		setString(deviceName, v, null);
	}

	/** Slot for the {@code deviceName} property. */
	public static final Property deviceName = newProperty(0, "Group", null);
	
	/////
	public String getDeviceType() {
		return getString(deviceType);
	}

	public void setDeviceType(String v) {
		setString(deviceType, v, null);
	}

	/** Slot for the {@code deviceType} property. */
	public static final Property deviceType = newProperty(1, "LMGroup", null);
	
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
    
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/**
   * Returns the {@code BWSGroupNumeric} type.
   *
   * @return the type for the component.
   */

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BWSGroupNumeric.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


   
    	
	public static final Log log = Log.getLog("GroupNumeric");

   
	/**
	 * Shared by every instance and returned by getIcon.
	 */
	private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/groups.png");
	
	/**
	 * existingGroup is reused only when it is already a BWSGroupNumeric; otherwise a new instance
	 * is built, and if existingGroup was given it is removed from the folder and the new one is
	 * added in its place. Returns null without adding anything when the Groups root folder is not
	 * found, although the action type and description have already been written to the object by
	 * then.
	 */
	public static BWSGroupNumeric make(XElem expectedBMLGroup, String groupName, WSGroup existingGroup) {
		BWSGroupNumeric bmlGroup = null;
		if (existingGroup != null && existingGroup instanceof BWSGroupNumeric) {
			bmlGroup = (BWSGroupNumeric) existingGroup;
		}
		if (bmlGroup == null) {
			bmlGroup = new BWSGroupNumeric();
		}	
		bmlGroup.setActionType(getSubElementText(expectedBMLGroup, "type"));

		String descr = getSubElementText(expectedBMLGroup, "description");
		// A missing description element becomes an empty string, which started later replaces with
		// the display name.
		if (descr == null) {
			descr = "";
		}
		bmlGroup.setDescription(descr);		
		
		BComponent oBACnetGroupFolder = (BComponent) BSegManBacnet.getRootFolder("Groups");
		
		if (oBACnetGroupFolder == null) {
			return null;
		}
		
		if (existingGroup == null) { // add the new group to the Groups folder
			oBACnetGroupFolder.add(groupName, bmlGroup);

		} else {
			if (existingGroup != bmlGroup) {
				oBACnetGroupFolder.remove((BComplex) existingGroup);
				oBACnetGroupFolder.add(groupName, bmlGroup);
			} else if (!existingGroup.getName().equals(groupName)) {
				// Same object as before: only its slot is renamed, so links already attached to it
				// stay in place; when no slot exists under the old name, nothing is renamed.
				String oldName = existingGroup.getName();
				Slot existingSlot = oBACnetGroupFolder.getSlot(oldName);
				if (existingSlot != null) {
					Property existingProperty = existingSlot.asProperty();
					oBACnetGroupFolder.rename(existingProperty, groupName);
				}
			}
		}
		// Syncs the links of the out slot with the link elements under the out child of the XML,
		// once the group is already placed in the folder.
		bmlGroup.setLinks(expectedBMLGroup, "out");
				
		return bmlGroup;
	}
	
	/**
	 * Returns the text of the child element named childName, or null when that child or its text
	 * is absent; for example, a type child holding dim gives "dim".
	 */
	public static String getSubElementText(XElem parent, String childName) {
		String res = null;
		XElem child = null;
		XElem grandChild = parent.elem(childName);
		if (grandChild != null && grandChild.text() != null) {
			res = grandChild.text().toString();
		}
		return res;
	}
	
	/**
	 * Resolves each link entry's handle against the station and adds a link to the named slot on
	 * that target when no existing knob already points at that component. It then removes each
	 * knob whose target component is not among the resolved targets. Targets are matched by
	 * component only, not by slot. A missing child element leaves all links untouched, and an
	 * element with no link entries removes them all.
	 */
	public void setLinks(XElem expectedBMLGroup, String inOrOut) {
		// Knobs are read once on entry, so the removal pass below works on the links that existed
		// before this call, not on ones just added.
		Knob[] knobs = this.getKnobs(this.getSlot(inOrOut));
		XElem outs = (XElem) expectedBMLGroup.elem(inOrOut);
		
		if (outs == null) {
			return;
		}
		
		XElem[] links = outs.elems("link");
		if (links.length == 0) { // no links given: remove all existing ones
			for (int i = 0; i < knobs.length; i++) {
	      BLink link = knobs[i].getLink();
	      knobs[i].getTargetComponent().remove(link);
			}
			return;
		}
    BComponent[] dstComps = new BComponent[links.length];
    
		for (int i = 0; i < links.length; i++) {
			String targetSlotName = BWSGroupBoolean.getSubElementText(links[i], "slot");
			String handle = BWSGroupBoolean.getSubElementText(links[i], "handle");
			BOrd ordDstComp = BOrd.make(handle);
			BComponent dstComp = null;
			try {
				// A handle that cannot be resolved leaves dstComp null, so that entry adds no link
				// and its null entry in dstComps matches no knob.
				dstComp = (BComponent) ordDstComp.resolve(Sys.getStation()).get();
			} catch (UnresolvedException e) {
			}
			dstComps[i] = dstComp;

			if (dstComp != null) {
				boolean exists = false;
				for (int j = 0; j < knobs.length; j++) {
					if (knobs[j].getTargetComponent() == dstComp) {
						exists = true;
					}
				}
				if (!exists) {
					// link doesn't exist yet; 
					BComponent fromComp = this;
					Slot fromSlot = getSlot(inOrOut);	
					Slot dstSlot = dstComp.getSlot(targetSlotName);
					// A null name lets the framework pick the slot name for the new link on the
					// target.
					dstComp.add(null, 
						makeLink(fromComp, fromSlot, dstSlot, null)
					);
				}
			}
		}
		// Let's remove dangling Links;
		
		for (int i = 0; i < knobs.length; i++) {
			// For example, with knobs to A and B and resolved targets [A, C], the knob to B is
			// removed, A's stays, and C's link was added in the loop above.
			boolean exists = false;
			for (int j = 0; j < dstComps.length; j++) {
				if (knobs[i].getTargetComponent() == dstComps[j]) {
					exists = true;
				}
			}
			if (!exists) {
				// Remove the Link Knob;
				
	      BLink link = knobs[i].getLink();
	      knobs[i].getTargetComponent().remove(link);
			}
		}
  }

	
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////	
/**
 * Sets the fan-in flag (0x400) on the property so that it can be
 * fed by links from several sources.
 */
public void fanIn(Property property) {
	// The OR keeps every other flag already set on the property.
	int flags = getFlags(property);
    flags |= 0x400;
    setFlags(property, flags);
}
	/**
	 * Sets a percent facet with 0 decimal places and a range of 0.0 to 100.0. Fan-in on all
	 * sixteen inputs lets several sources link into one input, and stickyNumericProperty reads
	 * those sources back through getLinks.
	 */
	public BWSGroupNumeric() { 
		super();
		
		BFacets thresholdsFacets = BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0, 100.0);
		setFacets(thresholdsFacets);		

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
	 * Skips any slot that does not hold a BStatusNumeric; stickyNumericProperty repeats the same
	 * check.
	 */
	public void stickyProperty(Property p) {
		BValue val = this.get(p);
		if (!(val instanceof BStatusNumeric)) {
			return;
		}
		stickyNumericProperty(p);
	}
	
	/**
	 * Acts only when the input's value is 0.0 or it is flagged null. It scans the enabled links
	 * feeding the input, takes the value of a source whose slot holds a BStatusNumeric that is
	 * positive with ok status, writes it into the input and sets the input's status to ok. A
	 * non-zero, non-null input is left as it is.
	 */
	public void stickyNumericProperty(Property p) {
		BValue val = this.get(p);
		if (!(val instanceof BStatusNumeric)) {
			return;
		}
		BStatusNumeric statusNumeric = (BStatusNumeric) this.get(p);
		
		if (statusNumeric.getValue() == 0.0 || statusNumeric.isNull()) { // it is currently zero or null
			// get the non - zero number from any of the enabled sources;
			double maxVal = 0.0;
			BLink[] links = getLinks(p);
			for (int i = 0; i < links.length; i++) {
				BLink link = links[i];
				boolean enabled = link.isEnabled();
				if (enabled) {
					  Slot sourceSlot = link.getSourceSlot();
					  BComponent sourceComponent = link.getSourceComponent();
					  BValue valSlot = (BValue) sourceComponent.get(sourceSlot.getName());
					  if (valSlot instanceof BStatusNumeric) {
						  BStatusNumeric oNum2 = (BStatusNumeric) valSlot;
						  if (oNum2.getValue() > 0.0 && oNum2.getStatus().isOk()) {
							maxVal = oNum2.getValue();
						  }
					  }					}
			}
			// When no enabled source is positive and ok, the input stays at zero or null.
			if (maxVal > 0.0) { // we found one;
				statusNumeric.setValue(maxVal);
				if (statusNumeric.getStatus() != BStatus.ok) {
					statusNumeric.setStatus(BStatus.ok);
				}
			}
		}
	}
	
	
	 /**
	  * For in1 through in16 the sticky fix runs when there is no context, or when the context has
	  * no user and is not BNetworkGroup.force; a change made by a user or through force keeps its
	  * zero. The parent changed runs after this check in every case.
	  */
	 public void changed(Property property,Context context) {

		if (property == in1  ||  // detect RUNAWAY 0 values in a group PROP which may be fed by multiple Links -> invalid state
				property == in2  ||   
				property == in3  ||   
				property == in4  ||  
			    property == in5  ||  
			    property == in6  ||  
			    property == in7  ||  
			    property == in8  ||
			    
			    property == in9  ||  // detect RUNAWAY 0 values in a group PROP which may be fed by multiple Links -> invalid state
				property == in10  ||   
				property == in11  ||   
				property == in12  ||  
			    property == in13  ||  
			    property == in14  ||  
			    property == in15  ||  
			    property == in16 ) {
				    if (context == null) {
				    	stickyProperty(property);
				    } else if (context.getUser() == null && context != BNetworkGroup.force) {
				    	stickyProperty(property);
				    }
			    }
	        super.changed(property,context);
				
	    }


	/**
	 * Emits one link line for each knob on targetProp, holding the target's display name and
	 * getHeirName path in CDATA, its handle ord and the target slot name; returns an empty string
	 * when there are none. The handle and slot elements are the ones setLinks reads back.
	 */
	public String getLinksXML(Property targetProp) {
		StringBuffer sb = new StringBuffer();
		Knob[] knobs = this.getKnobs(targetProp);
		for (int i = 0; i < knobs.length; i++) {
			BComponent dstComp = knobs[i].getTargetComponent();
			String dstName = dstComp.getDisplayName(null);

			String dstDescription = getHeirName(dstComp);
			sb.append(new StringBuffer("\t\t<link><name><![CDATA[").
					append(dstName).append("]]></name><descr><![CDATA[").append(dstDescription).append("]]></descr><handle>").
					append(dstComp.getHandleOrd()).append("</handle><slot>").
					append(knobs[i].getTargetSlotName()).append("</slot></link>\n") 
					);			
		}
		return sb.toString();
	}
	
	/**
	 * Walks up the tree while parents are Displayable and joins their descriptions with slashes. A
	 * top Displayable that is a BWSNetworkBridge is prefixed with its location, and a component
	 * that is not Displayable gives its display name. For example, "Lamp" under "Floor2", whose
	 * own parent is not Displayable, gives "Floor2/Lamp".
	 */
	public String getHeirName(BComponent comp) {
		if (comp instanceof Displayable) {
			BComponent parent = (BComponent) comp.getParent(); 
			if (parent instanceof Displayable) { 
				return new StringBuffer().append(getHeirName(parent)).append('/').append(((Displayable) comp).getDescription()).toString();
			}
			if (comp instanceof BWSNetworkBridge) {
				return new StringBuffer().append(((BWSNetworkBridge) comp).getLocation()).append('/').append(((Displayable) comp).getDescription()).toString();
			}
			return ((Displayable) comp).getDescription();
		}
		return comp.getDisplayName(null);
	}
	
	
	
	/**
	 * Only the current out value, used for the status block in toXML.
	 */
	public String statusXML() {
		return new StringBuffer("\t\t<out>").append(this.getOut().getValue()).append("</out>\n").toString();
	}
	
	public String toXML() {
		return toXML(false);
	}
	
	/**
	 * The t attribute carries the runtime class name, and the status block is added only in
	 * spectator mode.
	 */
	public String toXML(boolean spectatorMode) {
		StringBuffer sb = new StringBuffer();
		sb.append(
				new StringBuffer("<group t=\"segman:").
					append(this.getClass().getName()).append("\">\n"));
		String name = this.getDisplayName(null);
		sb.append(
				new StringBuffer("\t<name><![CDATA[").
					append(name).append("]]></name>\n"));
		sb.append(
				new StringBuffer("\t<type>").
					append(getActionType()).append("</type>\n"));
		sb.append(
				new StringBuffer("\t<out>\n").
					append(getLinksXML(BWSGroupNumeric.out)).append("\t</out>\n"));
		if (spectatorMode) {
			sb.append(
					new StringBuffer("\t<status>\n").
						append(statusXML()).append("\t</status>"));
		}
		sb.append("</group>");
		
		return sb.toString();
	}
	
	
	/**
	 * Fills an empty description with the display name before the framework start-up continues, so
	 * a group made from XML without a description element still shows one.
	 */
	public void started() throws Exception {
		if (getDescription().equals("")) { 
			setDescription(this.getDisplayName(null));
		}
		super.started();
	}

	@Override
	public String getDisplayValue(Property p) {
		return BLMDevice.getDisplayValue(this, p);
	}
	
	@Override
	public String getStatus(Property p) {
		return BLMDevice.getStatus(this,p);
	}
		
	@Override
	public String getValueOnly(Property p) {
		return com.belvanor.util.CompTool.getValueOnly(this,p);
	}
	
	public BIcon getIcon()
	  {
	    return icon;
	  }
	public String getIconURL() {
		return "ord?module://lmxm/com/belvanor/icons/default/groups.png";
	}
	public String getIconName() {
		return "groups.png";
	}
	 /**
	  * A group has no bridge of its own; getBacnetDevice below likewise returns null.
	  */
	 public BWSNetworkBridge getBC() { return null; }
	 
	public BBacnetDevice getBacnetDevice() { return null; }
	public String getDeviceXML() {
	  // Fills the BNetworkGroup template placeholders from this group. The sections part holds one
	  // Level field from 0 to 100 percent bound to out, followed by the links block from
	  // getLinksXML. The group must have a parent, since getParent().getName() is called.
	  return BNetworkGroup.XML_BLOCK.replace("%HANDLE%", getHandleOrd().toString()).replace("%DESCR%", getDescription()).replace("%NAME%", getName())
	    .replace("%PNAME%", getParent().getName()).replace("%ICONURL%", getIconURL()).replace("%DEVICETYPE%", getDeviceType()).replace("%DEVICENAME%", getDeviceName())
	    .replace("%SECTIONS%", "<section label=\"Group\" name=\"Group\" hidden=\"false\">" + BLMDevice.getXMLDOUBLE(this, out, "Level", 0, 100, 0, "", "%", "", true) + "</section><links>" + getLinksXML(out) + "</links>");
	}
	/**
	 * A group reports serial number 0 and an empty firmware version.
	 */
	public long getSerialNumber() { return 0; }
	public String getFirmwareVersion() { return ""; }
	public boolean updateValue(String key, String value, Context cx) { return com.belvanor.util.CompTool.updateValue(this, key, value, cx); }
    
}
