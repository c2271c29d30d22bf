/*
 * Reports the device responses collected in IRBParamCalls as JSON. There is one entry per device
 * serial, and each lists its recorded responses with function code, outgoing SFC and payload bytes
 * in hex. totalResponses and errors are fixed numbers, not counts.
 */
package com.belvanor.lmcsserver.actions;

import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBParamCallRecord;
import com.belvanor.irb.IRBParamCalls;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendResultsAction extends DashboardAction {

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Matcher uri, WebOp op) throws Exception {
		JSONObject json = new JSONObject();
		json.put("totalResponses", 6);  //fixed value
		json.put("errors", 0);
		json.put("responses", buildResponses());
		op.getResponse().getOutputStream().println(json.toString(3));
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray buildResponses() {
		JSONArray responses = new JSONArray();
		Map<Long, List<IRBParamCallRecord>> results = IRBParamCalls.getInstance().getResults();
		long deviceSerial;
		List<IRBParamCallRecord> records;
		
		for (Map.Entry<Long, List<IRBParamCallRecord>> entry : results.entrySet()) {
			deviceSerial = entry.getKey();
			records = entry.getValue();
			JSONObject json = new JSONObject();
			json.put("deviceSerial", deviceSerial);
			json.put("messages", buildMessages(records));
			responses.put(json);
		}
				
		return responses;
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray buildMessages(List<IRBParamCallRecord> records) {
		JSONArray messages = new JSONArray();
		
		for (IRBParamCallRecord record : records) {
			JSONObject json = new JSONObject();
			byte[] response = record.getResponseMessage();
			// The FC is read from the response bytes, while the SFC is the one recorded for the
			// outgoing request.
			byte fc = IRBMessage.getFCbyte(response);
			String hexFC = IRBMessage.getByteAsHex(fc);
			json.put("fc", hexFC);
			json.put("sfc", record.getOrigOutgoingSFC());
			json.put("payload", printPayload(response));
			messages.put(json);
		}
		
		return messages;
	}
	
	private String printPayload(byte[] message) {
		String payload = "";
		
		// payload starts at byte 14 of the message
		for (int i = 14; i < message.length; i++) {
			byte b = message[i];
			payload += IRBMessage.getByteAsHex(b) + " ";
		}
		
		// Each byte from index 14 on goes through getByteAsHex followed by a space, so a 16-byte
		// message yields two hex values. trim removes the final space, and a message of 14 bytes
		// or fewer gives an empty string.
		return payload.trim();
	}
	

}
