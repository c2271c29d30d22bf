/*
 * Models a BACnet network bridge device whose points folder holds room controllers and switches,
 * and turns the bridge's raw button-report APDUs into button state writes. ReceiveCOV decodes each
 * report and looks up the switch and button. It then overrides that button's state point without
 * sending the write back to the bridge. doUPT starts the IRB listener, sends message 200 to the
 * bridge and moves button proxy points to slow polling. Link activation follows the component
 * lifecycle: links are made active on subscribe and switched off again on unsubscribe or start.
 * The rest maps actions, display helpers and dashboard JSON onto shared helper classes.
 */
package com.belvanor.device;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.component.BPNGEnum;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardDeviceHelper;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BButtonOperationModeType;
import com.belvanor.enums.BEnergyTrackLiteContext;
import com.belvanor.enums.BSceneType;
import com.belvanor.enums.BTilePermission;
import com.belvanor.irb.IRBCommListener;
import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBMessageQueueRecord;
import com.belvanor.service.BIRBComm;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.BacnetWrite;
import com.belvanor.util.Bootloader;
import com.belvanor.util.CompTool;
import com.belvanor.util.NetworkBridgeVersionLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.bacnet.datatypes.BBacnetUnsigned;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.naming.SlotPath;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the BACnet device, its own IRB listener and a dashboard tile at once, so
 * getBacnetDevice, getBC and getComponent all return this same instance.
 */
public class BWSNetworkBridge extends BLMBacnetDevice implements IRBCommListener, Displayable, DashboardDevice
{

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  public static final Property mstpSegment = newProperty(3, -1, null);

  public static final Property serialNumber = newProperty(1, 0L, null); //!< The serial number of the device
  public static final Property revision = newProperty(5, 0, null);  //!< The revision of the device.
  public static final Property deviceName = newProperty(0, "Network Bridge", null);
  public static final Property deviceType = newProperty(1, "LMBC_300",null);

  public static final Property zone1 = newProperty(0, "", null);
  public static final Property zone2 = newProperty(0, "", null);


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

  /**
   * Unlike the argument-less actions, this one carries a BPNGEnum argument, whose default instance
   * is built once when the class loads.
   */
  public static final Action plugAndGoLock      = newAction(0, new BPNGEnum(), null);

	/**
	 * Both this action and setAfterHoursTimeout take a BInteger argument whose default is 0.
	 */
	public static final Action setVoltage = newAction(16,BInteger.make(0),null);
	public static final Action setAfterHoursTimeout = newAction(16,BInteger.make(0),null);

  public static final Type TYPE;

  public Type getType() { return TYPE; }
  public int getMstpSegment()  { return getInt(mstpSegment); }
  public void setMstpSegment(int v)  { setInt(mstpSegment, v, null); }

  public long getSerialNumber()  { return getLong(serialNumber); }
  public void setSerialNumber(long v)  { setLong(serialNumber, v, null); }

  public int getRevision()  { return getInt(revision); }
  public void setRevision(int v)  { setInt(revision, v, null); }

  public String getDeviceName() {   return getString(deviceName); }
  public void setDeviceName(String v) { setString(deviceName, v, null); }

  public String getDeviceType() {   return getString(deviceType); }
  public void setDeviceType(String v) { setString(deviceType, v, null); }

  public String getZone1() {   return getString(zone1); }
  public void setZone1(String v) { setString(zone1, v, null); }

  public String getZone2() {   return getString(zone2); }
  public void setZone2(String v) { setString(zone2, v, null); }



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

    /**
     * Set to an empty string by initFields and changed only through setBootMessage; nothing else
     * in this class reads it.
     */
    private String bootmessage;
    /**
     * Guards activateUPT so doUPT runs once per activation; deactivateUPT clears it so the next
     * activateUPT sends the setup again.
     */
    private boolean uptActive;

  public String getBootMessage(){ return bootmessage;  }
  public void setBootMessage(String bm) { bootmessage = bm; }

  public BBacnetDevice getBacnetDevice()
  {
    return this;
  }

  public BWSNetworkBridge getBC(){ return this; }

   /**
    * Calls removeBacnetWrites before the superclass stop, so any cleanup there happens while the
    * component is still running.
    */
   public void stopped() throws Exception {
    	removeBacnetWrites();
    	super.stopped();
	}



	/**
	 * Switches off links before the superclass start runs; subscribed later turns them back on
	 * once the component is watched.
	 */
	public void started() throws Exception {
    	activateLinks(this, false);
    	super.started();
	}

   /**
    * First call runs doUPT and sets the flag; further calls do nothing until deactivateUPT clears
    * the flag, so repeated subscriptions do not resend message 200 or rerun the BQL query.
    */
   public void activateUPT()
   {
       if (uptActive == false){
            doUPT();
            uptActive = true;
       }
   }

    /**
     * Only clears the flag; it sends nothing to the device.
     */
    public void deactivateUPT()
    {
        if (uptActive == true){
            uptActive = false;
        }
    }

   /**
    * Does nothing at all when no IRB comm service is found, and the flag set by activateUPT still
    * ends up true in that case.
    */
   public void doUPT()
   {
       BIRBComm irb = BIRBComm.findIRBComm();
       if( irb != null)
       {
        //Lets make sure that we have the IRB Listener Scheduler
        irb.doStartListener();
        if ( irb.getDebugMode() > 0 )
		{
			log.message(new StringBuffer("Firmware Version:").append(this.getFirmwareVersionNumber()).toString());
		}

	    // Message id 0x00C8 is the 200 printed in the debug line below, sent to this device's
	    // object id with the unsigned value 1 as its payload.
	    irb.sendMessageRAW(getObjectId(), 0x00C8,AsnUtil.toAsnUnsigned(1L));
		if ( irb.getDebugMode() > 0 )
		{
			log.message("Message Sent(200):0x0001");
		}
		// Sets up the tuning policies through the segment manager before the loop below assigns a
		// policy name to button proxies.
		BSegManBacnet.findService().setupTuningPolicies(BBacnetNetwork.bacnet() );
		
		BComponent[] proxypntexts = null;
		// Builds the query from this device's absolute ord, so it only matches BooleanPoints below
		// this bridge whose names fit the Switch*Button* pattern.
		String button_bql = new StringBuffer(this.getAbsoluteOrd().toString()).append("|bql:select * from control:BooleanPoint where name like 'Switch*Button*'").toString();
        proxypntexts = this.resolve( BOrd.make(button_bql) );
                        
        // For each matched point only the first BBacnetProxyExt child is checked; points without
        // one are skipped.
        for(int j=0; j < proxypntexts.length; j++){
            BBacnetProxyExt [] bPrxExts = (BBacnetProxyExt[])proxypntexts[j].getChildren(BBacnetProxyExt.class);
			
            // The policy name is compared in the same escaped form it is written, so a proxy
            // already on that policy is not written again.
            if ( bPrxExts.length > 0 && !bPrxExts[0].getTuningPolicyName().equals("Slow$20Polling"))
			{
			    bPrxExts[0].setTuningPolicyName("Slow$20Polling");
			}
        }
     
       }
   }

    /**
     * Runs the ord as a table query and turns each row into a component. The first column of each
     * row must hold a BString slot path. Each path becomes a station ord, and all of them are
     * resolved in one batch against the station, keeping query order.
     */
    private  final BComponent[]  resolve(BOrd o)
    {
        Array oBatch = new Array(javax.baja.naming.BOrd.class);

        // The ord must resolve to a BITable, as the bql ords built in doUPT do; anything else
        // fails the cast.
        BITable t = (BITable)o.resolve(Sys.getStation()).get();
        TableCursor tc = (TableCursor)t.cursor();
        while( tc.next() )
        {
            // Prefixing "station:|" turns the slot path from the first column into a full ord that
            // BatchResolve can resolve.
            BString id = (BString)tc.get(t.getColumns().get(0));
            oBatch.add(BOrd.make("station:|"+ id));
        }

        // Batch resolving all ords at once avoids resolving each row on its own; the result has
        // one entry per row.
        BatchResolve br = new BatchResolve( (BOrd[])oBatch.trim() ).resolve(Sys.getStation());

        Array fcArray = new Array(javax.baja.sys.BComponent.class);


        // Copies the resolved objects into a component array; each must be a BComponent for the
        // trim to the typed array to hold.
        for (int i = 0; i < br.size(); i++) {
            fcArray.add(br.get(i));
        }

        return (BComponent[])fcArray.trim();

  }


   /**
    * Adds up getLoadCount over every BWSLMRC directly in the points folder, leaving out the two
    * plug-load models. Example: rooms with 4 and 2 loads plus a BWSLMPL101 with 2 give 6.
    */
   public int numberOfLoads()
   {
       int i = 0;
    	BComponent[] children = getPoints().getChildComponents();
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

    public void descendantsStarted() throws Exception {
    	super.descendantsStarted();
    }


	public void changed(Property property, Context context)
    {
        super.changed(property, context);
    }




/////////////////////////////////////////////////////////////////////////////////////
		//!<Implement action behaviors
/////////////////////////////////////////////////////////////////////////////////////

    public void doGotoAfterHours()
    {
        // Sets the afterHours point in the points folder to true with a commit context;
        // doGotoNormalHours does the same with false.
        CompTool.updateValue(getPoints(), "afterHours", Boolean.TRUE, Context.commit);
    }

    public void doGotoNormalHours()
    {
        CompTool.updateValue(getPoints(), "afterHours", Boolean.FALSE, Context.commit);
    }

    public void doReloadRoom(){ 
    }

    private final void removeBacnetWrites(){
    }

    /**
     * Turns inactive links on while the device is watched; activatingLinks is true only for the
     * length of that call.
     */
    public void subscribed()
    {
        activatingLinks = true;
    	activateLinks(this, true);
        activatingLinks = false;
		super.subscribed();
    }


    public void unsubscribed()
    {
       // Returns early when the component is no longer running, so links are not touched during
       // shutdown.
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
	/**
	 * With doLinks true, every inactive link on the container is swapped for an active copy. With
	 * false, active links are turned off, but only those whose source point sits directly in this
	 * device's points folder. Links whose source proxy uses the useCOV tuning policy stay on.
	 * Errors are logged per link, and the loop goes on.
	 */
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
                    // Only inactive links are rebuilt, so calling this twice with true leaves the
                    // links already made active alone.
                    if (p.isActive()==false)
                    {

                    	try
                    	{
							//Replace the inactive link with an active copy.
							BOrd ord = BOrd.make(p.getSourceOrd().toString());
                            // The new active link is added before the old one is removed, so the
                            // source and target slot names are copied from a link still in place.
                            container.add(null, new BLink(ord,p.getSourceSlotName(), p.getTargetSlotName(),true));
                            container.remove(p);
						}
                        catch(Exception e)
                        {
                            log.message(new StringBuffer("ERROR: Unable to Activate Link ").append(p.getSourceOrd().toString()).append(' ').append(e.toString()).toString());
                        }
                    }
                }else{
                    // An inactive link is left as it is in deactivate mode.
                    if (p.isActive()){
						BComponent source = p.getSourceComponent();
						//Only deactivate the link if we are the parent of the source point.
						if( this.getPoints() == source.getParent()){
							// Only control points are asked for a proxy extension; any other
							// source gives null, which fails the instanceof test and so gets
							// switched off.
							BAbstractProxyExt ext = (source instanceof BControlPoint) ? ((BControlPoint)source).getProxyExt() : null;
                            // COV-driven points push their own updates, so their links stay on
                            // even when the device is unwatched.
                            if (ext instanceof BBacnetProxyExt && ((BBacnetProxyExt)ext).getTuningPolicyName().equals("useCOV") ){
                                log.message("Skip Disabling COV link");
                            }else{
                                try
                                {
                                    // Failures are caught per link, so one bad link does not stop
                                    // the rest of the loop.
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

	/**
	 * Decodes an APDU of either three or six BACnet unsigned values. It finds the switch by number
	 * and updates each button whose number matches. Values 0 and 255 count as released and
	 * anything else as pressed. Other lengths, or values that are not unsigned, are ignored.
	 */
	public void ReceiveCOV( byte[] apdu )
	{
		try{ 
			// An ASN decode failure goes to the catch at the end, which prints the stack trace and
			// drops the report.
			BValue ret[] = AsnUtil.fromAsn(apdu);
			// Three values: switch number, zero-based button index and press value.
			if ( ret.length == 3 ){
				if ( (BValue)ret[0] instanceof BBacnetUnsigned && (BValue)ret[1] instanceof BBacnetUnsigned && (BValue)ret[2] instanceof BBacnetUnsigned ){
					int net = 0xFFFFFFFF;
					// The 32-bit mask keeps the low int of the unsigned switch number used for the
					// device lookup.
					int switchNum = (int)((BBacnetUnsigned)ret[0]).getLong() & net;
					// The device counts buttons from 0 and button points from 1, so index 0
					// matches the button whose num output is 1.
					long buttonNum = ((BBacnetUnsigned)ret[1]).getLong() + 1;
					long value = ((BBacnetUnsigned)ret[2]).getLong();

					// The IRB comm service is looked up again here, so the debug check reads its
					// current debug mode.
					if( BIRBComm.findIRBComm().getDebugMode() > 0 )
					{
						log.message(new StringBuffer("UPT: ").append(this.getDisplayName(null)).append(" Switch:").append(switchNum).append(" Button:").append(buttonNum).append(" Value:").append(value).toString());
					}

					// Logs "Cannot find switch" when the number resolves to nothing or to a device
					// that is not a BLMSwitch.
					BLMDevice dev = this.lookupDevice( switchNum );
					if( dev != null && dev instanceof BLMSwitch)
					{
						BLMSwitch sw = (BLMSwitch)dev;

						BLMButton[] btns = sw.getBtns();
						for(int x = 0; x < btns.length; x++){
							// Compares the button's num output, not its position in the array;
							// every button with that number is updated.
							if( (long)btns[x].getNum().getOut().getValue() == buttonNum  ){
								boolean buttonReleased = false;

								// Example: [5, 0, 255] gives switch 5, button 1, released, so the
								// state goes to false; [5, 0, 1] gives pressed, and the state goes
								// to true.
								if ( value == 255 )
								{
									buttonReleased = true;
								}else if ( value == 0 )
								{
									buttonReleased = true;
								}

								boolean buttonPressed = !buttonReleased;
								// Writes only when the state differs from the decoded press, and
								// at the fallback level with overridden status.
								BBooleanWritable state = (BBooleanWritable)btns[x].get("state");
								if( state != null && state.getBoolean() != buttonPressed )
								{
									//Ignore keeps the write from being sent back to the device.
									state.set( BBooleanWritable.fallback, new BStatusBoolean( buttonPressed, BStatus.overridden ),BacnetWrite.ignore);
								}
							}
						}
					}else{
						log.message(new StringBuffer("Cannot find switch:").append(switchNum).toString());
					}

				}
			}else if ( ret.length == 6 ){
				// Six values add momentary flag, priority and network group id; only the first
				// three are type-checked, and the last three are read as unsigned as they stand.
				if ( (BValue)ret[0] instanceof BBacnetUnsigned && (BValue)ret[1] instanceof BBacnetUnsigned && (BValue)ret[2] instanceof BBacnetUnsigned ){
					int switchNum = (int)((BBacnetUnsigned)ret[0]).getLong() & 0xFFFFFFFF;
					long buttonNum = ((BBacnetUnsigned)ret[1]).getLong() + 1;
					long value = ((BBacnetUnsigned)ret[2]).getLong();
					// These three fields are used for logging, the operation mode decode and the
					// group id.
					int isMomentary = ((BBacnetUnsigned)ret[3]).getInt();
					int priority = ((BBacnetUnsigned)ret[4]).getInt();
					int groupID = ((BBacnetUnsigned)ret[5]).getInt();
					
					if( BIRBComm.findIRBComm().getDebugMode() > 0 )
					{
						log.message(new StringBuffer("UPT: ").append(this.getDisplayName(null)).append(" Switch:").append(switchNum).append(" Button:").append(buttonNum).append(" Value:").append(value).append(" Momentary:").append(isMomentary).append(" Priority:").append(priority).append(" Group:").append(groupID).toString());
					}
					
					// The momentary flag and priority are combined into one operation mode by
					// BLMButton.decodeOperationMode.
					BButtonOperationModeType buttonOptType = BLMButton.decodeOperationMode(isMomentary, priority);

					BLMDevice dev = this.lookupDevice( switchNum );
					if( dev != null && dev instanceof BLMSwitch)
					{
						BLMSwitch sw = (BLMSwitch)dev;

						BLMButton[] btns = sw.getBtns();
						for(int x = 0; x < btns.length; x++){
							if( (long)btns[x].getNum().getOut().getValue() == buttonNum  ){
								// Group id and operation mode are written only when the mode
								// ordinal changes, so a new group id with an unchanged mode is not
								// stored.
								if( btns[x].getEnumPointValue("operationMode") != buttonOptType.getOrdinal() ){
									btns[x].setNumericPointValue("networkGroupId", groupID );
									btns[x].setEnumPointValue("operationMode", buttonOptType.getOrdinal() );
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
								BBooleanWritable state = (BBooleanWritable)btns[x].get("state");
								if( state != null && state.getBoolean() != buttonPressed )
								{
									//Ignore keeps the write from being sent back to the device.
									state.set( BBooleanWritable.fallback, new BStatusBoolean( buttonPressed, BStatus.overridden ),BacnetWrite.ignore);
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
	




///////////////////////////////////////////////////////////////////////////////////////////////////////
//Icons
///////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMBC300.png");

    public BIcon getIcon()
    {
        return icon;
    }

    public String getIconURL()
    {

    	return "/module/lmxm/com/belvanor/icons/default/LMBC300.png";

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
    	return CompTool.getValueOnly(this, p);
    }

    public String getStatus(Property p)
    {
    	return BLMDevice.getStatus(this, p);
    }

	public void logAddress(){

		// A null byte array is logged as unreadable. Otherwise only the first byte is taken as the
		// MAC.
		byte [] bytes = getAddress().getMacAddress().getBytes();
		if ( bytes != null )
		{
			// Byte values 0 to 127 stay non-negative and are logged as the current MAC. 128 to 255
			// become negative in a signed byte, so 0x85 reads as -123 and is logged as invalid.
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


	/**
	 * StopMessages is called before the cold-start reinitialize request is sent to the device's
	 * address.
	 */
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
		// Queues a Bootloader for this device with the segment manager instead of flashing here;
		// install passes true and upgrade passes false.
		BSegManBacnet.findService().addBootloader( new Bootloader(this, this.getDisplayName(null), isBinary) );
	}

  static Class bwsNetworkBridgeArrayClass;

  /**
   * With useComponent false it returns the element type, so the array class name below yields the
   * BWSNetworkBridge class itself. A missing class becomes NoClassDefFoundError.
   */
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
    // The class is looked up once and cached in the static field before its Baja type is loaded
    // into TYPE.
    Class cls = bwsNetworkBridgeArrayClass;
    if (cls == null) {
      cls =  classForName ( "[Lcom.belvanor.device.BWSNetworkBridge;", false);
      bwsNetworkBridgeArrayClass = cls;
    }
    TYPE = Sys.loadType( cls );  }


/**
 * Called from the constructor so every instance starts with an empty boot message and both flags
 * false.
 */
private final void initFields(){
bootmessage = "";
uptActive = false;
activatingLinks = false;
}public BWSNetworkBridge(){initFields();}

///////////////////////////////////////////////////////////////////////////////////////////////////////
//Room
///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class proprietary
    {
        /**
         * DEVICE_ARRAY and MODULE_MAC_ADDRESS are only declared here; CHANNEL_MAX is the one
         * getFreeChannel passes on.
         */
        public static int DEVICE_ARRAY          = 8602;
        public static int MODULE_MAC_ADDRESS    = 8604;
        public static int CHANNEL_MAX           = 16;
    }

    /**
     * Passes the channel limit of 16 to the inherited overload.
     */
    public int getFreeChannel()
    {
        return getFreeChannel(proprietary.CHANNEL_MAX);
    }

    /** A room has colour temperature when its kelvin point was discovered. */
    public boolean hasCCT()
    {
        return getPoints().get("kelvin") instanceof BNumericPoint;
    }

    /**
     * The hourly energy the room should use at the target density (W per square foot): the
     * baseline of the Energy Track Lite graphs (watt hours for the power contexts).
     */
    public double getStandard(BEnergyTrackLiteContext context, double targetWattsPerSqft)
    {
        // Only TOTAL, LIGHTS and PLUGS have a baseline; any other context gives 0.0.
        switch (context.getOrdinal())
        {
            case BEnergyTrackLiteContext.TOTAL:
            case BEnergyTrackLiteContext.LIGHTS:
            case BEnergyTrackLiteContext.PLUGS:
                // Example: 0.8 W per square foot on a roomSize of 1200 gives 960.
                return targetWattsPerSqft * getNumericPointValue("roomSize");
            default:
                return 0.0;
        }
    }

    public static String GUI_TYPE = "BWSNetworkBridge";
    public static String GUI_DEVICE_TYPE = "room";
    public static String GUI_DEVICE_SUMMARY_NAME = "Rooms";

    public String getGuiType() { return GUI_TYPE; }
    public String getGUIDeviceType() { return GUI_DEVICE_TYPE; }
    public String getGUIDeviceTypeSummaryName() { return GUI_DEVICE_SUMMARY_NAME; }
    public String getIconNType() { return GUI_TYPE; }

    /**
     * Filled once by the static block below and returned as the same list for every instance, so a
     * change made through getDeviceSharedParams shows on all bridges.
     */
    public static final List<SharedParamProperty> sharedParams = new ArrayList<SharedParamProperty>();
    static {
        // Five fields are listed: the read-only name, the configurable description, and after
        // hours, switch lock and scene, which all need control permission.
        sharedParams.add(new SharedParamProperty("Room", "name", "readonly", null, BTilePermission.DEFAULT, true));
        sharedParams.add(new SharedParamProperty("Description", "description", "textbox", null, BTilePermission.configure, false));
        // The dropdown fields get their choices from facets: true/false labels for after hours and
        // switch lock, and the BSceneType range for scene.
        sharedParams.add(new SharedParamProperty("After Hours", "afterHours", "dropdownDictionary",
                DashboardDeviceHelper.convertFacets(BFacets.makeBoolean("After Hours", "Normal Hours")), BTilePermission.control, true));
        sharedParams.add(new SharedParamProperty("Switch Lock", "switchLock", "dropdownDictionary",
                DashboardDeviceHelper.convertFacets(BFacets.makeBoolean("Locked", "Unlocked")), BTilePermission.control, false));
        sharedParams.add(new SharedParamProperty("Scene", "scene", "dropdownDictionary",
                DashboardDeviceHelper.convertFacets(BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE))), BTilePermission.control, true));
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////
//DashboardDevice
///////////////////////////////////////////////////////////////////////////////////////////////////////

    public List<SharedParamProperty> getDeviceSharedParams() { return sharedParams; }

    public JSONObject toJSONDevice() throws JSONException, IOException
    {
        return DashboardDeviceHelper.toJSONDevice(this);
    }

    /**
     * Builds a short form with only id, name and class, unlike toJSONDevice, which hands the full
     * device to DashboardDeviceHelper.
     */
    public JSONObject toJSONMiniDevice() throws JSONException, IOException
    {
        JSONObject obj = new JSONObject();
        // The id comes from DashboardOpStation.createUniqueId and the name is unescaped from its
        // slot path form.
        obj.put("id", DashboardOpStation.createUniqueId(this));
        obj.put("name", SlotPath.unescape(getName()));
        // Class.toString gives "class " plus the full class name, so the type field reads "class
        // com.belvanor.device.BWSNetworkBridge".
        obj.put("type", getClass().toString());
        return obj;
    }

    public JSONObject updateFromJSON(JSONObject json, Context cx, BTilePermission permission) throws JSONException, IOException
    {
        return DashboardDeviceHelper.updateFromJSON(this, json, cx, permission);
    }

    /** The room's group is its location. */
    public DashboardGroup getGroup() { return getParentLocation(); }

    public BComponent getComponent() { return this; }

}
