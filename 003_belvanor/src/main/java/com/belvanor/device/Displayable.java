/*
 * Declares what a displayable device exposes: per-property value, display text and status strings,
 * its type, name, description and icon details, plus its BWSNetworkBridge and BBacnetDevice.
 */
package com.belvanor.device;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.Property;

/** Displayable interface allows for retreiving 
   *  descriptor and display value information  */
public interface Displayable
{  
	public String getValueOnly(Property prop);
	public String getDisplayValue(Property prop);
	public String getStatus(Property prop);
	public String getDeviceType();
	public String getDeviceName();
	public String getIconName();
	public String getIconURL();
	public String getDescription();
	public BWSNetworkBridge getBC();
	public BBacnetDevice getBacnetDevice();
}
