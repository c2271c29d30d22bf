/*
 * Sends and receives IRB traffic as BACnet private transfers for bridge and LMCP devices. Outgoing
 * calls go through sendMessage, which wraps the payload as an ASN octet string, to sendMessageRAW,
 * which addresses one device by object identifier, or through sendGlobalUpt, which broadcasts.
 * Incoming transfers arrive through the PrivateTransferListener callbacks and
 * processIncommingMessage. That method routes encoded messages to the sending device and passes
 * group control or status values to BWSPanelGroup. The listener must be registered with the BACnet
 * network's comm before replies arrive; subscribe calls and station start do that, guarded by the
 * started flag. Logging is gated by the debugMode property through the static isDebugLevel
 * helpers.
 */
package com.belvanor.service;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.component.BWSPanelGroup;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BLogLevel;
import com.belvanor.irb.IRBDecoder;
import com.belvanor.irb.IRBMessage;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetUnsigned;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.io.PrivateTransferListener;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BIRBComm
    extends BAbstractService
    implements PrivateTransferListener
{

    /**
     * Threshold read by isDebug and isDebugLevel. debugOn only raises it to 1, so level-2 trace
     * messages need a higher value set on the property itself.
     */
    public static final Property debugMode = newProperty(10, 0, BFacets.makeEnum(BEnumRange.make(BLogLevel.TYPE)));
    
    public int getDebugMode()
    {
        return getInt(debugMode);
    }
    
    public void setDebugMode(int v)
    {
        setInt(debugMode, v, null);
    }
    
    public static final Action debugOn = newAction(16, null);
    public void debugOn()
    {
        invoke(debugOn, null, null);
    }
    
    public static final Action debugOff = newAction(16, null);
    public void debugOff()
    {
        invoke(debugOff, null, null);
    }
    
    public static final Action startListener = newAction(16, null);
    public void startListener()
    {
        invoke(startListener, null, null);
    }
    
    public static final Action stopListener = newAction(16, null);
    public void stopListener()
    {
        invoke(stopListener, null, null);
    }


    @Override
    public Type getType()
    {
        return TYPE;
    }
    /* Define here the type for the service object */
    public static final Type TYPE = Sys.loadType(BIRBComm.class);

    /**
     * Set once the listener is registered, so doStartListener and doStopListener register or
     * unregister at most once per transition, and repeated subscribe calls do not register again.
     */
    boolean started = false;
    
    
    /**
     * Service numbers sent in outgoing private transfers; processIncommingMessage treats incoming
     * 1 and 2, plus 5, as encoded IRB messages.
     */
    public static final int START_SUBSCRIPTION_MESSAGE = 1;
    public static final int START_FILTERED_SUBSCRIPTION_MESSAGE = 2;
    public static final int PROCESS_MESSAGE = 3;
    public static final int TIMER_HEARTBEAT = 4;
    public static final int STOP_SUBSCRIPTION = 20;

    
    public static int REFRESH_TIMER = 8000;
    public static int UPDATE_TIMER = 1000;
    
    /**
     * Holds the first instance whose serviceStarted ran and is cleared by serviceStopped; the
     * static lookups below go through Sys.getService instead.
     */
    private static BIRBComm irbcommService = null;

    @Override
    public Type[] getServiceTypes()
    {
        return serviceTypes;
    }
    private static Type[] serviceTypes = new Type[]{
            TYPE
    };
    
    public final void serviceStarted(){
        // Only the first started instance is kept; a later one does not replace it until
        // serviceStopped resets the field.
        if(irbcommService == null){
            irbcommService = this;
        }
    }

    public final void serviceStopped() {
        irbcommService = null;
    }

    public void doDebugOff()
    {
        setDebugMode(0);
    }
    
    public void doDebugOn()
    {
        setDebugMode(1);
    }
    
    public void doStartListener()
    {
        if (started)
            return;

        // When no BACnet network is found, started stays false, so a later call retries the
        // registration.
        BBacnetNetwork bacnet  = BSegManBacnet.findBACnetService();
        if (bacnet == null)
            return;

        bacnet.getBacnetComm().registerBacnetListener(this, 30);
        started = true;
    }
    
    public void doStopListener()
    {
        if (started == false)
            return;
        
        BBacnetNetwork bacnet  = BSegManBacnet.findBACnetService();
        if (bacnet == null)
            return;

        bacnet.getBacnetComm().unregisterBacnetListener(this, 30);
        started = false;
    }
    
    public void subscribeIRB(BBacnetObjectIdentifier oid, byte [] buffer)
    {
        // Registers the listener first so replies to the subscription can be received.
        this.doStartListener();
        this.sendMessage(oid, BIRBComm.START_SUBSCRIPTION_MESSAGE, buffer);
    }

    public void subscribeFilteredIRB(BBacnetObjectIdentifier oid, byte [] filteredBuffer)
    {
        this.doStartListener();
        this.sendMessage(oid, BIRBComm.START_FILTERED_SUBSCRIPTION_MESSAGE, filteredBuffer);
    }

    public void sendMessageIRB(BBacnetObjectIdentifier oid, byte [] filteredBuffer)
    {
        this.sendMessage(oid, BIRBComm.PROCESS_MESSAGE, filteredBuffer);
    }

    public void timerHeartbeatIRB(BBacnetObjectIdentifier oid)
    {
        // Heartbeat and stop carry no payload, only the service number.
        byte [] emptyName = new byte[0];
        this.sendMessage(oid, BIRBComm.TIMER_HEARTBEAT, emptyName);
    }
    
    public void stopIRB(BBacnetObjectIdentifier oid)
    {
        byte [] emptyName = new byte[0];
        this.sendMessage(oid, BIRBComm.STOP_SUBSCRIPTION, emptyName);

    }

    public void stationStarted() throws Exception {
        // Invokes the startListener action before the base class's station-start handling.
        startListener();
        super.stationStarted();
    }


    public void sendMessage(BBacnetObjectIdentifier oid, int messageType, byte[] message)
    {
        // The payload is wrapped as an ASN octet string here, while the debug log uses the
        // unwrapped bytes for the sequence number and the decoded text.
        sendMessageRAW(oid, messageType, AsnUtil.toAsnOctetString(message));

        if (isDebugLevel(2))
        {
            log.message("Msg ("+messageType+","+IRBMessage.getSequenceNumber(message)+"):"+IRBDecoder.decodeToString(message));
        }
    }
    
    public void sendMessageRAW(BBacnetObjectIdentifier oid, int messageType, byte[] message)
    {
        // Sending quietly stops when the identifier does not resolve to a bridge or LMCP device,
        // when the device is disabled or down, or when no BACnet network exists. Only the disabled
        // and down cases log, and only at debug level 1 or above.
        BBacnetDevice dev = findDevice(oid);
        if (dev == null)
            return;
        if (dev.getEnabled() == false)
        {
            if (isDebugLevel(1))
            {
                log.error("Cannot send message. Room ("+dev.getName()+") is not enabled");
            }
            return;
        }
        else if (dev.isDown())
        {
            if (isDebugLevel(1))
            {
                log.error("Cannot send message. Room ("+dev.getName()+") is Down");
            }
            return;
        }

        BBacnetNetwork bacnet  = BSegManBacnet.findBACnetService();
        if (bacnet == null)
            return;
        
        try
        {
            // Uses the same value that getVendorId returns, with the message type as the
            // private-transfer service number; send errors are logged, not thrown.
            bacnet.getBacnetComm().unconfirmedPrivateTransfer(dev.getAddress(), 86, messageType, message);
        }
        catch (BacnetException e)
        {
            log.message("faled to send bacnet IRB message");
        }
    }    
    
    /**
     * Writes into the last byte the XOR of all preceding bytes, changing the array in place and
     * returning it. Example: {0x01, 0x02, 0x00} becomes {0x01, 0x02, 0x03}. The array needs at
     * least one byte, since an empty one makes the index -1.
     */
    public byte[] setCRC(byte[] data)
    {
        data[data.length-1] = 0x00;
        for (int i = 0; i < data.length-1; i++)
        {
            data[data.length-1] ^= data[i];
        }
        return data;
    }
    
    
    public void sendGlobalUpt(int messageType, byte[] cmd)
    {
        BBacnetNetwork bacnet  = BSegManBacnet.findBACnetService();
        if (bacnet == null)
            return;
        
        try
        {
            // Sends to the global broadcast address instead of a single device, so no device
            // lookup and no enabled or down checks apply.
            bacnet.getBacnetComm().unconfirmedPrivateTransfer(BBacnetAddress.GLOBAL_BROADCAST_ADDRESS, 86, messageType, cmd);
        }
        catch (BacnetException e)
        {
            log.message("faled to send bacnet IRB message");
        }
    }

    public int getVendorId()
    {
        return 86;
    }
    
    public byte[] receiveConfirmedPrivateTransfer(long invokeId, long serviceNumber, byte[] serviceParameters, BBacnetAddress source)
        throws BacnetException
    {
        processIncommingMessage(invokeId, serviceNumber, serviceParameters, source);
        return null;
        
    }

    public void receiveUnconfirmedPrivateTransfer(long invokeId, long serviceNumber, byte[] serviceParameters, BBacnetAddress source)
        throws BacnetException
    {
        processIncommingMessage(invokeId, serviceNumber, serviceParameters, source);
    }
    
    public void processIncommingMessage(long invokeId, long serviceNumber, byte[] serviceParameters, BBacnetAddress source)
    {
        // Service numbers 1, 2 and 5 carry an encoded IRB message; 200, 300 and 301 are handled
        // below, and any other number is logged as an error.
        if ((serviceNumber == START_SUBSCRIPTION_MESSAGE) || //incoming from remote
        	(serviceNumber == START_FILTERED_SUBSCRIPTION_MESSAGE) || //incoming from remote
        	(serviceNumber == 5)) //incoming from remote
        {
            // Drops the first two bytes of the parameters before the CRC check, so the parameters
            // must hold at least two bytes or the array size goes negative.
            byte [] encodedMessage = new byte[serviceParameters.length-2];
            for (int i = 0; i < encodedMessage.length; i++)
            {
                encodedMessage[i] = serviceParameters[i+2];
            }

            if (IRBMessage.checkCRC(encodedMessage) ==  true)
            {
            	// Only a sender that resolves to a bridge or LMCP device receives the message; a
            	// failed CRC or an unknown sender is only logged.
            	BBacnetDevice dev = findDevice(source);
                if (dev != null)
                {
                	if (dev instanceof BWSNetworkBridge )
                	{
                		((BWSNetworkBridge)dev).receiveMessage(encodedMessage);
                	}
                	else if (dev instanceof BLMCP)
                	{
                	    ((BLMCP)dev).receiveMessage(encodedMessage);
                	}                	
                }
                else
                {
                    log.message("Device not found:" + IRBMessage.getHex(encodedMessage));
                }
            }
            else
            {
            	log.message("FAILED CRC:" + IRBMessage.getHex(encodedMessage));
            }                	
        }
        else if (serviceNumber == 200) //heart beat
        {
            // The heartbeat branch resolves the sender and, at debug level 2, logs its address and
            // parameters; an unknown sender is logged at any level.
            if(isDebugLevel(2)){
                log.message("Source Address: "+source.getAddressType()+" "+source.getNetworkNumber()+" " +source.getMacAddress());
            }

            BBacnetDevice dev = findDevice(source);
            if (dev != null) {
                if(isDebugLevel(2)){
                    log.message("ServiceParameters:"+ IRBMessage.getHex(serviceParameters));
                }

                if (dev instanceof BWSNetworkBridge )
                {
                }

            }else{
                log.message("Device not found:"+ IRBMessage.getHex(serviceParameters));
            }
        }
        else if (serviceNumber == 300) //Group Control
        {
            if(isDebugLevel(2)){
                log.error("Group service number:"+serviceNumber);
                log.message("ServiceParameters:"+ IRBMessage.getHex(serviceParameters));
            }
            decodeGroupControl(serviceParameters);
        }
        else if (serviceNumber == 301) //Group Status
        {
            if(isDebugLevel(2)){
                log.error("Group service number:"+serviceNumber);
                log.message("ServiceParameters:"+ IRBMessage.getHex(serviceParameters));
            }
            // Group status is applied only when the sender resolves to a bridge or LMCP device,
            // unlike group control, which needs no sender.
            BBacnetDevice dev = findDevice(source);
            if (dev != null) {
                decodeGroupStatus(dev, serviceParameters);
            }
        }
        else
        {
            log.error("Invalid service number:"+serviceNumber);
        }
    }
    
    public void sendGroupControl(long group, long level, long priority)
    {
        sendGroupControl(null, group, level, priority);
    }
    
    /**
     * Concatenates the ASN unsigned encodings of group, level and priority in that order, matching
     * what decodeGroupControl expects. A null oid sends to the global broadcast address, otherwise
     * the message goes to the one device; both paths use service number 300.
     */
    public void sendGroupControl(BBacnetObjectIdentifier oid, long group, long level, long priority)
    {
        byte[] g = AsnUtil.toAsnUnsigned(group);
        byte[] l = AsnUtil.toAsnUnsigned(level);
        byte[] p = AsnUtil.toAsnUnsigned(priority);
        
        byte [] data = new byte[g.length + l.length + p.length];
        int index = 0;
        for (int i=0; i<g.length; i++)
        {
            data[index] = g[i];
            index++;      }
        for (int i=0; i<l.length; i++)
        {
            data[index] = l[i];
            index++;
        }
        for (int i=0; i<p.length; i++)
        {
            data[index] = p[i];
            index++;
        }
        
        if (oid != null)
            this.sendMessageRAW(oid, 300, data);
        else
            this.sendGlobalUpt(300, data);
    }
    
    private void decodeGroupControl(byte[] buffer)
    {
        try
        {
            // Acts only when the buffer decodes to exactly three unsigned values; any other shape,
            // or an ASN decode error, is dropped without logging.
            BValue[] v = AsnUtil.fromAsn(buffer);
            if ((v.length == 3) && (v[0] instanceof BBacnetUnsigned) && (v[1] instanceof BBacnetUnsigned) && (v[2] instanceof BBacnetUnsigned))
            {
                long group = ((BBacnetUnsigned)v[0]).getLong();
                long level = ((BBacnetUnsigned)v[1]).getLong();
                long priority = ((BBacnetUnsigned)v[2]).getLong();
                
                BWSPanelGroup.handleGroupMessage(group, level, priority);
                
                if (isDebugLevel(2))
                {
                    log.message("Group Control: Group:"+group+" level="+level+" priority="+priority);
                }
            }
        }
        catch (AsnException e)
        {
        }
    }
    
    private void decodeGroupStatus(BBacnetDevice dev, byte[] buffer)
    {
        try
        {
            // Expects exactly two unsigned values, group and level; priority is passed as -1 since
            // a status carries none, and decode errors print a stack trace.
            BValue[] v = AsnUtil.fromAsn(buffer);
            if ((v.length == 2) && (v[0] instanceof BBacnetUnsigned) && (v[1] instanceof BBacnetUnsigned))
            {
                long group = ((BBacnetUnsigned)v[0]).getLong();
                long level = ((BBacnetUnsigned)v[1]).getLong();
                
                BWSPanelGroup.handleGroupMessage(dev, group, level, -1L);
                
                if (isDebugLevel(2))
                {
                    log.message("Group Status: Device: " + dev.getName() + " Group:"+group+" level="+level);
                }
            }
        }
        catch (AsnException e)
        {
            e.printStackTrace();
        }
    }
    
    private BBacnetDevice findDevice(BBacnetObjectIdentifier oid)
    {
    	// Returns only BWSNetworkBridge or BLMCP devices; any other type, or no match, yields
    	// null, so callers treat both cases alike.
    	BBacnetDevice dev = BSegManBacnet.findBACnetService().lookupDeviceById(oid);
    	if ((dev instanceof BWSNetworkBridge) || 
    		(dev instanceof BLMCP))
    	{
    		return dev;
    	}
    	return null;
    }

    private BBacnetDevice findDevice(BBacnetAddress source)
    {
        BBacnetDevice dev = BSegManBacnet.findBACnetService().lookupDeviceByAddress(source);
	    if ((dev instanceof BWSNetworkBridge) || 
	        (dev instanceof BLMCP))
	    {
	        return dev;
	    }
	    return null;
    }

    public static boolean isDebug()
    {
        boolean debug = false;
        if(BIRBComm.findIRBComm() != null){
            debug = BIRBComm.findIRBComm().getDebugMode() > 0;
        }
        return debug;
    }

    /**
     * True when the service is found and debugMode is at least the given level. Before station
     * start, or without the service, it is false, so nothing is logged.
     */
    public static boolean isDebugLevel(int debugLevel)
    {
        boolean debug = false;
        if(BIRBComm.findIRBComm() != null){
            debug = BIRBComm.findIRBComm().getDebugMode() >= debugLevel;
        }
        return debug;
    }

    public static BIRBComm findIRBComm()
    {
        try {
            // Returns null before the station has started, when the service lookup yields null, or
            // when it throws ServiceNotFoundException.
            if(!Sys.isStationStarted()){
                return  null;
            }
            BIRBComm irbcomm = (BIRBComm)Sys.getService(BIRBComm.TYPE);
            if(irbcomm == null){
                return null; // service not found in this station.
            }
            return irbcomm;
        } catch (ServiceNotFoundException e) {
            return null;
        }
    }

    protected static Log log = Log.getLog("BIRBComm");
}
