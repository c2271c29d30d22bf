/*
 * Accepts an XML body and starts a background JaxbUnmarshaller with the second argument false,
 * refusing while inProgress is set. StatusAction's message, log and percentage are reset before
 * the thread starts. The parser is kept in a static field so that killThread, called by
 * StopProgrammingAction, can stop it.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.lmcsserver.Logger;
import com.belvanor.lmcsserver.xml.JaxbUnmarshaller;

import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONObject;

public class UploadAction extends PostAction {
	public static final Logger log = Logger.getLog("LmcsServer");
	public static boolean inProgress = false;
	/**
	 * Holds the most recently started parser even after it finishes; killThread acts on whichever
	 * one is stored.
	 */
	private static JaxbUnmarshaller parser = null;
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {
		JSONObject json = new JSONObject();
		String result = "success";
		
		if (inProgress) {
			result = "failure";
			json.put("message", "Programming is already in progress");
		} else {
			log.message("Starting thread to parse new XML request & program devices...");
			// The body is read before inProgress is set, so a read failure leaves the flag false.
			String content = readBody(op);
			inProgress = true;
			String message = "XML parsing in-progress";
			json.put("message", message);
			
			StatusAction.message = message;
			StatusAction.progressLog = "";
			StatusAction.setPercentage(1);

			parser = new JaxbUnmarshaller(content, false);
			parser.start();
		}
		
		json.put("result", result);
		op.getResponse().getOutputStream().println(json.toString(3));
	}
	
	public static void killThread() {
		if (parser != null) {
			log.message("Killing parser thread...");
			parser.stop();
		}
	}
	
}
