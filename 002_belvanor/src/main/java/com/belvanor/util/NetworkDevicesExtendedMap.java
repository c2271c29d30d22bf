/*
 * A single shared registry that groups RoomDeviceList objects by network number. getInstance
 * creates it on first use, add appends to a number's list and creates that list when needed,
 * getMap exposes the live map, and clear empties it.
 */
package com.belvanor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetworkDevicesExtendedMap {
	
	private static NetworkDevicesExtendedMap instance = null;
	
	private static HashMap<Integer,List<RoomDeviceList>> networkMap = null;
	
	public static NetworkDevicesExtendedMap getInstance() {
		if (instance == null) {
			instance = new NetworkDevicesExtendedMap();
		}
		return instance;
	}
	
	private NetworkDevicesExtendedMap() {
		networkMap = new HashMap<Integer,List<RoomDeviceList>>();
	}
	
	public void add (int networkNumber, RoomDeviceList bd) {
		List<RoomDeviceList> deviceList = networkMap.get(networkNumber);
		if (deviceList == null) {
			deviceList = new ArrayList<RoomDeviceList>();
		}
		// Duplicates are not checked, so adding the same list twice stores it twice.
		deviceList.add(bd);
		networkMap.put(networkNumber, deviceList);
	}

	public HashMap<Integer,List<RoomDeviceList>> getMap(){
		return networkMap;
	}

	public void clear(){
		if (networkMap != null){
			networkMap.clear();
		}
	}
	
}
