/*
 * Models a lighting group identified by groupID whose members are found on demand. The member
 * LMButtons come from a BQL query under the BACnet network, and the distinct network bridges that
 * own them are gathered from those buttons. When the state property changes while the component is
 * running, changed() writes the new state onto every member button. It then sends an IRB
 * group-status message to each bridge, and on going inactive it pushes false into every component
 * linked from the state slot. getLinksXML and setLinks export the links leaving a slot as XML and
 * bring them back into line with an XML list of handles. started() calls activateUPT on every
 * bridge found through the same query.
 */
package com.belvanor.component;

import com.belvanor.device.BLMButton;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.irb.IRBGroupStatus;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
* NetworkGroup is a Virtual Device
*/
public class BNetworkGroup extends BComponent implements Displayable {
	
	//virtual device defs
	public static final Context force = new BasicContext();
	/**
	 * Used by setLinksXML to report link entries whose slot name does not exist on the device.
	 */
	public static final Log log  = Log.getLog("NetworkGroup");

	//Virtual Device Definitions
	public static final Property groupID 	= newProperty(1, 0, null);
	public static final Property deviceType = newProperty(1, "NetworkGroup", null);
	public static final Property description = newProperty(0, "", null);
	/**
	 * Writing this while running drives changed(), which pushes the boolean to the member buttons,
	 * the bridges and the linked targets.
	 */
	public static final Property state 		= newProperty(10, new BStatusBoolean(false, BStatus.ok),BFacets.makeBoolean("Active","Inactive"));

//  Type
	public static final Type TYPE = Sys.loadType(BNetworkGroup.class);
	
	public int getGroupID(){
		return this.getInt(groupID);
	}
	
	public void setGroupID(int id){
		this.setInt(groupID,id,null);
	}
	
	public String getDeviceType(){
		return this.getString(deviceType);
	}
	
	public void setDeviceType(String type){
		this.setString(deviceType,type,null);
	}
	
	public String getDescription(){
		return this.getString(description);
	}
	
	public void setDescription(String descr){
		this.setString(description,descr,null);
	}
	
	
	public BStatusBoolean getState(){
		return((BStatusBoolean)this.get(state));
	}
	
	public void setState(BStatusBoolean boo){
		this.set(state,boo,null);
	}


//  Framework Methods
	public Type getType() { return TYPE; }
	
	/**
	 * The group ID set here is the filter value in getButtons' query, so it decides which buttons
	 * belong to the group.
	 */
	public BNetworkGroup(int groupID){
		super();
		
		this.setGroupID(groupID);
	}
	
	/**
	 * Leaves groupID at its default of 0 until it is set.
	 */
	public BNetworkGroup(){
		
	}
	
	public String getDisplayValue(Property p) {
		return(BLMDevice.getDisplayValue(this, p));
	}
	
	/**
	 * The rooms are resolved through a station query here, so the BACnet network path must resolve
	 * by the time the component starts.
	 */
	public void started() throws Exception{
		super.started();
		Iterator bcs = this.getRooms().iterator();
		
		while(bcs.hasNext()){
			BWSNetworkBridge nextbc = (BWSNetworkBridge)bcs.next();
			nextbc.activateUPT();
		}
	}

	//  Virtual Device Methods
	

	
	/** Gets the number of buttons in the virtual group;
	 * 
	 * @return - integer count of LMButtons in group
	 */
	public int getButtonCount(){
		// Re-runs the station query on every call and counts the returned rows.
		return(this.getButtons().size());
	}
	
	/**
	 * Queries the station for all LMButtons belonging to this group.
	 */
	
	public BITable getButtons(){
		// The ID is joined into the query text, so a groupID of 7 gives "where networkGroupID=7",
		// and only LMButtons under the BACnet network are searched.
		BOrd ord = BOrd.make("station:|slot:/Drivers/BacnetNetwork|bql:select slotPath from segmentManager:LMButton " +
		                     "where networkGroupID=" + this.getGroupID());
		// Resolved against the running station each call, so the result reflects the current
		// buttons rather than a cached list.
		return((BITable)ord.resolve(Sys.getStation()).get());
	}

	public Set getRooms(){
		TableCursor c = (TableCursor)this.getButtons().cursor();
		// Many buttons can share one bridge; the set keeps each bridge once.
		Set rooms = new HashSet();
	
		while(c.next()){
			BComponent button = c.get().asObject().asComponent();

			// Rows whose object is not a BLMButton are ignored.
			if(button instanceof BLMButton){
					BWSNetworkBridge room = ((BLMButton) button).getBC();

					if(!rooms.contains(room))
						rooms.add(room);
			}
		}
		
		return(rooms);
	}
	
	/**
	 * Same walk as getRooms, but each button's state is also written as an overridden status
	 * carrying the given value, passing BLMButton.ignore as the context.
	 */
	public Set getRoomsSetButtons(boolean active){
		TableCursor c = (TableCursor)this.getButtons().cursor();
		Set rooms = new HashSet();
	
		while(c.next()){
			BComponent button = c.get().asObject().asComponent();

			if(button instanceof BLMButton){
					button.set(button.getProperty("state"), new BStatusBoolean(active, BStatus.overridden), BLMButton.ignore);
					BWSNetworkBridge room = ((BLMButton) button).getBC();

					if(!rooms.contains(room))
						rooms.add(room);
			}
		}
		
		return(rooms);
	}
	
	public void changed(Property p, Context c){
		// Other properties, and changes made while the component is not running, go straight to
		// super.changed.
		if(p == state && this.isRunning()){
			//send IRB messages to all enclosed devices here.
			
			Iterator rooms = this.getRoomsSetButtons(this.getState().getBoolean()).iterator();
			// Buttons have already been updated by the call above before any message is built; the
			// message carries the group ID and the new boolean.
			IRBGroupStatus groupStatus = new IRBGroupStatus(this.getGroupID(), this.getState().getBoolean());
			
			while(rooms.hasNext()){
				BWSNetworkBridge nextRoom = (BWSNetworkBridge)rooms.next();
				nextRoom.sendMessage(groupStatus.encodeMsg(), false);
				// Each bridge therefore receives the encoded status message twice per change.
				nextRoom.sendMessage(groupStatus.encodeMsg(), false);
			
					
			}
			//force inactive on all links
			if(!this.getState().getBoolean()){
				// The knobs of the state slot are the links where this group is the source, so
				// every linked target gets the forced false.
				Knob[] knobs = getKnobs(this.getSlot("state"));
				
				for(int i = 0; i < knobs.length; ++i){
					BComponent target = knobs[i].getTargetComponent();
					BStatusBoolean status = (BStatusBoolean)BStatusBoolean.make(BBoolean.make(false));

					try{
						// Written with the shared force context; a failure is printed and the loop
						// moves on, so one bad target does not stop the rest.
						target.set(knobs[i].getTargetSlot().asProperty(), status, force);
					}catch(Exception e){
						e.printStackTrace();
					}//end catch
					
				}//end for each knob
			}
		}
		
		super.changed(p,c);
	}
	
	/**
	 * Get Links script
	 */
	public String getLinksXML(Property p) {
		// Emits one tab-indented <link> line per outgoing link of p, holding display name,
		// hierarchical name, handle ord and target slot name, in the same shape setLinks reads
		// back.
		StringBuffer sb = new StringBuffer();
		Knob[] knobs = getKnobs(p);
		
		for(int i=0; i<knobs.length; i++) {
			BComponent component = knobs[i].getTargetComponent();
			String name  = component.getDisplayName(null);
			String descr = getHeirName(component);
			String ordStr = String.valueOf(component.getHandleOrd());
			sb.append("\t\t<link><name>" + name + "</name><descr>" + descr + "</descr><handle>" + ordStr + "</handle><slot>" + knobs[i].getTargetSlotName() + "</slot></link>\n");
		}
		return(sb.toString());
	}

	public String statusXML(){
		// Emits the raw true/false value of the state.
		return("\t\t<state>" + this.getState().getValue() + "</state>\n");
	}

	/**
	 * Builds the hierarchical name of a link target.
	 */	
	public String getHeirName(BComponent component) {
		// Recurses upward while the parent is Displayable, joining descriptions with '/'. For
		// example, a bridge at location "Floor2" described "Room A" with a non-Displayable parent,
		// holding a button described "Btn1", gives "Floor2/Room A/Btn1". A component that is not
		// Displayable uses its display name.
		String heirName=null;
		if ((component instanceof Displayable))
		{
			BComponent parent = (BComponent)component.getParent();
			if ((parent instanceof Displayable))
			{
				heirName = getHeirName(parent);
				heirName = heirName + '/' + ((Displayable)component).getDescription();
			}
			else if ((component instanceof BWSNetworkBridge)) {
				heirName = ((BWSNetworkBridge)component).getLocation() + '/' + ((Displayable)component).getDescription();
			}
			else {
				heirName = ((Displayable)component).getDescription();
			}
		} 
		else
		{
			heirName = component.getDisplayName(null);
		}
  
		return heirName;
	}
	
	/**
	 * Returns null when the child element is absent or has no text.
	 */
	public static String getSubElementText(XElem elem, String subElementName)
	{
		String text = null;
		XElem subElement = null;

		if ((subElement = elem.elem(subElementName)) != null) {
			if (subElement.text() != null) {
				text = subElement.text().toString();
			}
		}
		return text;
	}  

	public void setLinks(XElem elem, String slotName)
	{
		// links to handles not yet linked are added;
		// existing links whose target is no longer listed are removed.
		Knob[] knobs = getKnobs(this.getSlot(slotName));
		XElem linksElem = elem.elem(slotName); 
		// With no child element named slotName, the existing links are left unchanged.
		if (linksElem == null) return; 
		XElem[] links = linksElem.elems("link"); 
		
		// An empty list means every existing link from this slot is removed.
		if (links.length == 0) {
			for (int i=0;i<knobs.length;i++) {
				BLink link = knobs[i].getLink();
				BComponent bcSource = knobs[i].getTargetComponent();
				// Links are stored on the target component, so removal is done through the target.
				bcSource.remove(link);
			}
			return;
		}
		
		BComponent[] linkComponents = new BComponent[links.length];
		for (int i=0; i<links.length; ++i) { // for each new link
			String link_linkName = getSubElementText(links[i], "slot");
			String link_ordStr = getSubElementText(links[i], "handle");

			BOrd bord = BOrd.make(link_ordStr);
			BComponent bcSource = null;
			try { bcSource = (BComponent)bord.resolve(Sys.getStation()).get(); }
			catch (UnresolvedException e) { }
			linkComponents[i] = bcSource;
			if (bcSource == null) continue; // skip if bord no longer valid. May not be present because points are sometimes deleted.

			boolean found=false; // if the new link exists in the saved list, don't delete, just let it be
			for (int j=0; j<knobs.length; ++j) {
				// Matching is by target component identity only, so an existing link to the same
				// component is kept even if the listed slot differs.
				if (knobs[j].getTargetComponent() == bcSource) {
					found = true;
				}
			}
			
			if (!found) {
				// The new link runs from this group's slot to the listed slot on the target and is
				// added to the target.
				bcSource.add(null, this.makeLink(this, this.getSlot(slotName), bcSource.getSlot(link_linkName), null));
			}
		}

		// The knobs were read before links were added, so this pass only judges links that existed
		// before the call; a target that did not resolve matches no knob.
		for (int j=0; j<knobs.length; ++j) {
			boolean found=false; // if the existing link is still listed, keep it
			for (int i=0; i<linkComponents.length; ++i) {
				if (knobs[j].getTargetComponent() == linkComponents[i]) found=true;
			}
			if (!found) { 
				BLink link = knobs[j].getLink();
				BComponent bcSource = knobs[j].getTargetComponent();
				bcSource.remove(link);
			}
		}
	}  //end method setLinks

	/**
	 * Each child element is named after a slot of device and holds a handle and a slot; a link is
	 * added for every complete entry, with no check for an existing one.
	 */
	public static void setLinksXML(XElem xmLinks, BComponent device) {
		XElem[] links = xmLinks.elems();
		for (int i=0; i<links.length; ++i) { // for each link to add
			String linkName = (String)links[i].name();
			Property action = device.getProperty(linkName);
			if (action == null) {
				log.message("Invalid link. Skipping.");
				continue;
			}

			XElem handle = links[i].elem("handle");
			if (handle == null) continue;
			String ordStr = handle.string();

			BOrd bord = BOrd.make(ordStr);
			// Unlike setLinks, resolution errors are not caught here and leave the method, ending
			// the loop.
			BComponent component = (BComponent)bord.resolve(Sys.getStation()).get();

			if (component == null) continue;

			XElem slot = links[i].elem("slot");
			if (slot == null) continue;
			String actionName = slot.string();

			component.add(null, device.makeLink(device, device.getSlot(linkName), component.getSlot(actionName), null)); 
		}
	}
	
	public String getStatus(Property p) {
		// Delegates to the shared device helper so groups report status the same way as devices.
		return BLMDevice.getStatus(this, p);
	}

	public String getValueOnly(Property p) {
		return BLMDevice.getValueOnly(this, p);
	}

	/**
	 * A group has no bridge or BACnet device of its own, so both return null.
	 */
	public BWSNetworkBridge getBC() { return null; }

	public BBacnetDevice getBacnetDevice() { return null; }
	
	public String getDeviceName() {
		// The group ID doubles as the device name, e.g. ID 7 gives "7".
		return Integer.toString(this.getGroupID());
	}

	public BIcon getIcon()
  {
    return icon;
  }

  public String getIconName()
  {
    return "load.png";
  }

  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/load.png";
  }

  /**
   * The 16x16 icon served by getIcon; getIconURL points at the default-size load.png instead.
   */
  private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/load.png");


}
