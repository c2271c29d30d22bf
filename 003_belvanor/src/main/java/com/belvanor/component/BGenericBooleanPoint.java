/*
 * Boolean writable point that also implements Displayable, reporting fixed device name and type
 * strings, a load icon, and display text built by static BLMDevice helpers. On start it fills an
 * empty description from the display name. Both network accessors return null.
 */
package com.belvanor.component;

import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.control.BBooleanWritable;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BGenericBooleanPoint extends BBooleanWritable implements Displayable
{
	public static final Property deviceName = newProperty(
		1, 
		"GenericBooleanPoint", 
		null);
	public String getDeviceName() { return getString(deviceName); }
	public void setDeviceName(String v) { setString(deviceName, v, null); }

	public static final Property deviceType = newProperty(
		1, 
		"GenericBoolean", 
		null);
	public String getDeviceType() { return getString(deviceType); }
	public void setDeviceType(String v) { setString(deviceType, v, null); }

	public static final Property description = newProperty(0, "", null);
	public String getDescription() { return getString(description); }
	public void setDescription(String v) { setString(description, v, null); }

	public static final Type TYPE = Sys.loadType(BGenericBooleanPoint.class);

	/**
	 * Built once per class; getIconURL and getIconName name the same load.png, but from the
	 * default folder rather than 16x16.
	 */
	private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/load.png");

	public Type getType() { return TYPE; }

	public BIcon getIcon() { return icon; }
	public String getIconURL() { return "ord?module://segmentManager/com/belvanor/icons/default/load.png"; }
	public String getIconName() { return "load.png"; }

	public void started() throws Exception
	{
		// Runs before super.started(): a point displayed as "Pump1" with an empty description gets
		// "Pump1", while a non-empty description is kept.
		if (getDescription().equals("")) { this.setDescription(this.getDisplayName(null)); }

		super.started();
	}
	
	/**
	 * Passes this as the source, so the formatting rules for all three text methods live in
	 * BLMDevice.
	 */
	public String getDisplayValue(Property p)
	{
		return BLMDevice.getDisplayValue(this, p);
	}

	public String getStatus(Property p)
	{
		return BLMDevice.getStatus(this, p);
	}

	public String getValueOnly(Property p)
	{
		return BLMDevice.getValueOnly(this, p);
	}
	
	public BWSNetworkBridge getBC()
	{
		return null;
	}

	public BBacnetDevice getBacnetDevice()
	{
		return null;
	}
}
