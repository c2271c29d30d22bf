package com.belvanor.device;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.component.BPNGEnum;
import com.belvanor.enums.BButtonOperationModeType;
import com.belvanor.enums.BSceneType;
import com.belvanor.irb.IRBCommListener;
import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBMessageQueueRecord;
import com.belvanor.service.BIRBComm;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.BacnetWrite;
import com.belvanor.util.Bootloader;
import com.belvanor.util.NetworkBridgeVersionLoader;

import java.util.ArrayList;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.bacnet.datatypes.BBacnetUnsigned;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.util.Array;

public class BWSNetworkBridge extends BBacnetDevice implements IRBCommListener, Displayable
{

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  public static final Property mstpSegment = newProperty(3, -1, null);

  public static final Property serialNumber = newProperty(1, 0, null); //!< The serial number of the device
  public static final Property revision = newProperty(5, 0, null);  //!< The revision of the device.
  public static final Property deviceName = newProperty(0, "Network Bridge", null);
  public static final Property deviceType = newProperty(1, "LMBC_300",null);

  public static final Property description = newProperty(0, "", null);
  public static final Property location = newProperty(0, "", null);
  public static final Property zone1 = newProperty(0, "", null);
  public static final Property zone2 = newProperty(0, "", null);

  public static final Property afterHours       = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("After Hours", "Normal Hours"));
  public static final Property afterHoursIn     = newProperty(6, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("After Hours", "Normal Hours"));
  public static final Property switchLock       = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("Locked", "Unlocked"));

  public static final Property scene            = newProperty(10, new BStatusEnum(BSceneType.sceneNone, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE)));
  public static final Property lightingWatts    = newProperty(6, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0, 0.0, 65535.0));
  public static final Property plugLoadWatts    = newProperty(6, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0, 0.0, 65535.0));
  public static final Property roomSize         = newProperty(6, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("square foot"), 0, 0.0, 65535.0));
  public static final Property roomWatts        = newProperty(6, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("watts per square foot"), 0, 0.0, 65535.0));
  public static final Property roomOccupancy    = newProperty(6, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("Occupied", "Unoccupied"));

  // Actions
  public static final Action gotoNormalHours  = newAction(16, null);
  public static final Action gotoAfterHours   = newAction(16, null);
  public static final Action sendMACReport    = newAction(20, null);
  public static final Action sendIRBStatusReport = newAction(20, null);
  public static final Action uPT              = newAction(20, null);
  public static final Action lMBCUpgradeFirmware  = newAction(16, null);
  public static final Action lMBCInstallFirmware  = newAction(16, null);
  public static final Action lMBCResetDevice = newAction(16, null);
  public static final Action checkMessageQueue  = newAction(20, null);
   public static final Action requestVersions = newAction(20, null);

  public static final Action plugAndGoLock      = newAction(0, new BPNGEnum(), null);

	public static final Action setVoltage = newAction(16,BInteger.make(0),null);
	public static final Action setAfterHoursTimeout = newAction(16,BInteger.make(0),null);

  public static final Type TYPE;

  public Type getType() { return TYPE; }
  public int getMstpSegment()  { return getInt(mstpSegment); }
  public void setMstpSegment(int v)  { setInt(mstpSegment, v, null); }

  public int getSerialNumber()  { return getInt(serialNumber); }
  public void setSerialNumber(int v)  { setInt(serialNumber, v, null); }

  public int getRevision()  { return getInt(revision); }
  public void setRevision(int v)  { setInt(revision, v, null); }

  public String getDeviceName() {   return getString(deviceName); }
  public void setDeviceName(String v) { setString(deviceName, v, null); }

  public String getDeviceType() {   return getString(deviceType); }
  public void setDeviceType(String v) { setString(deviceType, v, null); }

  public String getDescription() {   return getString(description); }
  public void setDescription(String v) { setString(description, v, null); }
  public void setDescription(String v, Context cx) { setString(description, v, cx); }

  public String getLocation() {   return getString(location); }
  public void setLocation(String v) { setString(location, v, null); }

  public String getZone1() {   return getString(zone1); }
  public void setZone1(String v) { setString(zone1, v, null); }

  public String getZone2() {   return getString(zone2); }
  public void setZone2(String v) { setString(zone2, v, null); }

  public BStatusBoolean getAfterHours() {   return (BStatusBoolean)get(afterHours); }
  public void setAfterHours(BStatusBoolean v) { set(afterHours, v, null); }

  public BStatusBoolean getAfterHoursIn() {   return (BStatusBoolean)get(afterHoursIn); }
  public void setAfterHoursIn(BStatusBoolean v) { set(afterHoursIn, v, null); }

  public BStatusBoolean getSwitchLock() {   return (BStatusBoolean)get(switchLock); }
  public void setSwitchLock(BStatusBoolean v) { set(switchLock, v, null); }


  public BStatusEnum getScene() {   return (BStatusEnum)get(scene); }
  public void setScene(BStatusEnum v) { set(scene, v, null); }

  public BStatusNumeric getLightingWatts() {   return (BStatusNumeric)get(lightingWatts); }
  public void setLightingWatts(BStatusNumeric v) { set(lightingWatts, v, null); }

  public BStatusNumeric getPlugLoadWatts() {   return (BStatusNumeric)get(plugLoadWatts); }
  public void setPlugLoadWatts(BStatusNumeric v) { set(plugLoadWatts, v, null); }

  public BStatusNumeric getRoomSize() {   return (BStatusNumeric)get(roomSize); }
  public void setRoomSize(BStatusNumeric v) { set(roomSize, v, null); }

  public BStatusNumeric getRoomWatts() {   return (BStatusNumeric)get(roomWatts); }
  public void setRoomWatts(BStatusNumeric v) { set(roomWatts, v, null); }

  public BStatusBoolean getRoomOccupancy() {   return (BStatusBoolean)get(roomOccupancy); }
  public void setRoomOccupancy(BStatusBoolean v) { set(roomOccupancy, v, null); }


////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////

  /**
  Invoke the Action gotoNormalHours to go into normal hours
  **/
  public void gotoNormalHours() { invoke(gotoNormalHours, null, null); }


  /**
  Invoke the Action gotoAfterHours to go into After Hours
  **/
  public void gotoAfterHours() { invoke(gotoAfterHours, null, null); }

  public void sendMACReport() { invoke(sendMACReport, null, null); }
  public void sendIRBStatusReport() { invoke(sendIRBStatusReport, null, null); }
  public void uPT() { invoke(uPT, null, null); }
  public void lMBCUpgradeFirmware() { invoke(lMBCUpgradeFirmware, null, null); }
  public void lMBCInstallFirmware() { invoke(lMBCInstallFirmware, null, null); }
  public void lMBCResetDevice() { invoke(lMBCResetDevice, null, null); }
  public void checkMessageQueue() { invoke(checkMessageQueue, null, null); }
  public void requestVersions() { invoke(requestVersions, null, null); }
  public void plugAndGoLock(BPNGEnum v) { invoke(plugAndGoLock, v, null); }
	public void setVoltage(BInteger v) {invoke(this.setVoltage, v, null); }
	public void setAfterHoursTimeout(BInteger v){invoke(this.setAfterHoursTimeout, v, null); }

    private String bootmessage;
    private boolean uptActive;

  public String getBootMessage(){ return bootmessage;  }
  public void setBootMessage(String bm) { bootmessage = bm; }

  private String appVersion;

  public String getAppVersion(){
      if (this.appVersion.length() < 1 && (BComponent)get("config") != null )
      {
          BComponent deviceObj = (BComponent) ((BComponent)get("config")).get("deviceObject");
          if (deviceObj instanceof BBacnetDeviceObject)
          {
              this.appVersion = ((BBacnetDeviceObject) deviceObj).getApplicationSoftwareVersion();
          }
      }
      return this.appVersion;
  }

  public void setAppVersion(String appV){
          this.appVersion =  appV;
  }

  private String firmwareVersion;

  public String getFirmwareVersion(){
      if (this.firmwareVersion.length() < 1)
      {
          BComponent ba = (BComponent) get("config");
          if (ba != null)
          {
              BComponent bo = (BComponent) ba.get("deviceObject");
              if (bo instanceof BBacnetDeviceObject)
              {
                  this.firmwareVersion = ((BBacnetDeviceObject) bo).getFirmwareRevision();
              }
              else{ log.message("ERROR: Could not get device object"); }
          }
          else{ log.message("ERROR: Could nto get config object"); }
      }
      return this.firmwareVersion;
  }

  public float getFirmwareVersionNumber()
  {
     float version = -1;
     try{
        version = Float.parseFloat( getFirmwareVersion() );
     }
     catch(NumberFormatException ex)
     {
     }

     return version;
  }

  public void setFirmwareVersion(String fv){ this.firmwareVersion =  fv; }

  private boolean gettingVersions;

  /*! Queues a version read of the device on the BACnet service. */
  public void doRequestVersions()
  {
    updateVersions(true);
  }

   public synchronized void updateVersions(boolean status)
   {
      if (status){
          if (gettingVersions == false){
              gettingVersions = true;
              BSegManBacnet service = BSegManBacnet.findService();
              if( service != null) {
                NetworkBridgeVersionLoader verLoader = new NetworkBridgeVersionLoader(this);
                service.addBacnetThread(verLoader);
             }
          }
      }else{
          gettingVersions = false;
      }
   }



  public BBacnetDevice getBacnetDevice()
  {
    return this;
  }

  public BWSNetworkBridge getBC(){ return this; }

   public int countDevices()
   {
      BLMDevice[] children = (BLMDevice[]) getChildren(BLMDevice.class);
      return children.length;
   }

   public BLMDevice lookupDevice(int nid)
   {
      BLMDevice[] children = (BLMDevice[]) getChildren(BLMDevice.class);

      for( int i = 0; i < children.length; i++ )
      {
        if( children[i].getSerialNumber() == nid )
          return children[i];
      }
      return null;
   }

   public void stopped() throws Exception {
    	removeBacnetWrites();
    	super.stopped();
	}



	public void started() throws Exception {
    	activateLinks(this, false);
    	createBacnetWrites();
    	super.started();
	}

   public void activateUPT()
   {
       if (uptActive == false){
            doUPT();
            uptActive = true;
       }
   }

    public void deactivateUPT()
    {
        if (uptActive == true){
            uptActive = false;
        }
    }

   public void doUPT()
   {
       BIRBComm irb = BIRBComm.findIRBComm();
       if( irb != null)
       {
        //Lets make sure that we have the IRB Listener Scheduler
        irb.doStartListener();
        if ( irb.getDebugMode() == true )
		{
			log.message(new StringBuffer("Firmware Version:").append(this.getFirmwareVersionNumber()).toString());
		}

	    irb.sendMessageRAW(getObjectId(), 0x00C8,AsnUtil.toAsnUnsigned(1L));
		if ( irb.getDebugMode() == true )
		{
			log.message("Message Sent(200):0x0001");
		}
		BSegManBacnet.findService().setupTuningPolicies(BBacnetNetwork.bacnet() );
		
		BComponent[] proxypntexts = null;
		String button_bql = new StringBuffer(this.getAbsoluteOrd().toString()).append("|bql:select * from control:BooleanPoint where name like 'Switch*Button*'").toString();
        proxypntexts = this.resolve( BOrd.make(button_bql) );
                        
        for(int j=0; j < proxypntexts.length; j++){
            BBacnetProxyExt [] bPrxExts = (BBacnetProxyExt[])proxypntexts[j].getChildren(BBacnetProxyExt.class);
			
            if ( bPrxExts.length > 0 && !bPrxExts[0].getTuningPolicyName().equals("Slow$20Polling"))
			{
			    bPrxExts[0].setTuningPolicyName("Slow$20Polling");
			}
        }
     
       }
   }

    private  final BComponent[]  resolve(BOrd o)
    {
        Array oBatch = new Array(javax.baja.naming.BOrd.class);

        BITable t = (BITable)o.resolve(Sys.getStation()).get();
        TableCursor tc = (TableCursor)t.cursor();
        while( tc.next() )
        {
            BString id = (BString)tc.get(t.getColumns().get(0));
            oBatch.add(BOrd.make("station:|"+ id));
        }

        BatchResolve br = new BatchResolve( (BOrd[])oBatch.trim() ).resolve(Sys.getStation());

        Array fcArray = new Array(javax.baja.sys.BComponent.class);


        for (int i = 0; i < br.size(); i++) {
            fcArray.add(br.get(i));
        }

        return (BComponent[])fcArray.trim();

  }


   public int numberOfLoads()
   {
       int i = 0;
    	BComponent[] children = getChildComponents();
        for( int ii = 0; ii < children.length; ii++ )
        {
        	if( children[ii] instanceof BWSLMRC  )
        	{
                BWSLMRC room = (BWSLMRC)children[ii];
        		//Make sure it's not a plugnload controller.
    			if (!(room instanceof BWSLMPL101) && !(room instanceof BWSLMPL201) ) 
    			{
    				i += room.getLoadCount();
    			}
        	}
        }
        return i;
   }

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

	boolean activatingLinks;

    public void descendantsStarted() {
    	super.descendantsStarted();
    }


    int currentSequenceID;
    ArrayList messages;
    Clock.Ticket timer;

    private static int MESSAGE_QUEUE_AGE_LIMIT = 15000;

	public void changed(Property property, Context context)
    {
		if (this.getBacnetDevice() == null) return;
        if ((isRunning() == true) && (getBacnetDevice().getEnabled() == true) && (getBacnetDevice().getStatus().isDown() == false) )
        {
    	if ((property==BWSNetworkBridge.afterHoursIn) && (bwAfterHours!=null) && (this.getEnabled() ))getAfterHours().copyFrom(getAfterHoursIn(), BacnetWrite.ignore);
        else if( property == BWSNetworkBridge.location && bwLocation!=null)
        {
         if (activatingLinks == false)
         {
             if (BLMDevice.propertyNeedsWrite(this,property)) {
                  bwLocation.onChange(context);
              }
         }
        }
        else if( property == BWSNetworkBridge.description && bwDescription!=null)
        {
         if (activatingLinks == false)
         {
             if (BLMDevice.propertyNeedsWrite(this,property ))
             {
                   bwDescription.onChange(context);
             }

        }
        }
       	else if( property == BWSNetworkBridge.afterHours && bwAfterHours!=null)
        {
         if (activatingLinks == false)
         {
             if (BLMDevice.propertyNeedsWrite(this,property ))
             {
    	        bwAfterHours.onChange(context);
             }

          }
       	}
      	else if( property == BWSNetworkBridge.switchLock && bwSwitchLock!=null)
        {
            if (activatingLinks == false)
            {
                if (BLMDevice.propertyNeedsWrite(this, property))
                {
                    bwSwitchLock.onChange(context);
                }
            }
        }
		else if( property == BWSNetworkBridge.roomSize && bwRoomSize!=null)
		{
        	if (activatingLinks == false)
        	{
	        	if (BLMDevice.propertyNeedsWrite(this, property))
    	        {
				bwRoomSize.onChange(context);
        	    }
			}
        }
		else if( property == BWSNetworkBridge.scene && bwScene!=null)
		{
         if (activatingLinks == false)
         {
	         if (BLMDevice.propertyNeedsWrite(this,property, false ))
    	     {
                bwScene.onChange(context);
             }
        }
		}
        }
        super.changed(property, context);
    }




/////////////////////////////////////////////////////////////////////////////////////
		//!<Implement action behaviors
/////////////////////////////////////////////////////////////////////////////////////

    public void doGotoAfterHours()
    {
        getAfterHours().copyFrom(new BStatusBoolean(true,BStatus.ok), Context.commit);
    }

    public void doGotoNormalHours()
    {
        getAfterHours().copyFrom(new BStatusBoolean(false,BStatus.ok), Context.commit);
    }

    public void doPlugAndGoLock(BPNGEnum v)
    {
		if( this.getEnabled() && this.isRunning() )
    	{
    		//Broadcast the lock state to the devices.
    		byte[] body = IRBMessage.makeBroadcastMessage(0x09,0x01);
    		IRBMessage.setPayloadInt(body,0,v.getLockState().getOrdinal());
    		this.sendMessage(body,false);

		}
    }

	public void doSetVoltage(BInteger v)
	{
		if (( v.getInt() < 0) || (v.getInt() > 500)) {
			log.error(new StringBuffer("Invalid Voltage Range for room:").append(v.getInt()).toString());
			return;
		}

		if( this.getEnabled() && this.isRunning() ){
			BWSLMRC[] rooms = (BWSLMRC[])this.getChildren(com.belvanor.device.BWSLMRC.class);
			for(int i = 0; i < rooms.length; i++){
				if (! rooms[i].getVoltage().getStatus().isOk() || rooms[i].getVoltage().getValue() != v.getDouble()){
					rooms[i].setVoltage(new BStatusNumeric(v.getDouble()) );
					rooms[i].changed(rooms[i].getProperty("voltage"),Context.commit);
				}
			}
		}
	}

	public void doSetAfterHoursTimeout(BInteger t)
	{
		//We are only concerned with the loads properties.
		if (( t.getInt() < 0) || (t.getInt() > 120)) {
			log.error(new StringBuffer("Invalid After Hours Timeout for room:").append(t.getInt()).toString());
			return;	
		}

		if( this.getEnabled() && this.isRunning() ){
			BWSLMRC[] rooms = (BWSLMRC[])this.getChildren(com.belvanor.device.BWSLMRC.class);
			for(int i = 0; i < rooms.length; i++){
				BLMLoad[] loads = rooms[i].getLoads();
				for(int x=0; x < loads.length; x++){
					if (! loads[x].getOverrideTimeDelayAH().getStatus().isOk() || loads[x].getOverrideTimeDelayAH().getValue() != t.getDouble()){
						loads[x].setOverrideTimeDelayAH(new BStatusNumeric(t.getDouble()) );
						loads[x].changed(loads[x].getProperty("overrideTimeDelayAH"),Context.commit);
					}
				}
			}
		}
	}

    public void doReloadRoom(){ 
    }

    private final void removeBacnetWrites(){
    }

    public void createBacnetWrites()
	{
        if (isRunning() == false) return;

    	removeBacnetWrites();

		this.bwDescription = new BacnetWrite(this, description, this, 28, 8, getObjectId().getInstanceNumber());
        this.bwDescription.setStringMax(32);
		this.bwLocation= new BacnetWrite(this, location, this, 58, 8, getObjectId().getInstanceNumber());
        this.bwLocation.setStringMax(32);
    	this.bwAfterHours=new BacnetWrite(this, BWSNetworkBridge.afterHours, this, 85, 8, 5, 1, true);
        this.bwSwitchLock= new BacnetWrite(this, BWSNetworkBridge.switchLock, this, 85, 5, 2, true);
		this.bwScene=new BacnetWrite(this, BWSNetworkBridge.scene, this, 85, 19, 1, false);
		this.bwRoomSize=new BacnetWrite(this, BWSNetworkBridge.roomSize, this, 85, 2, 903, true );
    }

    public void subscribed()
    {
        activatingLinks = true;
    	activateLinks(this, true);
        activatingLinks = false;
		super.subscribed();
    }


    public void unsubscribed()
    {
       if (isRunning() == false) return;

        activatingLinks = true;
        activateLinks(this, false);
        activatingLinks = false;
        super.unsubscribed();
    }

    public boolean isParentLegal(BComponent parent)
    {
        return true;
    }
	public void activateLinks(BComponent container, boolean doLinks)
    {
        BLink[] links = container.getLinks();
        if (links != null)
        {
            for(int i=0; i < links.length; i++)
            {
                BLink p = links[i];
                if (doLinks)
                {
                    if (p.isActive()==false)
                    {

                    	try
                    	{
							//Replace the inactive link with an active copy.
							BOrd ord = BOrd.make(p.getSourceOrd().toString());
                            container.add(null, new BLink(ord,p.getSourceSlotName(), p.getTargetSlotName(),true));
                            container.remove(p);
						}
                        catch(Exception e)
                        {
                            log.message(new StringBuffer("ERROR: Unable to Activate Link ").append(p.getSourceOrd().toString()).append(' ').append(e.toString()).toString());
                        }
                    }
                }else{
                    if (p.isActive()){
						BComponent source = p.getSourceComponent();
						//Only deactivate the link if we are the parent of the source point.
						if( this.getPoints() == source.getParent()){
							BAbstractProxyExt ext = ((BControlPoint)source).getProxyExt();
                            if (ext instanceof BBacnetProxyExt && ((BBacnetProxyExt)ext).getTuningPolicyName().equals("useCOV") ){
                                log.message("Skip Disabling COV link");
                            }else{
                                try
                                {
                                    p.deactivate();
                                }
                                catch(Exception e)
                                {
									if( doLinks )
									{
										log.message(new StringBuffer("ERROR: Unable to Activate Link ").append(p.getSourceOrd().toString()).append(' ').append(e.toString()).toString());
									}
									else
									{
										log.message(new StringBuffer("ERROR: Unable to Deactivate Link ").append(p.getSourceOrd().toString()).append(' ').append(e.toString()).toString());
									}
                                }
                            }
						}
                    }
                }
            }
        }
    }

    public synchronized byte getNextSequenceId()
	{
        if ( currentSequenceID > 0xFE )
            currentSequenceID = 0x01;
        else
            currentSequenceID++;
		
	 	removeSequenceNumberFromQueue(currentSequenceID);
		
        return (byte)(currentSequenceID & 0xFF);
    }

    public byte[] setSequence(byte[] body)
	{
        if ( body.length > 3 ) body[3] = (byte)getNextSequenceId();
        return body;
    }

	public void queueMessageRecord(byte[] body)
	{

		IRBMessageQueueRecord messageRecord = new IRBMessageQueueRecord( IRBMessage.getDstIrbMac(body), (int)IRBMessage.getSequenceNumber(body), (int)IRBMessage.getFC(body), (int)IRBMessage.getSFC(body) );
		synchronized (messages) {
				messages.add( messageRecord );
				if( this.timer == null){
					this.timer = Clock.schedulePeriodically(this, BRelTime.make(1000), checkMessageQueue , null );
				}
        }
	}
	
	public boolean setMessageSFCFromQueue(byte[] body)
	{
		int fc = IRBMessage.getFC(body);
		int sn = IRBMessage.getSequenceNumber(body);
		IRBMessageQueueRecord rec = null;
		
		synchronized (messages) {
			for (int i = 0; i < messages.size(); i++)
			{
				rec = (IRBMessageQueueRecord) messages.get(i);
				
				if ( rec.getSequenceNumber() == sn && rec.getFunctionCode() == fc) {
					if ( ((BAbsTime.now()).getMillis() - rec.getCreated()) < MESSAGE_QUEUE_AGE_LIMIT)
					{
					    IRBMessage.setSFC(body, rec.getSpecialFunctionCode() );							  
					}
					this.removeMessageQueueRecord(rec);
					return true;
				}
       		}
		}
		return false;
	}

   	public void removeSequenceNumberFromQueue(int sn)
	{
		IRBMessageQueueRecord rec = null;
		
		synchronized (messages) {
			for (int i = 0; i < messages.size(); i++)
			{
				rec = (IRBMessageQueueRecord) messages.get(i);
				
				if ( rec.getSequenceNumber() == sn ) {
					this.removeMessageQueueRecord(rec);
					return;
				}
       		}
		}
	}


  	public IRBMessageQueueRecord getMessageQueueRecord(int sequenceNumber,int fc) {
		synchronized (messages) {

        	for (int i = 0; i < messages.size(); i++) 
			{
				IRBMessageQueueRecord rec = (IRBMessageQueueRecord) messages.get(i);

				if ( rec.getSequenceNumber() == sequenceNumber  && rec.getFunctionCode() == fc)
				{
					if ( ((BAbsTime.now()).getMillis() - rec.getCreated()) < MESSAGE_QUEUE_AGE_LIMIT)
					{
	                	return rec;
					}
					return null;
				}
        	}
		}
		return null;
	}

	//!< Returns true if the object was found in the list
	public boolean removeMessageQueueRecord(IRBMessageQueueRecord rec){
		synchronized (messages) {
			boolean ret = messages.remove(rec);
    	    if( ret ){
        	    this.doCheckMessageQueue();
            	return true;
            }
    	}
	    return false;
	}

	//Drops expired records and starts or stops the polling timer as needed.
	public void doCheckMessageQueue() {

		synchronized (messages) {
	        long now = BAbsTime.now().getMillis();
    	    for (int i = (messages.size() - 1); i >= 0;    i--) 
        	{
				IRBMessageQueueRecord rec = (IRBMessageQueueRecord) messages.get(i);
            
        	    if ( (now - rec.getCreated() ) > MESSAGE_QUEUE_AGE_LIMIT)
            	{
					messages.remove(i);
	            }
	        }

    	    if( messages.size() > 0)
            {
                if( this.timer == null)
                {
                    this.timer = Clock.schedulePeriodically(this, BRelTime.make(1000), this.checkMessageQueue , null );
                }
        	}
			else if( timer != null)
        	{
            	timer.cancel();
            	this.timer = null;
				this.StopMessages();
    	    }
			
		}
	}


     public boolean sendMessage(byte[] body, boolean queueRecord)
     {
		 
        setSequence( body );
		IRBMessage.setCRC(body);
		
		//Creates a message queue record so that it can check the incoming message with the outgoing message.
		if( queueRecord) queueMessageRecord(body);

        BIRBComm irb = BIRBComm.findIRBComm();
        if( irb != null){
            //Lets make sure that we have the IRB Listener Scheduler
            irb.doStartListener();
       		//Manage sending the message directly if we have no queue
			if( queueRecord == false && messages.size() <= 0 ){
	        	irb.sendMessage(getObjectId(), 0x03, body);
			}else{
				irb.sendMessage(getObjectId(), 0x02, body);
			}

            return true;
        }
        return false;
    }

	public void doSendMACReport(){

        byte[] body;

        body = new byte[17];  //Make sure that we allocate it to be 17 bytes long otherwise we will have an array index exception.
        body[0] = (byte)0xAA;
        body[1] = (byte)0xAA;
        body[2] = (byte)0xA0;
		body[3] = 0x01;  //Sequence information
        body[4] = (byte)0xFF;
        body[5] = (byte)0xEE;

        body[7] = (byte)0xEE;

        body[12] = (byte)0x17;
        body[13] = 0x02;

        this.sendMessage(body,true);
	}


    public void doSendIRBStatusReport(){

        byte[] body;

        body = new byte[21];  //Make sure that we allocate it to be 21 bytes long otherwise we will have an array index exception.
        body[0] = (byte)0xAA;
        body[1] = (byte)0xAA;
        body[2] = (byte)0xA0;
		body[3] = 0x01;  //Sequence information
        body[4] = (byte)0xFF;
        body[5] = (byte)0xEE;

        body[7] = (byte)0xEE;

        //Add Room Controlle Mac Address
        body[8] = (byte)0xFF;
        body[9] = (byte)0xFF;
        body[10] = (byte)0xFF;
        body[11] = (byte)0xFF;

        body[12] = (byte)0x01;
        body[13] = 0x07;
        body[14] = (byte)0x71;

        body[15] = 0x02;
        body[17] = (byte)0x23;

        body[18] = (byte)0xF0;

        body[19] = (byte)0x23;

        this.sendMessage(body,true);

    }

	public void ReceiveMessage( byte[] body )
    {
        int srcMac = IRBMessage.getSrcIrbMac(body);
		BLMDevice dev = this.lookupDevice( srcMac );
        if( dev != null )
        {
			dev.ReceiveMessage(body);
        }
        else if(  BIRBComm.findIRBComm().getDebugMode() == true )
		{
            log.message(new StringBuffer("Received IRB Message for Unknown Room Device:").append(srcMac).append(' ').append(IRBMessage.getHex(body)).toString());
		}
	}
	
	public void ReceiveCOV( byte[] apdu )
	{
		try{ 
			BValue ret[] = AsnUtil.fromAsn(apdu);
			if ( ret.length == 3 ){
				if ( (BValue)ret[0] instanceof BBacnetUnsigned && (BValue)ret[1] instanceof BBacnetUnsigned && (BValue)ret[2] instanceof BBacnetUnsigned ){
					int net = 0xFFFFFFFF;
					int switchNum = (int)((BBacnetUnsigned)ret[0]).getLong() & net;
					long buttonNum = ((BBacnetUnsigned)ret[1]).getLong() + 1;
					long value = ((BBacnetUnsigned)ret[2]).getLong();

					if( BIRBComm.findIRBComm().getDebugMode() == true )
					{
						log.message(new StringBuffer("UPT: ").append(this.getDisplayName(null)).append(" Switch:").append(switchNum).append(" Button:").append(buttonNum).append(" Value:").append(value).toString());
					}

					BLMDevice dev = this.lookupDevice( switchNum );
					if( dev != null && dev instanceof BLMSwitch)
					{
						BLMSwitch sw = (BLMSwitch)dev;

						BLMButton[] btns = sw.getBtns();
						for(int x = 0; x < btns.length; x++){
							if( btns[x].getNum() == buttonNum  ){
								boolean buttonReleased = false;

								if ( value == 255 )
								{
									buttonReleased = true;
								}else if ( value == 0 )
								{
									buttonReleased = true;
								}

								boolean buttonPressed = !buttonReleased;
								if( btns[x].getState().getValue() != buttonPressed )
								{
									//Ignore keeps the write from being sent back to the device.
									btns[x].set( btns[x].getProperty("state"), new BStatusBoolean( buttonPressed, BStatus.overridden ),BacnetWrite.ignore);
								}
							}
						}
					}else{
						log.message(new StringBuffer("Cannot find switch:").append(switchNum).toString());
					}

				}
			}else if ( ret.length == 6 ){
				if ( (BValue)ret[0] instanceof BBacnetUnsigned && (BValue)ret[1] instanceof BBacnetUnsigned && (BValue)ret[2] instanceof BBacnetUnsigned ){
					int switchNum = (int)((BBacnetUnsigned)ret[0]).getLong() & 0xFFFFFFFF;
					long buttonNum = ((BBacnetUnsigned)ret[1]).getLong() + 1;
					long value = ((BBacnetUnsigned)ret[2]).getLong();
					int isMomentary = ((BBacnetUnsigned)ret[3]).getInt();
					int priority = ((BBacnetUnsigned)ret[4]).getInt();
					int groupID = ((BBacnetUnsigned)ret[5]).getInt();
					
					if( BIRBComm.findIRBComm().getDebugMode() == true )
					{
						log.message(new StringBuffer("UPT: ").append(this.getDisplayName(null)).append(" Switch:").append(switchNum).append(" Button:").append(buttonNum).append(" Value:").append(value).append(" Momentary:").append(isMomentary).append(" Priority:").append(priority).append(" Group:").append(groupID).toString());
					}
					
					BButtonOperationModeType buttonOptType = BLMButton.decodeOperationMode(isMomentary, priority);

					BLMDevice dev = this.lookupDevice( switchNum );
					if( dev != null && dev instanceof BLMSwitch)
					{
						BLMSwitch sw = (BLMSwitch)dev;

						BLMButton[] btns = sw.getBtns();
						for(int x = 0; x < btns.length; x++){
							if( btns[x].getNum() == buttonNum  ){
								if( btns[x].getOperationMode() != buttonOptType ){
									btns[x].setNetworkGroupID( groupID );
									btns[x].setOperationMode( buttonOptType );
								}
								boolean buttonReleased = false;

								if ( value == 255 )
								{
									buttonReleased = true;
								}else if ( value == 0 )
								{
									buttonReleased = true;
								}

								boolean buttonPressed = !buttonReleased;
								if( btns[x].getState().getValue() != buttonPressed )
								{
									//Ignore keeps the write from being sent back to the device.
									btns[x].set( btns[x].getProperty("state"), new BStatusBoolean( buttonPressed, BStatus.overridden ),BacnetWrite.ignore);
								}
							}
						}
					}else{
						log.message(new StringBuffer("Cannot find switch:").append(switchNum).toString());
					}
				}
			}
		}catch(AsnException ae){ae.printStackTrace();}
	}
	
    public void StopMessages()
	{
		BIRBComm irb = BIRBComm.findIRBComm();
        if( irb != null) irb.sendMessage(getObjectId(), 0x14, new byte[0]);
    }




///////////////////////////////////////////////////////////////////////////////////////////////////////
//Icons
///////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMBC300.png");

    public BIcon getIcon()
    {
        return icon;
    }

    public String getIconURL()
    {

    	return "ord?module://segmentManager/com/belvanor/icons/default/LMBC300.png";

    }

    public String getIconName()
    {

    	return "LMBC300.png";

    }

///////////////////////////////////////////////////////////////////////////////////////////////////////
//Displayable
///////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getDisplayValue(Property p)
    {
    	return BLMDevice.getDisplayValue(this, p);
    }

    public String getValueOnly(Property p)
    {
    	return BLMDevice.getValueOnly(this, p);
    }

    public String getStatus(Property p)
    {
    	return BLMDevice.getStatus(this, p);
    }

	public void logAddress(){

		byte [] bytes = getAddress().getMacAddress().getBytes();
		if ( bytes != null )
		{
			byte mac = (byte)(bytes[0] & 0xFF);
			if ( mac >= 0 )
			{
				log.message( new StringBuffer().append(this.getNavDisplayName(null)).append(": Current Mac address is:").append(mac).toString() );	
			} else {
				log.message( new StringBuffer().append(this.getNavDisplayName(null)).append(": Device has invalid mac address:").append(mac).toString() );	
			}
		} else {
			log.message( new StringBuffer().append(this.getNavDisplayName(null)).append(": Unable to get MAC address bytes from Room object").toString() );
		}
	}


	public void doLMBCResetDevice(){
		this.StopMessages();
		BacnetWrite.reinitializeDevice(this.getAddress(), BBacnetReinitializedDeviceState.coldStart, "REINIT_PASSWORD_PLACEHOLDER");
	}

	public void doLMBCUpgradeFirmware(){
		this.doUpgradeFirmware(false);
	}


	public void doLMBCInstallFirmware(){
		this.doUpgradeFirmware(true);
	}


	public void doUpgradeFirmware(boolean isBinary){
		BSegManBacnet.findService().addBootloader( new Bootloader(this, this.getDisplayName(null), isBinary) );
	}

  static Class bwsNetworkBridgeArrayClass;

  static Class classForName(String name, boolean useComponent) {
    try {
      Class cls = Class.forName(name);
      return useComponent ? cls: cls.getComponentType();
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError (e.getMessage());
    }
  }

  static {
    Class cls = bwsNetworkBridgeArrayClass;
    if (cls == null) {
      cls =  classForName ( "[Lcom.belvanor.device.BWSNetworkBridge;", false);
      bwsNetworkBridgeArrayClass = cls;
    }
    TYPE = Sys.loadType( cls );  }


private final void initFields(){gettingVersions = false;
appVersion = "";
firmwareVersion = "";
bootmessage = "";
uptActive = false;
bwDescription = null;
bwLocation = null;
bwAfterHours = null;
bwSwitchLock = null;
bwScene = null;
bwRoomSize = null;
activatingLinks = false;
currentSequenceID = 1;
messages = new java.util.ArrayList();
timer = null;
}public BWSNetworkBridge(){initFields();}

    private BacnetWrite bwDescription;
    private BacnetWrite bwLocation;
    private BacnetWrite bwAfterHours;
    private BacnetWrite bwSwitchLock;
    private BacnetWrite bwScene;
    private BacnetWrite bwRoomSize;

}
