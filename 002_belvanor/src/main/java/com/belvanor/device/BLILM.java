/*
 * Represents a panel as a BACnet device. Its channel and relay children live in "Channels" and
 * "Relays" folders, which are created on first lookup. When the component starts, it builds
 * BacnetWrite objects, and changed() uses them to send description and location edits to the
 * device while it is up. While the device is down, doWhoIs broadcasts a Who-Is for its own
 * instance and keeps a 60-second periodic whoIs action running until the status recovers.
 * Subscription and start toggle links through activateLinks, and the activatingLinks flag keeps
 * those link changes from firing writes. getDeviceXML renders a settings tree from a placeholder
 * template, and updateValue applies edits back but refuses read-only slots.
 */
package com.belvanor.device;

import com.tridium.bacnet.stack.BBacnetStack;
import com.belvanor.component.LocationMarker;
import com.belvanor.util.BacnetWrite;
import com.belvanor.util.CompTool;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

import org.json.JSONObject;

/**
 * LI-LM Panel
 */
public class BLILM extends BBacnetDevice implements Displayable, LocationMarker
{

	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "revision"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>revision</code> property.
	 * @see #getRevision
	 * @see #setRevision
	 */
	public static final Property revision = newProperty(5, 0, null);

	/**
	 * Get the <code>revision</code> property.
	 * @see #revision
	 */
	public int getRevision() { return getInt(revision); }

	/**
	 * Set the <code>revision</code> property.
	 * @see #revision
	 */
	public void setRevision(int v) { setInt(revision, v, null); }
	////////////////////////////////////////////////////////////////
	// Property "deviceName"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>deviceName</code> property.
	 * @see #getDeviceName
	 * @see #setDeviceName
	 */
	public static final Property deviceName = newProperty(0, "LI-LM Panel", null);

	/**
	 * Get the <code>deviceName</code> property.
	 * @see #deviceName
	 */
	public String getDeviceName() { return getString(deviceName); }

	/**
	 * Set the <code>deviceName</code> property.
	 * @see #deviceName
	 */
	public void setDeviceName(String v) { setString(deviceName, v, null); }
	////////////////////////////////////////////////////////////////
	// Property "deviceType"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>deviceType</code> property.
	 * @see #getDeviceType
	 * @see #setDeviceType
	 */
	public static final Property deviceType = newProperty(0, "LILM", null);

	/**
	 * Get the <code>deviceType</code> property.
	 * @see #deviceType
	 */
	public String getDeviceType() { return getString(deviceType); }

	/**
	 * Set the <code>deviceType</code> property.
	 * @see #deviceType
	 */
	public void setDeviceType(String v) { setString(deviceType, v, null); }
	////////////////////////////////////////////////////////////////
	// Property "description"
	////////////////////////////////////////////////////////////////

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
	public String getDescription() { return getString(description); }

	/**
	 * Set the <code>description</code> property.
	 * @see #description
	 */
	public void setDescription(String v) { setString(description, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "location"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>location</code> property.
	 * @see #getLocation
	 * @see #setLocation
	 */
	public static final Property location = newProperty(0, "", null);

	/**
	 * Get the <code>location</code> property.
	 * @see #location
	 */
	public String getLocation() { return getString(location); }

	/**
	 * Set the <code>location</code> property.
	 * @see #location
	 */
	public void setLocation(String v) { setString(location, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "zone1"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>zone1</code> property.
	 * @see #getZone1
	 * @see #setZone1
	 */
	public static final Property zone1 = newProperty(0, "", null);

	/**
	 * Get the <code>zone1</code> property.
	 * @see #zone1
	 */
	public String getZone1() { return getString(zone1); }

	/**
	 * Set the <code>zone1</code> property.
	 * @see #zone1
	 */
	public void setZone1(String v) { setString(zone1, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "zone2"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>zone2</code> property.
	 * @see #getZone2
	 * @see #setZone2
	 */
	public static final Property zone2 = newProperty(0, "", null); 

	/**
	 * Get the <code>zone2</code> property.
	 * @see #zone2
	 */
	public String getZone2() { return getString(zone2); }

	/**
	 * Set the <code>zone2</code> property.
	 * @see #zone2
	 */
	public void setZone2(String v) { setString(zone2, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "size"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>size</code> property.
	 * @see #getSize
	 * @see #setSize
	 */
	public static final Property size = newProperty(Flags.READONLY, 12, null);

	/**
	 * Get the <code>size</code> property.
	 * @see #size
	 */
	public int getSize() { return getInt(size); }

	/**
	 * Set the <code>size</code> property.
	 * @see #size
	 */
	public void setSize(int v) { setInt(size, v, null); }

	////////////////////////////////////////////////////////////////
	// Action "whoIs"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>whoIs</code> action.
	 * @see #whoIs()
	 */
	public static final Action whoIs = newAction(20, null);

	/**
	 * Invoke the <code>whoIs</code> action.
	 * @see #whoIs
	 */
	public void whoIs() { invoke(whoIs, null, null); }

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////

	@Override 
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLILM.class);

	// who is	
	Clock.Ticket timerWhoIs = null;

	/**
	 * Handler for the whoIs action, called both from changed() and from the periodic ticket, so
	 * one method both starts and stops the polling cycle depending on the current status.
	 */
	public void doWhoIs()
	{
		if (this.getStatus().isDown())
		{
			try
			{
				BBacnetNetwork nw = BBacnetNetwork.bacnet();
				BBacnetStack stack = (BBacnetStack) nw.getBacnetComm();
				// Low and high instance limits are both this device's own instance number, so the
				// broadcast asks only this one device to answer.
				stack.getClient().whoIs(BBacnetAddress.GLOBAL_BROADCAST_ADDRESS, getObjectId().getInstanceNumber(),
						getObjectId().getInstanceNumber());
			}
			catch (Exception e)
			{
				// A failed broadcast is only logged; the timer below is still set up, so the next
				// tick retries.
				log.error("",e);
			}

			// Guards against a second periodic ticket when doWhoIs is re-entered from a tick or a
			// repeated status change while already down.
			if (this.timerWhoIs == null)
			{
				// Every 60 seconds the clock invokes the whoIs action on this component, which
				// runs doWhoIs again and either rebroadcasts or stops the timer.
				timerWhoIs = Clock.schedulePeriodically(this, BRelTime.makeSeconds(60), whoIs, null);
			}
		}
		else // device is up
		{
			// stop timer
			if (timerWhoIs != null)
			{
				timerWhoIs.cancel();
				// Clearing the reference lets the next down transition schedule a fresh ticket.
				timerWhoIs = null;
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////
	// Property Accessors - Computed properties, reads child property values
	//////////////////////////////////////////////////////////////////////////

	public long getSerialNumber() { return 0; }

	public String getFirmwareVersion()
	{
		// Reads the firmware revision held in this station's copy of the device object, not a live
		// read from the device.
		BBacnetDeviceObject deviceObject = this.getConfig().getDeviceObject();
		return deviceObject.getFirmwareRevision();
	}

	public boolean isParentLegal(BComponent c)
	{
		return c instanceof BBacnetNetwork;
	}

	/**
	 * Linear scan in child order; the first channel whose number matches wins, and null means no
	 * channel with that number exists.
	 */
	public BWSLMChannel getChannel(int chNum)
	{
		BWSLMChannel channels[] = this.getChannels();
		for (int i = 0; i < channels.length; i++)
		{
			if (channels[i].getNum() == chNum)
			{
				return channels[i];
			}
		}
		return null;
	}

	/**
	 * Same first-match lookup as getChannel, over the relay folder's children.
	 */
	public BLMRelay getRelay(int num)
	{
		BLMRelay relays[] = this.getRelays();
		for (int i = 0; i < relays.length; i++)
		{
			if (relays[i].getNum() == num)
			{
				return relays[i];
			}
		}
		return null;
	}

	public BComponent getChannelFolder()
	{			

		// Returning null while not running keeps a lookup on a stopped component from adding a
		// folder to it; getChannels passes that null through.
		if (!isRunning())
		{
			return null;
		}
		
		BFolder[] folders = (BFolder[]) getChildren(BFolder.class);
		for (int i = 0; i < folders.length; i++)
		{
			// Name match is exact and case-sensitive, so a folder named "channels" would not be
			// found and a second "Channels" folder would be added.
			if (folders[i].getName().equals("Channels"))
			{
				return folders[i];
			}
		}

		BFolder channelFolder = new BFolder();		
		// Adding the folder here makes it a persistent child, so later calls find it instead of
		// creating another.
		this.add("Channels", channelFolder);

		return channelFolder;
	}

	/**
	 * Unlike getChannelFolder there is no running check, so this can add the "Relays" folder at
	 * any time and never returns null.
	 */
	public BComponent getRelayFolder()
	{
		BFolder[] folders = (BFolder[]) getChildren(BFolder.class);
		for (int i = 0; i < folders.length; i++)
		{
			if (folders[i].getName().equals("Relays"))
			{
				return folders[i];
			}
		}

		BFolder relayFolder = new BFolder();
		this.add("Relays", relayFolder);

		return relayFolder;
	}

	public BLMRelay[] getRelays()
	{
		BLMRelay[] relays = null;
		BComponent relayFolder = getRelayFolder();
		if (relayFolder != null)
		{
			relays = (BLMRelay[]) relayFolder.getChildren(BLMRelay.class);
		}
		// Since getRelayFolder always yields a folder, the result is an array, empty when no
		// relays exist.
		return relays;
	}

	public BWSLMChannel[] getChannels()
	{
		BWSLMChannel[] channels = null;
		BComponent channelFolder = getChannelFolder();
		if (channelFolder != null)
		{
			channels = (BWSLMChannel[]) channelFolder.getChildren(BWSLMChannel.class);
		}
		// Null when the component is not running, because getChannelFolder then returns null.
		return channels;
	}

	// activates inactive links, or deactivates active links whose source lives in the points folder
	public void activateLinks(BComponent c, boolean active)
	{
		// Works on the links attached to component c, which the callers in this class always pass
		// as this device.
		BLink links[] = c.getLinks();
		if (links != null)
		{
			for (int i = 0; i < links.length; i++)
			{
				BLink oldLink = links[i];

				if (active)
				{
					if (!oldLink.isActive())
					{
						try
						{
							// The source ord is rebuilt from its string form so the new link does
							// not share the old link's ord object.
							BOrd o = BOrd.make(oldLink.getSourceOrd().toString());

							// replace the link with a fresh copy and activate that
							BLink newLink = new BLink(o, oldLink.getSourceSlotName(), oldLink.getTargetSlotName(), true);

							// The old link is removed before the replacement is added, so the
							// component never holds two links for the same source and slots.
							c.remove(oldLink);
							// A null name lets the framework pick a slot name for the new link.
							c.add((String) null, newLink);
							// Activation comes after the add, once the link is a child of c.
							newLink.activate();
						}
						catch (Exception e)
						{
							// A failure only logs a message, and the loop goes on with the
							// remaining links.
							log.message(
									"ERROR: Unable to Activate Link " + 
											oldLink.getSourceOrd().toString() + " " + e.toString());
						}
					}
				}
				else // we are inactive
				{
					// Only active links whose source component sits directly in this device's
					// points folder are deactivated; parent identity is compared with ==, and
					// links from anywhere else stay active.
					if (oldLink.isActive() && getPoints() == oldLink.getSourceComponent().getParent())
					{
						try
						{
							oldLink.deactivate();
						}
						catch (Exception e)
						{
							if (active)
								log.message(
										"ERROR: Unable to Activate Link " + 
												oldLink.getSourceOrd().toString() + " " + e.toString());
							else
								log.message(
										"ERROR: Unable to Deactivate Link " + 
												oldLink.getSourceOrd().toString() + " " + e.toString());
						}
					}
				}
			}
		}
	}

	public String getDisplayValue(Property property)
	{
		// Display formatting is shared with BLMDevice, which takes this component as the source of
		// the value.
		return BLMDevice.getDisplayValue(this,property);
	}

	public String getStatus(Property property)
	{
		return BLMDevice.getStatus(this, property);
	}

	public String getValueOnly(Property property)
	{
		return CompTool.getValueOnly(this, property);
	}

	public String getIconName()
	{
		return "Panel.png";
	}

	/**
	 * Returns this, so every getBacnetDevice() check in this class refers to this same component.
	 */
	public BBacnetDevice getBacnetDevice()
	{
		return this;
	}

	public BWSNetworkBridge getBC()
	{
		// No network bridge is associated with this panel.
		return null;
	}

	
	// While running and enabled: drives who-is polling on status changes and,
	// with the device up, writes description and location changes to it.
	public void changed (Property property, Context context)
	{
		// getBacnetDevice() returns this, so this early exit does not trigger here.
		if (getBacnetDevice() == null) return;

		if (isRunning())
		{
			if (getBacnetDevice().getEnabled())
			{
				// device status changed
				if (property == status)
				{
					// status went down and tick not running
					if (this.getStatus().isDown() && (timerWhoIs == null))
						doWhoIs();
					else if (timerWhoIs!=null)
						doWhoIs();
				}

				// Writes go out only while the device is reachable; edits made while it is down
				// are not sent from here.
				if (!getBacnetDevice().getStatus().isDown())
				{
					if (property == description && bwDescription != null)
					{
						// Skipped while links are being toggled, so values arriving through
						// reactivated links are not pushed back to the device.
						if (!activatingLinks)
						{
							// BLMDevice decides whether the new value differs enough to need a
							// write before the BacnetWrite is told about the change.
							if (BLMDevice.propertyNeedsWrite(this, property))
								bwDescription.onChange(context);
						}
					}
					else if (property == location && bwLocation != null)
					{
						if (!activatingLinks)
						{
							if (BLMDevice.propertyNeedsWrite(this, property))
								bwLocation.onChange(context);
						}
					}
				}
			}
		}
		// The superclass always sees the change, even when the early exit or one of the skips
		// above applies.
		super.changed(property,context);
	}

	/**
	 * Both stay null until createBacnetWrites runs after start, so changed() checks them before
	 * use.
	 */
	private BacnetWrite bwDescription = null;
	private BacnetWrite bwLocation = null;

	/**
	 * Raised only for the duration of an activateLinks call from subscribed, unsubscribed or
	 * started.
	 */
	boolean activatingLinks = false;
	
	public void subscribed()
	{
		activatingLinks = true;
		// Subscription reactivates every inactive link, not only those from the points folder.
		activateLinks(this, true);
		activatingLinks = false;
	}
	public void unsubscribed()
	{
		// Skipped when stopped, so links are not deactivated during shutdown.
		if (!isRunning()) return;

		activatingLinks = true;
		activateLinks(this, false);
		activatingLinks = false;
	}

	
	public void started() throws Exception
	{
		activatingLinks = true;
		// On start, active links from the points folder are deactivated before the writes are
		// built, so their values do not trigger device writes yet.
		activateLinks(this, false);
		activatingLinks = false;
		
		createBacnetWrites(0);

		// The superclass start runs last, after links and writes are in place.
		super.started();
	}
	public void stopped() throws Exception
	{
		removeBacnetWrites();

		super.stopped();
	}


	private void removeBacnetWrites()
	{
	}
	public void createBacnetWrites(float hour)
	{
		// Does nothing unless running, so the writers exist only on a started component.
		if (!isRunning()) return;

		removeBacnetWrites();
		
		// device description
		bwDescription = new BacnetWrite(
				this, description, this, 28, 8, getObjectId().getInstanceNumber());
		// Descriptions longer than 16 characters are limited by the writer; getDeviceXML reports
		// the same 16 as the edit length.
		bwDescription.setStringMax(16);

		// device location
		bwLocation = new BacnetWrite(
				this, location, this, 58, 8, getObjectId().getInstanceNumber());
		// Location strings are limited to 32 characters.
		bwLocation.setStringMax(32);
		

	}

	public BIcon getIcon()
	{
		return icon;
	}

	/**
	 * Module ord for the 16x16 panel icon, shared by all instances.
	 */
	private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/Panel.png");

	public String getIconURL()
	{
		return "/module/lmxm/com/belvanor/icons/default/Panel.png";
	}

	public String getNetworkNumber()
	{
		// The network number of the device address as a decimal string, for example 5 becomes "5".
		return Integer.toString(this.getAddress().getNetworkNumber());
	}

	public JSONObject toRoomReportJson()
	{		
		// The room report for this panel carries no fields.
		JSONObject jo = new JSONObject();
		return jo;
	}

	public String getDeviceXML()
	{
		// Template with %NAME% style placeholders; description, type, name and location values go
		// inside CDATA sections, so characters like < or & appear unescaped in the output.
		String xml = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
						"<root>" + 
						"  <node label=\"%HANDLE%\" " + 
						" name=\"%NAME%\" " + 
						" parent=\"%PNAME%\"" + 
						" icon=\"%ICONURL%\" " + 
						" handle=\"%HANDLE%\" " + 
						" enabled=\"%ENABLED%\" >" + 
						"    <section label=\"General\" name=\"General\" >" + 
						"      <setting type=\"boolean\" trueText=\"Enabled\" falseText=\"Disabled\" hidden=\"true\" isHidden=\"false\">" + 
						"<name>enabled</name>" + 
						"<description>Enabled</description>" + 
						"<value>%ENABLED%</value>" + 
						"<ref></ref>" + 
						"<status/>" + 
						"<facet/>" + 
						"</setting>" + 
						"      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\">" + 
						"<name>description</name>" + 
						"<description>Description</description>" + 
						"<value>" +
						"<![CDATA[" +
						"%DESCR%" +
						"]]>" + 
						"</value>" + 
						"<ref></ref>" + 

						"<status></status>" + 
						"<facet></facet>" + 
						"</setting>" + 
						
						"      <setting type=\"string\" readonly=\"true\" hidden=\"true\">" + 
						"<name>deviceType</name>" + 
						"<description>Device Type</description>" + 
						"<value>" +
						"<![CDATA[" + 
						"%DEVICETYPE%" + 
						"]]>" + 						
						"</value>" + 
						"<ref></ref>" + 

						"<status></status>" + 
						"<facet></facet>" + 
						"</setting>" + 
						
						"      <setting type=\"string\" readonly=\"true\" hidden=\"true\">" + 
						"<name>deviceName</name>" + 
						"<description>Device Name</description>" + 
						"<value>" +
						"<![CDATA[" +
						"%DEVICENAME%" +
						"]]>" + 
						"</value>" + 
						"<ref></ref>" + 

						"<status></status>" + 
						"<facet></facet>" + 
						"</setting>" + 
						
						"      <setting type=\"string\" length=\"%DESCRLEN%\" readonly=\"true\" hidden=\"true\">" + 
						"<name>location</name>" + 
						"<description>Location</description>" + 
						"<value>" +
						"<![CDATA[" +
						"%LOCATION%" +
						"]]>" + 
						"</value>" + 
						"<ref></ref>" + 

						"<status></status>" + 
						"<facet></facet>" + 
						"</setting>" + 
						
						"    </section>" + 
						"%SECTIONS%" + 
						"  </node>" + 
						"</root>";

		// String.replace swaps every occurrence, so %HANDLE% fills both the label and handle
		// attributes in one call, and the same holds for %ENABLED% and %DESCRLEN%.
		String xdev = xml.replace("%HANDLE%", this.getHandleOrd().toString());		
		xdev = xdev.replace("%DESCR%", this.getDescription());
		xdev = xdev.replace("%LOCATION%", this.getLocation());
		xdev = xdev.replace("%NAME%", this.getName());
		// Needs a parent; the parent component's name becomes the node's parent attribute.
		xdev = xdev.replace("%PNAME%", this.getParent().getName());
		xdev = xdev.replace("%ICONURL%", this.getIconURL());
		String en = "false";
		// Enabled state is written as the literal text "true" or "false" for the boolean setting.
		if (this.getBacnetDevice().getEnabled()) en = "true";
		xdev = xdev.replace("%ENABLED%", en);
		xdev = xdev.replace("%DESCRLEN%", Integer.toString(16));
		xdev = xdev.replace("%DEVICETYPE%", this.getDeviceType());
		xdev = xdev.replace("%DEVICENAME%", this.getDeviceName());
		
		StringBuilder sb = new StringBuilder();
		// The panel section holds only the Size value, which getXMLSTRING renders as one setting
		// entry.
		sb.append("<section label=\"Panel\" name=\"Panel\" hidden=\"false\">");

		// configuration
		sb.append(BLMDevice.getXMLSTRING("Size", Integer.toString(this.getSize()), "" , true));
		sb.append("</section>");

		// network components
		sb.append("<section label=\"Network Properties\" name=\"Network Properties\" hidden=\"false\">");

		// Network details come from the device object in this station's config, plus the device's
		// BACnet address.
		BBacnetDeviceObject deviceObject = this.getConfig().getDeviceObject();
		
		sb.append(BLMDevice.getXMLSTRING("Firmware Revision", deviceObject.getFirmwareRevision(), "" , true));
		sb.append(BLMDevice.getXMLSTRING("ApplicationVersion", deviceObject.getApplicationSoftwareVersion(), "" , true));
		sb.append(BLMDevice.getXMLSTRING("DeviceID", deviceObject.getObjectId().toString(), "" , true));		
		sb.append(BLMDevice.getXMLSTRING("Address", this.getAddress().toString(), "" , true));	

		sb.append("</section>");
		
		// The built sections go in where %SECTIONS% stands, after the General section and before
		// the node closes.
		return xdev.replace("%SECTIONS%", sb);
		
	}

	/**
	 * Returns false when no property has the given name or when the slot is read-only; otherwise
	 * CompTool converts the string and reports whether the set succeeded. Example:
	 * updateValue("size", "16", ctx) returns false because size carries Flags.READONLY.
	 */
	public boolean updateValue(String pname, String v, Context context)
	{
		Property prop = this.getProperty(pname);
		if (prop != null)
		{
			// read-only slots are not updated
			int flags = this.getFlags(this.getSlot(pname));

			// A bit test on the slot flags; any set READONLY bit refuses the update before any
			// conversion is attempted.
			if ((flags&Flags.READONLY)>0) return false;
			return CompTool.setPropertyValue(this,  prop, v, context);
		}
		return false;
	}

}
