package com.belvanor.service;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.irb.IRBMessage;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.PrivateTransferListener;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BIRBComm extends BAbstractService implements PrivateTransferListener
{ 

  public boolean     getDebugMode()     { return getBoolean(debugMode); }
  public void        setDebugMode(boolean v) { setBoolean(debugMode,v,null); }
  /** Slot for the <code>debugMode</code> property. */
  public static final Property debugMode = newProperty(10, false, null);

  /** Slot for the <code>debugOn</code> action. */
  public static final Action debugOn = newAction(16, null);
  public void debugOn() { invoke(debugOn, null, null); }

  /** Slot for the <code>debugOff</code> action. */
  public static final Action debugOff = newAction(16, null);
  public void debugOff() { invoke(debugOff, null, null); }


  public static final Action startListener = newAction(16, null);
  public void startListener() { invoke(startListener, null, null); }
  public static final Action stopListener = newAction(16, null);
  public void stopListener() { invoke(stopListener, null, null); }


//////////////////////////////////////////////////////////////////////////
// BIRBComm
//////////////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BIRBComm.class);
  public static final int START_SUBSCRIPTION_MESSAGE         = 1;
  public static final int START_FILTERED_SUBSCRIPTION_MESSAGE= 2;
  public static final int PROCESS_MESSAGE                    = 3;
	public static final int TIMER_HEARTBEAT					 					 = 4;
  public static final int STOP_SUBSCRIPTION                  = 20;

	public static int REFRESH_TIMER = 8000;
	public static int UPDATE_TIMER = 1000;

  public Type getType() { return TYPE; } 

	public Type[] getServiceTypes() { return serviceTypes; }

//////////////////////////////////////////////////////////////////////////
// AbstractService
//////////////////////////////////////////////////////////////////////////

  public final void serviceStarted()
  {
    if( irbcommService == null )
      irbcommService = this;
  }

  public final void serviceStopped()
  {
      irbcommService = null;
  }

//////////////////////////////////////////////////////////////////////////
// Action Callbacks
//////////////////////////////////////////////////////////////////////////

  /**
   * Callback for the <code>debugOn</code> action.
   */
  public void doDebugOn()
  {
   setDebugMode(true);
  }

  /**
   * Callback for the <code>debugOff</code> action.
   */
  public void doDebugOff()
  {
   setDebugMode(false);
  }

  public void doStartListener()
  {
		if(started)
			return;
		

   	BBacnetNetwork bacnet = (BBacnetNetwork)BBacnetNetwork.bacnet();
   	if(bacnet == null)
		{
			log.message("ERROR: Cannot locate bacnet network");
			return;
		}

		// register the listener class if we are up
		bacnet.getBacnetComm().registerBacnetListener(this, 30);
		started = true;
  }

  public void doStopListener()
  {
		if(!started)
			return;
		
   	BBacnetNetwork bacnet = (BBacnetNetwork)BBacnetNetwork.bacnet();
   	if(bacnet == null)
		{
			log.message("ERROR: Cannot locate bacnet network");
			return;
		}

		// unregister the listener class
		bacnet.getBacnetComm().unregisterBacnetListener(this, 30);
		started = false;
  }
	
	public void subscribeIRB(BBacnetObjectIdentifier obj, byte[] argument)
	{
		doStartListener();
  	sendMessage(obj, BIRBComm.START_SUBSCRIPTION_MESSAGE, argument);
	}
	
	public void subscribeFilteredIRB(BBacnetObjectIdentifier obj, byte[] argument)
	{
		doStartListener();
  	sendMessage(obj, BIRBComm.START_FILTERED_SUBSCRIPTION_MESSAGE, argument);
	}
	
	public void sendMessageIRB(BBacnetObjectIdentifier obj, byte[] argument)
	{
  	sendMessage(obj, BIRBComm.PROCESS_MESSAGE, argument);
	}
	
	public void timerHeartbeatIRB(BBacnetObjectIdentifier obj)
	{
  	sendMessage(obj, BIRBComm.TIMER_HEARTBEAT, new byte[0]);
	}
	
	public void stopIRB(javax.baja.bacnet.datatypes.BBacnetObjectIdentifier object)
	{
		 sendMessage(object, STOP_SUBSCRIPTION, new byte[0]);
	}
	
//////////////////////////////////////////////////////////////////////////
// Lifecycle
//////////////////////////////////////////////////////////////////////////

	public void stationStarted() throws Exception
	{
   	startListener();
		super.stationStarted();
	}
	
//////////////////////////////////////////////////////////////////////////
// Message Handling
//////////////////////////////////////////////////////////////////////////

  /**
   * used to send messages to the integrated room proceessor
   */
  public void sendMessage(BBacnetObjectIdentifier obj, int service, byte[] argument)
  {
    // all messages to the integrated room processro are octet strings
    sendMessageRAW(obj, service, AsnUtil.toAsnOctetString(argument));
    if(getDebugMode())
      log.message("Message Sent(" + service + "):" + IRBMessage.getHex(argument));
  }

  /**
   * Used to send raw messages. No formatting will be performed in order to send
   * the message.
   */
  public void sendMessageRAW(BBacnetObjectIdentifier obj, int service, byte[] argument)
  {
	BWSNetworkBridge dev = findRoom(obj);
	if(dev != null)
	{
		// check if we are enabled
		if(dev.getEnabled() == false)
		{
			if(this.getDebugMode())
				log.error("Cannot send message. Room (" + dev.getName() + ") is not enabled");

			return;
		}

		// check if we are down
		if(dev.isDown())
		{
			if(this.getDebugMode())
				log.error("Cannot send message. Room (" + dev.getName() + ") is Down");

			return;
		}

   	BBacnetNetwork bacnet = (BBacnetNetwork)BBacnetNetwork.bacnet();
   	if(bacnet == null)
		{
			log.message("ERROR: Cannot locate bacnet network");
			return;
		}

		try
		{
  		bacnet.getBacnetComm().unconfirmedPrivateTransfer(dev.getAddress(), getVendorId(), service, argument);
		}
  	catch (BacnetException ex)
		{
  	  	log.message("faled to send bacnet IRB message");
  	  }
                    }
                  }

	/**
	 * This method will take a byte array and calculate the CRC for the data
	 * in the byte array. The last byte will be replaced with the calculated CRC.
	 */
	public byte[] setCRC(byte[] buffer)
	{
		// reset the CRC
		buffer[buffer.length-1] = 0;

		// compute CRC for data
		for(int ii=0; ii<buffer.length-1; ii++)
			buffer[buffer.length-1] ^= buffer[ii];

		return buffer;
	}

//////////////////////////////////////////////////////////////////////////
// PrivateTransferListener
//////////////////////////////////////////////////////////////////////////

  public int getVendorId(){ return 0x56; }

  public byte[] receiveConfirmedPrivateTransfer(long vendorId,
       long serviceNum, byte[] serviceParams, BBacnetAddress src)
       throws BacnetException
  {
    processIncommingMessage(vendorId, serviceNum, serviceParams, src);
    return null;
  }

	public void receiveUnconfirmedPrivateTransfer(long vendorId, long serviceNum,
	byte[] serviceParams, BBacnetAddress src) throws BacnetException
  {
    processIncommingMessage(vendorId, serviceNum, serviceParams, src);
  }

	public void processIncommingMessage(long vendorId, long serviceNum, byte[] serviceParams, BBacnetAddress src)
	{
    if(serviceNum == START_SUBSCRIPTION_MESSAGE || serviceNum == START_FILTERED_SUBSCRIPTION_MESSAGE || serviceNum == 0x05)
    {
      // process the IRB message, skipping the first two bytes
			if(serviceParams == null || serviceParams.length < 2)
			{
				log.message("Message too short:" + (serviceParams == null ? 0 : serviceParams.length));
				return;
			}
			byte[] message = new byte[serviceParams.length-2];
			for(int ii=0; ii<message.length; ii++)
				message[ii] = serviceParams[2+ii];

			// check crc
			if(IRBMessage.checkCRC(message) == false)
			{
				log.message("FAILED CRC:" + IRBMessage.getHex(message));
				return;
			}

        if( getDebugMode()  )
        log.message("Source Address: " + src.getAddressType() + ' ' + src.getNetworkNumber() + ' ' + src.getMacAddress());

			// find the room based on the remote address and have the room
			// process the message
			BWSNetworkBridge dev = findRoom(src);
			if(dev != null)
				dev.ReceiveMessage(message);
			else
				log.message("Device not found:" + IRBMessage.getHex(message));
		}

		// if the message is an COV Notification
    else if(serviceNum == 200)
    {
	     if( getDebugMode()  )
        log.message("Source Address: " + src.getAddressType() + ' ' + src.getNetworkNumber() + ' ' + src.getMacAddress());

				// find the room based on the remote address and have the room
				// process the message
				BWSNetworkBridge dev = findRoom(src);
				if(dev != null)
				{
	        if( getDebugMode()  )
          log.message("ServiceParameters:" + IRBMessage.getHex(serviceParams));
					dev.ReceiveCOV(serviceParams);
				}
        else
				{
				log.message("Device not found:" + IRBMessage.getHex(serviceParams));
				}
    }
    else
      log.error("Invalid service number:" + serviceNum);

	}

	/**
	 * Private method used to get the room device driver based on the
	 * bacnet object identifier passed.
	 */
	private final BWSNetworkBridge findRoom(BBacnetObjectIdentifier obj)
	{
    BBacnetDevice dev = BBacnetNetwork.bacnet().lookupDevice(obj);
		if(dev instanceof BWSNetworkBridge)
			return (BWSNetworkBridge)dev;
		else
			return null;
	}

	/**
	 * Private method used to get the room device driver based on the
	 * bacnet address passed.
	 */
	private final BWSNetworkBridge findRoom(BBacnetAddress addr)
	{
    BBacnetDevice dev = BBacnetNetwork.bacnet().lookupDevice(addr);
		if(dev instanceof BWSNetworkBridge)
			return (BWSNetworkBridge)dev;
		else
			return null;
	}

//////////////////////////////////////////////////////////////////////////
// Cache
//////////////////////////////////////////////////////////////////////////

  public static BIRBComm findIRBComm()
  {
      if (Sys.isStationStarted())
      {
        BIRBComm irbcComm = (BIRBComm) Sys.getService(TYPE);
        if (irbcComm != null) return irbcComm;
      }
    return null;
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////
    private static BIRBComm irbcommService=null;
    private static Type[] serviceTypes = new Type[] { BIRBComm.TYPE };
    protected static Log log = Log.getLog("BIRBComm");
	boolean started;
}
