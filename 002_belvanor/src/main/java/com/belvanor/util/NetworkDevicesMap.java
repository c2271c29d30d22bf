/*
 * A single shared registry that groups discovered BACnet devices by the network number in each
 * device's address. getInstance creates it on first use, add files each device under its number,
 * getMap returns the live map, and clear empties it.
 */
package com.belvanor.util;

import com.tridium.bacnet.job.BDiscoveryDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetworkDevicesMap {
	
	private static NetworkDevicesMap instance = null;
	
	private static HashMap<Integer,List<BDiscoveryDevice>> networkMap = null;
	
	public static NetworkDevicesMap getInstance() {
		if (instance == null) {
			instance = new NetworkDevicesMap();
		}
		return instance;
	}
	
	private NetworkDevicesMap() {
		networkMap = new HashMap<Integer,List<BDiscoveryDevice>>();
	}
	
	public void add (BDiscoveryDevice bd) {
		// The key comes from the device itself, so callers cannot file a device under any other
		// network.
		int networkNumber = bd.getAddress().getNetworkNumber();
		List<BDiscoveryDevice> deviceList = networkMap.get(networkNumber);
		if (deviceList == null) {
			deviceList = new ArrayList<BDiscoveryDevice>();
		}
		// Nothing is de-duplicated, so rediscovering a device adds another entry.
		deviceList.add(bd);
		networkMap.put(networkNumber, deviceList);		
	}

	public HashMap<Integer,List<BDiscoveryDevice>> getMap(){
		return networkMap;
	}

	public void clear(){
		if (networkMap != null){
			networkMap.clear();
		}
	}
	
}
