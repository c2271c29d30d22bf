package com.belvanor.irb;

import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BIRBComm;

import java.util.HashSet;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;

public class IRBMessageProcessor
{
	public IRBMessageProcessor(BComponent component, long serial, Action update, Action write)
	{
		this.component = component;
		this.update = update;
		this.write = write;
		this.serial = serial;
	}

	/**
	 * Examine all IRBValue children and create a list of IRBCallStatus
	 * objects. There should be a one-to-one correspondence between
	 * the IRBValue children and the IRBCallStatus objects.
	 */
	public void buildIRBMessageMonitor()
	{
		IRBValue[] values = (IRBValue[]) component.getChildren(IRBValue.class);
		for (IRBValue value : values)
		{
			IRBCallStatus status = IRBCallStatus.make(value);
			if (!this.calls.contains(status))
				this.calls.add(status);
		}
	}

	/**
	 * This method gets a IRBCallStatus record to match the call status
	 * made from the specified value.
	 *
	 * @param status a callstatus to match
	 * @return the callstatus or null
	 */
	private IRBCallStatus getCall(IRBCallStatus status)
	{
		for (IRBCallStatus stat : this.calls)
		{
			if (stat.equals(status))
				return stat;
		}
		return null;
	}

	/**
	 * Match a byte[] message with a call status record
	 *
	 * @param message a byte[] message to match
	 * @return a matching call status record, or null
	 */
	private IRBCallStatus getCall(byte[] message)
	{
		for (IRBCallStatus stat : this.calls)
		{
			if (stat.matches(message))
				return stat;
		}
		return null;
	}

	/**
	 * Call this method when you have changed the value of this IRBValue
	 *
	 * @param v an IRBValue that has been changed by the user
	 */
	public void updateIRBProperty(IRBValue v)
	{
		if (BIRBComm.isDebug())
		{
			log.message("## updateIRBProperty() " + this.component.getName());
		}
		if (this.calls.size() == 0)
		{
			buildIRBMessageMonitor(); // points made after the start (discovery) have no call yet
		}
		IRBCallStatus status = getCall(IRBCallStatus.make(v));
		if (status == null)
		{
			if (BIRBComm.isDebug())
			{
				log.message("## ERROR:Unable to locate callStatus:" + status);
			}
			return;
		}
		if (BIRBComm.isDebug())
		{
			log.message("## updateIRBProperty()-> " + status);
		}

		status.setStatus(IRBCallStatus.pendingRead);
		this.component.post(this.update, null, null);
	}

	/**
	 * Update any parameters that have not yet been updated
	 */
	public void doForceUpdateIRBParameters()
	{
		if (BIRBComm.isDebug())
		{
			log.message("## doForceIRBParameters()");
		}
		if (this.calls.size() == 0)
		{
			buildIRBMessageMonitor(); // as doUpdateIRBParameters does
		}
		for (IRBCallStatus stat : this.calls)
		{
			if (stat.getStatus() == IRBCallStatus.nothing)
			{
				stat.setStatus(IRBCallStatus.pendingRead);
			}
		}
		this.component.post(this.update, null, null);
	}

	/**
	 * Send a read request for every parameter that has a read pending
	 */
	public void doUpdateIRBParameters()
	{
		if (BIRBComm.isDebug())
		{
			log.message("## doUpdateIRBParameters() " + this.component.getName());
		}
		BBacnetDevice device = BLMDevice.getBacnetDevice(this.component);
		if ((!device.getEnabled()) || (device.getStatus().isDown())) return; // no point trying if device is down
		if (!(device.isFault()))
		{
			if (this.calls.size() == 0)
			{
				buildIRBMessageMonitor();
			}
			for (IRBCallStatus stat : this.calls)
			{
				if (stat.getStatus() == IRBCallStatus.pendingRead)
				{
					byte[] msg = stat.makeGetParameters(this.serial);
					sendMessage(msg, true);
				}
			}
		}
	}


	/**
	 * This method should slam back the values stored in the IRBValue
	 * instances, then use them to re-write to the device
	 */
	public void doWriteIRBParameters()
	{
		if (BIRBComm.isDebug())
		{
			log.message("## doWriteIRBParameters() " + this.component.getName());
		}
		for (IRBCallStatus stat : this.calls)
		{
			// only do this if a write is pending
			if (stat.getStatus() == IRBCallStatus.pendingWrite)
			{
				stat.setStatus(IRBCallStatus.nothing);
				byte[] msg = stat.getLastMessage();
				// no message
				if (msg==null)
				{
					if (BIRBComm.isDebug())
					{
						log.message("#### "+this.component.getName()+" Last Message is null");
					}
					continue;
				}
				// go through children and see if we have a change
				IRBValue[] values = (IRBValue[]) this.component.getChildren(IRBValue.class);
				boolean changed = false;
				for (IRBValue v : values)
				{
					if (stat.matches(v))
					{
						if (BIRBComm.isDebug())
						{
							log.message("### matched value: "+v.getName());
						}
						if (v.hasChange())
						{
							if (BIRBComm.isDebug())
							{
								log.message("### has change: "+v.getName());
							}
							if (v.getChanges(msg))
							{
								changed = true;
							}
						}
					}
				} // if no change, continue and do not send write
				if (!(changed))
				{
					if (BIRBComm.isDebug())
					{
						log.message("#### "+this.component.getName()+" no write change");
					}
					continue;
				}
				if (this.component instanceof IRBCommListener)
				{
					((IRBCommListener)this.component).customUpdate(msg); 
				}
				// turn this into the original write
				IRBMessage.swapSrcDst(msg); // put new src into old dst and vice versa
				IRBMessage.setFC(msg, 16); // reset function code to 0x10
				IRBMessage.setCRC(msg); // recompute the message crc
				if (BIRBComm.isDebug())
				{
					log.message("#### "+this.component.getName()+" send write");
				}
				sendMessage(msg, true);
			}
		}
	}

	/**
	 * The message has been built and is ready to send. The message
	 * is passed up the hierarchy until it reaches a component
	 * that can send it directly (BWSNetworkBridge or BLMCP)
	 *
	 * @param message              the byte[] array to send
	 * @param recordSequenceNumber flag passed on to the sending device
	 * @return true if the message was sent
	 */
	public boolean sendMessage(byte[] message, boolean recordSequenceNumber)
	{
		if (BIRBComm.isDebug())
		{
			log.message("## sendMessage()");
		}
		BComponent comp = this.component;
		while ((comp!=null) && (!(comp instanceof BBacnetDevice)))
		{
			comp = (BComponent) comp.getParent();
		}
		if (comp!=null)
		{
			if (comp instanceof BWSNetworkBridge)
			{
				return ((BWSNetworkBridge)comp).sendMessage(message, recordSequenceNumber);
			}
			else if (comp instanceof BLMCP)
			{
				return ((BLMCP)comp).sendMessage(message, recordSequenceNumber);
			}
		}
		return false;
	}

	/**
	 * The message has been built and is ready to send. The message
	 * is passed up the hierarchy until it reaches a component
	 * that can send it directly (BWSNetworkBridge or BLMCP)
	 *
	 * @param message              the byte[] array to send
	 * @param callback		       a callback listener to handle response
	 * @return true if the message was sent
	 */
	public boolean sendParameterBlock(byte[] message, IRBCommListener callback)
	{
		boolean success = sendMessage(message, true);
		// register the message so its response can be tracked
		IRBParamCalls calls = IRBParamCalls.getInstance();
		calls.put(message, callback);
		return success;
	}

	/**
	 * Receive a message and route it to any children which
	 * might have a current call pending for this message
	 *
	 * @param msg a byte[] message
	 */
	public void receiveMessage(byte[] msg)
	{
		IRBParamCalls calls = IRBParamCalls.getInstance();
		calls.checkStatus(msg);

		if (this.calls.size() == 0)
		{
			buildIRBMessageMonitor(); // as doUpdateIRBParameters does
		}
		IRBCallStatus callStatus = getCall(msg);
		if (callStatus == null)
		{
			IRBCommListener[] listeners = (IRBCommListener[]) this.component.getChildren(IRBCommListener.class);
			for (IRBCommListener listener : listeners)
				listener.receiveMessage(msg);
			return;
		}
		if (BIRBComm.isDebug())
		{
			log.message("## ReceiveMessage("+IRBMessage.getSFC(msg)+","+IRBMessage.getSequenceNumber(msg)+") "+this.component.getName() );
		}
		if (callStatus.getStatus() == IRBCallStatus.pendingRead)
		{
			callStatus.setStatus(IRBCallStatus.nothing);
		}
		if(IRBMessage.isAck(msg))
		{
			return;
		}

		callStatus.setLastMessage(msg);
		IRBValue[] values = (IRBValue[]) this.component.getChildren(IRBValue.class);
		for (IRBValue v : values)
		{
			if (callStatus.matches(v))
			{
				if (BIRBComm.isDebug())
				{
					log.message("### matched value: "+v.getName());
				}
				if (v.hasChange())
				{
					callStatus.setStatus(IRBCallStatus.pendingWrite);
					if (BIRBComm.isDebug())
					{
						log.message("### has change value: "+v.getName()+ " call status="+callStatus);
					}
					this.component.post(this.write, null, null);
				}
				else
				{
					v.updateValue(msg);
				}
			}
		}
	}

	private BComponent		component	    = null;
	private Action			update			= null;
	private Action			write			= null;
	private long			serial			= -1;
	private HashSet<IRBCallStatus>	calls			= new HashSet<IRBCallStatus>();

	public final static Log		                log			        = Log.getLog("IRB");
}
