/*
 * Accepts an XML body and starts a background JaxbUnmarshaller with the second argument true,
 * refusing while an earlier send is flagged. Before the thread starts it resets StatusAction's
 * message, log and percentage. It also clears earlier IRBParamCalls results, which
 * SendResultsAction later reads.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.irb.IRBParamCalls;
import com.belvanor.lmcsserver.Logger;
import com.belvanor.lmcsserver.xml.JaxbUnmarshaller;

import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONObject;

public class SendAction extends PostAction {
	public static final Logger log = Logger.getLog("LmcsServer");
	public static boolean inProgress = false;
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {
		JSONObject json = new JSONObject();
		String result = "success";
		
		if (inProgress) {
			result = "failure";
			json.put("message", "SEND is already in progress");
			
		} else {
			log.message("Starting thread to parse new XML request & send messages...");
			// The body is read before inProgress is set, so a read failure leaves the flag false
			// and later sends are not blocked.
			String content = readBody(op);
			
			inProgress = true;
			String startMessage = "XML parsing in-progress";
			json.put("message", startMessage);
			
			StatusAction.message = startMessage;
			StatusAction.progressLog = "";
			StatusAction.setPercentage(1);
			
			IRBParamCalls.getInstance().clearResults();
			
			JaxbUnmarshaller parser = new JaxbUnmarshaller(content, true);
			parser.start();
		}

		json.put("result", result);
		op.getResponse().getOutputStream().println(json.toString(3));
	}
}
