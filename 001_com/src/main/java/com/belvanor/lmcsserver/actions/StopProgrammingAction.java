/*
 * Cancels upload, discovery and send together. It stops the upload parser thread and empties both
 * IRBParamCalls maps. It then clears all three inProgress flags and resets StatusAction to 0 and
 * "not in progress".
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.irb.IRBParamCalls;
import com.belvanor.lmcsserver.Logger;

import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONObject;

/**
 * An action that stops current programming process and resets progress.
 */
public class StopProgrammingAction extends DashboardAction {
	public static final Logger log = Logger.getLog("LmcsServer");
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {
		String result = "success";
		JSONObject json = new JSONObject();
		
		// The reset below runs even when nothing was in progress; only the reported result changes
		// to failure.
		if (!UploadAction.inProgress && !DiscoverAction.inProgress && !SendAction.inProgress) {
			result = "failure";
			json.put("message", "No programming in progress");
		}
		UploadAction.killThread();
		
		//clear IRBParamCalls and Results maps
		IRBParamCalls.getInstance().clearCalls();
		IRBParamCalls.getInstance().clearResults();
		
		UploadAction.inProgress = false;
		DiscoverAction.inProgress = false;
		SendAction.inProgress = false;
		
		StatusAction.setPercentage(0);
		StatusAction.message = "not in progress";
		
		json.put("result", result);
		
		op.getResponse().getOutputStream().println(json.toString(3));
	}
}
