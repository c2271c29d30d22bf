/*
 * Component that represents a network group, identified by an integer group ID, whose state
 * property drives every LM button in that group. When state changes while running, a BQL query
 * finds the LMButton components whose networkGroupId equals the group ID. Each of those buttons
 * gets an overridden fallback, and an IRBGroupStatus message goes to each distinct bridge or LMCP
 * device behind them. When the new state is false, false is also written straight to every link
 * target of state. The group also renders itself as editor XML and report JSON with its outgoing
 * links, and setLinks rebuilds those links from XML.
 */
package com.belvanor.component;

import com.belvanor.device.BLMButton;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.irb.IRBGroupStatus;
import com.belvanor.util.CompTool;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.collection.BITable;
import javax.baja.control.BBooleanWritable;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network group whose state is pushed to all LM buttons sharing its group ID.
 */
public class BNetworkGroup extends BComponent implements Displayable
{
	////////////////////////////////////////////////////////////////
	// Property "groupID"
	///////////////////////////////////////////////////////////////
	
	/**
		* The <code>groupID</code> property (read-only).
		*/
	 public static final Property groupID = newProperty(
	 1,
		0, null);
	 
	 /**
	  * groupID defaults to 0 and carries flag 1, so updateValue refuses editor writes to it. It is
	  * set through the int constructor.
	  */
	 public int getGroupID() { return getInt(groupID); }
	
	 /**
	 	* Set the <code>groupID</code> property.
	 	*/
	 public void setGroupID(int v) { setInt(groupID, v,null); }
	
	 ////////////////////////////////////////////////////////////////
	// Property "deviceType"
	///////////////////////////////////////////////////////////////
		
		/**
		 * The <code>deviceType</code> property (read-only).
		 */
		 public static final Property deviceType = newProperty(
				 1,
				 "NetworkGroup", null);
		
		 public String getDeviceType() { return getString(deviceType); }

		/**
	 	* Set the <code>deviceType</code> property.
	 	*/
		 public void setDeviceType(String v) { setString(deviceType, v,null); }
		 
	 	////////////////////////////////////////////////////////////////
		// Property "description"
		///////////////////////////////////////////////////////////////
			
			/**
			 * The <code>description</code> property.
			 */
			 public static final Property description = newProperty(
					 0,
					 "", null);
			
			 public String getDescription() { return getString(description); }
			
			/**
				 * Set the <code>description</code> property.
				 */
			 public void setDescription(String v) { setString(description, v,null); }

			 
	////////////////////////////////////////////////////////////////
		// Property "state"
		///////////////////////////////////////////////////////////////
    
		/**
		* The <code>state</code> property.
		*/
		 public static final Property state = newProperty(
		 10, new BStatusBoolean(false,BStatus.ok), BFacets.makeBoolean("Active","Inactive"));
		 public BStatusBoolean getState() { return (BStatusBoolean)get(state); }
		
		/**
		 * Set the <code>state</code> property.
		 */
		 public void setState(BStatusBoolean v) { set(state, v,null); }
		
		////////////////////////////////////////////////////////////////
		// Type
		///////////////////////////////////////////////////////////////
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNetworkGroup.class);

	
	//Constructors
	
	public BNetworkGroup(int id)
	{
		super();
		this.setGroupID(id);
	}
	
	public BNetworkGroup()
	{
		super();
	}

	@Override
	public String getDisplayValue(Property p) {
			return BLMDevice.getDisplayValue(this,  p);
	}
	
	/**
	 * On Station Startup/Restart
	 */
	@Override
	public void started() throws Exception
	{
		super.started();
		
		Set s = this.getDevices();
		Iterator i = s.iterator();
		
		while (i.hasNext())
		{
			BBacnetDevice device = (BBacnetDevice)i.next();
		}
	}
	
	/**
	 * Each call runs the full BQL query again and counts the rows.
	 */
	public int getButtonCount()
	{
		return getButtons().size();
	}
	
	
	
	/**
	 * @return BITable with all LM Buttons of this Network group
	 */
	public BITable getButtons()
	{
		BITable iTable=null;
		// For group 5 the query ends in "networkGroupId.out.value=5", and it searches only under
		// Drivers/BacnetNetwork. If resolving fails, the stack trace is printed and null is
		// returned.
		BOrd query = BOrd.make("station:|slot:/Drivers/BacnetNetwork|bql:select slotPath from lmxm:LMButton where networkGroupId.out.value=" +this.getGroupID()); 
		try { 
					iTable = (BITable)query.resolve(Sys.getStation()).get();
				} 
				catch (Exception e) { 
					e.printStackTrace(); 
				}
		
		return iTable;
	}
	
	/**
	 * @return Set of BacnetDevices registered to this networkID...
	 */
	public Set getDevices()
	{
		// Rows that do not resolve to a BLMButton are skipped. Because a HashSet is used, a device
		// behind several buttons appears only once.
		TableCursor cursor = (TableCursor)getButtons().cursor();
		Set s = new HashSet();
		while (cursor.next())
		{
			BComponent c = cursor.get().asObject().asComponent();
			if (c instanceof BLMButton)
			{
				BBacnetDevice b = ((BLMButton)c).getBacnetDevice();
				if (!s.contains(b))
				{
					s.add(b);
				}
			}
		}
		return s;
	}
	/**
	 * Same walk as getDevices, but first writes the value with overridden status into the fallback
	 * of each button's "state" child, using BLMButton.ignore as context. Every button must
	 * therefore have a component child named state.
	 */
	public Set getDevicesSetButtons(boolean value)
	{
		
		TableCursor cursor = (TableCursor)getButtons().cursor();
		Set s = new HashSet();
		while (cursor.next())
		{
			BComponent c = cursor.get().asObject().asComponent();
			if (c instanceof BLMButton)
			{
				((BComponent)c.get("state")).set(BBooleanWritable.fallback, new BStatusBoolean(value,BStatus.overridden), BLMButton.ignore); // state is the button's point
				BBacnetDevice b = ((BLMButton)c).getBacnetDevice();
				if (!s.contains(b))
				{
					s.add(b);
				}
			}
		}
		return s;
	}
	/**-----------------------------------
	 * Update all related network buttons when state changes
	 **----------------------------------
	 */
	@Override
	public void changed(Property property, Context context)
	{
		//--------------------
		//Change State Value
		//--------------------
		
		if (property==this.state)
		{
			// Changes made while the component is not running only store the value and are not
			// pushed out.
			if (this.isRunning())
			{
				// Button fallbacks are written before any device messages are sent.
				Set s = this.getDevicesSetButtons(getState().getBoolean());
				Iterator i = s.iterator();
				// One status object, built from the group ID and the current boolean, serves every
				// device, and encodeMsg is called for each send.
				IRBGroupStatus status = new IRBGroupStatus(getGroupID(),getState().getBoolean());
				while (i.hasNext())
				{
					// Only BWSNetworkBridge and BLMCP devices receive the message; other device
					// types only get the button fallback write done above.
					BBacnetDevice device = (BBacnetDevice)i.next();
					
					//IRB Network
					if (device instanceof BWSNetworkBridge)
					{
						((BWSNetworkBridge)device).sendMessage(status.encodeMsg(),false);
						((BWSNetworkBridge)device).sendMessage(status.encodeMsg(),false);
					}
					else if (device instanceof BLMCP)
					{
						((BLMCP)device).sendMessage(status.encodeMsg(),false);
						((BLMCP)device).sendMessage(status.encodeMsg(),false);
					}
				}		
				//If the value is false...we need to update the Links to reflect
				if (!getState().getBoolean())
				{
					// Only a false state is pushed this way: each outgoing link target slot of
					// state gets a new false BStatusBoolean under the force context. A failure on
					// one link is printed and the loop moves on to the next.
					Knob [] links = this.getKnobs(this.getSlot("state"));
					for(int i1=0;i1<links.length;i1++)
					{
						BComponent c = links[i1].getTargetComponent();
						BStatusBoolean sb = (BStatusBoolean)BStatusBoolean.make(BBoolean.make(false));
						try {	
								Property p = links[i1].getTargetSlot().asProperty();
								c.set(p,sb,force);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						
					}
				}
			}//running
		}
		
		// super.changed runs for every property, after any propagation above.
		super.changed(property, context);
	}
	
	public String getLinksXML(Property p)
	{
		// Produces one <link> line per outgoing knob of p, holding the target's display name, its
		// heir name path, its handle ord and its target slot name.
		StringBuffer out = new StringBuffer();
		String name="";
		String desc="";
		
		//Outgoing
		{
			Knob [] links = this.getKnobs(p);
			for(int i1=0;i1<links.length;i1++)
			{
				BComponent c = links[i1].getTargetComponent();
				name = c.getDisplayName(null);
				desc = this.getHeirName(c);
				out.append("\t\t<link><name>"+name+
							"</name><descr>"+desc+
									"</descr><handle>"+c.getHandleOrd()+
									"</handle><slot>"+links[i1].getTargetSlotName()+
									"</slot></link>\n");
			}
		}
		
		return out.toString();
	}
	
	public String statusXML()
	{
		return "\t\t<state>"+getState().getValue()+"</state>\n";
	}
	
	/**
	 * @param property the source slot of the outgoing links
	 * @return the outgoing links as JSON
	 */
	public JSONArray getLinksJson(Property property) {
		// Same fields as getLinksXML, under the keys name, desc, handle and slot.
		JSONArray links_in = new JSONArray();
		
		Knob [] links = this.getKnobs(property);
		for (int i = 0; i < links.length; i++) {
			BComponent c = links[i].getTargetComponent();
			String name = c.getDisplayName(null);
			String desc = this.getHeirName(c);
			links_in.put(new JSONObject().put("name", name)
											.put("desc", desc)
											.put("handle", c.getHandleOrd())
											.put("slot", links[i].getTargetSlotName()));
		}
		return links_in;
	}

	public JSONObject toReportJson() {
		JSONObject ret = new JSONObject();
		ret.put("class", this.getClass().getName());
		ret.put("name", this.getDisplayName(null));
		ret.put("description", this.getDescription());
		ret.put("type", "networkID");
		
		// The outgoing links of state are nested as {"links":{"out":[...]}}.
		ret.accumulate("links", new JSONObject().put("out", this.getLinksJson(this.state)));
		ret.put("status", this.statusJson());
		return ret;
	}
	
	public JSONObject statusJson(){
		return new JSONObject().put("state",this.getState().getValue());
	}
	
	/**
	 * Builds a slash path of descriptions by recursing up through Displayable parents, stopping at
	 * the first parent that is not Displayable. Example: button "B1" under device "Dev" gives
	 * "Dev/B1"; if Dev is a BWSNetworkBridge at location "L", the result is "L/Dev/B1". A
	 * component that is not Displayable just yields its display name.
	 */
	public String getHeirName(BComponent pc)
	{
		if (pc instanceof Displayable)
		{
			//Check parent..
			BComponent pp = (BComponent)pc.getParent();
			if (pp instanceof Displayable)
			{
				String tName = this.getHeirName(pp);
				tName = tName+"/"+((Displayable)pc).getDescription();
				return tName;
			}
			else
			{
				if (pc instanceof BWSNetworkBridge)return ((BWSNetworkBridge)pc).getLocation()+"/"+((Displayable)pc).getDescription();
				else return ((Displayable)pc).getDescription();
			}
		}
		return pc.getDisplayName(null);
	}
	
	
	
	/**
	 * Returns null when the sub-element is missing or has no text.
	 */
	public static String getSubElementText(XElem e, String subElementName){
		String ret = null;
		XElem json = null;
		json = e.elem(subElementName);
		if(json != null && json.text()!=null){
			ret = json.text().toString();
		}
		return ret;
	}
	
	/**
	 * Syncs the outgoing links of slotName with the XML. If the element is missing, nothing
	 * changes; if it has no <link> children, every link is removed. Otherwise any target that is
	 * not yet linked gets a link, and any link whose target is not listed is removed. Targets are
	 * matched by component identity only, not by slot.
	 */
	public void setLinks(XElem e, String slotName)
	{
			//Get Current Links
			Knob [] links = this.getKnobs(this.getSlot(slotName));

			XElem outLinks = e.elem(slotName);
			
			if (outLinks==null)
			{
				//No values to parse for out links....
				return;
			}
				//-----------------------------------
				//LINKS OUT
				XElem [] outList = outLinks.elems("link");
				
				if (outList.length==0)
				{
					//Delete All Links
					for(int k=0;k<links.length;k++)
					{
						BLink blink = links[k].getLink();
						links[k].getTargetComponent().remove(blink);
					}
					return;
				}
				
					// Entries stay null for handles that do not resolve, so links to those targets
					// are removed by the later loop.
					BComponent [] update = new BComponent[outList.length];
					for(int i=0;i<outList.length;i++)
					{
						String handle = getSubElementText(outList[i],"handle");
						String slot = getSubElementText(outList[i],"slot");
						
						BComponent c = null;
						// An unresolved handle is skipped without notice; any other exception from
						// resolving propagates to the caller.
						try { c = (BComponent)BOrd.make(handle).resolve(Sys.getStation()).get(); }
						catch (UnresolvedException ex) { }
						if (c!=null)
						{
							update[i]=c;
							//ADD TO LINKS if not existing
							boolean found=false;
							for(int j=0;j<links.length;j++)
							{
								if (links[j].getTargetComponent()==c)
								{
									found = true;
								}
								
							}
							if (!found)
							{
								// The new link is added on the target component with a null name
								// and points from this group's slot to the listed target slot.
								c.add(null, this.makeLink(this, this.getSlot(slotName),c.getSlot(slot),null));
							}
						}
					}
					//Reloop, current links, if we find no match, delete.
					for(int i=0;i<links.length;i++)
					{
						// links was captured before any additions, so links added above are never
						// considered for deletion here.
						boolean found=false;
						for(int j=0;j<update.length;j++)
						{
							if (links[i].getTargetComponent()==update[j])
							{
								found = true;
							}
						}
						if (!found)
						{
							BLink blink = links[i].getLink();
							links[i].getTargetComponent().remove(blink);
						}
					}
			
	}

	/**
	 * Each child element name is taken as a slot of component. When the child has both handle and
	 * slot sub-elements, a link from that slot to the resolved component's slot is added without
	 * checking for existing links. Names that are not properties are logged and skipped.
	 */
	public static void setLinksXML(XElem cx, BComponent component)
	{
		XElem [] configs = cx.elems(); 
		for(int i=0;i<configs.length;i++)
		{
			String slot = configs[i].name();
			Property p = component.getProperty(slot);
			if (p!=null)
			{
				//Found a control...
				{
					XElem link = configs[i].elem("handle");
					if (link!=null)
					{
						String handle = link.string();
						BComponent comp = (BComponent)BOrd.make(handle).resolve(Sys.getStation()).get();
						if (comp!=null)
						{
							//GET Link slot...
							link = configs[i].elem("slot");
							if (link!=null)
							{
								String linkSlot = link.string();
								
								comp.add(null, component.makeLink(component, component.getSlot(slot), comp.getSlot(linkSlot),null));
							}
						}
					}
				}//End of INPUT LINK
			}
			else
			{
				log.message("Invalid link. Skipping.");
			}
		}
	}
	
	public String getStatus(Property property) {
			return BLMDevice.getStatus(this,  property);
	}
	
	public String getValueOnly(Property property) {
		return CompTool.getValueOnly(this,  property);
	}
	
	
	@Override
	public BWSNetworkBridge getBC() { return null; }
	@Override
	public BBacnetDevice getBacnetDevice() { return null; }
	@Override
	public String getDeviceName()
	{
		// The device name is the group ID in decimal, so group 12 yields "12".
		return Integer.toString(getGroupID());
	}
	/**
	 * Shared context passed when false is written straight to link targets in changed.
	 */
	public static final Context force = new BasicContext();
	//Logger
	public static final Log log = Log.getLog("NetworkGroup");
	//Icon
	public BIcon getIcon(){return icon;}
	private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/load.png");
	public String getIconURL(){return "/module/lmxm/com/belvanor/icons/default/load.png";}
	public String getIconName(){return "load.png";}

	
	public String getDeviceXML()
	{
			String out = XML_BLOCK.replace("%HANDLE%", getHandleOrd().toString());
		
		//Name 
			out = out.replace("%DESCR%", this.getDescription());
			out = out.replace("%NAME%", this.getName());
			out = out.replace("%PNAME%", this.getParent().getName());
			out = out.replace("%ICONURL%", getIconURL());
			out = out.replace("%DEVICETYPE%", getDeviceType());
			out = out.replace("%DEVICENAME%", getDeviceName());
			
			//SECTION Network Group
			{
				StringBuilder sb = new StringBuilder();
				
				sb.append("<section label=\"Network Group\" name=\"Network Group\" hidden=\"false\">");
				sb.append(BLMDevice.getXMLINT(this, groupID, "Network ID", "", "", "", true));
				sb.append(BLMDevice.getXMLBOOL(this, state, "State", "On", "Off", "", false));
				
				sb.append("</section>");
				//Links
				sb.append("<links>"+this.getLinksXML(this.getProperty("state"))+"</links>");
				sb.append("<count>"+this.getButtonCount()+"</count>");
				out = out.replace("%SECTIONS%", sb);
			}
		
			return out;
	}
	
		public static String  XML_BLOCK ="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
		+"<root>"
		+"  <node label=\"%HANDLE%\""
		+"  name=\"%NAME%\""
		+"  parent=\"%PNAME%\" icon=\"%ICONURL%\""
		+"  handle=\"%HANDLE%\""
		+"  enabled=\"true\" >"
		+"    <section label=\"General\" name=\"General\">"
		+"      <setting type=\"string\" length=\"32\"  isHidden=\"false\"><name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>"
		+"      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>"
		+"      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>"
		+"    </section>"
		+"%SECTIONS%"
		+"  </node>"
		+"</root>";
		
	public long getSerialNumber()
	{
		return 0;
	}
	
	public String getFirmwareVersion()
	{
		return "";
	}
	
	
	/**
	 * Unlike the point class, no slot is exempt: any property with flag 1 set, such as groupID or
	 * deviceType, is refused, and unknown names return false.
	 */
	public boolean updateValue(String control,String value,Context cx)
	{
		Property p = getProperty(control);
		if (p!=null)
		{
			int flags = getFlags(getSlot(control));
			// read-only flag
			if ((flags & 1) > 0 )
			{
				return false;
			}
			return CompTool.setPropertyValue(this, p, value, cx);
		}
		return false;
	}
		
}
