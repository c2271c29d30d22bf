/*
 * Holds a response message's raw bytes together with a special function code string; both are set
 * once in the constructor and only read afterwards.
 */
package com.belvanor.irb;

public class IRBParamCallRecord {

	private byte[] responseMessage;
	private String origOutgoingSFC;
	
	public IRBParamCallRecord(byte[] responseMessage, String origOutgoingSFC)
	{
		this.responseMessage = responseMessage;
		this.origOutgoingSFC = origOutgoingSFC;
	}
	/**
	 * @return the responseMessage
	 */
	public byte[] getResponseMessage() {
		return responseMessage;
	}
	/**
	 * @return the origOutgoingSFC
	 */
	public String getOrigOutgoingSFC() {
		return origOutgoingSFC;
	}
	
}
