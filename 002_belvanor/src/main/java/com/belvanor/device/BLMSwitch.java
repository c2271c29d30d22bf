package com.belvanor.device;

import com.belvanor.component.BStaticNumeric;
import com.belvanor.dashboard.DashboardDeviceHelper;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * BLMSwitch is the model for the related object in the station
 */

@SuppressWarnings("serial")
public abstract class BLMSwitch
extends BLMDevice
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//region Property "numberInRoom"

	/**
	 * Slot for the {@code numberInRoom} property.
	 * @see #getNumberInRoom
	 * @see #setNumberInRoom
	 */
	public static final Property numberInRoom = newProperty(1, BStaticNumeric.make(), null);

	/**
	 * Get the {@code numberInRoom} property.
	 * @see #numberInRoom
	 */
	public BStaticNumeric getNumberInRoom() { return (BStaticNumeric)get(numberInRoom); }

	/**
	 * Set the {@code numberInRoom} property.
	 * @see #numberInRoom
	 */
	public void setNumberInRoom(BStaticNumeric v) { set(numberInRoom, v, null); }

	//endregion Property "numberInRoom"

	//region Property "buttons"

	/**
	 * Slot for the {@code buttons} property.
	 * @see #getButtons
	 * @see #setButtons
	 */
	public static final Property buttons = newProperty(1, BStaticNumeric.make(), null);

	/**
	 * Get the {@code buttons} property.
	 * @see #buttons
	 */
	public BStaticNumeric getButtons() { return (BStaticNumeric)get(buttons); }

	/**
	 * Set the {@code buttons} property.
	 * @see #buttons
	 */
	public void setButtons(BStaticNumeric v) { set(buttons, v, null); }

	//endregion Property "buttons"

	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLMSwitch.class);

	//endregion Type

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	/*+ ------------ BEGIN USER CODE SECTION ------------- +*/

	public BLMSwitch(long serial, int deviceClass, int deviceType)
	{
		super(serial,deviceClass,deviceType);
	}
	
	public BLMSwitch()
	{
		
	}

	public BLMButton[] getBtns()
	{
		return (BLMButton[])getChildren(BLMButton.class);
	}
	
	public BLMButton getButton(int num)
	{
		BLMButton[] m_btns = getBtns();
		for( int i =0; i < m_btns.length; i++)
		{
			if ( (int) m_btns[i].getNum().getOut().getValue() == num )
			{
				return m_btns[i];
			}
		} 
		return null;
		
	}
	@Override
	public JSONObject toRoomReportJson(){
		JSONObject jobj = super.toRoomReportJson();
		BLMButton[] btns = this.getBtns();
		for (BLMButton blmButton : btns) {
			jobj.append("buttons", blmButton.toRoomReportJson());
		}
		return jobj;
	}
	
	public static final String GUI_DEVICE_TYPE = "switch";
	public static final String GUI_DEVICE_SUMMARY_NAME = "Switches";
	
	/**
	 * Proprietary BACnet property identifiers.
	 */
	static class proprietary
	{
		public static int KEYLOCK_MODE = 10503;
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

	@Override
	public List<SharedParamProperty> getDeviceSharedParams() {
		return sharedParams;
	}
	
	public static final List<SharedParamProperty> sharedParams  = new ArrayList<SharedParamProperty>(); 
	static{
		sharedParams.add(new SharedParamProperty("Switch", "name","readonly",null,BTilePermission.DEFAULT,true));
		sharedParams.add(new SharedParamProperty("Description", "description","textbox",null,BTilePermission.DEFAULT,false));
		sharedParams.add(new SharedParamProperty("Switch #", "numberInRoom","readonly",null,BTilePermission.DEFAULT,true));
		sharedParams.add(new SharedParamProperty("Switch Lock Status", "switchLockStatus","dropdownDictionary",DashboardDeviceHelper.convertFacets(BFacets.make("trueText",BString.make("Locked"),"falseText",BString.make("Unlocked"))),BTilePermission.control,true));
	}

	public String getDeviceXML()
	{
		final String xml = deviceGeneralXML(this);

		StringBuilder sb = new StringBuilder();
		//Advanced Settings
		sb.append("<section label=\"Advanced\" name=\"Advanced\">");
		sb.append(BLMDevice.getXMLBOOL(this, this.getProperty("switchLockStatus"), "Switch Lock Status", "Locked", "Unlocked","",true));
		sb.append("</section>");
		// Read Only Properties
		sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");	
		sb.append(getXMLINT(this, this.numberInRoom, "Number In Room", "", "", "",true));
		sb.append(getXMLINT(this, this.buttons, "Buttons", "", "", "",true));
		sb.append("</section>");
		
		//Button Section
		sb.append("<section label=\"Buttons\" name=\"Buttons\">");	
		for(int i = 1;(long) i<=(long) this.getButtons().getOut().getValue();i++)
		{
			BLMButton button = this.getButton(i);
			sb.append(getXMLBOOL(button, button.getProperty("state"), "Button "+i, "On", "Off", Integer.toString(i), true));
		}
		sb.append("</section>");

		return xml.replace("%SECTIONS%", sb);
	}
}
