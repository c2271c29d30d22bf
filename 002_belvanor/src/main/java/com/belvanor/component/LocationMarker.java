/*
 * Contract for objects that report a location, a description, a BACnet network number and address,
 * and a room-report JSON form.
 */
package com.belvanor.component;

import javax.baja.bacnet.datatypes.BBacnetAddress;

import org.json.JSONObject;

public interface LocationMarker {
	public String getLocation();
	
	public String getDescription();
	
	public String getNetworkNumber();
	
	public BBacnetAddress getAddress();
	
	public JSONObject toRoomReportJson ();
}
