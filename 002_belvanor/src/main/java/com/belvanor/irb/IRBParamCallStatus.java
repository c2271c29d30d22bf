package com.belvanor.irb;

import java.util.Date;

public class IRBParamCallStatus {
	private boolean succeeded = false;
	private Date lastUpdated = new Date();
	private byte[] fullMessage;
	private IRBCommListener listener;
	private long serial;
	
	public IRBParamCallStatus(byte[] msg, long serial, IRBCommListener listener)
	{
		this.fullMessage = msg;
		this.listener = listener;
		this.serial = serial;
	}
	/**
	 * @return the succeeded
	 */
	public boolean isSucceeded() {
		return succeeded;
	}
	/**
	 * @param succeeded the succeeded to set
	 */
	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}
	/**
	 * @return the lastUpdated
	 */
	public Date getLastUpdated() {
		return lastUpdated;
	}
	/**
	 * @param lastUpdated the lastUpdated to set
	 */
	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	/**
	 * @return the fullMessage
	 */
	public byte[] getMessage() {
		return fullMessage;
	}
	/**
	 * @return the listener
	 */
	public IRBCommListener getListener() {
		return listener;
	}
	/**
	 * @return the serial
	 */
	public long getSerial() {
		return serial;
	}
}
