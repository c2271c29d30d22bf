/*
 * Models a lighting panel BACnet device as a Baja component and exposes it to the dashboard layer
 * as a device with tags, parent groups and settable values. Channel points sit in a "Channels"
 * folder under the points container, created on first access while the device is running, and
 * channel lookups and load counting read from the component tree. Parent groups are not stored:
 * each call to getParentGroups follows the links leaving the "out" slot of certain points, and
 * getTags and getParentLocation build on that result. Dashboard writes go through setGroupValue,
 * which does nothing until the segment manager service reports a steady state.
 */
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

    /**
     * Unlike the long serial number above, the revision is kept as an int slot.
     */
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

    /**
     * The size value is the starting count in numberOfLoads, so with the default of 12 a panel
     * with no relay children reports 12 loads.
     */
    public static final Property size = newProperty(1, 12, null);
    @Override
    public int getSize() { return getInt(size); }
    @Override
    public void setSize(int v) { setInt(size, v, null); }

    /**
     * The slot holds a status enum whose facets carry the full space type range, so editors can
     * offer every space type value.
     */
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

    /**
     * Holds a plain folder, separate from the points container where getGroupFolder keeps its
     * "Channels" folder.
     */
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

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


    // Actions
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    public static final Action lMCPResetDevice = newAction(16, null);
    /**
     * By the Baja action convention, invoking this action runs doLMCPResetDevice on the station
     * side.
     */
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

        /**
         * Integer identifiers grouped in a nested holder class; this class itself uses only
         * CHANNEL_MAX.
         */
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
        /**
         * Upper bound handed to the inherited getFreeChannel(int) by the no-argument
         * getFreeChannel.
         */
        public static int CHANNEL_MAX           = 99;
    }

    /**
     * Stops outgoing messages first, so none are queued to the device while it restarts, then
     * sends a BACnet cold-start reinitialize to the device address.
     */
    public void doLMCPResetDevice()
    {
    	// Stop all the messages
    	StopMessages();
		BacnetWrite.reinitializeDevice(getAddress(), BBacnetReinitializedDeviceState.coldStart, "<RESET_PASSWORD>");
    }
	/**
	 * This and getStatus pass the property to static helpers on BLMDevice, and getValueOnly passes
	 * it to CompTool, with this panel as the owner.
	 */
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

	/**
	 * Returns one static icon shared by every panel instance.
	 */
	public BIcon getIcon()
	{
		return icon;
	}
	protected static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/Panel.png");

	/**
	 * Points to the same file name that getIconName returns, but in the default icon folder rather
	 * than the 16x16 one.
	 */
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
        // When the device is not running no folder is created and null is returned, so getChannels
        // then also returns null.
        if (!isRunning())
            return null;
        // The folder is looked up by the fixed name "Channels", so a second call returns the same
        // folder instead of adding another.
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
        // A linear scan that returns the first channel whose number matches, or null when no
        // channel has that number.
        for (int i=0; i < channels.length; i++)
        {
            if (channels[i].getNum() == number)
                return channels[i];
        }
        return null;
    }

    public int getFreeChannel()
    {
    	return getFreeChannel(proprietary.CHANNEL_MAX);
    }

    /**
     * Adds the load counts of child relay components to the configured size; BWSLMPL101 and
     * BWSLMPL201 children are left out.
     */
    public int numberOfLoads() {
    	int numLoads = getSize();

    	BComponent[] children = getChildComponents();

    	// For example, with size 12, two BWSLMRC children reporting 4 and 2 loads and one
    	// BWSLMPL101 reporting 3, the result is 12 + 4 + 2 = 18.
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
        // The two labels passed to makeBoolean become the dropdown choices, after conversion into
        // dashboard form.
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
        // The scene choices come from the complete BSceneType enum range.
        sharedParams.add(new SharedParamProperty(
                "Scene",
                "scene",
                "dropdownDictionary",
                DashboardDeviceHelper.convertFacets(BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE))),
                BTilePermission.control,
                true));
    }

    /**
     * These strings are static but not final, so a change to one affects every panel;
     * GUI_DEVICE_TYPE is also the second tag that getTags produces.
     */
    public static String GUI_TYPE = "BLMCP";

    public static String GUI_DEVICE_TYPE = "panel";

    public static String GUI_DEVICE_SUMMARY_NAME = "Panels"; // this is the name that appears on the device summary tab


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
     * One shared, immutable empty set, since a panel has no child groups; this matches
     * isParentable returning false.
     */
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
        // Takes the first non-custom group in the order getParentGroups found them, or null when
        // every parent is custom or none exist.
        for (DashboardGroup parentGroup : getParentGroups()) {
            if (!parentGroup.isCustom())
                return parentGroup;
        }
        return null;
    }



    @Override
    public boolean isParentGroup(DashboardGroup parentGroup){
        // Compares by reference, so an equal but distinct group object does not match.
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

    /**
     * Rebuilt on each call from current links, so the result always reflects the links present
     * now.
     */
    @Override
    public Set<DashboardGroup> getParentGroups() {
        // Get all of the groups that are above me
        Set<DashboardGroup> groups = new LinkedHashSet<DashboardGroup>();
        BControlPoint point;

        // For each property name in propsToLinkToParentGroup, the matching point's outgoing links
        // decide which groups count as parents; names with no point are skipped.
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
                        // The group is the parent of the component the link targets; a link whose
                        // target or parent is null throws and lands in the catch, so it is
                        // skipped.
                        BComponent targetComponent = linkO.getTargetComponent();
                        BComponent pointParent = (BComponent) targetComponent.getParent();
                        if (pointParent.equals(this))
                            continue;
                        // The LinkedHashSet removes duplicates when several links lead into the
                        // same group, and keeps the order in which groups were first found.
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
        // Keeps every component the tree iterator yields that implements DashboardDevice, in
        // traversal order and without duplicates.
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


        // The display name and the device type come first and are always added, even when a parent
        // name repeats one of them.
        tags.add(getGUIDisplayName().toLowerCase());
        tags.add(getGUIDeviceType().toLowerCase());

        // Each parent group's name and its ancestors' names are collected in a HashSet, so repeats
        // drop out but their order in the result is not fixed.
        for (DashboardGroup parent : getParentGroups()){
            cleanedTags.add(parent.getGUIDisplayName().toLowerCase());

            for (DashboardGroup ancestor : getParentGroupsFromComponentSpace(parent) )
               cleanedTags.add(ancestor.getGUIDisplayName().toLowerCase());
        }
        // For example, a panel "Panel A" linked into "Floor 2", whose ancestor is "Building",
        // yields "panel a", "panel", then "floor 2" and "building" in hash order.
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
        // The walk starts at the component parent of the group, so the group passed in is never
        // included in the result.
        BComponent componentSpaceParent = (BComponent) ((BComponent) parentGroup).getParent();
        ArrayList<DashboardGroup> pTrees = new ArrayList<DashboardGroup>();
        // Climbs the tree until a null parent; components that are not DashboardGroups are passed
        // over, and the walk goes on above them.
        while (componentSpaceParent!=null) {
            if (componentSpaceParent instanceof DashboardGroup) {
                DashboardGroup tmpParentGroup = (DashboardGroup) componentSpaceParent;
                // A custom group ends the walk, and that group is left out of the list.
                if (tmpParentGroup.isCustom()) {
                    tmpParentGroup = null;
                    return pTrees;
                }

                // The root group also ends the walk, so the root never appears in the result.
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
        // Writes are dropped without logging until the segment manager service is steady.
        if (!BSegManBacnet.findService().isSteady())
            return;

        // updateLoads is tried only when the direct update on this device fails; the error is
        // logged only when both fail.
        if(!CompTool.updateValue(this, pointName, value) && !updateLoads(pointName, value)){
            log.error(getName() + ": Unable to update value for " + pointName);
        }
    }

    /**
     * Get the value from the device point
     * @param pointName
     */
    @Override
    public BValue getGroupValue(String pointName) {
        // Reads go straight to getDeviceValue, which does not have the steady-state check that
        // setGroupValue applies.
        return getDeviceValue(pointName);
    }

    /**
     * Returns the same text as GUI_DEVICE_SUMMARY_NAME, but as a separate literal, so changing one
     * does not change the other.
     */
    public String getIconNType() {
        return "Panels";
    }

	
}
