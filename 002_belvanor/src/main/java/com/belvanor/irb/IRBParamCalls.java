package com.belvanor.irb;

import com.belvanor.service.BIRBComm;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.log.Log;

public class IRBParamCalls
{
	public static long currentDevice = 0L;
	public final static Log log = Log.getLog("IRBParamCalls");

	private static final String SET_FC_STRING = "10";
	private static IRBParamCalls instance = null;
	private ConcurrentHashMap<ByteBuffer,IRBParamCallStatus> calls = null;
	private ConcurrentHashMap<Long,List<IRBParamCallRecord>> results = null;
	private int callsSucceeded;

	// singleton accessor
	public static IRBParamCalls getInstance() 
	{
		if (IRBParamCalls.instance == null)
		{
			IRBParamCalls.instance = new IRBParamCalls();
		}
		return IRBParamCalls.instance;
	}
	// constructor
	private IRBParamCalls()
	{
		this.calls = new ConcurrentHashMap<ByteBuffer,IRBParamCallStatus>();
		this.results = new ConcurrentHashMap<Long,List<IRBParamCallRecord>>();
	}
	
	// put new calls
	public void put(byte[] msg, IRBCommListener listener)
	{
		// store with serial number of current device
		ByteBuffer b = IRBMessage.createSignature(msg);
		this.calls.put(b, new IRBParamCallStatus(msg, currentDevice, listener));
	}
	
	// check status if matching outgoing message
	public void checkStatus(byte[] msg)
	{
		ByteBuffer b = IRBMessage.createSignature(msg);
		IRBParamCallStatus status = this.calls.get(b);
		if (status != null)
		{
			// status exists and is not already updated
			if (!status.isSucceeded())
			{
				// mark as received 
				status.setSucceeded(true);
				status.setLastUpdated(new Date());
				this.calls.put(b, status);
				callsSucceeded++;
				// store results unless the incoming function code is the set (0x10) code
				String incomingFC = IRBMessage.getByteAsHex(IRBMessage.getFCbyte(msg));
				if (!incomingFC.equals(SET_FC_STRING))
				{	
					// store full record and the SFC of the original outgoing message
					storeResults(msg, IRBMessage.getByteAsHex(IRBMessage.getSFCbyte(status.getMessage())), status.getSerial());
				}
				if (BIRBComm.isDebug())
				{
					IRBParamCalls.log.message("Marked message("+IRBMessage.printSignature(b)+") as received! ("+this.callsSucceeded+" total received)");
				}
			}
		}
	}
	
	// retain all returned results, so we can reference back later to see if the series is complete for this outgoing sfc
	private void storeResults(byte[] msg, String origOutgoingSFC, long serial)
	{
		List<IRBParamCallRecord>records = this.results.get(serial);
		if (records == null)
		{
			records = new ArrayList<IRBParamCallRecord>();
		}
		records.add(new IRBParamCallRecord(msg, origOutgoingSFC));
		this.results.put(serial, records);
	}

	// getResults
	public ConcurrentHashMap<Long,List<IRBParamCallRecord>> getResults()
	{
		return this.results;
	}

	// getCallsSucceeded
	public int getCallsSucceeded()
	{
		return this.callsSucceeded;
	}
	
	// getTotalMessages
	public int getTotalMessages()
	{
		return this.calls.size();
	}

	// clear all calls
	public int clearCalls()
	{
		int size = this.calls.size();
		this.calls.clear();
		this.callsSucceeded = 0;
		return size;
	}
	
	// clear all results
	public int clearResults()
	{
		int size = this.results.size();
		this.results.clear();
		return size;
	}

	// get all non-updated messages (and remove), used to determine as an exception report
	public List<IRBParamCallStatus> getFailedCalls()
	{
		List<IRBParamCallStatus> records = new ArrayList<IRBParamCallStatus>();
		for (Map.Entry<ByteBuffer, IRBParamCallStatus> entry : this.calls.entrySet()) {
			ByteBuffer b = entry.getKey();
			IRBParamCallStatus status = entry.getValue();
			if (!status.isSucceeded())
			{
				records.add(status);
				this.calls.remove(b);
			}
		}
		return records;
	}
}
