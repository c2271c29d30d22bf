/*
 * Returns JSON details for the device whose serial is the last path segment. The serial is
 * resolved to a component through SegManConnector.getDevice. A found device yields its name, its
 * deviceType property and two fixed numbers. Otherwise the reply is a result/serial pair saying
 * the device was not found.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.lmcsserver.SegManConnector;

import java.util.regex.Matcher;

import javax.baja.sys.BComponent;
import javax.baja.web.WebOp;

import org.json.JSONObject;

@SuppressWarnings("javadoc")
public class DeviceStatusAction extends DashboardAction {

	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {
		String url = op.getRequest().getPathInfo();
		int idPos = url.lastIndexOf("/");
		// Everything after the final slash must parse as a long, so "/x/1234" gives 1234 while a
		// trailing slash makes parseLong throw.
		long id = Long.parseLong(url.substring(idPos + 1, url.length()));
		JSONObject json = getDeviceJson(id);
		op.getResponse().getOutputStream().println(json.toString(3));
	}

	@SuppressWarnings("unchecked")
	private JSONObject getDeviceJson(long serial) {
		SegManConnector segManConnector = new SegManConnector();
		BComponent device = segManConnector.getDevice(serial);
		if (device != null) {
			JSONObject json = new JSONObject();
			json.put("name", device.getName());
			json.put("model", device.getString(device.getProperty("deviceType")));
			json.put("lastsuccessfulprogram", getLastSuccess(serial));
			json.put("checksum", getChecksum(serial));
			return json;
		}
				
		else return new JSONObject().put("result", "Device not found").put("serial", serial); 
	}
	
	// fixed placeholder value
	private long getChecksum(long serial) {
		return 31325642L;
	}
	
	// fixed placeholder value
	private long getLastSuccess(long serial) {
		return 3212016L;
	}
}
