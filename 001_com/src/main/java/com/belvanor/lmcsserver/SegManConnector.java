/*
 * Turns a device message from parsed XML into an IRB byte frame and sends it to a device
 * component. It also finds device components by serial number. sendMessage converts the
 * space-separated hex payload with parsePayload and picks a frame builder by function code. It
 * calls sendParameterBlock only when the device implements IRBCommListener. Any other function
 * code is logged, counted in otherMessages and dropped. getDevice runs a BQL query against the
 * BACnet network service and returns the first component whose serialNumber property equals the
 * serial, or null.
 */
package com.belvanor.lmcsserver;

import com.belvanor.irb.IRBCommListener;
import com.belvanor.irb.IRBMessage;
import com.belvanor.lmcsserver.xml.dto.Networks;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.collection.BICollection;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.xml.bind.DatatypeConverter;

public class SegManConnector {
	public static final Logger log = Logger.getLog("LmcsServer");
	/**
	 * Shared by all instances and not reset in this class; it counts messages skipped because no
	 * frame builder exists for their function code.
	 */
	public static int otherMessages = 0;
	
	public void setCRC(long serial, CrcStatus statusObj) {
	}
	
	/**
	 * Parse the XML Message and send it to the device
	 * @param serial Unique serial number of device to send to
	 * @param device Device component to send through
	 * @param msg XML Message for device
	 */
	public void sendMessage(long serial, BComponent device, Networks.Network.Room.Device.Message msg) {
		byte[] sendMessage = null;
		if (device instanceof IRBCommListener) {
			IRBCommListener comm = (IRBCommListener) device;
			byte[] payload = parsePayload(msg.getPayload());		
			String fc = IRBMessage.getByteAsHex(msg.getFc());
			// The function code is compared as a hex string, so FC 0x10 goes to makeSetParameters
			// and 0x50 goes to makeGetParameters.
			if (fc.equals("10")) {
				sendMessage = IRBMessage.makeSetParameters(serial, msg.getFc(), msg.getSfc(), payload);
			} 
			else if (fc.equals("50")) {
				// Payloads longer than two bytes are still sent; they only add a level-4 log line.
				if (payload.length > 2) {
					log.message(4, "Building getParameters with payloadLength=" + payload.length);
				}
				sendMessage = IRBMessage.makeGetParameters(serial, msg.getSfc(), payload);				
				
			} else {
				String sfc = IRBMessage.getByteAsHex(msg.getSfc());
				log.error("!! Support for messages with FC:" + fc + ", SFC:" + sfc + " & payload_len:" + payload.length + " is not implemented!  Skipping.");
				otherMessages += 1;
				// Returning here skips sendParameterBlock, so nothing reaches the device for an
				// unsupported function code.
				return;
			}
			log.message(4, "Sending message [FC:" + fc + " SFC:" + IRBMessage.getByteAsHex(msg.getSfc()) + "]");
			comm.sendParameterBlock(sendMessage);	
		} else {
			log.error("!! This device(" + serial + ") doesn't support IRBCommListener");
		}
	}
	
	private byte[] parsePayload(String strPayload) {
		byte[] payload = new byte[]{};
		// A null or empty string yields a zero-length array instead of failing.
		if (strPayload != null && strPayload.length() != 0 && !strPayload.equals("")) {
			String[] strPayloadArray = strPayload.split(" ");
			payload = new byte[strPayloadArray.length];
			for (int i = 0; i < strPayloadArray.length; i++) {
				// Each space-separated token keeps only its first parsed byte, so "0A 1F" gives
				// {0x0A, 0x1F} while a token "0A1F" gives just 0x0A; an empty token from a double
				// space has no byte at index 0 and throws.
				payload[i] = DatatypeConverter.parseHexBinary(strPayloadArray[i])[0];
			}			
		}
		return payload;
	}  
	
	@SuppressWarnings("deprecation")
	public BComponent getDevice(long serial) {
		BBacnetNetwork bn = (BBacnetNetwork) Sys.getService(BBacnetNetwork.TYPE);
		BComponent device = null;
		BOrd query = BOrd.make("bql:select * from lmxm:LMDevice, lmxm:WSNetworkBridge,lmxm:LMCP");
		Cursor c = ((BICollection) query.resolve(bn).get()).cursor();
		
		while (c.next()) {
			device = (BComponent) c.get();
			// Components without a serialNumber slot are skipped so getLong below is never called
			// for a missing property.
			if (device.get("serialNumber") == null) continue;
			// The first match in cursor order is returned; later components with the same serial
			// are never reached.
			if (device.getLong(device.getProperty("serialNumber")) == serial) {
				return device;
			}
		}
		return null;
	}
}
