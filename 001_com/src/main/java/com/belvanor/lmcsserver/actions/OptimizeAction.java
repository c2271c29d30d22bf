/*
 * Starts a MAC optimization on an OptimizeController thread unless inProgress is already set, and
 * replies with a message and a result as JSON.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.lmcsserver.OptimizeController;

import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONObject;

public class OptimizeAction extends DashboardAction {
	/**
	 * execute only ever sets this flag, so every later request here answers failure while it stays
	 * true.
	 */
	public static boolean inProgress = false;
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {
		String result = "failure";
		String message = "MAC optimization already in progress";
		JSONObject json = new JSONObject();
		
		if (!inProgress) {			
			result = "success";
			message = "Started MAC optimization";
			inProgress = true;
			OptimizeController opt = new OptimizeController();
			opt.start();
		}
				
		json.put("message", message);
		json.put("result", result);
		op.getResponse().getOutputStream().println(json.toString(3));
	}
}
