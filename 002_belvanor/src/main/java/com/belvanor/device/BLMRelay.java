package com.belvanor.device;

import com.belvanor.enums.BChannelProgram;
import com.belvanor.util.BacnetWrite;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLMRelay is the model for the related object in the station
 */

@SuppressWarnings("serial")
public class BLMRelay
extends BLMDevice
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//region Property "num"

	/**
	 * Slot for the {@code num} property.
	 * @see #getNum
	 * @see #setNum
	 */
	public static final Property num = newProperty(1, 0, null);

	/**
	 * Get the {@code num} property.
	 * @see #num
	 */
	public int getNum() { return getInt(num); }

	/**
	 * Set the {@code num} property.
	 * @see #num
	 */
	public void setNum(int v) { setInt(num, v, null); }

	//endregion Property "num"

	//region Property "state"

	/**
	 * Slot for the {@code state} property.
	 * @see #getState
	 * @see #setState
	 */
	public static final Property state = newProperty(2, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("On", "Off"));

	/**
	 * Get the {@code state} property.
	 * @see #state
	 */
	public BStatusBoolean getState() { return (BStatusBoolean)get(state); }

	/**
	 * Set the {@code state} property.
	 * @see #state
	 */
	public void setState(BStatusBoolean v) { set(state, v, null); }

	//endregion Property "state"

	//region Property "channelProgram"

	/**
	 * Slot for the {@code channelProgram} property.
	 * @see #getChannelProgram
	 * @see #setChannelProgram
	 */
	public static final Property channelProgram = newProperty(2, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BChannelProgram.TYPE)));

	/**
	 * Get the {@code channelProgram} property.
	 * @see #channelProgram
	 */
	public BStatusNumeric getChannelProgram() { return (BStatusNumeric)get(channelProgram); }

	/**
	 * Set the {@code channelProgram} property.
	 * @see #channelProgram
	 */
	public void setChannelProgram(BStatusNumeric v) { set(channelProgram, v, null); }

	//endregion Property "channelProgram"

	//region Action "sendOn"

	/**
	 * Slot for the {@code sendOn} action.
	 * @see #sendOn()
	 */
	public static final Action sendOn = newAction(16, null);

	/**
	 * Invoke the {@code sendOn} action.
	 * @see #sendOn
	 */
	public void sendOn() { invoke(sendOn, null, null); }

	//endregion Action "sendOn"

	//region Action "sendOff"

	/**
	 * Slot for the {@code sendOff} action.
	 * @see #sendOff()
	 */
	public static final Action sendOff = newAction(16, null);

	/**
	 * Invoke the {@code sendOff} action.
	 * @see #sendOff
	 */
	public void sendOff() { invoke(sendOff, null, null); }

	//endregion Action "sendOff"

	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLMRelay.class);

	//endregion Type

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	/*+ ------------ BEGIN USER CODE SECTION ------------- +*/
	
 	public BLMRelay(long serial, int deviceClass, int deviceType)
 	{
 		// Hands the identifiers to the base constructor, then stores them again through the
 		// setters before the device name is set.
 		super(serial,deviceClass,deviceType);
 		this.setSerialNumber(serial);
 		this.setLmclass(deviceClass);
 		this.setLmtype(deviceType);
		setDeviceName("LMRelay");
	}

	/**
	 * A public no-argument constructor is needed so the framework can create the component from
	 * its Type; it sets only the device name.
	 */
	public BLMRelay() {
		setDeviceName("LMRelay");
	}

    /**
     * Sets state and then calls the state writer directly, without the running, enabled, down and
     * propertyNeedsWrite checks in changed(). Before started() has found a BACnet device, bwState
     * is null and only the local state changes.
     */
    public void doSendOn()
    {
    	setState((BStatusBoolean)BStatusBoolean.make(BBoolean.make(true)));
    	if ( bwState != null )
    	{
    		bwState.onChange(null);	//This handles the actual write
    	}
    }
    
    public void doSendOff()
    {
    	setState((BStatusBoolean)BStatusBoolean.make(BBoolean.make(false)));
    	if ( bwState != null )
    	{
    		bwState.onChange(null);	//This handles the actual write
    	}
    }

	@Override
	public void started() throws Exception
	{
		super.started();

		// create bacnet writes as necessary to ensure write back to device is made
		BBacnetDevice net = getBacnetDevice();
		if ( net == null )
		{
			log.message("ERROR: Cannot get bacnet device for relay");
			return;
		}
		// Write-back objects are built only once a BACnet device is found and both target object
		// number getNum(). If started() returns early they stay null, and every write path skips
		// them.
		bwState = new BacnetWrite(this, BLMRelay.state, net, PROP_PRESENT_VALUE, 4, getNum(), true);
		bwChannelProgram = new BacnetWrite(this, BLMRelay.channelProgram, net, PROP_PRESENT_VALUE, 2, getNum());
	}

	@Override
	public void changed(Property property, Context context)
	{

		// A channel number below 1, or no BACnet device, returns before super.changed(), so the
		// base class sees no change notification in that case either.
		if ( getNum() < 1 || getBacnetDevice() == null )
		{
			return;
		}

		// Writes go out only while the component is running and the device is enabled and not
		// down. In every other case the value changes locally and super.changed() is still called.
		if ( isRunning() && getBacnetDevice().getEnabled() && !getBacnetDevice().getStatus().isDown() )
		{
			if ( property == BLMRelay.state && bwState != null )
			{
				if ( this.propertyNeedsWrite(property) )
				{
					bwState.onChange(context);
				}
			}
			else if ( property == BLMRelay.channelProgram && bwChannelProgram != null )
			{
				if ( this.propertyNeedsWrite(property) )
				{
					bwChannelProgram.onChange(context);
				}
			}
		}

		// Runs after any write, for every property that passed the first check.
		super.changed(property, context);
	}

	@Override
	public BIcon getIcon() {
		return BLMRelay.icon;
	}
	private BacnetWrite bwState= null;
	private BacnetWrite bwChannelProgram=null;
	/**
	 * 85 is the standard BACnet property identifier for Present_Value.
	 */
	private static final int PROP_PRESENT_VALUE = 85;
	private static final BIcon icon = BIcon.make( "/module/lmxm/com/belvanor/icons/16x16/LightBulb.png"); 
	
	public static final String GUI_DEVICE_TYPE = "relay";
	public static final String GUI_DEVICE_SUMMARY_NAME = "Relays";
	

	@Override
	public String getIconURL()
	{
		return "/module/lmxm/com/belvanor/icons/default/LightBulb.png";
	}

	@Override
	public String getIconName()
	{
		return "LightBulb.png";

	}

	@Override
	public String getGUIDeviceType()
	{
		return GUI_DEVICE_TYPE;
	}

	@Override
	public String getGUIDeviceTypeSummaryName()
	{
		return GUI_DEVICE_SUMMARY_NAME;
	}

	public String getDeviceXML() {
		// String.replace swaps every occurrence, so %HANDLE% fills both label and handle.
		// getParent() must not be null here. The description goes inside CDATA and the length
		// attribute is fixed at 16.
		final String xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>" +
				"  <node label=\"%HANDLE%\" " +
				" name=\"%NAME%\" " +
				" parent=\"%PNAME%\"" +
				" icon=\"%ICONURL%\" " +
				" handle=\"%HANDLE%\" " +
				" enabled=\"%ENABLED%\"" +
				" >" +
				"    <section label=\"General\" name=\"General\" >" +
				"      <setting type=\"boolean\" trueText=\"Enabled\" falseText=\"Disabled\" hidden=\"true\" isHidden=\"false\"><name>enabled</name><description>Enabled</description><value>%ENABLED%</value><ref></ref><status/><facet/></setting>" +
				"      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\"><name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>" +
				"      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>" +
				"      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>" +
				"    </section>" +
				"%SECTIONS%" +
				"  </node>" +
				"</root>")
				.replace("%HANDLE%", getHandleOrd().toString())
				.replace("%DESCR%", getDescription())
				.replace("%NAME%", getName())
				.replace("%PNAME%", getParent().getName())
				.replace("%ICONURL%", getIconURL())
				.replace("%ENABLED%", getBacnetDevice() != null && getBacnetDevice().getEnabled() ? "true" : "false")
				.replace("%DESCRLEN%", "16")
				.replace("%DEVICETYPE%", getDeviceType())
				.replace("%DEVICENAME%", getDeviceName());

		StringBuilder sb = new StringBuilder();
		//Relay Specific Properties
		sb.append("<section label=\"Relay\" name=\"Relay\" hidden=\"false\">");	
		sb.append(getXMLBOOL(this, this.state, "State", "On", "Off", "", false));
		sb.append("</section>");
		
		/// Advanced properties
		sb.append("<section label=\"Advanced\" name=\"Advanced\" hidden=\"false\">");	
		// The choices 0 to 8 are spelled out in this string and are not read from the enum facet
		// on channelProgram.
		sb.append(getXMLINT(this, this.channelProgram, "Channel Program", "0=none,1=Channel 1,2=Channel 2,3=Channel 3,4=Channel 4,5=Channel 5,6=Channel 6,7=Channel 7,8=Channel 8","","",false));
		sb.append("</section>");
		

		// Read Only Properties
		sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"false\">");	
		// The last argument true shows num as read-only in this section.
		sb.append(getXMLINT(this, this.num, "Channel Number", "","","",true));
		sb.append("</section>");

		// The built sections replace the single %SECTIONS% marker.
		return xml.replace("%SECTIONS%", sb);
	}

	
}
