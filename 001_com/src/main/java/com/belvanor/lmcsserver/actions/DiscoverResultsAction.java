/*
 * Reports the devices found by discovery as JSON, grouped by network and then by bridge. execute
 * reads the shared NetworkDevicesExtendedMap, and buildNetworks, buildRooms and buildDevices walk
 * it. Each bridge and each child device adds one to totalDevices, which execute writes once the
 * walk is done. Each bridge entry carries its serial, a numeric type from getBridgeType, and major
 * and minor parts of the version from getBacnetFirmwareVersion.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BLMZC;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.util.NetworkDevicesExtendedMap;
import com.belvanor.util.RoomDeviceList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.web.WebOp;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverResultsAction extends DashboardAction {
	/**
	 * Instance state that is reset at the start of each execute and counted up during the build,
	 * so deviceCount must be put after networks.
	 */
	private int totalDevices;
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {
		totalDevices = 0;
		JSONObject json = new JSONObject();
		HashMap<Integer, List<RoomDeviceList>> discoveredByNetwork = NetworkDevicesExtendedMap.getInstance().getMap();
		
		json.put("errors", 0);
		json.put("networks", buildNetworks(discoveredByNetwork));
		json.put("deviceCount", totalDevices);
		
		op.getResponse().getOutputStream().println(json.toString(3));
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray buildNetworks(HashMap<Integer, List<RoomDeviceList>> networks) {
		JSONArray array = new JSONArray();
		System.out.println("Building DiscoverResults response. Building results for " + networks.size() + " networks...");
		for (Map.Entry<Integer, List<RoomDeviceList>> network : networks.entrySet()) {
			JSONObject json = new JSONObject();
			List<RoomDeviceList> devices = network.getValue();
			json.put("id", network.getKey().intValue());
			json.put("rooms", buildRooms(devices));
			array.put(json);
		}
		return array;
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray buildRooms(List<RoomDeviceList> devices) {
		JSONArray array = new JSONArray();
		for (RoomDeviceList device : devices) {
			totalDevices++;
			JSONObject parent = new JSONObject();
			BBacnetDevice bridge = device.getBridge();
			String version = getBacnetFirmwareVersion(bridge);
			
			parent.put("serial number", bridge.getLong(bridge.getProperty("serialNumber")));
			parent.put("device type", getBridgeType(bridge));
			// The formatted version always has two decimals, so 7.6 becomes "7.60" and splits into
			// major "7" and minor "60".
			parent.put("major version", version.split("\\.")[0]);
			parent.put("minor version", version.split("\\.")[1]);
			parent.put("devices", buildDevices(device.getDevices()));
			array.put(parent);
		}
		return array;
	}
	
	/**
	 * Network bridges report 0x05, LMCP panels a computed code, and any other bridge 0.
	 */
	private int getBridgeType(BBacnetDevice bridge) {
		if (bridge instanceof BWSNetworkBridge) {
			return 0x05;
		} else if (bridge instanceof BLMCP) {
			
			BLMCP b = (BLMCP) bridge;
			System.out.println("Identifying TYPE of LMCP(" + bridge.getObjectId().getInstanceNumber() + ") ... objectId-objectType:" + bridge.getObjectId().getObjectType() + " size:" + b.getSize());
			// panel size in the high byte, panel type in the low byte
			int type = 0x091 | (b.getSize() << 8);
			
			// Example: a panel of size 2 gives 0x091 | 0x200 = 0x291 = 657, but a BLMZC replaces
			// that with the fixed decimal 401.
			if (b instanceof BLMZC) {
				System.out.println("Calculating TYPE of LMZC...");
				type = 401;
			}
			System.out.println("Returning LMCP PanelType:" + type + " to LMCS...");
			return type;	
		}
		
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray buildDevices(List<BLMDevice> devices) {
		JSONArray array = new JSONArray();
		for (BLMDevice device : devices) {
			totalDevices++;
			JSONObject json = new JSONObject();
			String version = device.getFirmwareVersion();
			
			json.put("serial number", device.getLong(device.getProperty("serialNumber")));
			json.put("device type", device.getLmtype());
			// The device's own firmware string is split at its dots, so it must contain at least
			// one dot for a minor part to exist.
			json.put("major version", version.split("\\.")[0]);
			json.put("minor version", version.split("\\.")[1]);
			array.put(json);
		}
		return array;
	}
	
	private String getBacnetFirmwareVersion(BBacnetDevice bridge) {
		// Bridges of any other type keep 0.0 and report "0.00".
		Float version = Float.valueOf(0.0f);
			
		if (bridge instanceof BWSNetworkBridge) {
			version = ((BWSNetworkBridge) bridge).getFirmwareVersionNumber();
		} else if (bridge instanceof BLMCP) {
			version = ((BLMCP) bridge).getFirmwareVersionNumber();
		}
		
		// two decimals, as the firmware writes its minor version (7.60)
		return String.format(java.util.Locale.ROOT, "%.2f", version);
	}
}
