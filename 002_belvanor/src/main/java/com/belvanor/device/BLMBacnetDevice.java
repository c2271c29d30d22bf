/*
 * Models a BACnet device that hosts lighting room controllers and other IRB devices as children of
 * its points folder, and ties them to the dashboard. Outgoing IRB messages go through sendMessage,
 * which stamps a sequence number and CRC and hands the bytes to the station's IRB comm. Messages
 * that expect a reply are kept in a shared, time-limited queue so replies can be matched and stale
 * entries dropped by a one-second periodic check. Replies are routed by source MAC to the child
 * device with that serial number. The rest links the device's energy points to parent room groups,
 * derives tags, and renders JSON, XML and alarm and performance data for the dashboard.
 */
package com.belvanor.device;

import com.tridium.bacnet.stack.BBacnetStack;
import com.belvanor.component.BPNGEnum;
import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.component.BWSGroupRoom;
import com.belvanor.component.LocationMarker;
import com.belvanor.component.WSComponentTreeIterator;
import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.AlarmState;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardFilter;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.Measurement;
import com.belvanor.dashboard.TimeframeHelper;
import com.belvanor.dashboard.TimeframeHelperBuilder;
import com.belvanor.dashboard.performance.PerformanceData;
import com.belvanor.dashboard.performance.PerformanceDataCompare;
import com.belvanor.dashboard.performance.PerformanceDatum;
import com.belvanor.enums.BCCTOverrideType;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.enums.BSpaceType;
import com.belvanor.irb.IRBCommListener;
import com.belvanor.irb.IRBDecoder;
import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBMessageQueueRecord;
import com.belvanor.irb.IRBParamCalls;
import com.belvanor.irb.IRBValue;
import com.belvanor.service.BIRBComm;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BTilePermissions;
import com.belvanor.util.CompTool;
import com.belvanor.util.NetworkBridgeVersionLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.util.BFolder;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BLMBacnetDevice 
	extends BBacnetDevice
	implements IRBCommListener, Displayable, LocationMarker, DashboardGroup{

	
	//////////////////////////////////////////////////////////////////////
	// Generic Properties
	//////////////////////////////////////////////////////////////////////
	

	public long getSerialNumber(){return getLong(serialNumber);}
	/**
	 * The serial is a signed long here; the XML view masks it with 0xffffffff so it shows as an
	 * unsigned 32-bit value.
	 */
	public void setSerialNumber(long sn){setLong(serialNumber, sn, null);}
	/**@type AUTO_CREATE*/
	public static final Property serialNumber = newProperty(1, 0L, null);
	
	
	public int getRevision(){return getInt(revision);}
	public void setRevision(int sn){setInt(revision, sn, null);}
	/**@type AUTO_CREATE*/
	public static final Property revision = newProperty(5, 0, null);
	
	
	public String getDeviceName(){return getString(deviceName);}
	public void setDeviceName(String deviceName_){setString(deviceName,deviceName_,null);}
	/**@type AUTO_CREATE*/
	public static final Property deviceName = newProperty(0, 
                                                          "Network Bridge", 
                                                          null);	

		
	public String getDeviceType(){return getString(deviceType);}
	public void setDeviceType(String deviceType_){setString(deviceType,deviceType_,null);}
	/**@type AUTO_CREATE*/
	public static final Property deviceType = newProperty(1, "LMBC_300", null);
		
	
	public int getSize(){return getInt(size);}
	public void setSize(int size_){setInt(size,size_,null);}
	/**@type AUTO_CREATE*/
	public static final Property size = newProperty(1, 12, null);
	
	
	public BStatusEnum getSpaceType(){return (BStatusEnum)get(spaceType);}
	/**
	 * The facets give the status enum the full range of BSpaceType, so editors offer every space
	 * type; the default is ordinal 0 with ok status.
	 */
	public void setSpaceType(BStatusEnum spaceType_){set(spaceType,spaceType_,null);}
	/**@type AUTO_CREATE*/
	public static final Property spaceType = newProperty(0, 
                                                         new BStatusEnum(BSpaceType.make(0), BStatus.ok),
                                                         BFacets.makeEnum(BEnumRange.make((BSpaceType.TYPE))));
	
	//////////////////////////////////////////////////////////////////////
	// Config
	//////////////////////////////////////////////////////////////////////
	
	/**@type AUTO_CREATE*/
	public static final Property config = newProperty(0, new BWSBacnetConfigDeviceExt(), null);
	/**
	 * Narrows the inherited config getter to the BWS config extension stored in the config slot.
	 */
	@Override
	public BWSBacnetConfigDeviceExt getConfig(){return (BWSBacnetConfigDeviceExt)get(config);}
	public void setConfig(BWSBacnetConfigDeviceExt config_){set(config,config_,null);}

	
	//////////////////////////////////////////////////////////////////////
	//Fake Points
	//////////////////////////////////////////////////////////////////////
	
	/**@type AUTO_CREATE*/
	public static final Property FakePoints = newProperty(0, new BFolder(), null);
	/**
	 * Holds control points that live beside the real BACnet points; getMyPoint,
	 * getNumericFakePointValue and the dashboard code look here for values such as lightKw.
	 */
	public BFolder getFakePoints(){return (BFolder)get(FakePoints);}
	public void setFakePoints(BFolder fakePoints){set(FakePoints,fakePoints,null);}
	
	//////////////////////////////////////////////////////////////////////
	//Dashboard Tags
	//////////////////////////////////////////////////////////////////////
	
	/**@type AUTO_CREATE*/
	public static final Property dashboardTags = newProperty(0, BString.make("").getString(), null);
	/**
	 * Comma-separated, lower-case tag list written by updateTags and split again by getTagList.
	 */
	public String getDashboardTags(){return getString(dashboardTags);}
	public void setDashboardTags(String tags){setString(dashboardTags,tags,null);};

    public static final Property siteMap = newProperty(0, "", null);
    public String getSiteMap() { return getString(siteMap); }
    public void setSiteMap(String v) { setString(siteMap, v, null); }

    /**
     * Reported as CCTOverride in both the room report and the dashboard list JSON.
     */
    public static final Property CCTOverrideProp = newProperty(0, false, null);
    public boolean getCCTOverrideProp() { return getBoolean(CCTOverrideProp); }
    public void setCCTOverrideProp(boolean v) { setBoolean(CCTOverrideProp, v, null); }

    public static final Property CCTOverrideType = newProperty(0, new BStatusEnum(BCCTOverrideType.make(0), BStatus.ok), BFacets.makeEnum(BEnumRange.make(BCCTOverrideType.TYPE)));
    public BStatusEnum getCCTOverrideType() { return (BStatusEnum) get(CCTOverrideType); }
    public void setCCTOverrideType(BStatusEnum v) { set(CCTOverrideType, v, null); }

    /**
     * Mirror of the kelvin point, updated in changed(); the facets bound it to 0..10000 in kelvin
     * units.
     */
    public static final Property kelvin    = newProperty(10, new BStatusNumeric(0, BStatus.ok), BFacets.makeNumeric(UnitDatabase.getUnit("kelvin"), BInteger.make(0), BInteger.make(10000)));
    public BStatusNumeric getKelvin() { return (BStatusNumeric)get(kelvin); }
    public void setKelvin(BStatusNumeric v) { set(kelvin, v, null); }
	
		
	//////////////////////////////////////////////////////////////////////
	// Actions
	//////////////////////////////////////////////////////////////////////


	/**@type METHOD_ACTION*/
	public static final Action gotoNormalHours=newAction(16,null);
	/**
	 * Like the other action wrappers, invoke dispatches to the matching do method
	 * (doGotoNormalHours here) on the component's action thread.
	 */
	public void gotoNormalHours(){invoke(gotoNormalHours, null, null);}
	
	/**@type METHOD_ACTION*/
	public static final Action gotoAfterHours=newAction(16,null);
	public void gotoAfterHours(){invoke(gotoAfterHours, null, null);}
	
	/**@type METHOD_ACTION*/
	public static final Action sendMACReport=newAction(20,null);
	public void sendMACReport(){invoke(sendMACReport, null, null);}	
	
	/**@type METHOD_ACTION*/
	public static final Action sendIRBStatusReport=newAction(20,null);
	public void sendIRBStatusReport(){invoke(sendIRBStatusReport, null, null);}
	
	/**@type METHOD_ACTION*/
	public static final Action checkMessageQueue=newAction(20,null);
	public void checkMessageQueue(){invoke(checkMessageQueue, null, null);}
	
	/**@type METHOD_ACTION*/
	public static final Action requestVersions=newAction(20,null);
	public void requestVersions(){invoke(requestVersions, null, null);}
	
	/**@type METHOD_ACTION*/
	public static final Action plugAndGoLock=newAction(0,new BPNGEnum(),null);
	/**
	 * The payload of the resulting broadcast is the lock state's ordinal; see doPlugAndGoLock.
	 */
	public void plugAndGoLock(BPNGEnum pngEnum){invoke(plugAndGoLock, pngEnum, null);}
	
	/**@type METHOD_ACTION*/
	public static final Action setVoltage=newAction(16,BInteger.make(0),null);
	/**
	 * doSetVoltage rejects values outside 0..500 before touching any room.
	 */
	public void setVoltage(BInteger voltage_){invoke(setVoltage, voltage_, null);}

	/**@type METHOD_ACTION*/
	public static final Action setAfterHoursTimeout=newAction(16,BInteger.make(0),null);
	/**
	 * doSetAfterHoursTimeout rejects values outside 0..120.
	 */
	public void setAfterHoursTimeout(BInteger timeout_){invoke(setAfterHoursTimeout, timeout_, null);}
	
	////////////
	//Location
	////////////
	
	/**@type STATIC_ACTION*/
	public static final Action getPossibleParentOrds=newAction(4,null);
	/**
	 * The location actions return BWSOrdList values built by ordListFromSet, so callers get a
	 * default list instead of null when there is nothing to report.
	 */
	public BWSOrdList getPossibleParentOrds(){return (BWSOrdList)invoke(getPossibleParentOrds,null,null);}

	/**@type STATIC_ACTION*/
	public static final Action getPossibleChildOrds=newAction(4,null);
	public BWSOrdList getPossibleChildOrds(){return (BWSOrdList)invoke(getPossibleChildOrds,null,null);}

	/**@type STATIC_ACTION*/
	public static final Action getParentOrds=newAction(4,null);
	public BWSOrdList getParentOrds(){return (BWSOrdList)invoke(getParentOrds,null,null);}

	/**@type STATIC_ACTION*/
	public static final Action getChildOrds=newAction(4,null);
	public BWSOrdList getChildOrds(){return (BWSOrdList)invoke(getChildOrds,null,null);}

	/**@type STATIC_ACTION*/
	public static final Action addChildGroupOrd=newAction(4,BOrd.make(""),null);
	public void addChildGroupOrd(BOrd ord){invoke(addChildGroupOrd,ord,null);}

	/**@type STATIC_ACTION*/
	public static final Action addParentGroupOrd=newAction(4,BOrd.make(""),null);
	public void addParentGroupOrd(BOrd ord){invoke(addParentGroupOrd,ord,null);}

	/**@type STATIC_ACTION*/
	public static final Action setChildGroupOrds=newAction(4,BOrdList.make(new BOrd[0]),null);
	public void setChildGroupOrds(BOrdList ordList){invoke(setChildGroupOrds,ordList,null);}

	/**@type STATIC_ACTION*/
	public static final Action setParentGroupOrds=newAction(4,BOrdList.make(new BOrd[0]),null);
	public void setParentGroupOrds(BOrdList ordList){invoke(setParentGroupOrds,ordList,null);}
	

	//////////////////////////////////////////////////////////////////////
	// Internal Actions
	//////////////////////////////////////////////////////////////////////


	/**@type METHOD_ACTION*/
	public static final Action whoIs=newAction(20,null);
	/**
	 * Invoked both directly and by the periodic ticket held in timerWhoIs.
	 */
	public void whoIs(){invoke(whoIs, null, null);}
	
	
	/**@type METHOD_ACTION*/
	public static final Action forceUpdateIRBParameters=newAction(16,null);
	public void forceUpdateIRBParameters(){invoke(forceUpdateIRBParameters, null, null);}
	
	//////////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////////
	
	@Override
	public Type getType(){return TYPE;}
	/**
	 * Subclasses supply the device type string; getTags adds it in lower case as a tag.
	 */
	public abstract String getGUIDeviceType();
	public static final Type TYPE = Sys.loadType(BLMBacnetDevice.class);
	
	
	/**
	 * Ticket for the 60-second repeating whoIs action; null means no repeat is scheduled.
	 */
	Clock.Ticket timerWhoIs = null;
	/**
	 * While the device is down and not disabled, broadcasts a Who-Is bounded to this device's own
	 * instance number and makes sure the minute-by-minute repeat is running. Once the device is
	 * back up or disabled, the next call cancels the repeat. changed() calls this on status
	 * changes, which is how the repeat is stopped after recovery.
	 */
	public void doWhoIs(){
		if(getStatus().isDown() && !getStatus().isDisabled()){
			try {
				// The global broadcast reaches every network, since the device's own address may
				// be unknown while it is down.
				BBacnetAddress addr = BBacnetAddress.GLOBAL_BROADCAST_ADDRESS;
				((BBacnetStack)BBacnetNetwork.bacnet().getBacnetComm()).getClient()
						.whoIs(addr,getObjectId().getInstanceNumber(),getObjectId().getInstanceNumber());
			} catch (Exception e) {
				// A failed send is only logged; the timer below is still scheduled so the
				// broadcast is retried a minute later.
				log.error("",e); 
			}
			
			// Scheduled once; later calls reuse the existing ticket.
			if(timerWhoIs==null)timerWhoIs = Clock.schedulePeriodically(this,BRelTime.makeSeconds(60), whoIs, null);

		}else{
			//stop sending whois
			if(timerWhoIs!=null){
				timerWhoIs.cancel(); 
				timerWhoIs=null;
			}	
		}
	}
	
	public void doForceUpdateIRBParameters(){
		// Uses post, not invoke, so each child queues its own parameter refresh and this action
		// returns without waiting for them.
		BLMDevice[] devices = (BLMDevice[])getPoints().getChildren(BLMDevice.class);
		for(BLMDevice device : devices){
			device.post(BLMDevice.forceUpdateIRBParameters,null,null);
		}
	}

	
	/**
	 * The base returns no network bridge; getTags calls hasCCT on this result.
	 */
	public BWSNetworkBridge getBC(){return null;}
	public BBacnetDevice getBacnetDevice(){return this;}
	
	/**
	 * Looks in the BACnet points first, then in FakePoints, so a real point shadows a fake one
	 * with the same name.
	 */
	public BControlPoint getMyPoint(String propertyName){
		BControlPoint cp = (BControlPoint)getPoints().get(propertyName);
		if(cp!=null)return cp;
		return (BControlPoint)getFakePoints().get(propertyName);
	}

	/**
	 * The typed getters below read only the points folder, not FakePoints, and return "", 0, 0 or
	 * false when the slot is missing or holds another point type.
	 */
	public String getStringPointValue(String propertyName){
		BControlPoint cp = (BControlPoint)getPoints().get(propertyName);
		if(cp!=null && cp instanceof BStringPoint)
			return ((BStringPoint)cp).getOut().getValue();
		return "";
	}
	
	public double getNumericPointValue(String propertyName){
		BControlPoint cp = (BControlPoint)getPoints().get(propertyName);
		if(cp!=null && cp instanceof BNumericPoint)
			return ((BNumericPoint)cp).getNumeric();
	
		return 0d;
	}
	
	/**
	 * Same as getNumericPointValue but reads FakePoints; the dashboard uses it for lightKw.
	 */
	public double getNumericFakePointValue(String propertyName){
		BControlPoint cp = (BControlPoint)getFakePoints().get(propertyName);
		if(cp!=null && cp instanceof BNumericPoint)
			return ((BNumericPoint)cp).getNumeric();
	
		return 0d;
	}
	
	/**
	 * Returns the enum ordinal, not the tag.
	 */
	public int getEnumPointValue(String propertyName){
		BControlPoint cp = (BControlPoint)getPoints().get(propertyName);
		if(cp!=null && cp instanceof BEnumPoint)
			return ((BEnumPoint)cp).getEnum().getOrdinal();
		
	
		return 0;
	}
	
	public boolean getBooleanPointValue(String propertyName){
		BControlPoint cp = (BControlPoint)getPoints().get(propertyName);
		if(cp!=null && cp instanceof BBooleanPoint)
			return ((BBooleanPoint)cp).getBoolean();
	
		return false;
	}
	
	
	/**
	 * Empty here; the schedule actions do nothing unless a subclass overrides them.
	 */
	public void doGotoAfterHours(){}
	public void doGotoNormalHours(){}
	
	//----------------------------------------------------------------
	// Child Device Management
	//----------------------------------------------------------------
	
	public BLMDevice[] getDLMDevices(){
		// Only direct children of the points folder are returned; devices inside sub-folders such
		// as Channels or Loads are not included.
		return (BLMDevice[])getPoints().getChildren(BLMDevice.class);
	}
	public int countDevices(){
		return getDLMDevices().length;
	}
	
	/**
	 * Linear search by serial; returns the first match, or null, which receiveMessage treats as an
	 * unknown source.
	 */
	public BLMDevice lookupDevice(long sn){
		BLMDevice[] devices = getDLMDevices();
		for(int i=0;i<devices.length;i++){
			if(devices[i].getSerialNumber()==sn)
				return devices[i];
		}
		return null;
	}
	
	public void removeDevice(BLMDevice device){
		getPoints().remove(device);
	}
	
	/**
	 * Sends only when enabled and running; no reply is expected, so nothing is queued.
	 */
	public void doPlugAndGoLock(BPNGEnum enumValue){
		if(getEnabled() && isRunning()){
			// Builds a broadcast with a one-unit payload to carry the lock state ordinal.
			byte[] message = IRBMessage.makeBroadcastMessage(9,1);
			IRBMessage.setPayloadInt(message, 0, enumValue.getLockState().getOrdinal());
			sendMessage(message, false);
		}
	}

	/**
	 * For each room controller, writes the voltage only where it differs or the current status is
	 * not ok, so unchanged rooms get no write and no event.
	 */
	public void doSetVoltage(BInteger voltage){
		// Bounds are inclusive: 0 and 500 pass, 501 or -1 are logged and dropped.
		if(voltage.getInt()<0 || voltage.getInt()>500){
			log.error("Invalid Voltage Range for room:"+voltage.getInt());
			return;
		}
		
		if(getEnabled() && isRunning()){
			BWSLMRC[] rooms = (BWSLMRC[])getPoints().getChildren(BWSLMRC.class);
			for(int i=0;i<rooms.length;i++){
			
				//make sure the property changed event is fired
				BStatusValue sv = rooms[i].getMyPointStatusValue("voltage");
				// The cast relies on the voltage slot of every room holding a BStatusNumeric.
				if(sv != null && (!sv.getStatus().isOk() || ((BStatusNumeric)sv).getValue()!=voltage.getDouble())){
					CompTool.updateValue(rooms[i], "voltage", Double.valueOf(voltage.getDouble()), null);

					// Fired with Context.commit on the room's voltage property.
					rooms[i].changed(rooms[i].getProperty("voltage"), Context.commit);
				}
			}
		}
	}
	
	/**
	 * Writes the same after-hours override delay to every load of every room controller.
	 */
	public void doSetAfterHoursTimeout(BInteger timeout){
		// Bounds are inclusive: 0 and 120 are accepted.
		if(timeout.getInt()<0 || timeout.getInt()>120){
			log.error("Invalid After Hours Timeout for room:"+timeout.getInt());
			return;
		}
		
		if(getEnabled() && isRunning()){
			BWSLMRC[] rooms = (BWSLMRC[])getPoints().getChildren(BWSLMRC.class);
			for(int i=0;i<rooms.length;i++){
				BLMLoad[] loads = rooms[i].getLoads();
				for(int j=0;j<loads.length;j++){
					// Each load stores the value in its overrideTimeDelayAH point.
					loads[j].setNumericPointValue("overrideTimeDelayAH", timeout.getDouble());
				}
			}
		}
	}

	
	//----------------------------------------------------------------
	// Versioning
	//----------------------------------------------------------------
	
	private boolean gettingVersions = false;
	/**
	 * Cached version strings; empty means not yet read, and the getters then fetch them from the
	 * config's device object.
	 */
	private String appVersion = "";
	private String firmwareVersion = "";
	
	/**
	 * Goes through updateVersions so a second request while a loader is running is ignored.
	 */
	public void doRequestVersions(){
		updateVersions(true);
	}
	
	/**
	 * Synchronized so the check-and-set of gettingVersions cannot start two loader threads. A call
	 * with true starts one NetworkBridgeVersionLoader through the segment manager service if none
	 * is running; a call with false clears the flag so the next request can start another.
	 */
	public synchronized void updateVersions(boolean start){
		if(start){
			if(!gettingVersions){
				gettingVersions=true;
				BSegManBacnet bsm = BSegManBacnet.findService();
				// If the service is missing, the flag stays set and later requests are ignored
				// until updateVersions(false) is called.
				if(bsm!=null)bsm.addBacnetThread(new NetworkBridgeVersionLoader(this));
			}
		}else{
			gettingVersions=false;
		}
	}
	
	public String getAppVersion(){
		// Only an empty cache triggers a lookup; after a non-empty value is stored it is returned
		// until setAppVersion replaces it.
		if(appVersion.length()<1){
			if(get("config")!=null){
				// Reads the deviceObject child of the config slot by name and uses it only when it
				// is a BACnet device object.
				BComponent device = (BComponent)((BComponent)get("config")).get("deviceObject");
				if(device instanceof BBacnetDeviceObject){
					appVersion = ((BBacnetDeviceObject)device).getApplicationSoftwareVersion();
				}
			}
		}
		return appVersion;
	}
	public void setAppVersion(String appV){appVersion=appV;}
	
	/**
	 * Same caching as getAppVersion, but logs when the config or device object is missing, and the
	 * empty string is then returned.
	 */
	public String getFirmwareVersion(){
		if(firmwareVersion.length()<1){
			BComponent config = (BComponent)get("config");
			if(config!=null) {
				BComponent device = (BComponent)config.get("deviceObject");
				if(device instanceof BBacnetDeviceObject){
					firmwareVersion = ((BBacnetDeviceObject)device).getFirmwareRevision();
				} else {
					log.message("ERROR: Could not get device object");
				}
			} else {
				log.message("ERROR: Could nto get config object");
			}
		}
		return firmwareVersion;
	}
	/**
	 * Parses the firmware string as a float, e.g. "3.5" gives 3.5; a value that cannot be parsed
	 * gives -1, which getDeviceXML treats as old firmware.
	 */
	public float getFirmwareVersionNumber(){
		float ret = -1;
		try{
			ret = Float.parseFloat(getFirmwareVersion());
		}catch(NumberFormatException e){}
		return ret;
	}
	
	/**
	 * Overwrites the cache, so the getter will not read the device object again unless this is set
	 * to "".
	 */
	public void setFirmwareVersion(String fwV){firmwareVersion=fwV;}
	
	//----------------------------------------------------------------
	// IRB Messaging
	//----------------------------------------------------------------

	protected static int MESSAGE_QUEUE_AGE_LIMIT=15*(1000);
	/**
	 * Last sequence number handed out; starts at 1, so the first id issued is 2.
	 */
	int currentSequenceID = 1;
	/**
	 * Cycles through 2..255 and then 1: at 254 the next id is 255, at 255 it resets to 1. Any
	 * queued record still holding the new number is dropped first, so a reply to the new message
	 * cannot be matched against an old request.
	 */
	public synchronized byte getNextSequenceId(){
		if(currentSequenceID>254) currentSequenceID=1;
		else currentSequenceID++;
		removeSequenceNumberFromQueue(currentSequenceID);
		// The int is at most 255, so the cast keeps it as one unsigned byte value.
		return (byte)(currentSequenceID & 0xFF);
	}
	
	/**
	 * Writes the next sequence id into byte 3 in place and returns the same array; arrays of three
	 * bytes or fewer are left unchanged and consume no id.
	 */
	public byte[] setSequence(byte[] message){
		if(message.length>3){
			message[3]=getNextSequenceId();
		}
		return message;
	}
	
	
	//message queue
	ArrayList<IRBMessageQueueRecord> messages = new ArrayList<IRBMessageQueueRecord>();
	/**
	 * Shared one-second ticket for checkMessageQueue; created when the queue gains a record and
	 * cancelled once it empties. Guarded by the messages lock.
	 */
	Clock.Ticket timer=null;
	
	/**
	 * Records destination MAC, sequence number, function code and special function code from an
	 * already sequenced message, so it must run after setSequence.
	 */
	public void queueMessageRecord(byte[] message){
		IRBMessageQueueRecord record = new IRBMessageQueueRecord(
				IRBMessage.getDstIrbMac(message),
				IRBMessage.getSequenceNumber(message),
				IRBMessage.getFC(message),
				IRBMessage.getSFC(message));
		
		synchronized (messages){
			messages.add(record);
			
			// Only the first pending record starts the timer; later ones reuse it.
			if(timer==null)
				timer = Clock.schedulePeriodically(this, BRelTime.make(1000L), checkMessageQueue, null);
		}
	}
	
	
	/**
	 * Finds the Special Function Code for a message based on its sequence number in the queue
	 * @param response
	 */ 
	public boolean setMessageSFCFromQueue(byte[] response){
		// Matching uses sequence number and function code only, not the source MAC.
		int fc = IRBMessage.getFC(response);
		int sn = IRBMessage.getSequenceNumber(response);
		
		synchronized (messages){
			
			for(int i=0;i<messages.size();i++){
				IRBMessageQueueRecord record = messages.get(i);
				
				// Only the first matching record is used.
				if(record.getSequenceNumber()==sn && record.getFunctionCode()==fc){
					//make sure its not too old
					if(BAbsTime.now().getMillis() - record.getCreated() < MESSAGE_QUEUE_AGE_LIMIT){
						IRBMessage.setSFC(response, record.getSpecialFunctionCode());
					}
					
					// The record is removed even when it is older than MESSAGE_QUEUE_AGE_LIMIT; in
					// that case the response's SFC is left untouched but true is still returned.
					removeMessageQueueRecord(record);
					return true;
				}
			}
			
		}
		
		return false;
	}

	/**
	 * Drops at most one record, the first with this sequence number, whatever its function code.
	 */
	public void removeSequenceNumberFromQueue(int sn){
		synchronized (messages){
			for(int i=0;i<messages.size();i++){
				IRBMessageQueueRecord record = messages.get(i);
				if(record.getSequenceNumber()==sn){
					removeMessageQueueRecord(record);
					return;
				}
			}
		}
	}
	
	/**
	 * Logs the queue size and each record's toString for debugging.
	 */
	public void logQueue(){
		log.message("MSG_QUEUE: size="+messages.size());
		synchronized (messages){
			for(int i=0;i<messages.size();i++){
				IRBMessageQueueRecord record = messages.get(i);
				log.message("queue("+i+") "+record.toString());
			}
		}
	}
	
	/**
	 * Returns the first record with this sequence number and function code while it is under 15
	 * seconds old. If that first match is stale, null is returned without looking for a later one.
	 */
	public IRBMessageQueueRecord getMessageQueueRecord(int sn, int fc){
		synchronized (messages){
			for(int i=0;i<messages.size();i++){
				IRBMessageQueueRecord record = messages.get(i);
				if(record.getSequenceNumber()==sn && record.getFunctionCode()==fc){
					//make sure its not too old
					if(BAbsTime.now().getMillis() - record.getCreated() < MESSAGE_QUEUE_AGE_LIMIT){
						return record;
					}
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Like the overload above but also requires the destination MAC in the record to equal the
	 * message's destination MAC, so it is meant for outgoing messages.
	 */
	public IRBMessageQueueRecord getMessageQueueRecord(byte[] message){
		int sn = IRBMessage.getSequenceNumber(message);
		int fc = IRBMessage.getFC(message);
		int dstMac = IRBMessage.getDstIrbMac(message);
		synchronized (messages){
			for(int i=0;i<messages.size();i++){
				IRBMessageQueueRecord record = messages.get(i);
				if(record.getSequenceNumber()==sn && record.getFunctionCode()==fc && record.getDestination()==dstMac){
					//make sure its not too old
					if(BAbsTime.now().getMillis() - record.getCreated() < MESSAGE_QUEUE_AGE_LIMIT){
						return record;
					}
					return null;
				}
				
			}
		}
		return null;
	}
	
	/**
	 * On a successful removal an immediate queue check is posted, so an emptied queue stops its
	 * timer without waiting for the next tick.
	 */
	public boolean removeMessageQueueRecord(IRBMessageQueueRecord record){
		synchronized(messages){
			if(messages.remove(record)){
				post(checkMessageQueue, null, null);
				return true;
			}
			return false;
		}
	}
	/**
	 * Drops records older than MESSAGE_QUEUE_AGE_LIMIT (15000 ms), then keeps the one-second timer
	 * alive while records remain. For example, a record created 16 s ago is removed, one created 3
	 * s ago stays and keeps the timer running.
	 */
	public void doCheckMessageQueue(){
		synchronized (messages){
			long now = BAbsTime.now().getMillis();
			
			// Walks backwards so removing index i does not shift records that are still to be
			// checked.
			for(int i=messages.size()-1;i>=0;i--){
				IRBMessageQueueRecord record = messages.get(i);
				if(now - record.getCreated() > MESSAGE_QUEUE_AGE_LIMIT){
					if(BIRBComm.isDebug())log.message("No Response: "+ record.toString());
					messages.remove(i);
				}
			}
			
			// Restarts the timer if records were added while it was null.
			if(messages.size()>0){
				if(timer==null)
					timer = Clock.schedulePeriodically(this, BRelTime.make(1000L), checkMessageQueue, null);
			}else{
				if(timer!=null){
					timer.cancel();
					timer=null;
					// Runs only when an active timer is cancelled, so the comm is told once per
					// burst of messages, not on every empty check.
					StopMessages();
				}
			}
		}
	}
	
	/**
	 * Empty here; child devices receive decoded values through their own receiveMessage path.
	 */
	public void updateIRBProperty(IRBValue value){}	
	
	/**
	 * Prepares and sends an IRB message; returns false only when no IRB comm service is found, in
	 * which case a record may still have been queued and will age out.
	 */
	public boolean sendMessage(byte[] message, boolean responseExpected){
		
		// The CRC is computed after the sequence byte is written, so the checksum covers it;
		// reversing these two steps would send a message whose CRC does not match.
		setSequence(message);
		IRBMessage.setCRC(message);
		
		// Queued after sequencing so the record carries the same sequence number the reply will
		// echo.
		if(responseExpected)queueMessageRecord(message);
		BIRBComm irb = BIRBComm.findIRBComm();
		
		if(irb!=null){
			
			// Started on every send, before the message goes out, so a reply is not missed.
			irb.doStartListener();
			
			// command 2 sends and listens for a response, command 3 only sends
			if(responseExpected || messages.size()>0)
				irb.sendMessage(getObjectId(),2,message );
			else
				irb.sendMessage(getObjectId(), 3, message);
			
			return true;
		}
		return false;
	}
	
	public void doSendMACReport(){
		// Fixed message template; the byte at index 3 is replaced by sendMessage with a fresh
		// sequence id and the CRC is recomputed, so only the other bytes are sent as written.
		byte[] message= new byte[]{
				(byte)0xAA,(byte)0xAA, //dst
				(byte)0xA0,(byte)0x01,(byte)0xFF,(byte)0xEE,(byte)0x00,(byte)0xEE,(byte)0x00,(byte)0x00,
				(byte)0x00,(byte)0x00,
				(byte)0x17,(byte)0x02,//FC/SFC
				(byte)0x00,(byte)0x00,(byte)0x00};
		
		sendMessage(message,true);
	}
	
	/**
	 * Sends two fixed messages in order, each expecting a reply, so each gets its own sequence id
	 * and queue record.
	 */
	public void doSendFactoryDefaults(){
		byte[] message1= new byte[]{
				(byte)0xAA,(byte)0xAA, //dst
				(byte)0xA0,(byte)0x01,(byte)0xFF,(byte)0xEE,(byte)0x00,(byte)0xEE,(byte)0x00,(byte)0x00,
				(byte)0x00,(byte)0x00,
				(byte)0x57,(byte)0x01,//FC/SFC
				(byte)0x00,(byte)0x00};
		byte[] message2= new byte[]{
				(byte)0xAA,(byte)0xAA, //dst
				(byte)0xA0,(byte)0x01,(byte)0xFF,(byte)0xEE,(byte)0x00,(byte)0xEE,(byte)0x00,(byte)0x00,
				(byte)0x00,(byte)0x00,
				(byte)0x45,(byte)0x00,//FC/SFC
				(byte)0x00};
		sendMessage(message1,true);
		sendMessage(message2,true);
	}
	
	/**
	 * Fixed template sent with a reply expected; sendMessage fills in the sequence id and CRC.
	 */
	public void doSendIRBStatusReport(){
		byte[] message= new byte[]{
				(byte)0xAA,(byte)0xAA, //dst
				(byte)0xA0,(byte)0x01,(byte)0xFF,(byte)0xEE,(byte)0x00,(byte)0xEE,(byte)0xFF,(byte)0xFF,
				(byte)0xFF,(byte)0xFF,
				(byte)0x01,(byte)0x06,//FC/SFC
				(byte)0x71,(byte)0x02,(byte)0x00,(byte)0x23,(byte)0xF0,(byte)0x23,(byte)0x00};
		
		sendMessage(message,true);
	}
	
	/**
	 * Routes an incoming IRB message to the child device whose serial number equals the source
	 * MAC.
	 */
	public void receiveMessage(byte[] message) {
		// Masks to 32 bits so a MAC with the high bit set maps to a positive serial, e.g. an int
		// of -1 becomes 4294967295.
		long srcMac = (long)IRBMessage.getSrcIrbMac(message)&0xFFFFFFFFl;
		BLMDevice device = lookupDevice(srcMac);
		
		if(device!=null){
			// Fills in the SFC from the queued request before the device decodes the message.
			setMessageSFCFromQueue(message);
			if(BIRBComm.isDebug())log.message(getName()+" Rcv (5,"+IRBMessage.getSequenceNumber(message)+"): "+IRBDecoder.decodeToString(message));
			device.receiveMessage(message);
		}else{
			// Messages from unknown sources are offered to the shared parameter-call tracker,
			// which sendParameterBlock registers with.
			IRBParamCalls.getInstance().checkStatus(message);
			if(BIRBComm.isDebug())log.message("Doing IRBParamCalls check from BLMBacnetDevice...");
			
			//should we try to find the device???
			if(BIRBComm.isDebug())log.message("Received IRB Message for Unknown Room Device:"+srcMac+" "+IRBDecoder.decodeToString(message));
		}
	}
	
	/**
	 * Sends an empty payload with command 20 for this device's object id.
	 */
	public void StopMessages(){
		BIRBComm irb = BIRBComm.findIRBComm();
		if(irb!=null){
			// command 20 tells the comm to stop messaging for this device
			irb.sendMessage(getObjectId(),20, new byte[]{});
		}
	}
	
	/**
	 * Writes only when the points folder has a string writable named description; otherwise the
	 * call is ignored.
	 */
	public void setDescription(String description){
		
		BComponent component = (BComponent)getPoints().get("description");
		if(component != null && component instanceof BStringWritable){
			CompTool.updateValue(getPoints(), "description", description, null);
		}
	}
	
	/**
	 * Returns null when there is no description writable, which getGUIDisplayName and getDeviceXML
	 * turn into "".
	 */
	public String getDescription(){
		BComponent component = (BComponent)getPoints().get("description");
		if(component != null && component instanceof BStringWritable){
			return CompTool.getValueOnly((BStringWritable)component,((BStringWritable)component).getOutProperty());
		}
		return null;
	}
	/**
	 * Same pattern as setDescription for the location writable.
	 */
	public void setLocation(String location){
		
		BComponent component = (BComponent)getPoints().get("location");
		if(component != null && component instanceof BStringWritable){
			CompTool.updateValue(getPoints(), "location", location, null);
		}
	}
	
	public String getLocation(){
		BComponent component = (BComponent)getPoints().get("location");
		if(component != null && component instanceof BStringWritable){
			return CompTool.getValueOnly((BStringWritable)component,((BStringWritable)component).getOutProperty());
		}
		return null;
	}
	
	/**
	 * Order matters: addParentGroup pairs each entry with the entry at the same index in
	 * BWSGroupRoom.propsToLinkToParentGroup.
	 */
	public static final String[] propsToLinkToParentGroup = new String[]{ 
		"lightKw",
		"plugKw",
		"roomSize",
		"totalKw",
		"roomOccupancy"
	};
	
	/**
	 * Empty here, as are addChildGroup and doSetChildGroupOrds, so the device never gains child
	 * groups.
	 */
	public void removeChildGroup(DashboardGroup group) throws Exception{
		
	}

	public void addChildGroup(BComponent group) throws Exception{
		
	}

	/**
	 * Links each of this device's energy points to the matching point in the given room group,
	 * unless the point's out is already linked into that room. Only BWSGroupRoom instances other
	 * than this device are handled; tags are refreshed in every case, even when the group is
	 * rejected.
	 */
	public void addParentGroup(BComponent group) throws Exception {
		if(group!=null && group instanceof BWSGroupRoom && !group.equals(this)){
			BWSGroupRoom room = (BWSGroupRoom)group;
			
			// A non-custom room is a physical location, so the device is first detached from its
			// current non-custom parent; custom groups are added on top of it.
			if(!room.isCustom()){
				//remove old parent
				DashboardGroup parent = getParentLocation();
				if(parent!=null && parent!=room){
					parent.removeChildGroup(this);
				}
			}
			
			// Points that do not exist on this device are skipped.
			for(int i=0;i<propsToLinkToParentGroup.length;i++){
				BControlPoint popPoint = getMyPoint(propsToLinkToParentGroup[i]);
				
				if(popPoint!=null){
					Knob[] knobs = popPoint.getKnobs(popPoint.getSlot("out"));
					boolean linked = false;
					
					for(Knob k:knobs){
						try{
							// A link counts as existing if its target's parent or grandparent is
							// the room; a target without such ancestors throws
							// NullPointerException, which is caught and treated as not linked.
							if(k.getTargetComponent().getParent().equals(room) || k.getTargetComponent().getParent().getParent().equals(room)){
								linked=true;
							}
						}catch(NullPointerException e){}
					}
					
					if(!linked){
						// The room component at the same index of BWSGroupRoom's list receives
						// this point's value.
						BComponent compToLink = (BComponent)group.get(BWSGroupRoom.propsToLinkToParentGroup[i]);
						
						// Links into the room point's in slot when it has one, otherwise into
						// fallback.
						String slot = "in";
						if(compToLink.getSlot(slot)==null) slot = "fallback";
						
						// The link is added on the target component and points back to this
						// point's out slot by handle ord.
						compToLink.add(null, 
							new BLink(popPoint.getHandleOrd(), "out", slot, true));	
					}
					
				}
			}
			
		}
		updateTags();
	}

	/**
	 * A shared immutable empty set; getChildGroups always returns it, so doGetChildOrds always
	 * yields the default list.
	 */
	private static final Set<DashboardGroup> children = Collections.emptySet();
	public Set<DashboardGroup> getChildGroups() {
		return children;
	}

	/**
	 * Returns the first non-custom parent in the order getParentGroups found them, or null.
	 */
	public DashboardGroup getParentLocation() {
		for(DashboardGroup parent : getParentGroups()){
			if(!parent.isCustom()){
				return parent;
			}
		}
		return null;
	}

	/**
	 * Compares by identity with the groups found by getParentGroups.
	 */
	public boolean isParentGroup(DashboardGroup parent) {
		for(DashboardGroup p : getParentGroups()){
			if(p==parent){
				return true;
			}
		}
		return false;

	}

	/**
	 * Derives parent groups from links rather than from the component tree: for each of the five
	 * linked points it collects the parent of every target of the out slot that is a
	 * DashboardGroup other than this device.
	 */
	public Set<DashboardGroup> getParentGroups() {
	// A LinkedHashSet drops a group reached through several points while keeping first-seen order.
	Set<DashboardGroup> parents = new LinkedHashSet<DashboardGroup>();

		for (String propName : propsToLinkToParentGroup) {
			BControlPoint controlPoint = getMyPoint(propName);
			if (controlPoint == null) continue;
			for (Knob k : controlPoint.getKnobs(controlPoint.getSlot("out"))) {
				try {
					BComponent parent = (BComponent) k.getTargetComponent()
							.getParent();
					
					// Targets inside this device itself are skipped; NullPointerException from
					// targets without a parent is ignored.
					if (parent.equals(this)) {
						continue;
					} else if (parent instanceof DashboardGroup
							&& !parent.equals(this)) {
						DashboardGroup g = (DashboardGroup) parent;
						parents.add(g);
					}
				} catch (NullPointerException e) {
				}
			}

		}
		return parents;

	}
	
	/**
	 * Walks up the component tree from the group's parent and collects DashboardGroup ancestors,
	 * stopping at the first custom or root group, which is not included.
	 */
	public ArrayList<DashboardGroup> getParentGroupsFromComponentSpace(DashboardGroup group){
	ArrayList<DashboardGroup> parents = new ArrayList<DashboardGroup>();
		
		BComponent comp = (BComponent) group;
		BComponent parent = (BComponent) comp.getParent();
		
		while(parent!=null){
			if(parent instanceof DashboardGroup){
				DashboardGroup g = (DashboardGroup)parent;
				if(g.isCustom() || g.isRoot()){
					return parents;
				}
				parents.add(g);
			}
			parent = (BComponent) parent.getParent();
		}
		return parents;
	}

	/**
	 * Removes every link from the five linked points into a DashboardGroup other than this device,
	 * undoing addParentGroup. Links into this device's own components are kept.
	 */
	public void doRemoveParentGroups() {
		for (String propName : propsToLinkToParentGroup) {
			BControlPoint controlPoint = getMyPoint(propName);
			if (controlPoint == null) continue;
			Knob[] ks = controlPoint.getKnobs(controlPoint.getSlot("out"));
			for (Knob k : ks) {
				try {
					BComponent target = (BComponent) k.getTargetComponent();
					BComponent parent = (BComponent) target.getParent();

					if (parent.equals(this)) {
						continue;
					} else if (parent instanceof DashboardGroup && !parent.equals(this)) {
						// Links live on their target component, so removal is done there.
						target.remove(k.getLink());
					}
				} catch (NullPointerException e) {
				}
			}

		}
	}

	/**
	 * Devices are leaves: they are never offered as parents.
	 */
	public boolean isParentable() {
		return false;
	}
	
	/**
	 * Null or empty sets give BWSOrdList.DEFAULT; otherwise one slot-path ord per group in the
	 * set's iteration order.
	 */
	protected BWSOrdList ordListFromSet(Set<DashboardGroup> set){
		if(set==null || set.size()==0){
			return BWSOrdList.DEFAULT;
		}else{
			BOrd[] ords = new BOrd[set.size()];
			Iterator<DashboardGroup> it = set.iterator();
			for(int i=0;i<set.size();i++){
				ords[i]=it.next().getSlotPathOrd();
			}
			return new BWSOrdList(BOrdList.make(ords));
		}
	}

	/**
	 * Asks the segment manager service which groups could become parents; the service must be
	 * present.
	 */
	public BWSOrdList doGetPossibleParentOrds() {
		return ordListFromSet( ((BSegManBacnet)BSegManBacnet.findService()).getPossibleParentGroups(this));
	}
	
	public BWSOrdList doGetPossibleChildOrds() {
		return ordListFromSet( ((BSegManBacnet)BSegManBacnet.findService()).getPossibleChildGroups(this));
	}

	public BWSOrdList doGetParentOrds() {
		return ordListFromSet(getParentGroups());
	}
	
	public BWSOrdList doGetChildOrds() {
		return ordListFromSet(getChildGroups());
	}

	/**
	 * A failed resolve or add is printed and skipped, so a bad ord does not abort the action.
	 */
	public void doAddChildGroupOrd(BOrd ord) {
		try {
			addChildGroup((BComponent)ord.resolve(Sys.getStation()).get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doAddParentGroupOrd(BOrd ord) {
		try {
			addParentGroup((BComponent)ord.resolve(Sys.getStation()).get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doSetChildGroupOrds(BOrdList ordList) {
	}
	
	/**
	 * Replaces all parents: every existing parent link is removed first, then each ord is added in
	 * list order. An ord that fails to resolve leaves the device without that parent.
	 */
	public void doSetParentGroupOrds(BOrdList ordList) {
		doRemoveParentGroups();
		
		BOrd[] ords = ordList.toArray();
		for(BOrd o : ords){
			doAddParentGroupOrd(o);
		}
	}
	
	//---------------------------------------------------------------------------
	// Channels
	//---------------------------------------------------------------------------

	public BBacnetPointFolder getGroupFolder(){

		// Returns null while the component is not running, so no folder is added to a stopped
		// component.
		if(!isRunning()) return null;

		// Creates the Channels folder on first use and reuses it afterwards.
		if(getPoints().get("Channels")!=null){
			return (BBacnetPointFolder)getPoints().get("Channels");
		}else{
			BBacnetPointFolder folder = new BBacnetPointFolder();
			getPoints().add("Channels", folder);
			return folder;
		}

	}

	
	/**
	 * Returns null when getGroupFolder does, that is, while not running.
	 */
	public BLMPanelChannel[] getChannels(){
		BLMPanelChannel[] channels = null;
		BComponent folder = getGroupFolder();
		if(folder!=null) channels = (BLMPanelChannel[])folder.getChildren(BLMPanelChannel.class);
		return channels;
	}

	/**
	 * Linear search by channel number; null when no channel has it.
	 */
	public BLMPanelChannel getChannel(int channelNum){
		BLMPanelChannel[] channels = getChannels();
		for(int i=0; i<channels.length; i++){
			if(channels[i].getNum()==channelNum){
				return channels[i];
			}
		}
		return null;
	}
	
	/**
	 * Picks a channel number for a new channel. Normally it is one above the highest in use; once
	 * that highest reaches max, it is the highest unused number from max down to 1.
	 */
	public int getFreeChannel(int max){
		int highestChannelNum = 0;
		// Index 0 is unused; indexes 1..max record which numbers are taken.
		boolean[] channelRecs = new boolean[max+1];
		
		BLMPanelChannel[] channels = getChannels();
		for(int i=0; i<channels.length; i++) {
			channelRecs[channels[i].getNum()] = true;
			if(channels[i].getNum()>highestChannelNum)
				highestChannelNum = channels[i].getNum();
		}

		// Example with max 4: channels 1, 2 and 4 give highest 4, which is above 3, so the scan
		// from 4 down finds 3 free and returns it. Channels 1 and 2 give highest 2, so 3 is
		// returned; no channels gives 1.
		if(highestChannelNum > max-1) {
			for(int i=max; i>0; i--) {
				if(!channelRecs[i])
					return i;
			}
		}
		// Also reached when every number 1..max is taken, in which case max+1 is returned.
		return highestChannelNum+1;
	}
	
	/**
	 * Collects every DashboardDevice found by the tree iterator starting at this device, without
	 * duplicates and in visit order.
	 */
	public Set<DashboardDevice> getDevices(){
		WSComponentTreeIterator it = new WSComponentTreeIterator(this);
		Set<DashboardDevice> children = new LinkedHashSet<DashboardDevice>();
		while(it.hasNext()){
			BComponent child = (BComponent)it.next();
			if(child instanceof DashboardDevice) children.add((DashboardDevice)child);
		}
		return children;
	}
	
	/**
	 * Builds tags in this order: display name, device type, "cct" when the bridge reports CCT,
	 * then the names of all parent groups and their component-tree ancestors up to the first
	 * custom or root group, all in lower case.
	 */
	public List<String> getTags(){
		List<String> tags = new ArrayList<String>();
		// A HashSet removes repeated parent names, so their order in the tag list is not fixed.
		Set<String> parents = new HashSet<String>();
		
		String mType = getGUIDisplayName();
		String dName = getGUIDeviceType();
		
		tags.add(mType.toLowerCase());
		tags.add(dName.toLowerCase());
		
		// Calls hasCCT on getBC(), so this step depends on a subclass returning a bridge.
		if((this instanceof BLMBacnetDevice) && ((BLMBacnetDevice)this).getBC().hasCCT()){
			tags.add("cct");
		}
		
		for(DashboardGroup parent : getParentGroups()){
			parents.add(parent.getGUIDisplayName().toLowerCase());
			for(DashboardGroup parentComp : getParentGroupsFromComponentSpace(parent)){
				parents.add(parentComp.getGUIDisplayName().toLowerCase());
			}
		}
		
		for(String parent : parents){
			tags.add(parent);
		}
		
		return tags;
	}
	
	/**
	 * Joins the tags with commas and no trailing comma, e.g. ["room","lmbc","office"] gives
	 * "room,lmbc,office", and stores the result in dashboardTags.
	 */
	public void updateTags(){
		List<String> tags = getTags();
		String string = "";
		
		for(int i=0;i<tags.size();i++){
			// True for every tag but the last one.
			if(i<=tags.size()-2){
				string+=tags.get(i)+",";
			}else{
				string+=tags.get(i);
			}
		}
		
		setDashboardTags(string);
	}
	
	/**
	 * Splits the stored tag string on commas; tag text itself never contains a comma here because
	 * updateTags is the writer.
	 */
	public List<String> getTagList(){
		List<String> tags = new ArrayList<String>();
		String[] dtList  = getDashboardTags().split(",");
		for(int i =0; i < dtList.length; i++){
			tags.add(dtList[i]);
		}
		return tags;
	}
	
	@Override
	public void atSteadyState() throws Exception{
		super.atSteadyState();
		// Tags depend on links and descriptions that exist only once the station is steady.
		updateTags();
	}
	
	/**
	 * Writes a dashboard group value onto this device, or onto its loads when the device has no
	 * such slot. Nothing is written before the segment manager reports steady, and an error is
	 * logged when neither write succeeds.
	 */
	public void setGroupValue(String propertyName, BValue value){
		
		if(!BSegManBacnet.findService().isSteady()){
			return;
		}
		
		// The && short-circuits, so the loads are written only when the device-level write fails.
		if(!CompTool.updateValue(this, propertyName, value) && !updateLoads(propertyName, value)){
			log.error(this.getName()
					+": Unable to update value for "+propertyName);
		}
	}

	/**
	 * A value the device has no point for (the level) goes to its loads.
	 */
	protected boolean updateLoads(String propertyName, BValue value){
		boolean updated = false;
		for(BLMPanelLoad load : getLoads()){
			// |= evaluates every load, so all loads are updated even after the first success.
			updated |= CompTool.updateValue(load, propertyName, value);
		}
		return updated;
	}
	
	/**
	 * Delegates to getDeviceValue, so the device slot, then points, then fake points are searched.
	 */
	public BValue getGroupValue(String propertyName){
		
		BValue value = getDeviceValue(propertyName);
		return value;
	}
	
	/**
	 * Looks the property up on the device, then in its points, then in its fake points.
	 */
	public Property getDeviceProperty(String name){
		
		Property p = getProperty(name);
		if(p==null){
			p = getPoints().getProperty(name);
		}
		
		if(p==null){
			p = getFakePoints().getProperty(name);
		}
		return p;
	}
	
	/**
	 * Looks the value up on the device, then in its points, then in its fake points.
	 */
	public BValue getDeviceValue(String name){

		BValue value = get(name);
		
		if(value==null) {
			value = getPoints().get(name);
		}

		if(value==null) {
			value = getFakePoints().get(name);
		}

		return value;
	}
	
	//----------------------------------------------------------------
	// Shared by the panels and the network bridges
	//----------------------------------------------------------------

	public boolean getManageable()
	{
		// True only when every direct BLMDevice child reports manageable; a device with no such
		// children counts as manageable.
		BLMDevice[] devices = getPoints().getChildren(BLMDevice.class);
		for (BLMDevice device : devices)
		{
			if (!device.getManageable())
				return false;
		}
		return true;
	}
    /**
     * A device never ends the walk in getParentGroupsFromComponentSpace as a root.
     */
    public boolean isRoot()
    {
    	return false;
    }
	/**
	 * Decimal form of the BACnet network number.
	 */
	public String getNetworkNumber() {
		return Integer.toString(getAddress().getNetworkNumber());
	}

    /**
     * Matches on the fallback value of each channel's group, as set when the channel was added;
     * getGroup below matches on the out value instead.
     */
    public BLMPanelChannel getChannelByGroupNum(int number)
    {
    	BLMPanelChannel[] channels = getChannels();
        for (int i=0; i < channels.length; i++)
        {
            // The double value is compared to the int argument after widening, so only
            // whole-number fallbacks can match.
            if (channels[i].getGroup().getFallback().getValue() == number)
                return channels[i];
        }
        return null;
    }

    /**
     * Adds the channel to the Channels folder under a name derived from its group fallback, padded
     * to two digits: group 7 becomes NetworkGroup07, group 12 becomes NetworkGroup12. Nothing is
     * added while the device is not running.
     */
    public void addChannel(BLMPanelChannel channel)
    {
        BComponent folder = getGroupFolder();
        if (folder != null)
        {
        	int groupNum = (int) channel.getGroup().getFallback().getValue();
        	// Two channels with the same group number would ask for the same slot name.
        	String slotName = "NetworkGroup" + (groupNum < 10 ? "0" : "") + Integer.toString(groupNum);
        	folder.add(slotName, channel);
        }
    }

    /**
     * Deletes by channel number, not group number; a missing channel is only reported on standard
     * output.
     */
    public void deleteChannel(int addr)
    {
        BBacnetPointFolder folder = getGroupFolder();
        BLMPanelChannel chan = getChannel(addr);
        if (chan == null)
            System.out.println("Channel is null, unable to delete");
        else
            folder.remove(chan);
    }

    /**
     * Matches on the group point's out value, so the live value decides the match.
     */
    public BLMPanelChannel getGroup(long value)
    {

    	BLMPanelChannel[] groups = getChannels();
        for (int i=0; i < groups.length; i++)
        {
            if (groups[i].getGroup().getOut().getValue() == value)
                return groups[i];
        }
        return null;

    }

    /**
     * Lazily creates the Loads folder like getGroupFolder, and returns null while not running.
     */
    public BBacnetPointFolder getLoadFolder() {
        if (!isRunning())
            return null;
        if (getPoints().get("Loads") != null)
           return (BBacnetPointFolder)getPoints().get("Loads");
        BBacnetPointFolder loads = new BBacnetPointFolder();
        getPoints().add("Loads", loads);
        return loads;
    }

    /**
     * Gathers panel loads from the Loads folder first, then BLMLoad children of each room
     * controller, giving one array in that order.
     */
    public BLMPanelLoad[] getLoads() {
    	List<BLMPanelLoad> loadList = new ArrayList<BLMPanelLoad>();

    	BComponent loadFolder = getLoadFolder();
        if (loadFolder != null) {
        	BLMPanelLoad[] loads = (BLMPanelLoad[]) loadFolder.getChildren(BLMPanelLoad.class);
        	for (BLMPanelLoad load : loads)
        		loadList.add(load);
        }
        for (BWSLMRC rc : (BWSLMRC[]) this.getPoints().getChildren(BWSLMRC.class))
        {
            // Loads under these two room controller types are left out of the list.
            if( (rc instanceof BWSLMPL101) || (rc instanceof BWSLMPL201))
                continue;
            BLMPanelLoad[] rcLoads = (BLMPanelLoad[]) rc.getChildren(BLMLoad.class);
            for (BLMPanelLoad load : rcLoads)
                loadList.add(load);
        }


        return loadList.toArray(new BLMPanelLoad[loadList.size()]);
    }

    /**
     * Linear search through getLoads by load number; null when absent.
     */
    public BLMPanelLoad getLoad(int number) {

    	BLMPanelLoad[] loads = getLoads();

        for (int i=0; i < loads.length; i++)
        {
            if (loads[i].getNum() == number)
                return loads[i];
        }
        return null;

    }

    /**
     * Builds the room report; append turns each key into a JSON array, and keys such as rcs or
     * sensors are absent when the device has no child of that kind.
     */
    public JSONObject toRoomReportJson() {
    	JSONObject obj = new JSONObject();
    	obj.put("name", getName());
        obj.put("description", getDescription());
        obj.put("serial", getSerialNumber());
        obj.put("deviceName", getDeviceName());
        obj.put("deviceType", getDeviceType());
        obj.put("siteMap", getSiteMap());
        obj.put("CCTOverride", getCCTOverrideProp());
        obj.put("address", getAddress().toString());
        obj.put("switchLock", getBooleanPointValue("switchLock"));
        obj.put("area", getNumericPointValue("roomSize"));
        obj.put("lightingWatts", getNumericPointValue("lightingWatts"));
        obj.put("plugloadWatts", getNumericPointValue("plugLoadWatts"));
        obj.put("afterHours", getBooleanPointValue("afterHours"));
        obj.put("roomOccupancy", getBooleanPointValue("roomOccupancy"));

        //Load Controllers
        BWSLMRC[] rcs = getPoints().getChildren(BWSLMRC.class);
        // Each child kind serializes itself through its own toRoomReportJson.
        for (BWSLMRC rc : rcs)
            obj.append("rcs", rc.toRoomReportJson());

        //CM Devices
        BLMSensor[] devices = getPoints().getChildren(BLMSensor.class);
        for (BLMSensor device : devices)
            obj.append("sensors", device.toRoomReportJson());

        //DayLight Sensors
        BLMLS[] daySensors = getPoints().getChildren(BLMLS.class);
        for (BLMLS sensor : daySensors)
            obj.append("daysensors", sensor.toRoomReportJson());

        //Room Switches
        BLMSwitch[] switches = getPoints().getChildren(BLMSwitch.class);
        for (BLMSwitch switchDevice : switches)
            obj.append("switches", switchDevice.toRoomReportJson());

        //IO
        BWSLMIO301[] io301s = getPoints().getChildren(BWSLMIO301.class);
        for (BWSLMIO301 io301 : io301s)
        	obj.append("io301s", io301.toRoomReportJson());
        
        // Channel
        BLMPanelChannel[] channels = getChannels();
        for (BLMPanelChannel channel : channels)
            obj.append("channels", channel.toRoomReportJson());

        // LOAD
        BLMPanelLoad[] loads = getLoads();
        for (BLMPanelLoad load : loads)
            obj.append("loads", load.toRoomReportJson());


    	return obj;
    }
	
    /**
     * Runs a BQL query below this device's entry in the BACnet network, found by device name, to
     * list manual proxy extensions; returns null when the ord cannot be resolved.
     */
    public BITable getManualProxies() {
    	
    	//select the slot path of every manual proxy under this panel's bacnet network entry
    	BOrd ord = BOrd.make("station:|slot:/Drivers/BacnetNetwork/"+this.getName()+"|bql:select slotPath from lmxm:ManualBacnetProxyExt");
    	BITable results = null;
    	
    	// Any resolve failure is printed and leaves results null, which updateManualProxies
    	// checks.
    	try {
    		results = (BITable) ord.resolve(Sys.getStation()).get();
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	
    	return results;
    }

    //forces a read on all manual proxies
    public void updateManualProxies() {
    	
    	// Forces a read on each row that resolves to a BManualBacnetProxyExt; other rows are
    	// skipped.
    	final BITable results = getManualProxies();

    	if (results != null) {
	    		// The cursor is moved with next() before each get().
	    		TableCursor c = (TableCursor) results.cursor();
	    		while (c.next()) {
	    			BComponent mpe = c.get().asObject().asComponent();
	    			if(mpe instanceof BManualBacnetProxyExt) {
	    				BManualBacnetProxyExt mbpe = (BManualBacnetProxyExt) mpe;
	    				
	    				//call "forceRead" action on manual proxy
	    				mbpe.forceRead();
	    			}
			}
		}
    }
    
    // Send a WhoIs when the device goes down, or again while a WhoIs timer is running
    @Override
    public void changed(Property p, Context cx)
    {
		// the kelvin point tells its value (through its notifyParentExt)
		if ( (p != null) && p.getName().equals("kelvin") && (p == getPoints().getProperty("kelvin")) )
		{
			// Copies the kelvin point's numeric value into the kelvin property with ok status, but
			// only when the change is for the points folder's own kelvin slot.
			BValue point = getPoints().get("kelvin");
			if (point instanceof BNumericPoint)
				setKelvin(new BStatusNumeric(((BNumericPoint)point).getNumeric(), BStatus.ok));
		}
    	// Status changes drive the Who-Is repeat: a fresh outage starts it, and while it runs
    	// every further status change calls doWhoIs, which cancels it once the device is no longer
    	// down.
    	if (isRunning() && getBacnetDevice().getEnabled() && (p == status))
        {
            if (getStatus().isDown() && timerWhoIs == null)
            	doWhoIs();
            else if (timerWhoIs != null)
            	doWhoIs();
        }
    }

    /**
     * Builds the dashboard list entry from the mini group JSON plus wattage and density figures
     * compared with the global target lighting density.
     */
    public JSONObject toJSONListGroup() throws JSONException, IOException {

        JSONObject rval= DashboardGroupHelper.toJSONMiniGroup(this);
        // Actual load in kW comes from the fake lightKw point.
        double actualLoad = this.getNumericFakePointValue("lightKw");
        double desiredDensity = BWSGlobalConfig.get().getTargetLightingDensity();
        // Target load in kW is density times area over 1000; e.g. 0.8 W per square foot over 500
        // square feet gives 0.4 kW, and an actual 0.3 kW then reports percentWattage 75.
        double desiredLoad =  (desiredDensity * this.getNumericPointValue("roomSize")) / 1000.0d;
        double wattsPerFoot = this.getNumericPointValue("wattsPerFoot");

        rval.put("notiledata", false);
        rval.put("currentWattage", DashboardGroupHelper.getMeasurement(actualLoad,"kW"));
        rval.put("targetWattage",  DashboardGroupHelper.getMeasurement(desiredLoad, "kW"));
        // The percentage keys are left out when their target is zero, avoiding a division by zero.
        if(desiredLoad!=0)
        	rval.put("percentWattage", DashboardGroupHelper.formatDecimal((actualLoad / desiredLoad) * 100));
        rval.put("currentDensity", DashboardGroupHelper.getMeasurement(wattsPerFoot,"W/sq foot"));
        rval.put("targetDensity",  DashboardGroupHelper.getMeasurement(desiredDensity, "W/sq foot"));
        if(desiredDensity !=0)
        	rval.put("percentDensity",DashboardGroupHelper.formatDecimal((wattsPerFoot/ desiredDensity)*100));

        rval.put("wattageStatus",  DashboardGroupHelper.getColorForWattage(actualLoad, desiredLoad));
        rval.put("densityStatus",  DashboardGroupHelper.getColorForDensity(wattsPerFoot, desiredDensity));
        rval.put("area", DashboardGroupHelper.getMeasurement(this.getNumericPointValue("roomSize"), "square foot"));
        rval.put("type", this.getGuiType());
        rval.put("serial", this.getSerialNumber());
        rval.put("siteMap", this.getSiteMap());
        rval.put("CCTOverride", this.getCCTOverrideProp());
        rval.put("alert", getAlarmState().toJSON());
        rval.put("pastAlert", getPastAlarmState().toJSON());
        rval.put("totalUsage", DashboardGroupHelper.formatDecimal(this.getNumericFakePointValue("lightKw")));
        rval.put("isOccupied", false);
        // getChildGroups is always empty, so total and children are both 0.
        rval.put("total", this.getChildGroups().size());
        rval.put("children" , rval.getInt("total"));
        rval.put("childrenType", "Objects");

        return rval;
    }

    /**
     * Passes fake lightKw as the load and roomSize as the area to the shared helper.
     */
    public JSONObject toJSONGroupsViewModel(DashboardFilter filter, BTilePermissions bTilePermissions) throws JSONException, IOException {
        return DashboardGroupHelper.toJSONGroupsViewModel(this, filter,
                this.getNumericFakePointValue("lightKw"),
                this.getNumericPointValue("roomSize"),
                bTilePermissions);
    }

    /**
     * Hands over the lightKw fake point itself rather than its value.
     */
    public JSONObject toJSONLeaderInfo(){
        return DashboardGroupHelper.toJSONLeaderInfo(this, this.getNumericPointValue("roomSize"), (BINumeric) this.getFakePoints().get("lightKw"));
    }

    /**
     * Active while the wattsPerFoot point's out status is in alarm; the description is the time
     * spent in the current alarm state without milliseconds.
     */
    public AlarmState getAlarmState(){
        boolean active = false;
        String description = "";

        // The cast to BControlPoint assumes the points folder has a wattsPerFoot point.
        BAlarmSourceExt groupAlarmE = (BAlarmSourceExt) ((BControlPoint)getPoints().get("wattsPerFoot")).get("AlarmSourceExt");
        if(((BControlPoint)getPoints().get("wattsPerFoot")).getOutStatusValue().getStatus().isAlarm())
        {
            active = true;
            description = groupAlarmE.getTimeInCurrentState().toString(BFacets.make("showMilliseconds", BBoolean.make(false)));
        }

        return new AlarmState(active, description);
    }

    /**
     * Removes extra alarm extensions on the device, then acknowledges every alarm recorded for the
     * wattsPerFoot point's alarm source and routes each ack to the console recipient.
     */
    public boolean clearAlarm() {

        BAlarmSourceExt[] groupAlarmEs = (BAlarmSourceExt[])getChildren(BAlarmSourceExt.class);

        // With more than one extension, every one not named AlarmSourceExt (ignoring case) is
        // removed; a single extension is left alone whatever its name.
        if(groupAlarmEs.length == 0)
            Log.getLog("com.belvanor.component").error("Group "+getName()+" has no alarm extension");
        else if(groupAlarmEs.length > 1) {
            // Removals are collected first and applied after the loop over the child array.
            List<BAlarmSourceExt> toDelete = new ArrayList<BAlarmSourceExt>();
            for(BAlarmSourceExt groupAlarm : groupAlarmEs){
                if(!groupAlarm.getName().equalsIgnoreCase("AlarmSourceExt"))
                    toDelete.add(groupAlarm);
            }
            for(BAlarmSourceExt groupAlarmSourceExt : toDelete){
                remove(groupAlarmSourceExt);
            }
        }

        boolean success = true;

        // Clear the alarm
        BAlarmService alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
        // Alarm service and console recipient are looked up by type and by slot name
        // ConsoleRecipient.
        BAlarmDatabase alarmDatabase = alarmService.getAlarmDb();
        BAlarmRecipient consoleAlarmRecipient = (BAlarmRecipient)alarmService.get("ConsoleRecipient");


        try {
            // Alarms are fetched for the wattsPerFoot point's extension, not for the extensions
            // pruned above.
            Cursor<BAlarmRecord> alarms = alarmDatabase.getAlarmsForSource(((BAlarmSourceExt) ((BControlPoint) getPoints().get("wattsPerFoot")).get("AlarmSourceExt")).getSourceOrd());

            while (alarms.next())
            {
                BAlarmRecord record = alarms.get();
                record.ackAlarm();
                consoleAlarmRecipient.doRouteAlarmAck(record);
            }
            // The database is saved once after all records are acknowledged; an IOException is
            // printed.
            alarmDatabase.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return success;
    }

    /**
     * Reports the time of the oldest unacknowledged alarm for wattsPerFoot while its status is
     * unacknowledged alarm; otherwise inactive with an empty description.
     */
    public AlarmState getPastAlarmState() {
        boolean active = false;
        String description = "";

        // Service or database failures are swallowed, leaving active false.
        if(((BControlPoint)getPoints().get("wattsPerFoot")).getOutStatusValue().getStatus().isUnackedAlarm()){
            try {
                BAlarmSourceExt groupAlarmE = (BAlarmSourceExt) ((BControlPoint)getPoints().get("wattsPerFoot")).get("AlarmSourceExt");
                BAlarmService alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
                BAlarmDatabase alarmDatabase = alarmService.getAlarmDb();
                Cursor<BAlarmRecord> alarms = alarmDatabase.getAlarmsForSource(groupAlarmE.getSourceOrd());
                // Starting at now, each earlier unacknowledged timestamp replaces the current one,
                // so the minimum wins; with no unacknowledged records the description shows the
                // current time.
                BAbsTime alarmTime = BAbsTime.now();

                // find the oldest unacknowledged alarm
                while (alarms.next()) {
                    BAlarmRecord record = alarms.get();

                    if (!record.isAcknowledged()) {
                        BAbsTime timeStamp = record.getTimestamp();
                        if (alarmTime.isAfter(timeStamp)) {
                            alarmTime = timeStamp;
                        }
                    }
                }

                // Active is set even when no unacknowledged record was found in the database.
                active = true;
                long millis = alarmTime.getMillis();
                DateTime dateTime = new DateTime(millis);
                // Day, month, year and a 12-hour time with a half-day marker.
                String format = "dd/MM/yyyy @ hh:mmaa";
                DateTimeFormatter formatter = DateTimeFormat.forPattern(format);

                description = formatter.print(dateTime);

            }catch (ServiceNotFoundException e) {


            } catch (IOException e1) {

            }
        }

        return new AlarmState(active, description);
    }



    /**
     * Returns true if this component is within a custom group tree
     */
    public boolean isCustom() {
        // Devices report custom, so getParentLocation on a child or ancestor walk treats them like
        // custom groups.
        return true;
    }

    /**
     * A device never starts a custom tree.
     */
    public boolean isCustomRoot(){ return false;}

    /**
     * Returns the display name of a device
     */
    @Override
    public String getGUIDisplayName() {
        // Uses the trimmed description; an empty description or a single dash falls back to the
        // slot name unescaped, e.g. a name with $20 shows a space there.
        String description = getDescription() == null ? "" : getDescription().trim();
        if (description.equalsIgnoreCase("") || description.equalsIgnoreCase("-")){
            String displayName = SlotPath.unescape(getName());
            return displayName;
        }
        return description;
    }

    /**
     * Devices carry no group number.
     */
    public long getGroupNumber() {
        return 0;
    }

    /**
     * Builds usage data for the chosen timeframe from the lightingWatts point's history: current
     * kW from fake lightKw, total kWh as the sum of each datum's sum. With no history or a
     * disabled one, an empty PerformanceData is returned.
     */
    public PerformanceData getPerformanceData(String actualPoint, String pointOverlay) {
        PerformanceData returnVal = null;
        BValue val = getFakePoints().get("lightKw");
        LocalDate nowLocal = LocalDate.now();
        TimeframeHelper helper = TimeframeHelperBuilder.build(pointOverlay);
        double totalUsage = 0;

        // The history extension is found by the fixed name lightingWatts_History on the
        // lightingWatts point.
        BHistoryExt history = (BHistoryExt) ((BComplex) this.getPoints().get("lightingWatts")).get("lightingWatts_History");

        // no history until room logging is switched on
        if (history != null && history.getEnabled()) {
            List<PerformanceDatum> data = helper.getData(nowLocal, history);
            for (PerformanceDatum datum : data) {
                totalUsage += datum.getSum();
            }

            // Casts the lightKw fake value to BINumeric to read its current value.
            returnVal = new PerformanceData(new Measurement(((BINumeric) val).getNumeric(), "kW"), new Measurement(totalUsage, "kWh"),
                    helper.getCompareOptions(nowLocal),
                    helper.getTimeFrameLabel(nowLocal), data);
        }
        else{
            returnVal = new PerformanceData();
        }

        return returnVal;
    }

    /**
     * Compares usage over the user's range with a second range of the same length starting at
     * compareStartFromUser.
     */
    public PerformanceDataCompare getPerformanceDataCompare(String actualPoint, long startFromUser, long endFromUser, long compareStartFromUser) {
        PerformanceDataCompare compareData = new PerformanceDataCompare();
        TimeframeHelper helper = TimeframeHelperBuilder.build(startFromUser, endFromUser);
        BHistoryExt history = (BHistoryExt) ((BComplex) this.getPoints().get("lightingWatts")).get("lightingWatts_History");
        if (history == null) return compareData;   // room logging is off
        List<PerformanceDatum> correctedData = new ArrayList<PerformanceDatum>();

        List<PerformanceDatum> data = helper.getDataWithCustomStartTime(startFromUser, history);
        double totalUsage = 0;
        for (PerformanceDatum datum : data) {
            totalUsage += datum.getSum();
        }
        // Compare data is re-stamped from the main range's start, one rollup interval per entry,
        // so both series line up on the chart; e.g. with a one-hour rollup the entries fall at
        // start, start+3600000 ms, and so on.
        long compareStart = startFromUser;
        List<PerformanceDatum> compareDataSource = helper.getDataWithCustomStartTime(compareStartFromUser, history);
        double compareTotalUsage = 0;
        // the time stamps of the compared data won't match the time stamps of their actual range
        // we need to rebuild that data, so it shows up on the UI
        for (PerformanceDatum datum : compareDataSource) {
            // Sum, average, min and max are kept; only the timestamp changes.
            PerformanceDatum compareEntry = new PerformanceDatum(compareStart, datum.getSum(), datum.getAvg(), datum.getMin(), datum.getMax());
            correctedData.add(compareEntry);
            compareStart += helper.getRollupInterval().getMillis();
            compareTotalUsage += datum.getSum();
        }

        String savingsText = "savings";
        double percentage = 0.0;
        // Equal totals count as alert.
        if (totalUsage < compareTotalUsage) {
            savingsText = "savings";
        } else {
            savingsText = "alert";
        }

        // Percentage is current over compare usage, rounded, e.g. 80 kWh against 100 kWh gives 80;
        // with no compare usage it stays 0.
        if (compareTotalUsage > 0)
            percentage = Math.round((totalUsage / compareTotalUsage) * 100);

        compareData = new PerformanceDataCompare(new Measurement(compareTotalUsage, "kWh"), savingsText, percentage, correctedData);

        return compareData;
    }

    /**
     * Drives the loadShed point's in8 with the mode's ordinal; Disabled is written with null
     * status so this input no longer contributes.
     */
    public void doSetDRMode(BLoadShedState dRMode)
    {
    	BEnumWritable loadShed = (BEnumWritable) getPoints().get("loadShed");
    	if (loadShed != null)
    	{
    		BStatus status = BStatus.ok;
    		// Compared by identity with the Disabled frame.
    		if (dRMode == BLoadShedState.Disabled)
    			status = BStatus.nullStatus;
    		loadShed.setIn8(new BStatusEnum(BDynamicEnum.make(dRMode.getOrdinal()), status));
    	}
    	else
    		log.message("Missing load shed point");
    }

    /**
     * Fills an XML settings template with this device's values, then appends Power and Network
     * Properties sections in place of %SECTIONS%.
     */
    public String getDeviceXML()
    {
    	// Most placeholders use replaceAll, so their replacement text is read as a regex
    	// replacement string; description and section text go through replace, which inserts them
    	// literally.
    	String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>  <node label=\"%HANDLE%\"  name=\"%NAME%\"  parent=\"%PNAME%\" icon=\"%ICONURL%\"  handle=\"%HANDLE%\"  enabled=\"%ENABLED%\" >    <section label=\"General\" name=\"General\" >      <setting type=\"boolean\" trueText=\"Enabled\" falseText=\"Disabled\" hidden=\"true\" isHidden=\"false\"><name>enabled</name><description>Enabled</description><value>%ENABLED%</value><ref></ref><status/><facet/></setting>      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\"><name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>serialNumber</name><description>Serial Number</description><value><![CDATA[%SERIAL%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"false\"><name>size</name><description>Size</description><value><![CDATA[%SIZE%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>firmwareVersion</name><description>Firmware Version</description><value><![CDATA[%FIRMWARE%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"boolean\" trueText=\"After Hours\" falseText=\"Normal Hours\" hidden=\"false\" isHidden=\"false\"><name>afterHours</name><description>Schedule State</description><value>%AHVALUE%</value><ref></ref><status>%AHSTATUS%</status><facet/></setting>      <setting type=\"boolean\" trueText=\"Locked\" falseText=\"Unlocked\" hidden=\"false\" isHidden=\"false\"><name>switchLock</name><description>Switch Lock</description><value>%SWVALUE%</value><ref></ref><status>%SWSTATUS%</status><facet/></setting>      <setting type=\"int\" values=\"1=Scene 1,2=Scene 2,3=Scene 3,4=Scene 4,5=Scene 5,6=Scene 6,7=Scene 7,8=Scene 8,9=Scene 9,10=Scene 10,11=Scene 11,12=Scene 12,13=Scene 13,14=Scene 14,15=Scene 15,16=Scene 16,17=None\" hidden=\"false\" isHidden=\"false\"><name>scene</name><description>Go to Scene</description><value>%SCENEVALUE%</value><ref></ref><status>%SCENESTATUS%</status><facet/></setting>    </section>%SECTIONS%  </node></root>"
    		.replaceAll("%HANDLE%", getHandleOrd().toString())
    		.replace("%DESCR%", getDescription() == null ? "" : getDescription())
    		.replace("%NAME%", getName())
    		.replace("%PNAME%", getParent().getName())
    		.replaceAll("%ICONURL%", getIconURL())
    		.replaceAll("%ENABLED%", getBacnetDevice().getEnabled() ? "true" : "false")
    		.replaceAll("%DESCRLEN%", getFirmwareVersionNumber() > 3.4 ? "32" : "16")
    		.replaceAll("%SERIAL%", Long.toString(getSerialNumber() & 0xffffffffL))
    		.replaceAll("%FIRMWARE%", getFirmwareVersion())
    		.replaceAll("%DEVICETYPE%", getDeviceType())
    		.replaceAll("%DEVICENAME%", getDeviceName())
    		.replaceAll("%SIZE%", Integer.toString(getSize()))
    		.replaceAll("%AHVALUE%", CompTool.getValueOnly(getPoints(), getPoints().getProperty("afterHours")))
    		.replaceAll("%AHSTATUS%", BLMDevice.getStatus(getPoints(), getPoints().getProperty("afterHours")))
    		.replaceAll("%SWVALUE%", CompTool.getValueOnly(getPoints(), getPoints().getProperty("switchLock")))
    		.replaceAll("%SWSTATUS%", BLMDevice.getStatus(getPoints(), getPoints().getProperty("switchLock")))
    		.replaceAll("%SCENEVALUE%", CompTool.getValueOnly(getPoints(), getPoints().getProperty("scene")))
    		.replaceAll("%SCENESTATUS%", BLMDevice.getStatus(getPoints(), getPoints().getProperty("scene")));

    	// Power values are rendered through BLMDevice's XML helper with a 0..65535 watt range.
    	StringBuilder sections = new StringBuilder();
    	sections.append("<section label=\"Power\" name=\"Power\" hidden=\"false\">");
    	sections.append(BLMDevice.getXMLDOUBLE(getPoints(), getPoints().getProperty("lightingWatts"),
    			"Total Lighting Watts", 0.0, 65535.0, 1, "0.0..65535.0", "watt;W;(m2)(kg)(s-3);;", "", true));
    	sections.append(BLMDevice.getXMLDOUBLE(getPoints(), getPoints().getProperty("plugLoadWatts"),
    			"Total Plug Watts", 0.0, 65535.0, 1, "0.0..65535.0", "watt;W;(m2)(kg)(s-3);;", "", true));
    	sections.append("</section>");
    	sections.append("<section label=\"Network Properties\" name=\"Network Properties\" hidden=\"false\">");
    	// Reads firmware, application version and object id from the config's BWS device object.
    	BWSBacnetDeviceObject deviceObject = getConfig().getDeviceObject();
    	sections.append(BLMDevice.getXMLSTRING("FirmwareRevision", deviceObject.getFirmwareRevision(), "", true));
    	sections.append(BLMDevice.getXMLSTRING("ApplicationVersion", deviceObject.getApplicationSoftwareVersion(), "", true));
    	sections.append(BLMDevice.getXMLSTRING("DeviceID", deviceObject.getObjectId().toString(), "", true));
    	// network number and MAC address (hex MAC shown as decimal)
    	sections.append(BLMDevice.getXMLSTRING("Address",
    			Integer.toString(getAddress().getNetworkNumber()) + ":"
    			+ Integer.toString(Integer.parseInt(getAddress().getMacAddress().toString(), 16)), "", true));
    	sections.append("</section>");
    	// The sections are inserted last so their text is not scanned by the placeholder
    	// replacements above.
    	return xml.replace("%SECTIONS%", sections);
    }

    /**
     * Sets a named value from its string form, first on a device property and otherwise on a point
     * slot of the same name; unknown names and flagged slots return false.
     */
    public boolean updateValue(String name, String value, Context cx)
    {
    	// read-only slots are never updated
    	Property prop = getProperty(name);
    	if (prop != null)
    	{
    		if ((getFlags(getSlot(name)) & 1) > 0)
    			return false;
    		return CompTool.setPropertyValue(this, prop, value, cx);
    	}
    	// Reached only when the device has no property with this name.
    	Property pointProp = getPoints().getProperty(name);
    	if (pointProp == null)
    		return false;
    	// The same flag test as for device properties, applied to the points folder slot.
    	if ((getPoints().getFlags(getPoints().getSlot(name)) & 1) > 0)
    		return false;
    	return CompTool.setPropertyValue(getPoints(), pointProp, value, cx);
    }

    /*dashboard migration end*/

	public void customUpdate(byte[] data)
	{
		// Nothing in this for LMCP		
	}

	/**
	 * Writes only when the siteMap slot holds a string writable; otherwise nothing changes.
	 */
	public void setDefaultSiteMap(String siteMap)
	{
		if(get("siteMap") != null && get("siteMap") instanceof BStringWritable)
		{	
			CompTool.updateValue(this, "siteMap", siteMap, null);
		}
	}

	/**
	 * Returns null unless the siteMap slot holds a string writable.
	 */
	public String getDefaultSiteMap()
	{
		if(get("siteMap") != null && get("siteMap") instanceof BStringWritable)
		{	
			BStringWritable siteMapProperty = (BStringWritable) get("siteMap");			
			return CompTool.getValueOnly(siteMapProperty, siteMapProperty.getOutProperty());
		}
		return null;
	}

	/**
	 * Sends the block with a reply expected, then registers it with the shared parameter-call
	 * tracker.
	 */
	public boolean sendParameterBlock(byte[] data)
	{
	   boolean rVal = sendMessage(data, true);
       // Registered after sendMessage, so the tracker sees the stamped sequence id and CRC.
       IRBParamCalls.getInstance().put(data, this);
       return rVal;	
	}

	/**
	 * Sends the same multicast broadcast twice without expecting a reply; the second call stamps a
	 * new sequence id into the shared array.
	 */
	public void doSendLoadAckQuery()
	{
		if (getEnabled() && isRunning())
		{
			// Built with an empty payload.
			byte[] data = IRBMessage.makeMulticastBroadcastMessage(67,0);
			sendMessage(data, false);
			sendMessage(data, false);
		}
		
	}

	/**
	 * Packs the colour temperature and light level as big-endian 16-bit values, e.g. 3000 K
	 * becomes bytes 0x0B, 0xB8 and level 100 becomes 0x00, 0x64. The packing happens before the
	 * enabled check, but nothing is sent unless the device is enabled and running.
	 */
	public void doGoToCCTLevel(BStatusNumeric cct, int lightLevel) {
        // The cast drops any fraction, e.g. 3000.7 becomes 3000.
        short castedCCT = (short) new Double(cct.getValue()).doubleValue();
        // High byte first, then low byte.
        byte[] squash = { (byte) ((castedCCT >> 8 ) & 0xFF), (byte) (castedCCT & 0xFF) };
        short lightLvl = (short) lightLevel;
        byte[] squashedLightLvl = { (byte) ((lightLvl >> 8 ) & 0xFF), (byte) (lightLvl & 0xFF) };
        if (getEnabled() && isRunning())
		{
            // Builds a 16-byte payload that is filled byte by byte below.
            byte[] data = IRBMessage.makeMulticastBroadcastMessage(28, 16);
            IRBMessage.setPayloadByte(data,0,(byte)0xFF);
            IRBMessage.setPayloadByte(data,1,(byte)0xFF);
            IRBMessage.setPayloadByte(data,2,(byte)0xFF);
            IRBMessage.setPayloadByte(data,3,(byte)0xFF);
            IRBMessage.setPayloadByte(data,4,(byte)0xFF);
            IRBMessage.setPayloadByte(data,5,(byte)0xFF);
            IRBMessage.setPayloadByte(data,6,(byte)0xFF);
            IRBMessage.setPayloadByte(data,7,(byte)0xFF);

            IRBMessage.setPayloadByte(data,8,(byte)0x0d);
            IRBMessage.setPayloadByte(data,9,(byte) 0);
            IRBMessage.setPayloadByte(data,10, squash[0]);
            IRBMessage.setPayloadByte(data,11, squash[1]);
            IRBMessage.setPayloadByte(data,12, (byte) 0x0);
            IRBMessage.setPayloadByte(data,13,(byte) 0x65); // the action to change light level
            IRBMessage.setPayloadByte(data,14, squashedLightLvl[0]);
            IRBMessage.setPayloadByte(data,15, squashedLightLvl[1]);
			// Sent twice without a reply expected, each copy getting a fresh sequence id and CRC.
			sendMessage(data, false);
			sendMessage(data, false);
		}
	}
}
