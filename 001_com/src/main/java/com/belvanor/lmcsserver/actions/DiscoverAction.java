/*
 * Starts a device discovery on a DiscoveryController thread unless one is already flagged as
 * running, and reports success or failure as JSON.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.lmcsserver.DiscoveryController;
import com.belvanor.util.NetworkDevicesExtendedMap;

import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONObject;

public class DiscoverAction extends DashboardAction {
	/**
	 * StatusAction reads this flag to decide whether to recompute discovery progress, and
	 * StopProgrammingAction clears it.
	 */
	public static boolean inProgress = false;
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {		
		String result = "failure";
		String message = "Discovery already in-progress!";
		JSONObject json = new JSONObject();
		
		if (!inProgress) {
			result = "success";
			message = "Discovery now in-progress";
			inProgress = true;
			DiscoveryController disco = new DiscoveryController();
			// The shared map is emptied before the thread starts, so DiscoverResultsAction does
			// not report devices from an earlier run.
			NetworkDevicesExtendedMap.getInstance().clear();
			disco.start();
			
			StatusAction.setPercentage(0);
			StatusAction.message = message;
		}
		
		json.put("result", result);
		json.put("message", message);
		
		op.getResponse().getOutputStream().println(json.toString(3));
	}
}
