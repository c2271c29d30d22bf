/*
 * Models a group as a Niagara boolean writable point whose `out` also drives a percent `level`
 * (100 when on, 0 when off). The static `make` builds or reuses a group from an XML element and
 * places it in the station's Groups folder. It then calls `setLinks` to bring the outgoing links
 * of `out` and `level` in line with the `<link>` entries in that XML. `toXML` and `getLinksXML`
 * write the same `type`, `out` and `level` link structure back out, so exported XML can be fed to
 * `make` again. The remaining methods supply display text, status text, icons and device XML
 * through the `Displayable` and `WSGroup` contracts.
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
import javax.baja.status.BStatusNumeric;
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
import javax.baja.units.UnitDatabase;
import javax.baja.util.BFolder;
import javax.baja.xml.XElem;

public class BWSSwitchedNumeric extends BBooleanWritable implements WSGroup, Displayable
{

  //region Property "level"

  /**
   * Slot for the <code>level</code> property.
   * @see #getLevel
   * @see #setLevel
   */
  public static final Property level = newProperty(9, new BStatusNumeric(0, BStatus.make(80)), 
                         BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0, 100.0));
  
  /**
   * Get the <code>level</code> property.
   * @see #level
   */
  public BStatusNumeric getLevel() {
    return (BStatusNumeric)get(level);  
  }
  
  /**
   * Set the <code>level</code> property.
   * @see #level
   */
  public void setLevel(BStatusNumeric v) {
    set(level, v, null);
  }
  
  //endregion
    
  //region Property "description"

  /**
   * Slot for the <code>description</code> property.
   * @see #getDescription
   * @see #setDescription
   */
  public static final Property description = newProperty(0, "", null);
  
  /**
   * Get the <code>description</code> property.
   * @see #description
   */
  public String getDescription() {  
    	return getString(description);
  }
  
  /**
   * Set the <code>description</code> property.
   * @see #description
   */
  public void setDescription(String v) {  	
      setString(description, v, null);
  }
  
  //endregion
    
  //region Property "actionType"
  /**
   * Slot for the <code>actionType</code> property.
   * @see #getActionType
   * @see #setActionType
   */
  public static final Property actionType = newProperty(1, "", null);
  
  /**
   * Get the <code>actionType</code> property.
   * @see #actionType
   */
  public String getActionType() {  
    	return getString(actionType);
  }

  public void setActionType(String v) { 
       setString(actionType, v, null);
  }
  
  //endregion
    
  //region Property "deviceName"
  public static final Property deviceName = newProperty(0, "Group", null);
  public String getDeviceName() {
    	return getString(deviceName);
  }
  public void setDeviceName(String v) {
      setString(deviceName, v, null);
  }
  //endregion
    
  //region Property "deviceType"
  public static final Property deviceType = newProperty(1, "LMGroup", null);
  public String getDeviceType() {
    	return getString(deviceType);
  }
  
  public void setDeviceType(String v) {
   	setString(deviceType, v, null);
  }
  
  //endregion
    
  //region Type
  
  public Type getType() 
  { 
  	return TYPE; 
  }
  
  public static final Type TYPE = Sys.loadType(BWSSwitchedNumeric.class);
  
  //endregion

  public void changed(Property prop, Context cx)
  {
    // Keeps `level` in step with `out`: true gives 100 with ok status, and false gives 0 with null
    // status. Both are written into the existing `level` struct rather than a new value.
    if (prop == out)
    {
    		getLevel().setValue( getOut().getValue() ?100 :0);
    		getLevel().setStatus( getOut().getValue()?BStatus.ok:BStatus.nullStatus);
    }
    // The base writable's own change handling runs after `level` has been updated.
    super.changed(prop, cx);
  }

  /**
   * Returns null when the Groups root folder cannot be found, even if an instance was created or
   * reused. A reused old group keeps its identity and is only renamed; an old group of another
   * type is removed and replaced by a new instance under `groupName`.
   */
  public static BWSSwitchedNumeric make(XElem element, String groupName, WSGroup oldGroup)
  {
   BWSSwitchedNumeric groupBoolean = null;

   // reuse an old group of this type
   if (oldGroup != null && oldGroup instanceof BWSSwitchedNumeric) 
    {
      // use as is
      groupBoolean = (BWSSwitchedNumeric) oldGroup;
    }

    if (groupBoolean == null)
      groupBoolean = new  BWSSwitchedNumeric();

    // A missing `<type>` element yields null here, while a missing description is turned into an
    // empty string below.
    groupBoolean.setActionType(getSubElementText(element, "type"));
    String desc = getSubElementText(element, "description");
    
    if (desc == null)
    	desc = "";
    
    groupBoolean.setDescription(desc);

    BComponent groupFolder = BSegManBacnet.getRootFolder("Groups");
    if (groupFolder != null )
     {

      // an old group exists
      if (oldGroup != null )
       {
          // set in tree based on XML fed name
          if (oldGroup != groupBoolean )
            {
               // replace the slot
              groupFolder.remove((BComplex)oldGroup);
              // The old group is removed first, so the new instance takes its place in the folder.
              groupFolder.add(groupName, groupBoolean);
            }
           else // so we're the same instance
            {
                // use the oldName if we're changing names
                String oldName = oldGroup.getName();
                if (!oldGroup.getName().equals(groupName) ) 
                  {
                    // The rename looks up the slot by the old name; if no such slot exists, the
                    // group keeps its current name.
                    Slot mySlot = groupFolder.getSlot(oldName);
                    if (mySlot != null )
                     {
                       groupFolder.rename(mySlot.asProperty(), groupName);
                     }
                  }
            }
       }
      else // set in tree based on XML fed name
       {
          // add the slot
          groupFolder.add(groupName, groupBoolean);
       }

      // Links are reconciled only when the group is in the folder, so handles in the XML resolve
      // against a placed component.
      groupBoolean.setLinks(element, "out");
      groupBoolean.setLinks(element, "level");
     }
    else
      groupBoolean = null;

    return groupBoolean;
  }

  /**
   * Returns null when the child element is absent or has no text, so callers must handle null.
   */
  public static String getSubElementText(XElem element, String elementName)
   {
    String elementText = null;
    XElem subElement = element.elem(elementName);

    if (subElement != null && subElement.text() != null)
      elementText = subElement.text().toString();

    return elementText;
   }

  /**
   * Reconciles the outgoing links of slot `linkParent` with the
   * `<linkParent><link><handle/><slot/></link>...` entries in `parent`. With no such element
   * nothing changes. With the element but no `<link>` children, every existing outgoing link is
   * removed. Otherwise missing targets are linked and targets no longer listed are unlinked.
   */
  public void setLinks(XElem parent, String linkParent)
   {
    BLink link;
    BComponent linkComp;
    Slot parentProp;
    String linkHandle;
    String linkSlot;

    int compFound;
    Knob[] theKnobs;

    parentProp = getSlot(linkParent);
    // The knobs are captured before any link is added, so links created in the loop below are
    // never considered for removal.
    theKnobs = getKnobs(parentProp);

    XElem targetParent = parent.elem(linkParent);

    if (targetParent == null)
       return;

    XElem[] links = targetParent.elems("link");

    // delete links that are no longer used
    if (links.length == 0)
     {
     	  for(int i = 0; i < theKnobs.length; i++ ) 
    	  {
    	     link = theKnobs[i].getLink();     	     
    	     theKnobs[i].getTargetComponent().remove(link);
    	  }
       return;
     }
    BComponent[] targets = new BComponent[links.length];

    for(int i = 0; i < links.length; i++ )
     {
      linkHandle = BWSGroupBoolean.getSubElementText(links[i], "handle");
      linkSlot  = BWSGroupBoolean.getSubElementText(links[i], "slot");
      linkComp = null;
      // A handle that does not resolve leaves `linkComp` null; that entry is skipped for adding
      // and matches no existing target.
      try { linkComp = (BComponent)BOrd.make(linkHandle).resolve(Sys.getStation()).get(); }
      catch (UnresolvedException e) { }
      targets[i] = linkComp;
      if (linkComp == null) continue;
      // make sure the link doesn't already exist

      compFound = 0;
      // Matching is by target component only. If a link to component A slot `in1` exists and the
      // XML asks for A slot `in2`, no link is added and the existing one is kept.
      for(int i2 = 0; i2 < theKnobs.length; i2++ )
       {
        // makes assumption that only one link can exist between components
        if (theKnobs[i2].getTargetComponent() == linkComp) {
        	compFound = 1;
        }

      }

      if ( compFound == 0)
       {
        // The link object is stored on the target component, with this group as source and
        // `linkParent` as source slot.
        linkComp.add(null, makeLink(this, getSlot(linkParent), linkComp.getSlot(linkSlot), null));
       }
     }
    // delete links that are no longer there. 
    for(int i = 0; i < theKnobs.length; i++ )
     {
    	compFound = 0;
      for(int i2 = 0; i2 < targets.length; i2++ ) 
      {
        if (theKnobs[i].getTargetComponent() == targets[i2]) {
          compFound = 1;
        }
      }
      if (compFound == 0) 
       {
          link = theKnobs[i].getLink();
          
          theKnobs[i].getTargetComponent().remove(link);

       }
     }
   }

  public  void fanIn (Property prop)
  {
    // 0x400 is the fan-in flag
    setFlags( prop, getFlags(prop) | 0x400 ); 
  }

  /**
   * Used for a boolean property whose value is false or null. The loop reads the current source
   * value of each enabled incoming link, and the first source that is true with ok status makes
   * the property true. Other values of the property, and a stopped component, leave it unchanged.
   */
  public void stickyBooleanProperty (Property prop)
   {
    BValue theLink;
    BStatusBoolean linkStatus;
    BStatusBoolean groupStatus;
    BLink[] theLinks;
    Slot fromSlot;
    boolean linkChanged = false;

    if (!isRunning() ) return;
    if ( get(prop) instanceof BStatusBoolean)
     {
     groupStatus = (BStatusBoolean)get(prop);

     // if it's not true or it's null
     if (groupStatus.getValue() == false || groupStatus.isNull())
      {
       theLinks = getLinks(prop);

       for(int i = 0; i < theLinks.length; i++)
        {
        if (theLinks[i].isEnabled() == false) continue;
          // read the value directly from the link source
          try
          {
	         fromSlot = theLinks[i].getSourceSlot();
	         // The value is read straight from the source slot rather than from the propagated
	         // property value. Any UnresolvedException moves on to the next link.
	         theLink = theLinks[i].getSourceComponent().get(fromSlot.getName());
	          if( theLink instanceof BStatusBoolean )
	           {
	            linkStatus = (BStatusBoolean)theLink;
	            if (linkStatus.getValue() == true && linkStatus.getStatus().isOk())
	            {
	                groupStatus.setValue(true);
	                linkChanged = true;
	               	break;
	            }
	           }
	       }
	       catch (UnresolvedException e)
	       {
	      		continue;
	       }
         }

      // Status is forced to ok only when a true source was found; otherwise the null or false
      // status stays as it was.
      if (linkChanged == true)
       {
         if ( groupStatus.getStatus() != BStatus.ok )
	        groupStatus.setStatus(BStatus.ok);
       }
      }
     }
   }

     // gets the Groups Folder, if it doesnt exist create it
  public static BComponent getGroupFolder()
   {
    // Resolves the Groups folder under the station root, creating and adding an empty folder named
    // `Groups` when resolution fails.
    BComponent groupFolder;

    BOrd fOrd = BOrd.make("station:|slot:/Groups");

    if (fOrd != null)
     {
      groupFolder = null;
      try { groupFolder = (BComponent)fOrd.resolve(Sys.getStation()).get(); }
      catch (UnresolvedException e) { }
      if (groupFolder == null)
       {
        BComponent segMan = (BComponent)BOrd.make("Station:|slot:/").resolve(Sys.getStation()).get();
        groupFolder = new BFolder();
        segMan.add("Groups", groupFolder);
       }
     }
    else
      groupFolder = null;

    return groupFolder;
   }

  /**
   * Builds one `<link>` line per outgoing link of `linkProp`, giving the target's display name,
   * its hierarchical name, its handle ord and the target slot name. The `handle` and `slot`
   * elements are what `setLinks` reads back. Name and description sit in CDATA, so markup
   * characters in them stay literal.
   */
  public String getLinksXML(Property linkProp)
   {
    String linkName;
    String linkDescr;
    String linkSlot;
    BComponent target;

    Knob[] theKnobs = getKnobs(linkProp);

    StringBuffer ret = new StringBuffer();

    for(int i = 0; i < theKnobs.length; i++)
     {
      target = theKnobs[i].getTargetComponent();
      linkName = target.getDisplayName(null);
      linkDescr = getHeirName(target);
      linkSlot = theKnobs[i].getTargetSlotName();
      ret.append(new StringBuffer("\t\t<link><name><![CDATA[").append(linkName).append("]]></name>")
        .append("<descr><![CDATA[").append(linkDescr).append("]]></descr>")
        .append("<handle>").append(target.getHandleOrd()).append("</handle>")
        .append("<slot>").append(linkSlot).append("</slot></link>\n").toString());
     }
    return ret.toString();
   }

  /**
   * Builds a slash-separated path of descriptions up the parent chain. Take a Displayable device D
   * whose Displayable parent P sits under a non-Displayable folder inside the non-Displayable
   * station root. P stops the recursion and returns its description, so D yields `PDesc/DDesc`. A
   * component that is neither Displayable nor a folder yields just its display name. A top-level
   * network bridge is prefixed with its location.
   */
  public String getHeirName(BComponent theObj)
   {
    String ret;

    if ( !(theObj instanceof Displayable) && !(theObj instanceof BFolder) )
      return theObj.getDisplayName(null);

    BComponent imParent = (BComponent)theObj.getParent();
    BComponent grandMa = (BComponent)imParent.getParent();
    if ( !(imParent instanceof Displayable) && ( grandMa == null || !(grandMa instanceof Displayable) ) )
     {
       if (theObj instanceof BWSNetworkBridge)
        {
         return new StringBuffer().append(((BWSNetworkBridge)theObj).getLocation()).append('/').append(((Displayable)theObj).getDescription()).toString();
        }
       return ((Displayable)theObj).getDescription();
     }

    ret = getHeirName(imParent);

    if (theObj instanceof Displayable)
      return new StringBuffer().append(ret).append('/').append(((Displayable)theObj).getDescription()).toString();
    return new StringBuffer().append(ret).append('/').append(theObj.getDisplayName(null)).toString();
   }

  /**
   * Adds links from `destObj` for child elements shaped `<propName><handle/><slot/></propName>`.
   * Elements naming no property of `destObj` are logged and skipped, as are those missing a handle
   * or slot. Existing links are not checked or removed, and an unresolvable handle is not caught
   * here.
   */
  public static void setLinksXML(  XElem element, BComponent destObj)
   {
    BComponent linkComp;
    String linkOrd;
    String linkName;
    String linkSlot;

    XElem[] linkEles = element.elems();

	  for(int i = 0; i < linkEles.length; i++ )
	   {
	   linkName = linkEles[i].name();

	     if ( destObj.getProperty(linkName) != null)
	      {
	      	XElem linkElem = linkEles[i].elem("handle");
	      	
	      	if (linkElem == null) continue;
	      	linkOrd = linkElem.string();
	      	
	        linkComp = (BComponent)BOrd.make(linkOrd).resolve(Sys.getStation()).get();
	        
	        if(linkComp == null ) continue;

	        	XElem linkSlotElem = linkEles[i].elem("slot");
	        	
	        	if (linkSlotElem == null) continue;
	        	
	        	linkSlot = linkSlotElem.string();
	      		
	      		linkComp.add(null, destObj.makeLink(destObj, destObj.getSlot(linkName), linkComp.getSlot(linkSlot), null));

	      }
	     else
	        log.message("Invalid link. Skipping.");
	   }

   }

  /**
   * Reports the live values, for example `<out>true</out>` and `<level>100.0</level>`, since the
   * level is a double.
   */
  public  String statusXML()
  {
	  return new StringBuffer("\t\t<out>").append(getOut().getValue()).append("</out>\n")
	  .append("\t\t<level>").append(getLevel().getValue()).append("</level>\n").toString();
	 
  }
  
  public String toXML()
  {
    return toXML(false);  	
  }
  /**
   * boolean true includes the group status
   * 
   */
  public String toXML(boolean addStatus)
   {
    // The `t` attribute carries the fully qualified class name, as in
    // `segman:com.belvanor.component.BWSSwitchedNumeric`.
    StringBuffer xmlStr = new StringBuffer();
    xmlStr.append( new StringBuffer("<group t=\"segman:").append(this.getClass().getName()).append("\">\n").toString());
    xmlStr.append( new StringBuffer("\t<name><![CDATA[").append(getDisplayName(null)).append("]]></name>\n").toString());
    xmlStr.append( new StringBuffer("\t<type>").append(getActionType()).append("</type>\n").toString());
    // The `out` and `level` blocks hold `<link>` entries in the form `setLinks` expects when this
    // XML is passed back through `make`.
    xmlStr.append( new StringBuffer("\t<out>\n").append(getLinksXML(out)).append("\t</out>\n").toString());
    xmlStr.append( new StringBuffer("\t<level>\n").append(getLinksXML(level)).append("\t</level>\n").toString());
    if ( addStatus == true )
    	xmlStr.append( new StringBuffer("\t<status>\n").append(statusXML()).append("</status>\n").toString());  	
    xmlStr.append( "</group>");
    return xmlStr.toString();
   }

  public void started() throws Exception
  {
   // An empty description is filled with the display name when the component starts.
   if (getDescription().equals("") ) setDescription(getDisplayName(null));

   super.started();
  }

  public String getDisplayValue(Property prop)
  {
    return BLMDevice.getDisplayValue(this, prop);
  }

  public String getStatus(Property prop)
  {
    return BLMDevice.getStatus(this, prop);
  }

  public String getValueOnly(Property prop)
  {
    return com.belvanor.util.CompTool.getValueOnly(this, prop);
  }

  public BIcon getIcon()
  {
	 return icon;  
  }
  
  public String getIconURL()
  {  
  	return "ord?module://lmxm/com/belvanor/icons/default/groups.png";  
  }
  
  public String getIconName()
  {  
  	return "groups.png";  
  }
  
  public BWSNetworkBridge getBC() 
  {	
  	// A group has no network bridge or BACnet device, so both lookups return null.
  	return null;
  }
  
  public BBacnetDevice getBacnetDevice() {
  	return null;
  }
  public String getDeviceXML() {
    // Fills each `%TOKEN%` placeholder of the shared template; `String.replace` swaps every
    // occurrence. The sections hold an On/Off control for `out`, a 0–100 % control for `level` and
    // the outgoing links of `out`.
    return BNetworkGroup.XML_BLOCK.replace("%HANDLE%", getHandleOrd().toString()).replace("%DESCR%", getDescription()).replace("%NAME%", getName())
      .replace("%PNAME%", getParent().getName()).replace("%ICONURL%", getIconURL()).replace("%DEVICETYPE%", getDeviceType()).replace("%DEVICENAME%", getDeviceName())
      .replace("%SECTIONS%", "<section label=\"Group\" name=\"Group\" hidden=\"false\">" + BLMDevice.getXMLBOOL(this, out, "State", "On", "Off", "", true) + BLMDevice.getXMLDOUBLE(this, level, "Level", 0, 100, 0, "", "%", "", true) + "</section><links>" + getLinksXML(out) + "</links>");
  }
  public long getSerialNumber() { return 0; }
  public String getFirmwareVersion() { return ""; }
  public boolean updateValue(String key, String value, Context cx) { return com.belvanor.util.CompTool.updateValue(this, key, value, cx); }
 
  /**
   * Used by `setLinksXML` to report skipped link elements.
   */
  public static final Log log = Log.getLog("GroupBoolean");
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/groups.png");

  /**
   * Labels the boolean states On and Off. It also sets the fan-in flag on each of the sixteen
   * priority inputs `in1` to `in16`, keeping their other flags.
   */
  public BWSSwitchedNumeric()
  {
    setFacets(BFacets.make("trueText", BString.make("On"), "falseText", BString.make("Off")));
    fanIn (in1);
    fanIn (in2);
    fanIn (in3);
    fanIn (in4);
    fanIn (in5);
    fanIn (in6);
    fanIn (in7);
    fanIn (in8);
    fanIn (in9);
    fanIn (in10);
    fanIn (in11);
    fanIn (in12);
    fanIn (in13);
    fanIn (in14);
    fanIn (in15);
    fanIn (in16);
  }
}
