/*
 * Holds the shared progress state that the other actions update, and reports it as JSON with other
 * status fields. While DiscoverAction.inProgress is true, each request recomputes the percentage
 * from the BSegManBacnet service's three discovery phases. Otherwise it reports the last value set
 * through setPercentage or incrementPercentage. The network list, version, times and remaining
 * count are fixed values.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.lmcsserver.NetworkController;
import com.belvanor.service.BSegManBacnet;

import java.util.List;
import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusAction extends DashboardAction {
	public static String message = "not in progress";
	private static float percentage = 0.0f;
	/**
	 * Each percentage update appends "_n", giving a trace like "_1_5_12"; UploadAction and
	 * SendAction reset it to empty.
	 */
	public static String progressLog = "";
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {			
		JSONObject json = new JSONObject();	
		JSONArray networks = buildNetworks();
		JSONArray failedDevices = buildFailedDevices();
		
		// weighted overall progress of the discovery phases
		if (DiscoverAction.inProgress) {
			double discProgress = BSegManBacnet.findService().getDiscoverProgressNumeric();
			double roomProgress = BSegManBacnet.findService().getLoadingRoomsPanelsProgressNumeric();
			double roomActProgress = BSegManBacnet.findService().getActivatingRoomsPanelsProgressNumeric();
			// Each phase is truncated to int before the sum, so phases at 100, 50 and 0 give 50 +
			// 15 + 0 = 65.
			setPercentage((int) (discProgress * 0.50) + (int) (roomProgress * 0.30) + (int) (roomActProgress * 0.20));
		}
		
		json.put("version", "2.1.16");
		json.put("time", 1280120400000L);
		json.put("networks", networks);
		json.put("programming", UploadAction.inProgress);
		json.put("remaining", 0);
		json.put("failures", failedDevices.length());
		json.put("failedDevices", failedDevices);
		json.put("percentComplete", (int) percentage);
		json.put("message", message);
		json.put("lastUpload", 1280110404444L);
		
		op.getResponse().getOutputStream().println(json.toString(3));
	}

	@SuppressWarnings("unchecked")
	private JSONArray buildFailedDevices() {
		List<Long> failedDevices = NetworkController.getFailedDevices();
		
		JSONArray failures = new JSONArray();
		for (long serial : failedDevices) {
			failures.put(serial);
		}
		return failures;
	}

	@SuppressWarnings("unchecked")
	private JSONArray buildNetworks() {
		JSONArray networks = new JSONArray();
		networks.put(86001); //fixed network id
		networks.put(86002); //fixed network id
		return networks;
	}
	
	public static void incrementPercentage(float amount) {
		percentage += amount;
		// Incremental progress is capped at 99, so only setPercentage can report 100.
		if (percentage >= 99)
			percentage = 99;
		
		int intPercent = (int) percentage;
		progressLog += "_" + intPercent;
	}
	
	public static void setPercentage(int amount) {
		if (amount > 100)
			amount = 100;
		else if (amount < 0)
			amount = 0;
		
		percentage = amount;
		
		int intPercent = (int) percentage;
		progressLog += "_" + intPercent;
	}
}
