package com.belvanor.device;

import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.component.WSComponentTreeIterator;
import com.belvanor.dashboard.AlarmState;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardDeviceHelper;
import com.belvanor.dashboard.DashboardFilter;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.Measurement;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.dashboard.TimeframeHelper;
import com.belvanor.dashboard.TimeframeHelperBuilder;
import com.belvanor.dashboard.performance.PerformanceData;
import com.belvanor.dashboard.performance.PerformanceDataCompare;
import com.belvanor.dashboard.performance.PerformanceDatum;
import com.belvanor.enums.BCCTOverrideType;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.enums.BSceneType;
import com.belvanor.enums.BSpaceType;
import com.belvanor.enums.BTilePermission;
import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBParamCalls;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BTilePermissions;
import com.belvanor.util.BacnetWrite;
import com.belvanor.util.CompTool;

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
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BStringWritable;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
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

public class BLMCP extends BLMBacnetDevice {

    // Properties
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    public static final Property serialNumber = newProperty(1, 0L, null);
    @Override
    public long getSerialNumber() { return getLong(serialNumber); }
    @Override
    public void setSerialNumber(long v) { setLong(serialNumber, v, null); }

    public static final Property revision = newProperty(5, 0, null);
    @Override
    public int getRevision() { return getInt(revision); }
    @Override
    public void setRevision(int v) { setInt(revision, v, null); }

    public static final Property deviceName = newProperty(0, "Network Bridge", null);
    @Override
    public String getDeviceName() { return getString(deviceName); }
    @Override
    public void setDeviceName(String v) { setString(deviceName, v, null); }

    public static final Property deviceType = newProperty(1, "LMBC_300", null);
    @Override
    public String getDeviceType() { return getString(deviceType); }
    @Override
    public void setDeviceType(String v) { setString(deviceType, v, null); }

    public static final Property siteMap = newProperty(0, "", null);
    public String getSiteMap() { return getString(siteMap); }
    public void setSiteMap(String v) { setString(siteMap, v, null); }

    public static final Property CCTOverrideProp = newProperty(0, false, null);
    public boolean getCCTOverrideProp() { return getBoolean(CCTOverrideProp); }
    public void setCCTOverrideProp(boolean v) { setBoolean(CCTOverrideProp, v, null); }

    public static final Property CCTOverrideType = newProperty(0, new BStatusEnum(BCCTOverrideType.make(0), BStatus.ok), BFacets.makeEnum(BEnumRange.make(BCCTOverrideType.TYPE)));
    public BStatusEnum getCCTOverrideType() { return (BStatusEnum) get(CCTOverrideType); }
    public void setCCTOverrideType(BStatusEnum v) { set(CCTOverrideType, v, null); }

    public static final Property size = newProperty(1, 12, null);
    @Override
    public int getSize() { return getInt(size); }
    @Override
    public void setSize(int v) { setInt(size, v, null); }

    public static final Property spaceType = newProperty(0, new BStatusEnum(BSpaceType.make(0), BStatus.ok), BFacets.makeEnum(BEnumRange.make(BSpaceType.TYPE)));
    @Override
    public BStatusEnum getSpaceType() { return (BStatusEnum) get(spaceType); }
    @Override
    public void setSpaceType(BStatusEnum v) { set(spaceType, v, null); }

    public static final Property config = newProperty(0, new BWSBacnetConfigDeviceExt(), null);
    @Override
    public BWSBacnetConfigDeviceExt getConfig() { return (BWSBacnetConfigDeviceExt)get(config); }
    @Override
    public void setConfig(BWSBacnetConfigDeviceExt v) { set(config, v, null); }

    public static final Property FakePoints = newProperty(0, new BFolder(), null);
    @Override
    public BFolder getFakePoints() { return (BFolder)get(FakePoints); }
    @Override
    public void setFakePoints(BFolder v) { set(FakePoints, v, null); }

    public static final Property dashboardTags = newProperty(0, BString.make("").getString(), null);
    @Override
    public String getDashboardTags() { return getString(dashboardTags); }
    @Override
    public void setDashboardTags(String v) { setString(dashboardTags, v, null); }

    public static final Property kelvin    = newProperty(10, new BStatusNumeric(0, BStatus.ok), BFacets.makeNumeric(UnitDatabase.getUnit("kelvin"), BInteger.make(0), BInteger.make(10000)));
    public BStatusNumeric getKelvin() { return (BStatusNumeric)get(kelvin); }
    public void setKelvin(BStatusNumeric v) { set(kelvin, v, null); }

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


    // Actions
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    public static final Action lMCPResetDevice = newAction(16, null);
    public void lMCPResetDevice() { invoke(lMCPResetDevice, null, null); }

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    // Type
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BLMCP.class);
    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public static class proprietary
    {

        public static int IRB_24V 				= 8601;
        public static int DEVICE_ARRAY 			= 8602;
        public static int IRB_SIMULATION_MODE 	    = 8603;
        public static int MODULE_MAC_ADDRESS 	    = 8604;
        public static int IRB__AUTO_MAC			= 8609;

        public static int IRB_DEVICE_TYPE_ID 	= 20201;
        public static int DEVICE_CLASS_ID       = 20202;
        public static int DATE_CODE_YEAR 		= 20203;
        public static int DATE_CODE_MONTH 		= 20204;
        public static int HARDWARE_VERSION 		= 20205;
        public static int FW_VERSION_INTERFACE 	= 20206;
        public static int FW_VERSION_FEATURES 	= 20207;
        public static int DLM_LOCK_LEVEL 		= 20208;
        public static int DEVICE_ID 			= 13001;
        public static int STORED_MSTP_MAC		= 13004;
        public static int BAUD_RATE				= 13005;
        public static int MAX_MASTER			= 13006;
        public static int OPERATING_MSTP_MAC	= 13007;
        public static int DEVICE_POLL_FREQ	    = 13008;
        public static int ROOM_SIZE             = 13009;
        public static int CHANNEL_MAX           = 99;
    }

    public void doLMCPResetDevice()
    {
    	// Stop all the messages
    	StopMessages();
		BacnetWrite.reinitializeDevice(getAddress(), BBacnetReinitializedDeviceState.coldStart, "<RESET_PASSWORD>");
    }
	public boolean getManageable()
	{
		BLMDevice[] devices = getPoints().getChildren(BLMDevice.class);
		for (BLMDevice device : devices)
		{
			if (!device.getManageable())
				return false;
		}
		return true;
	}
    public boolean isRoot()
    {
    	return false;
    }
	public String getNetworkNumber() {
		return Integer.toString(getAddress().getNetworkNumber());
	}

	public String getDisplayValue(Property property)
	{
		return BLMDevice.getDisplayValue(this, property);
	}

	public String getValueOnly(Property property)
	{
		return CompTool.getValueOnly(this, property);
	}

	public String getStatus(Property property)
	{
		return BLMDevice.getStatus(this, property);
	}

	public BIcon getIcon()
	{
		return icon;
	}
	protected static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/Panel.png");

	public String getIconURL()
	{
		return "/module/lmxm/com/belvanor/icons/default/Panel.png";
	}

	public String getIconName()
	{
		return "Panel.png";
	}


	@Override
	public BBacnetPointFolder getGroupFolder()
    {
        if (!isRunning())
            return null;
        if (getPoints().get("Channels") != null)
        	return (BBacnetPointFolder)getPoints().get("Channels");
        BBacnetPointFolder folder = new BBacnetPointFolder();
        getPoints().add("Channels", folder);
        return folder;
    }

    @Override
    public BLMPanelChannel[] getChannels()
    {
        BLMPanelChannel[] channels = null;
        BComponent folder = getGroupFolder();
        if (folder != null)
            channels = (BLMPanelChannel[])folder.getChildren(BLMPanelChannel.class);
        return channels;
    }

    @Override
    public BLMPanelChannel getChannel(int number)
    {
    	BLMPanelChannel[] channels = getChannels();
        for (int i=0; i < channels.length; i++)
        {
            if (channels[i].getNum() == number)
                return channels[i];
        }
        return null;
    }

    public BLMPanelChannel getChannelByGroupNum(int number)
    {
    	BLMPanelChannel[] channels = getChannels();
        for (int i=0; i < channels.length; i++)
        {
            if (channels[i].getGroup().getFallback().getValue() == number)
                return channels[i];
        }
        return null;
    }

    public int getFreeChannel()
    {
    	return getFreeChannel(proprietary.CHANNEL_MAX);
    }

    public void addChannel(BLMPanelChannel channel)
    {
        BComponent folder = getGroupFolder();
        if (folder != null)
        {
        	int groupNum = (int) channel.getGroup().getFallback().getValue();
        	String slotName = "NetworkGroup" + (groupNum < 10 ? "0" : "") + Integer.toString(groupNum);
        	folder.add(slotName, channel);
        }
    }

    public void deleteChannel(int addr)
    {
        BBacnetPointFolder folder = getGroupFolder();
        BLMPanelChannel chan = getChannel(addr);
        if (chan == null)
            System.out.println("Channel is null, unable to delete");
        else
            folder.remove(chan);
    }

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

    public BBacnetPointFolder getLoadFolder() {
        if (!isRunning())
            return null;
        if (getPoints().get("Loads") != null)
           return (BBacnetPointFolder)getPoints().get("Loads");
        BBacnetPointFolder loads = new BBacnetPointFolder();
        getPoints().add("Loads", loads);
        return loads;
    }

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
            if( (rc instanceof BWSLMPL101) || (rc instanceof BWSLMPL201))
                continue;
            BLMPanelLoad[] rcLoads = (BLMPanelLoad[]) rc.getChildren(BLMLoad.class);
            for (BLMPanelLoad load : rcLoads)
                loadList.add(load);
        }


        return loadList.toArray(new BLMPanelLoad[loadList.size()]);
    }

    public BLMPanelLoad getLoad(int number) {

    	BLMPanelLoad[] loads = getLoads();

        for (int i=0; i < loads.length; i++)
        {
            if (loads[i].getNum() == number)
                return loads[i];
        }
        return null;

    }

    public int numberOfLoads() {
    	int numLoads = getSize();

    	BComponent[] children = getChildComponents();

    	for (BComponent child : children)
    	{
    		if (child instanceof BWSLMRC)
    		{
    			BWSLMRC rc = (BWSLMRC) child;
    			if((rc instanceof BWSLMPL101) || (rc instanceof BWSLMPL201))
                    continue;
    			int count = rc.getLoadCount();
                numLoads += count;
    		}
    	}

    	return numLoads;
    }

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
        BWSLMRC[] rcs = getChildren(BWSLMRC.class);
        for (BWSLMRC rc : rcs)
            obj.append("rcs", rc.toRoomReportJson());

        //CM Devices
        BLMSensor[] devices = getChildren(BLMSensor.class);
        for (BLMSensor device : devices)
            obj.append("sensors", device.toRoomReportJson());

        //DayLight Sensors
        BLMLS[] daySensors = getChildren(BLMLS.class);
        for (BLMLS sensor : daySensors)
            obj.append("daysensors", sensor.toRoomReportJson());

        //Room Switches
        BLMSwitch[] switches = getChildren(BLMSwitch.class);
        for (BLMSwitch switchDevice : switches)
            obj.append("switches", switchDevice.toRoomReportJson());

        //IO
        BWSLMIO301[] io301s = getChildren(BWSLMIO301.class);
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
	
    public BITable getManualProxies() {
    	
    	//select the slot path of every manual proxy under this panel's bacnet network entry
    	BOrd ord = BOrd.make("station:|slot:/Drivers/BacnetNetwork/"+this.getName()+"|bql:select slotPath from lmxm:ManualBacnetProxyExt");
    	BITable results = null;
    	
    	try {
    		results = (BITable) ord.resolve(Sys.getStation()).get();
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	
    	return results;
    }

    //forces a read on all manual proxies
    public void updateManualProxies() {
    	
    	final BITable results = getManualProxies();

    	if (results != null) {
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
    	if (isRunning() && getBacnetDevice().getEnabled() && (p == status))
        {
            if (getStatus().isDown() && timerWhoIs == null)
            	doWhoIs();
            else if (timerWhoIs != null)
            	doWhoIs();
        }
    }

    /*dashboard migration added methods*/

    /*Dashboards Properties section, can be used create mapping between console propertys and Dashboards*/
    public static final List<SharedParamProperty> sharedParams;
    static {
        sharedParams = new ArrayList<SharedParamProperty>();
        sharedParams.add(new SharedParamProperty(
                "Panel",
                "name",
                "readonly",
                null,
                BTilePermission.DEFAULT,
                true));
        sharedParams.add(new SharedParamProperty(
                "Description",
                "description",
                "textbox",
                null,
                BTilePermission.configure,
                false));
        sharedParams.add(new SharedParamProperty(
                "After Hours",
                "afterHours",
                "dropdownDictionary",
                DashboardDeviceHelper.convertFacets(BFacets.makeBoolean("After Hours", "Normal Hours")),
                BTilePermission.control,
                true));
        sharedParams.add(new SharedParamProperty(
                "Switch Lock",
                "switchLock",
                "dropdownDictionary",
                DashboardDeviceHelper.convertFacets(BFacets.makeBoolean("Locked", "Unlocked")),
                BTilePermission.control,
                false));
        sharedParams.add(new SharedParamProperty(
                "Scene",
                "scene",
                "dropdownDictionary",
                DashboardDeviceHelper.convertFacets(BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE))),
                BTilePermission.control,
                true));
    }

    public static String GUI_TYPE = "BLMCP";

    public static String GUI_DEVICE_TYPE = "panel";

    public static String GUI_DEVICE_SUMMARY_NAME = "Panels"; // this is the name that appears on the device summary tab


    public JSONObject toJSONListGroup() throws JSONException, IOException {

        JSONObject rval= DashboardGroupHelper.toJSONMiniGroup(this);
        double actualLoad = this.getNumericFakePointValue("lightKw");
        double desiredDensity = BWSGlobalConfig.get().getTargetLightingDensity();
        double desiredLoad =  (desiredDensity * this.getNumericPointValue("roomSize")) / 1000.0d;
        double wattsPerFoot = this.getNumericPointValue("wattsPerFoot");

        rval.put("notiledata", false);
        rval.put("currentWattage", DashboardGroupHelper.getMeasurement(actualLoad,"kW"));
        rval.put("targetWattage",  DashboardGroupHelper.getMeasurement(desiredLoad, "kW"));
        if(desiredLoad!=0)
        	rval.put("percentWattage", DashboardGroupHelper.formatDecimal((actualLoad / desiredLoad) * 100));
        rval.put("currentDensity", DashboardGroupHelper.getMeasurement(wattsPerFoot,"W/sq foot"));
        rval.put("targetDensity",  DashboardGroupHelper.getMeasurement(desiredDensity, "W/sq foot"));
        if(desiredDensity !=0)
        	rval.put("percentDensity",DashboardGroupHelper.formatDecimal((wattsPerFoot/ desiredDensity)*100));

        rval.put("wattageStatus",  DashboardGroupHelper.getColorForWattage(actualLoad, desiredLoad));
        rval.put("densityStatus",  DashboardGroupHelper.getColorForDensity(wattsPerFoot, desiredDensity));
        rval.put("area", DashboardGroupHelper.getMeasurement(this.getNumericPointValue("wattsPerFoot"), "square foot"));
        rval.put("type", this.getGuiType());
        rval.put("serial", this.getSerialNumber());
        rval.put("siteMap", this.getSiteMap());
        rval.put("CCTOverride", this.getCCTOverrideProp());
        rval.put("alert", getAlarmState().toJSON());
        rval.put("pastAlert", getPastAlarmState().toJSON());
        rval.put("totalUsage", DashboardGroupHelper.formatDecimal(this.getNumericFakePointValue("lightKw")));
        rval.put("isOccupied", false);
        rval.put("total", this.getChildGroups().size());
        rval.put("children" , rval.getInt("total"));
        rval.put("childrenType", "Objects");

        return rval;
    }

    public JSONObject toJSONGroupsViewModel(DashboardFilter filter, BTilePermissions bTilePermissions) throws JSONException, IOException {
        return DashboardGroupHelper.toJSONGroupsViewModel(this, filter,
                this.getNumericFakePointValue("lightKw"),
                this.getNumericPointValue("roomSize"),
                bTilePermissions);
    }

    public JSONObject toJSONLeaderInfo(){
        return DashboardGroupHelper.toJSONLeaderInfo(this, this.getNumericPointValue("roomSize"), (BINumeric) this.getFakePoints().get("lightKw"));
    }

    public AlarmState getAlarmState(){
        boolean active = false;
        String description = "";

        BAlarmSourceExt groupAlarmE = (BAlarmSourceExt) ((BControlPoint)getPoints().get("wattsPerFoot")).get("AlarmSourceExt");
        if(((BControlPoint)getPoints().get("wattsPerFoot")).getOutStatusValue().getStatus().isAlarm())
        {
            active = true;
            description = groupAlarmE.getTimeInCurrentState().toString(BFacets.make("showMilliseconds", BBoolean.make(false)));
        }

        return new AlarmState(active, description);
    }

    public boolean clearAlarm() {

        BAlarmSourceExt[] groupAlarmEs = (BAlarmSourceExt[])getChildren(BAlarmSourceExt.class);

        if(groupAlarmEs.length == 0)
            Log.getLog("com.belvanor.component").error("Group "+getName()+" has no alarm extension");
        else if(groupAlarmEs.length > 1) {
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
        BAlarmDatabase alarmDatabase = alarmService.getAlarmDb();
        BAlarmRecipient consoleAlarmRecipient = (BAlarmRecipient)alarmService.get("ConsoleRecipient");


        try {
            Cursor<BAlarmRecord> alarms = alarmDatabase.getAlarmsForSource(((BAlarmSourceExt) ((BControlPoint) getPoints().get("wattsPerFoot")).get("AlarmSourceExt")).getSourceOrd());

            while (alarms.next())
            {
                BAlarmRecord record = alarms.get();
                record.ackAlarm();
                consoleAlarmRecipient.doRouteAlarmAck(record);
            }
            alarmDatabase.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return success;
    }

    public AlarmState getPastAlarmState() {
        boolean active = false;
        String description = "";

        if(((BControlPoint)getPoints().get("wattsPerFoot")).getOutStatusValue().getStatus().isUnackedAlarm()){
            try {
                BAlarmSourceExt groupAlarmE = (BAlarmSourceExt) ((BControlPoint)getPoints().get("wattsPerFoot")).get("AlarmSourceExt");
                BAlarmService alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
                BAlarmDatabase alarmDatabase = alarmService.getAlarmDb();
                Cursor<BAlarmRecord> alarms = alarmDatabase.getAlarmsForSource(groupAlarmE.getSourceOrd());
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

                active = true;
                long millis = alarmTime.getMillis();
                DateTime dateTime = new DateTime(millis);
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
        return true;
    }

    public boolean isCustomRoot(){ return false;}

    /**
     * Returns the GUI type of this group
     */
    public String getGuiType() {

        return GUI_TYPE;
    }

    /**
     * Returns the type of this device for the GUI
     */
    @Override
    public String getGUIDeviceType() {

        return GUI_DEVICE_TYPE;
    }

    /**
     * Returns the name of this device type summary name of this device type
     */
    public String getGUIDeviceTypeSummaryName() {

        return GUI_DEVICE_SUMMARY_NAME;
    }

    /**
     * Returns the display name of a device
     */
    @Override
    public String getGUIDisplayName() {
        String description = getDescription().trim();
        if (description.equalsIgnoreCase("") || description.equalsIgnoreCase("-")){
            String displayName = SlotPath.unescape(getName());
            return displayName;
        }
        return description;
    }

    private final static Set<DashboardGroup> children = Collections.emptySet();

    @Override
    public Set<DashboardGroup> getChildGroups() {
        return children;
    }

    /**
     * This method will look at the components parents and try to find DashboardGroup parents
     *  and will return the first one that is not custom
     */
    @Override
    public DashboardGroup getParentLocation() {
        for (DashboardGroup parentGroup : getParentGroups()) {
            if (!parentGroup.isCustom())
                return parentGroup;
        }
        return null;
    }



    @Override
    public boolean isParentGroup(DashboardGroup parentGroup){
        for(DashboardGroup parent : getParentGroups()){
            if(parent == parentGroup)
                return true;
        }
        return false;
    }

    /**
     * This method is to help other devises become part of this group
     */
    @Override
    public boolean isParentable() {
        return false;
    }

    @Override
    public Set<DashboardGroup> getParentGroups() {
        // Get all of the groups that are above me
        Set<DashboardGroup> groups = new LinkedHashSet<DashboardGroup>();
        BControlPoint point;

        for (String propName : propsToLinkToParentGroup) {
            point = getMyPoint(propName);

            if (point != null)
            {
                // from the out point, get me the link objects
                for(Knob linkO : point.getKnobs(point.getSlot("out")))
                {
                    // get the linked component
                    try
                    {
                        BComponent targetComponent = linkO.getTargetComponent();
                        BComponent pointParent = (BComponent) targetComponent.getParent();
                        if (pointParent.equals(this))
                            break;
                        if((pointParent instanceof DashboardGroup)&&(!pointParent.equals(this)))
                            groups.add((DashboardGroup) pointParent);
                    }
                    catch(NullPointerException e)
                    {
                    //ah nothing

                    }
                }
            }
        }
        return groups;
    }

    /**
     * Returns the set of devices under this device
     */
    @Override
    public Set<DashboardDevice> getDevices() {
        WSComponentTreeIterator iter = new WSComponentTreeIterator(this);
        Set<DashboardDevice> devices = new LinkedHashSet<DashboardDevice>();
        while (iter.hasNext())
        {
            BComponent component = (BComponent) iter.next();

            if (component instanceof DashboardDevice)
                devices.add((DashboardDevice) component);
        }
        return devices;
    }


    /**
     * Returns a list of tags that will be used to search for devices
     */
    @Override
    public  List<String> getTags() {

        List<String> tags = new ArrayList<String>();

        Set<String> cleanedTags = new HashSet<String>();


        tags.add(getGUIDisplayName().toLowerCase());
        tags.add(getGUIDeviceType().toLowerCase());

        for (DashboardGroup parent : getParentGroups()){
            cleanedTags.add(parent.getGUIDisplayName().toLowerCase());

            for (DashboardGroup ancestor : getParentGroupsFromComponentSpace(parent) )
               cleanedTags.add(ancestor.getGUIDisplayName().toLowerCase());
        }
        for(String tag: cleanedTags)
                 tags.add(tag);

        return tags;
    }

    public void printTags(List<String> tags) {
        int indent = 0;
        Iterator it = tags.iterator();
        System.out.println(getName());
        while (it.hasNext()) {
            it.next();
            indent++;
        }
    }

    @Override
    public ArrayList<DashboardGroup> getParentGroupsFromComponentSpace(DashboardGroup parentGroup) {
        BComponent componentSpaceParent = (BComponent) ((BComponent) parentGroup).getParent();
        ArrayList<DashboardGroup> pTrees = new ArrayList<DashboardGroup>();
        while (componentSpaceParent!=null) {
            if (componentSpaceParent instanceof DashboardGroup) {
                DashboardGroup tmpParentGroup = (DashboardGroup) componentSpaceParent;
                if (tmpParentGroup.isCustom()) {
                    tmpParentGroup = null;
                    return pTrees;
                }

                if (tmpParentGroup.isRoot()) {
                    tmpParentGroup = null;
                    return pTrees;
                }


                pTrees.add(tmpParentGroup);
            }
            componentSpaceParent = (BComponent) componentSpaceParent.getParent();
        }
        return pTrees;
    }

    /**
     * Set the value on the devices point
     * @param pointName
     * @param value
     */
    @Override
    public void setGroupValue(String pointName, BValue value) {
        if (!BSegManBacnet.findService().isSteady())
            return;

        if(!CompTool.updateValue(this, pointName, value)){
            log.error(getName() + ": Unable to update value for " + pointName);
        }
    }

    /**
     * Get the value from the device point
     * @param pointName
     */
    @Override
    public BValue getGroupValue(String pointName) {
        return getDeviceValue(pointName);
    }

    public String getIconNType() {
        return "Panels";
    }

    public long getGroupNumber() {
        return 0;
    }

    public PerformanceData getPerformanceData(String actualPoint, String pointOverlay) {
        PerformanceData returnVal = null;
        BValue val = get(getFakePoints().getProperty("lightKw"));
        LocalDate nowLocal = LocalDate.now();
        TimeframeHelper helper = TimeframeHelperBuilder.build(pointOverlay);
        double totalUsage = 0;

        BHistoryExt history = (BHistoryExt) ((BComplex) this.getPoints().get("lightingWatts")).get("lightingWatts_History");

        if (history.getEnabled()) {
            List<PerformanceDatum> data = helper.getData(nowLocal, history);
            for (PerformanceDatum datum : data) {
                totalUsage += datum.getSum();
            }

            returnVal = new PerformanceData(new Measurement(((BINumeric) val).getNumeric(), "kW"), new Measurement(totalUsage, "kWh"),
                    helper.getCompareOptions(nowLocal),
                    helper.getTimeFrameLabel(nowLocal), data);
        }
        else{
            returnVal = new PerformanceData();
        }

        return returnVal;
    }

    public PerformanceDataCompare getPerformanceDataCompare(String actualPoint, long startFromUser, long endFromUser, long compareStartFromUser) {
        PerformanceDataCompare compareData = new PerformanceDataCompare();
        TimeframeHelper helper = TimeframeHelperBuilder.build(startFromUser, endFromUser);
        BHistoryExt history = (BHistoryExt) ((BComplex) this.getPoints().get("lightingWatts")).get("lightingWatts_History");
        List<PerformanceDatum> correctedData = new ArrayList<PerformanceDatum>();

        List<PerformanceDatum> data = helper.getDataWithCustomStartTime(startFromUser, history);
        double totalUsage = 0;
        for (PerformanceDatum datum : data) {
            totalUsage += datum.getSum();
        }
        long compareStart = startFromUser;
        List<PerformanceDatum> compareDataSource = helper.getDataWithCustomStartTime(compareStartFromUser, history);
        double compareTotalUsage = 0;
        // the time stamps of the compared data won't match the time stamps of their actual range
        // we need to rebuild that data, so it shows up on the UI
        for (PerformanceDatum datum : compareDataSource) {
            PerformanceDatum compareEntry = new PerformanceDatum(compareStart, datum.getSum(), datum.getAvg(), datum.getMin(), datum.getMax());
            correctedData.add(compareEntry);
            compareStart += helper.getRollupInterval().getMillis();
            compareTotalUsage += datum.getSum();
        }

        String savingsText = "savings";
        double percentage = 0.0;
        if (totalUsage < compareTotalUsage) {
            savingsText = "savings";
        } else {
            savingsText = "alert";
        }

        if (compareTotalUsage > 0)
            percentage = Math.round((totalUsage / compareTotalUsage) * 100);

        compareData = new PerformanceDataCompare(new Measurement(compareTotalUsage, "kWh"), savingsText, percentage, correctedData);

        return compareData;
    }

    public void doSetDRMode(BLoadShedState dRMode)
    {
    	BEnumWritable loadShed = (BEnumWritable) getPoints().get("loadShed");
    	if (loadShed != null)
    	{
    		BStatus status = BStatus.ok;
    		if (dRMode == BLoadShedState.Disabled)
    			status = BStatus.nullStatus;
    		loadShed.setIn8(new BStatusEnum(BDynamicEnum.make(dRMode.getOrdinal()), status));
    	}
    	else
    		log.message("Missing load shed point");
    }

    public String getDeviceXML()
    {
    	String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>  <node label=\"%HANDLE%\"  name=\"%NAME%\"  parent=\"%PNAME%\" icon=\"%ICONURL%\"  handle=\"%HANDLE%\"  enabled=\"%ENABLED%\" >    <section label=\"General\" name=\"General\" >      <setting type=\"boolean\" trueText=\"Enabled\" falseText=\"Disabled\" hidden=\"true\" isHidden=\"false\"><name>enabled</name><description>Enabled</description><value>%ENABLED%</value><ref></ref><status/><facet/></setting>      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\"><name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>serialNumber</name><description>Serial Number</description><value><![CDATA[%SERIAL%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"false\"><name>size</name><description>Size</description><value><![CDATA[%SIZE%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>firmwareVersion</name><description>Firmware Version</description><value><![CDATA[%FIRMWARE%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"boolean\" trueText=\"After Hours\" falseText=\"Normal Hours\" hidden=\"false\" isHidden=\"false\"><name>afterHours</name><description>Schedule State</description><value>%AHVALUE%</value><ref></ref><status>%AHSTATUS%</status><facet/></setting>      <setting type=\"boolean\" trueText=\"Locked\" falseText=\"Unlocked\" hidden=\"false\" isHidden=\"false\"><name>switchLock</name><description>Switch Lock</description><value>%SWVALUE%</value><ref></ref><status>%SWSTATUS%</status><facet/></setting>      <setting type=\"int\" values=\"1=Scene 1,2=Scene 2,3=Scene 3,4=Scene 4,5=Scene 5,6=Scene 6,7=Scene 7,8=Scene 8,9=Scene 9,10=Scene 10,11=Scene 11,12=Scene 12,13=Scene 13,14=Scene 14,15=Scene 15,16=Scene 16,17=None\" hidden=\"false\" isHidden=\"false\"><name>scene</name><description>Go to Scene</description><value>%SCENEVALUE%</value><ref></ref><status>%SCENESTATUS%</status><facet/></setting>    </section>%SECTIONS%  </node></root>"
    		.replaceAll("%HANDLE%", getHandleOrd().toString())
    		.replace("%DESCR%", getDescription())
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

    	StringBuilder sections = new StringBuilder();
    	sections.append("<section label=\"Power\" name=\"Power\" hidden=\"false\">");
    	sections.append(BLMDevice.getXMLDOUBLE(getPoints(), getPoints().getProperty("lightingWatts"),
    			"Total Lighting Watts", 0.0, 65535.0, 1, "0.0..65535.0", "watt;W;(m2)(kg)(s-3);;", "", true));
    	sections.append(BLMDevice.getXMLDOUBLE(getPoints(), getPoints().getProperty("plugLoadWatts"),
    			"Total Plug Watts", 0.0, 65535.0, 1, "0.0..65535.0", "watt;W;(m2)(kg)(s-3);;", "", true));
    	sections.append("</section>");
    	sections.append("<section label=\"Network Properties\" name=\"Network Properties\" hidden=\"false\">");
    	BWSBacnetDeviceObject deviceObject = getConfig().getDeviceObject();
    	sections.append(BLMDevice.getXMLSTRING("FirmwareRevision", deviceObject.getFirmwareRevision(), "", true));
    	sections.append(BLMDevice.getXMLSTRING("ApplicationVersion", deviceObject.getApplicationSoftwareVersion(), "", true));
    	sections.append(BLMDevice.getXMLSTRING("DeviceID", deviceObject.getObjectId().toString(), "", true));
    	// network number and MAC address (hex MAC shown as decimal)
    	sections.append(BLMDevice.getXMLSTRING("Address",
    			Integer.toString(getAddress().getNetworkNumber()) + ":"
    			+ Integer.toString(Integer.parseInt(getAddress().getMacAddress().toString(), 16)), "", true));
    	sections.append("</section>");
    	return xml.replace("%SECTIONS%", sections);
    }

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
    	Property pointProp = getPoints().getProperty(name);
    	if (pointProp == null)
    		return false;
    	if ((getPoints().getFlags(getPoints().getSlot(name)) & 1) > 0)
    		return false;
    	return CompTool.setPropertyValue(this, pointProp, value, cx);
    }

    /*dashboard migration end*/

	public void customUpdate(byte[] data)
	{
		// Nothing in this for LMCP		
	}

	public void setDefaultSiteMap(String siteMap)
	{
		if(get("siteMap") != null && get("siteMap") instanceof BStringWritable)
		{	
			CompTool.updateValue(this, "siteMap", siteMap, null);
		}
	}

	public String getDefaultSiteMap()
	{
		if(get("siteMap") != null && get("siteMap") instanceof BStringWritable)
		{	
			BStringWritable siteMapProperty = (BStringWritable) get("siteMap");			
			return CompTool.getValueOnly(siteMapProperty, siteMapProperty.getOutProperty());
		}
		return null;
	}

	
	public boolean sendParameterBlock(byte[] data)
	{
	   boolean rVal = sendMessage(data, true);
       IRBParamCalls.getInstance().put(data, this);
       return rVal;	
	}

	public void doSendLoadAckQuery()
	{
		if (getEnabled() && isRunning())
		{
			byte[] data = IRBMessage.makeMulticastBroadcastMessage(67,0);
			sendMessage(data, false);
			sendMessage(data, false);
		}
		
	}

	public void doGoToCCTLevel(BStatusNumeric cct, int lightLevel) {
        short castedCCT = (short) new Double(cct.getValue()).doubleValue();
        byte[] squash = { (byte) ((castedCCT >> 8 ) & 0xFF), (byte) (castedCCT & 0xFF) };
        short lightLvl = (short) lightLevel;
        byte[] squashedLightLvl = { (byte) ((lightLvl >> 8 ) & 0xFF), (byte) (lightLvl & 0xFF) };
        if (getEnabled() && isRunning())
		{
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
			sendMessage(data, false);
			sendMessage(data, false);
		}
	}
}
