/*
 * Boolean writable point that carries description, device type and device name as string
 * properties and renders itself as an XML node for a device editor. Edits come back through
 * updateValue, which writes a property by slot name through CompTool. On start, an empty
 * description is filled with the display name. Display, status and value text come from static
 * helpers in BLMDevice and CompTool.
 */
package com.belvanor.component;

import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.util.CompTool;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.control.BBooleanWritable;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Generic boolean point that can be displayed and edited through the device XML.
 */
public class BGenericBooleanPoint extends BBooleanWritable implements Displayable
{

 ////////////////////////////////////////////////////////////////
// Property "deviceName"
///////////////////////////////////////////////////////////////

	/**
	* The <code>deviceName</code> property (read-only).
	*/
	 public static final Property deviceName = newProperty(
			 1,
			 "GenericBooleanPoint", null);
	
	 /**
	  * deviceName and deviceType are created with flag 1, the bit updateValue treats as read-only,
	  * so editor writes to them are refused.
	  */
	 public String getDeviceName() { return getString(deviceName); }
	
	/**
	 * Set the <code>deviceName</code> property.
	 */
	 public void setDeviceName(String v) { setString(deviceName, v,null); }

	 ////////////////////////////////////////////////////////////////
	// Property "deviceType"
	///////////////////////////////////////////////////////////////
		
		/**
		 * The <code>deviceType</code> property (read-only).
		 */
		 public static final Property deviceType = newProperty(
				 1,
				 "GenericBoolean", null);
		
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
	// Type
	///////////////////////////////////////////////////////////////
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BGenericBooleanPoint.class);
	
	//Icon
	public BIcon getIcon(){return icon;}
	private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/load.png");
	public String getIconURL(){return "/module/lmxm/com/belvanor/icons/default/load.png";}
	public String getIconName(){return "load.png";}

	
	//Constructor
	public BGenericBooleanPoint() {
		super();
	}
	
	@Override
	public void started() throws Exception {
		// Only an exactly empty description is replaced, so a description the user set survives
		// restarts; this runs before super.started().
		if (getDescription().equals("")) {
			this.setDescription(getDisplayName(null));
		}
		super.started();
	}

	@Override
	public String getDisplayValue(Property p) {
			return BLMDevice.getDisplayValue(this,  p);
	}
	
	@Override
	public String getStatus(Property p) {
		return BLMDevice.getStatus(this,  p);
	}
	
	@Override
	public String getValueOnly(Property p) {		
		return CompTool.getValueOnly(this,  p);
	}
	
	@Override
	public BWSNetworkBridge getBC() { return null; }
	@Override
	public BBacnetDevice getBacnetDevice() { return null; }
	
public String getDeviceXML()
{
		// String.replace substitutes every occurrence, so %HANDLE%, which appears in both the
		// label and handle attributes, is filled in both places.
		String out = XML_BLOCK.replace("%HANDLE%", getHandleOrd().toString());
	
	//Name 
		out = out.replace("%DESCR%", this.getDescription());
		out = out.replace("%NAME%", this.getName());
		// The point must have a parent when the XML is built, since the parent name is read here.
		out = out.replace("%PNAME%", this.getParent().getName());
		out = out.replace("%ICONURL%", getIconURL());
		out = out.replace("%DEVICETYPE%", getDeviceType());
		out = out.replace("%DEVICENAME%", getDeviceName());
		
		//SECTION Point
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("<section label=\"Point\" name=\"Point\" hidden=\"false\">");
			// The Point section holds one boolean setting bound to the inherited out property,
			// labelled State with On/Off texts.
			sb.append(BLMDevice.getXMLBOOL(this, BBooleanWritable.out, "State", "On", "Off", "", false));
			sb.append("</section>");
			// %SECTIONS% is filled last, so placeholder text coming from the earlier values is not
			// replaced again.
			out = out.replace("%SECTIONS%", sb);
		}
	
		return out;
}

	/**
	 * The General section always lists the editable description, limited to 32 characters,
	 * followed by the two hidden read-only identity settings.
	 */
	public static String  XML_BLOCK ="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
	+"<root>"
	+"  <node label=\"%HANDLE%\""
	+"  name=\"%NAME%\""
	+"  parent=\"%PNAME%\" icon=\"%ICONURL%\""
	+"  handle=\"%HANDLE%\""
	+"  enabled=\"true\" >"
	+"    <section label=\"General\" name=\"General\" >"
	+"      <setting type=\"string\" length=\"32\"  isHidden=\"false\"><name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>"
	+"      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>"
	+"      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>"
	+"    </section>"
	+"%SECTIONS%"
	+"  </node>"
	+"</root>";
	
	/**
	 * No serial number or firmware applies to this point, so fixed values are returned.
	 */
	public long getSerialNumber()
	{
		return 0;
	}
	
	public String getFirmwareVersion()
	{
		return "";
	}
	/**
	 * An unknown slot name returns false. A slot with flag 1 set may only be written when it is
	 * named in8 in any case or in1 in exact case, so "IN8" is accepted and "IN1" is refused. Every
	 * other write returns the result of CompTool.setPropertyValue.
	 */
	public boolean updateValue(String slot,String value, Context cx)
	{
		Property p = getProperty(slot);
		if (p!=null)
		{
			int flags = getFlags(getSlot(slot));
			// read-only flag
			if ((flags & 1) > 0 )
			{
				//Allow in8 and in1 to change value
				if (slot.equalsIgnoreCase("in8") || slot.equals("in1"))
				{
					return CompTool.setPropertyValue(this, p, value, cx);
				}
				return false;
			}
			return CompTool.setPropertyValue(this, p, value, cx);			
		}
		return false;
	}
}
