/*
 * Models a lighting network group that sits as a point folder under a BACnet device and acts both
 * as a settings node and as a dashboard group. Light, plug, area, total-load and occupancy points
 * roll up into parent dashboard groups through links from their "out" slots. Those links are the
 * only record of parent membership: they are read to find parents, added to join one and removed
 * to leave. The child-group set is always empty and the child operations do nothing. A write to
 * the level property is sent to the device as a group control command, but only when the device is
 * present, running and up and the user may control. Dashboard JSON, settings XML, alarm state and
 * performance data all read the power-density, wattage and area points declared near the end of
 * the class.
 */
package com.belvanor.device;

import com.belvanor.component.BAddingNumeric;
import com.belvanor.component.BAddingNumericWattage;
import com.belvanor.component.BSimpleEnumWritable;
import com.belvanor.component.BSimpleNumericWritable;
import com.belvanor.component.BStaticNumeric;
import com.belvanor.component.BStickyBooleanAndType;
import com.belvanor.component.BStickyBooleanOrType;
import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.component.BWSGroupRoom;
import com.belvanor.component.BWSGroupRoomLink;
import com.belvanor.component.BWSNumericPowerDensity;
import com.belvanor.component.WSComponentTreeIterator;
import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.AlarmState;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardFilter;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.DashboardOp;
import com.belvanor.dashboard.performance.PerformanceData;
import com.belvanor.dashboard.performance.PerformanceDataCompare;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.enums.BSceneType;
import com.belvanor.enums.BTilePermission;
import com.belvanor.service.BIRBComm;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BTilePermissions;
import com.belvanor.util.CompTool;
import com.belvanor.util.LinkTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BStringWritable;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * A folder of group points under a BACnet device that also answers the dashboard-group and display
 * interfaces, so one object serves the device tree, the settings editor and the dashboard.
 */
public class BLMPanelChannel extends BBacnetPointFolder implements Displayable, DashboardGroup
{
	/**
	 * Template handed to BStaticNumeric.makeWithPointTag when the group property is built; each
	 * %...% token names the display name of a component reached by walking a fixed number of
	 * parents up from the point.
	 */
	public static String pointTagDefault = "%parent.parent.parent.parent.parent.displayName%/%parent.parent.parent.displayName%/%parent.parent.displayName%";
	// Proprietary BACnet property identifiers
	public static class proprietary {
		public static int GROUP_NAME = 13302;
		public static int GROUPS = 13401;
		public static int GROUP_NUMBER = 13402;
		
		public static int MEMBERS_PROPERTY = 13410;
		
		public static int CONFIGURED_GROUPS_PROPERTY =  1360102;
	}
	
	/**
	 * Always reports itself as manageable, so it is offered to management views the same way
	 * devices are.
	 */
	@Override
	public boolean getManageable(){ return true; }
	
	/**
	 * Display and status text come from the shared helpers in BLMDevice, so this folder formats
	 * values exactly as the devices do.
	 */
	public String getDisplayValue(Property p)
	{
		return BLMDevice.getDisplayValue(this, p);

	}
	public String getStatus(Property p)
	{
		return BLMDevice.getStatus(this, p);
	}


	public String getValueOnly(Property p)
	{
		return CompTool.getValueOnly(this, p);
	}
	
	/**
	 * Leases every BControlPoint child so their values are current before getDeviceXML reads them;
	 * points that are not control points are not leased.
	 */
	public void leaseKids()
	{
		BControlPoint[] children = (BControlPoint[])getChildren(BControlPoint.class);
		for (int i = 0; i < children.length; i++)
			children[i].lease();
	}

	/**
	 * Writes only when a "description" child exists and is a BStringWritable; otherwise the call
	 * is silently ignored.
	 */
	public void setDescription(String val)
	{
		BComponent o = (BComponent)get("description");
		if((o != null)&&(o instanceof BStringWritable)){
			CompTool.updateValue(this,"description",val,null);
		}
	}
	@Override
	public String getDescription() {
	      // The description lives in a dynamic child point rather than a property. A missing point
	      // yields "" and a log message, never null, and getDeviceXML and getGUIDisplayName depend
	      // on that.
	      BComponent o = (BComponent)get("description");
	      if((o != null)&&(o instanceof BStringWritable)){
	         return CompTool.getValueOnly((BStringWritable)o,((BStringWritable)o).getOutProperty());
	      }else{
	    	  log.message("Description point missing: "+this.getHandleOrd().toString());
	    	  return "";
	      }
	      
	   }
	
	@Override
	public String getDeviceType() { return "Network Group"; }

	@Override
	public String getDeviceName() { return "DLM Network Group"; }

	 
	@Override
	public BIcon getIcon() { return icon; }
	private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/groups.png");
	@Override
	public String getIconURL(){ return "/module/lmxm/com/belvanor/icons/default/groups.png"; }
	
	@Override
	public String getIconName(){ return "groups.png"; }
	
	/**
	 * This group has no network bridge, so callers always get null here.
	 */
	public BWSNetworkBridge getBC() { return null; }


	/**
	 * Finds the owning BACnet device through BLMDevice; the result can be null, which changed()
	 * checks before doing anything else.
	 */
	public BBacnetDevice getBacnetDevice()
	{
		return (BBacnetDevice)BLMDevice.getBacnetDevice(this);
	}

	@Override
    public String toString(Context cx) { return super.toString(cx); }
	    

	/**
	 * Only changes to the level property cause a device write; every other property change returns
	 * without effect.
	 */
	@Override
	public void changed(Property property, Context cx) {
		BBacnetDevice d = getBacnetDevice();
		// Nothing is sent while the device is missing, this component is not running (for example
		// during station start-up) or the device status is down.
		if (d == null || !this.isRunning() || getBacnetDevice().getStatus().isDown()) {
			return;
		}
		if (property == level) {
			try {
				// Defaults to control permission when there is no context or no user, so writes
				// made by station logic rather than a signed-in user are still sent.
				BTilePermission p = BTilePermission.control;
						if ((cx != null) && (cx.getUser() != null)) {
					p = DashboardOp.getUserPermissions(cx.getUser()).getPermission();
				}
				// Only configure or control permission sends the command. For any other permission
				// the write is dropped here, although the local level value has already changed.
				if (p != null && (p == BTilePermission.configure || p == BTilePermission.control)) {
					BIRBComm irbComm = BIRBComm.findIRBComm();
					// The command carries the device object id, the group number from the group
					// point's out, and the requested level from the level point's input as longs;
					// the trailing constant is passed unchanged.
					irbComm.sendGroupControl(d.getObjectId(), (long)getGroup().getOut().getValue(), (long)getLevel().getIn().getValue(), 8L);
				}
			} catch (JSONException e) {
				log.error("Couldn't update device's level", e);
			}
		}
	}
	
	/**
	 * Builds the room-report entry from num, name, description and the dynamic afterHours point.
	 * That point must exist as a BBooleanWritable or the cast fails.
	 */
	public JSONObject toRoomReportJson() {
		JSONObject j = new JSONObject();
		j.put("name", getName());
		j.put("num", getNum());
		j.put("description", getDescription());
		BBooleanWritable pointValue = (BBooleanWritable) this.get("afterHours");
		// When no one is subscribed to afterHours, this folder is leased first so the value and
		// status read below are not stale.
		if (!pointValue.isSubscribed()) {
			lease(2);
		}
		String status = getStatus(getProperty("afterHours"));
		
		j.put("value", pointValue.getBoolean());
		j.put("status", status);
		
		return j;
	}
	
	/**
	 * Fills a fixed XML template by token replacement and appends an Advanced section (the
	 * afterHours mode) and a Read Only section (the group number). Children are leased first so
	 * the values written are current.
	 */
	public String getDeviceXML() { 
		leaseKids();
		String xml=
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
			"<root>"+
			  "  <node label=\"%HANDLE%\"  name=\"%NAME%\"  parent=\"%PNAME%\" icon=\"%ICONURL%\"  handle=\"%HANDLE%\"  enabled=\"%ENABLED%\" >"+
			    "    <section label=\"General\" name=\"General\" >"+
			      "      <setting type=\"boolean\" trueText=\"Enabled\" falseText=\"Disabled\" hidden=\"true\" isHidden=\"false\"><name>enabled</name><description>Enabled</description><value>%ENABLED%</value><ref></ref><status/><facet/></setting>"+
			      "      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\"><name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>"+
			      "      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>"+
			      "      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>"+
			    "    </section>%SECTIONS%"+
			  "  </node>"+
			"</root>"
			;
		// replaceAll treats its arguments as regular expressions, while %DESCR%, %NAME%, %PNAME%
		// and %SECTIONS% use literal replace. A description with regex-special characters is
		// therefore inserted unchanged.
		xml = xml.replaceAll("%HANDLE%", "" + getHandleOrd().toString());
		xml = xml.replace("%DESCR%", getDescription());
		xml = xml.replace("%NAME%", getName());
		xml = xml.replace("%PNAME%", getParent().getName());
		xml = xml.replaceAll("%ICONURL%", getIconURL());
		xml = xml.replaceAll("%ENABLED%", this.getBacnetDevice() != null && this.getBacnetDevice().getEnabled()?"true":"false");
		// Field length follows firmware: for example, version 7.5 gives 32 characters, while 7.4
		// or lower gives 16.
		xml = xml.replaceAll("%DESCRLEN%", (BLMDevice.getBacnetFirmwareVersion(this)>7.4)?"32":"16");
		xml = xml.replaceAll("%DEVICETYPE%", getDeviceType());
		xml = xml.replaceAll("%DEVICENAME%", getDeviceName());
		StringBuilder sb = new StringBuilder();
		sb.append("<section label=\"Advanced\" name=\"Advanced\" hidden=\"false\">");
		sb.append(BLMDevice.getXMLBOOL(this, this.getProperty("afterHours"),"Operating Mode","After Hours","Normal Hours","",false));
		sb.append("</section>");
		sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"false\">");
		sb.append(BLMDevice.getXMLINT(this, group,"Group","","","",true));
		sb.append("</section>");
		// Sections are inserted last so that the token texts inside the generated section XML are
		// not touched by the replacements above.
		xml = xml.replace("%SECTIONS%", sb);
		return xml;
	}
	
	/**
	 * A group has no serial number, group number or firmware of its own, so these return fixed
	 * empty values.
	 */
	public long getSerialNumber() { return 0; }
	public long getGroupNumber() { return 0; }
	public String getFirmwareVersion() { return ""; }
	
	/**
	 * Writes a string value to a named property and reports success. It returns false when the
	 * name is not a property or its slot is read-only.
	 */
	public boolean updateValue(String propName, String newValue, Context cx){
		// For afterHours the value is first written to the point's in8 input; execution then
		// continues into the general property path below.
		if(propName.equalsIgnoreCase("afterHours")){
			CompTool.setPropertyValue((BBooleanWritable)get(propName),BBooleanWritable.in8,newValue,cx);			
		}
		Property prop = this.getProperty(propName);
		if(prop == null) return false;
		// Bitwise test of the slot flags: any property flagged READONLY is refused without a
		// write.
		if((this.getFlags(this.getSlot(propName)) & Flags.READONLY)>0)return false;
		return CompTool.setPropertyValue(this,prop,newValue,cx);
	}
	
	/**
	 * Builds the dashboard list entry from the shared mini-group JSON plus wattage and density
	 * figures. The target load is area times the configured target density in W/sq ft, divided by
	 * 1000 to give kW.
	 */
	public JSONObject toJSONListGroup() throws JSONException, IOException
	{
		JSONObject obj = DashboardGroupHelper.toJSONMiniGroup(this);
		
		double targetDensity = BWSGlobalConfig.get().getTargetLightingDensity();
		// Despite the variable name, this is the lightKw out value in kW, which is the unit it is
		// labelled with below.
		double totalWatts = getLightKw().getOut().getValue();
		// Example: 2000 sq ft at a target of 0.8 W/sq ft gives 2000*0.8/1000 = 1.6 kW; with 1.2 kW
		// in use, percentWattage is 100*1.2/1.6 = 75.
		double targetWatts = (getArea().getOut().getValue()*targetDensity)/1000.0;
		double totalDensity = getPowerDensity().getNumeric();
		
		obj.put("notiledata", false);
		
		obj.put("currentWattage", DashboardGroupHelper.getMeasurement(totalWatts, "kW"));
		obj.put("targetWattage", DashboardGroupHelper.getMeasurement(targetWatts, "kW"));

		// The percentage keys are left out when their target is zero, which avoids dividing by
		// zero.
		if (targetWatts != 0)
		   obj.put("percentWattage", DashboardGroupHelper.formatDecimal(100.0 * totalWatts / targetWatts));

		obj.put("currentDensity", DashboardGroupHelper.getMeasurement(totalDensity, "W/sq foot"));
		obj.put("targetDensity", DashboardGroupHelper.getMeasurement(targetDensity, "W/sq foot"));

		if (targetDensity != 0.0)
		   obj.put("percentDensity", DashboardGroupHelper.formatDecimal(100.0 * totalDensity / targetDensity));

		obj.put("wattageStatus", DashboardGroupHelper.getColorForWattage(totalWatts, targetWatts));
		obj.put("densityStatus", DashboardGroupHelper.getColorForDensity(totalDensity, targetDensity));

		obj.put("area", DashboardGroupHelper.getMeasurement(getArea().getNumeric(), "square foot"));
		obj.put("type", getGuiType());

		obj.put("alert", getAlarmState().toJSON());
		obj.put("pastAlert", getPastAlarmState().toJSON());
		// Occupied only when the occ point's status value equals BBoolean.TRUE; any other value,
		// including a null value, reports unoccupied.
		obj.put("isOccupied", BBoolean.TRUE.equals(getOcc().getOutStatusValue().getValueValue()));
		obj.put("totalUsage", DashboardGroupHelper.formatDecimal(getLightKw().getOut().getValue()));


		// getChildGroups is always empty here, so total and children are both 0.
		obj.put("total", getChildGroups().size());
		obj.put("children", obj.getInt("total"));
		obj.put("childrenType", "Objects");

		return obj;
	}

   public JSONObject toJSONGroupsViewModel(DashboardFilter filter, BTilePermissions p) throws JSONException, IOException
   {
      return DashboardGroupHelper.toJSONGroupsViewModel(this, filter, getLightKw().getNumeric(), getArea().getNumeric(), p);
   }

   public JSONObject toJSONLeaderInfo()
   {
      return DashboardGroupHelper.toJSONLeaderInfo(this, getArea().getOut().getValue(), getLightKw());
   }

   /**
    * Current alarm comes from the status of the powerDensity point's out. When it is in alarm, the
    * time is the alarm extension's time in its current state, shown without milliseconds. The
    * powerDensity point must carry a child named alarmExt.
    */
   public AlarmState getAlarmState()
   {
      boolean isInAlarm = false;
      String alarmTime = "";

      BAlarmSourceExt alarmExt = (BAlarmSourceExt) ((BControlPoint) get("powerDensity")).get("alarmExt");
      if (((BControlPoint) get("powerDensity")).getOutStatusValue().getStatus().isAlarm())
      {
         isInAlarm = true;
         alarmTime = alarmExt.getTimeInCurrentState().toString(BFacets.make("showMilliseconds", BBoolean.make(false)));
      }

      AlarmState state = new AlarmState(isInAlarm, alarmTime);
      return state;
   }

   /**
    * Reports an unacknowledged past alarm on powerDensity together with the timestamp of its
    * oldest unacknowledged record from the station alarm database.
    */
   public AlarmState getPastAlarmState()
   {
      boolean isInAlarm = false;
      String alarmTime = "";

      BControlPoint powerDensityCP = (BControlPoint) get("powerDensity");

      if (powerDensityCP.getOutStatusValue().getStatus().isUnackedAlarm())
      {
         try
         {
            BAlarmSourceExt alarmExt = (BAlarmSourceExt) powerDensityCP.get("alarmExt");
            BAlarmService service = (BAlarmService) Sys.getService(BAlarmService.TYPE);
            BAlarmDatabase alarmDB = service.getAlarmDb();
            Cursor cursor = alarmDB.getAlarmsForSource(alarmExt.getSourceOrd());

            // Starts at now and keeps the earliest unacknowledged timestamp found. If the cursor
            // holds no unacknowledged record, the time shown is the current time.
            BAbsTime oldestAlarm = BAbsTime.now();

            while (cursor.next())
            {
               BAlarmRecord a = (BAlarmRecord) cursor.get();
               if (!a.isAcknowledged())
               {
                  BAbsTime time = a.getTimestamp();
                  if (oldestAlarm.isAfter(time))
                     oldestAlarm = time;
               }
            }

            // Set once the database has been read; if the alarm service is missing or reading
            // fails, the catches below leave the state as not in alarm with an empty time.
            isInAlarm = true;
            // Prints the time as day/month/year, then " @ ", then 12-hour time with an am/pm
            // marker.
            alarmTime = DateTimeFormat.forPattern("dd/MM/yyyy @ hh:mmaa").print(new DateTime(oldestAlarm.getMillis()));
         }
         catch (ServiceNotFoundException e)
         {
         }
         catch (IOException e)
         {
         }
      }

      return new AlarmState(isInAlarm, alarmTime);
   }

   /**
    * Acknowledges every alarm record for the powerDensity alarm extension, routes each
    * acknowledgement through the service's ConsoleRecipient child and then saves the database.
    * Returns true whenever it completes, including after an IOException.
    */
   public boolean clearAlarm()
   {
      boolean wasAcked = false;

      // These are alarm extensions held directly by this folder, not the one under powerDensity
      // that is acknowledged below.
      BAlarmSourceExt[] alarmExtensions = (BAlarmSourceExt[]) getChildren(BAlarmSourceExt.class);

      // With no extension the method only logs; it still goes on to acknowledge through
      // powerDensity.
      if (alarmExtensions.length == 0)
      {
         Log.getLog("com.belvanor.component").error("Group " + getName() + " has no alarm extension");
      }

      else if (alarmExtensions.length > 1)
      {
         // When there are several, every extension not named alarmExt (case-insensitive) is
         // removed, so at most the one named alarmExt stays. Names are collected first so the
         // array is not changed while it is being scanned.
         List<BAlarmSourceExt> extsToRemove = new ArrayList<BAlarmSourceExt>();

         for (BAlarmSourceExt ext : alarmExtensions)
         {
            if (!ext.getName().equalsIgnoreCase("alarmExt"))
            {
               extsToRemove.add(ext);
            }
         }

         for (BAlarmSourceExt e : extsToRemove)
            remove(e);
      }

      BAlarmService service = (BAlarmService) Sys.getService(BAlarmService.TYPE);
      BAlarmDatabase alarmDB = service.getAlarmDb();
      BAlarmRecipient consoleRecipient = (BAlarmRecipient) service.get("ConsoleRecipient");

      try
      {
         BAlarmSourceExt ext = (BAlarmSourceExt) (((BControlPoint) get("powerDensity")).get("alarmExt"));
         Cursor cursor = alarmDB.getAlarmsForSource(ext.getSourceOrd());

         while (cursor.next())
         {
            BAlarmRecord record = (BAlarmRecord) cursor.get();
            record.ackAlarm();

            consoleRecipient.doRouteAlarmAck(record);
         }

         alarmDB.save();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

      wasAcked = true;
      return wasAcked;
   }
   
   
   /**
    * The group is custom, neither a custom root nor a root, and (see isParentable) cannot be a
    * parent, which keeps it a leaf in the dashboard hierarchy.
    */
   public boolean isCustom()
   {
      return true;
   }

	@Override
	public boolean isCustomRoot() {
		return false;
	}

	public boolean isRoot()
   {
      return false;
   }
   
   /**
    * Joins a parent group by linking each roll-up point's out into the parent's point of the same
    * name. It returns quietly for null, non-group or self arguments.
    */
   public void addParentGroup(BComponent group) throws Exception
   { 
	   if (group == null || !(group instanceof DashboardGroup))
		   return;
	   if (group.equals(this)) return;
	   
		DashboardGroup pg = (DashboardGroup)group;
		for (String pointName : BLMPanelChannel.propsToLinkToParentGroup) {
			BComponent point = (BComponent)this.get(pointName);
			
			// Points without an out slot cannot feed a parent and are skipped.
			if (point.getSlot("out") == null) continue;
			
			boolean linked = false;
			// All knobs on the point are checked, not only those on out. Any knob whose target
			// sits directly inside the parent counts as already linked, so a second call adds no
			// duplicates.
			Knob[] knobs = point.getKnobs();
			for (Knob k : knobs) {
				try {
					// A null target or parent raises NullPointerException, which is caught so that
					// the knob is simply not counted.
					if (k.getTargetComponent().getParent().equals(pg)) linked = true;
				} catch (NullPointerException e) {}
			}
			
			if (!linked) {
				BComponent pointToLinkTo = (BComponent)group.get(pointName);
				
				// Prefers the parent point's "in" slot and falls back to "fallback" for points
				// that have no "in".
				String targetSlot = "in";
				if (pointToLinkTo.getSlot(targetSlot) == null) targetSlot = "fallback";
				// The link is added to the parent's point, since links live on the target. It is
				// enabled and given no name, so it is named automatically.
				pointToLinkTo.add(null, new BLink(point.getHandleOrd(),
						"out", targetSlot,true));
			}
		}
	
   }
   
   public void removeChildGroup(DashboardGroup dashGroup) throws Exception
   {
   }
   
   public void addChildGroup (BComponent group) throws Exception
   {
   }
   
   /**
    * A single shared immutable empty set; adding to it throws, so callers must not modify the
    * result of getChildGroups.
    */
   private static final Set<DashboardGroup> children = Collections.emptySet();
   
   public Set<DashboardGroup> getChildGroups ()
   {
      return children;
   }
   
   /**
    * Derives parents from links: for each roll-up point, every out knob whose target's parent is a
    * DashboardGroup other than this one is collected. The insertion-ordered set keeps first-seen
    * order and collapses duplicates; for example, lightKw and area linked into the same room yield
    * one entry.
    */
   public Set<DashboardGroup> getParentGroups ()
   {
      Set<DashboardGroup> parents = new LinkedHashSet<DashboardGroup>();
      
      for (String pointName : propsToLinkToParentGroup) {
    	  BControlPoint point = (BControlPoint)get(pointName);
    	  // A missing roll-up point is skipped, although a non-BControlPoint value under that name
    	  // would fail the cast above.
    	  if (point == null) continue;
    	  Knob[] knobs = point.getKnobs(point.getSlot("out"));
    	  for (Knob k : knobs) {
    		  try {
        		  BComponent p = (BComponent)k.getTargetComponent().getParent();
        		  if (p.equals(this)) continue;
        		  if ((p instanceof DashboardGroup) && !p.equals(this)) {
        			  parents.add((DashboardGroup)p);
        		  }
    		  }
    		  catch (NullPointerException e) {}
    	  }
      }

      return parents;
   }
   
   /**
    * Compares by identity, so an equal but distinct group object is not matched.
    */
   public boolean isParentGroup (DashboardGroup group)
   {
      Set<DashboardGroup> parents = getParentGroups();
      for (DashboardGroup parent : parents)
         if (parent==group)
            return true;
      
      return false;
   }
  	 
   public static String GUI_TYPE = "BLMPanelChannel";
   public String getGuiType() { return GUI_TYPE; }
   
   public static String GUI_DEVICE_TYPE = "panelchannel";
   public String getGUIDeviceType() { return GUI_DEVICE_TYPE; }
   
   public static String GUI_DEVICE_SUMMARY_NAME = "PanelChannel";
   public String getGUIDeviceTypeSummaryName() { return GUI_DEVICE_SUMMARY_NAME; }
   
   /**
    * Combines the device's display name with this group's description, for example "Panel 3 -
    * Lobby". An empty or "-" description falls back to the unescaped slot name, so "Ch$201" shows
    * as "Ch 1". The BACnet device must implement DashboardGroup.
    */
   public String getGUIDisplayName()
   {
      String description = this.getDescription().trim();
      String name = ((DashboardGroup)this.getBacnetDevice()).getGUIDisplayName();
      if ((description.equalsIgnoreCase("")) || (description.equalsIgnoreCase("-")))
         description = SlotPath.unescape(getName());
      
      return name + " - " + description;
   }
   

   
   public BValue getGroupValue(String propertyId) { return get(propertyId); }
   
   /**
    * Writes are skipped entirely unless the BSegManBacnet service reports steady; a failed update
    * is logged, not thrown.
    */
   public void setGroupValue(String propertyId, BValue value)
   {
      BSegManBacnet segMan = BSegManBacnet.findService();
      if (!segMan.isSteady() )
         return;
      
      boolean success = CompTool.updateValue(this,propertyId,value);
      if(!success)log.error(getName() + ": Unable to update value for " + propertyId);
      
   }     
   
   /**
    * Names shared by the linking, parent lookup, unlinking and cleanup code. Each name must be a
    * property here and a point with the same name in any parent group.
    */
   public static final String[] propsToLinkToParentGroup = new String[]{"lightKw", "plugKw", "area", "totalKw","occ"};
   
   public static final Log log = Log.getLog("device");
   
   /**
    * Maps a metric name to a wattage point and asks it for data over the range; only
    * "power-consumption" is mapped, to lightKw.
    */
   public PerformanceData getPerformanceData(String metric, String range)
   {
      Property p = metricToPoint.get(metric);
      BAddingNumericWattage w = (BAddingNumericWattage)get(p);
      return w.getPerformanceData(range);
   }
   
   public PerformanceDataCompare getPerformanceDataCompare(String metric,
         long compareStart, long compareStop, long currentStart)
   {
      Property p = metricToPoint.get(metric);
      BAddingNumericWattage w = (BAddingNumericWattage)get(p);
      return w.getPerformanceDataCompare(compareStart, compareStop, currentStart);
   }

   @Override
   public boolean isParentable()
   {
      return false;
   }
   
   /**
    * Walks this folder's subtree with WSComponentTreeIterator and collects every DashboardDevice
    * in visit order.
    */
   public Set<DashboardDevice> getDevices()
   {
      WSComponentTreeIterator iter = new WSComponentTreeIterator(this);
      Set<DashboardDevice> devices = new LinkedHashSet<DashboardDevice>();
      while (iter.hasNext())
      {
         BComponent next = (BComponent) iter.next();
         if (next instanceof DashboardDevice)
            devices.add((DashboardDevice) next);
      }

      return devices;
   }
  
   
   /**
    * Tags are, in order: this group's display name, its GUI device type, then each parent group's
    * display name.
    */
   public List<String> getTags()
   {
      List<String> tags = new ArrayList<String>();
      tags.add(this.getGUIDisplayName());
      tags.add(this.getGUIDeviceType());
      
      for (DashboardGroup parent: getParentGroups()){
         tags.add(parent.getGUIDisplayName());
      }
      
      return tags;
   }

	@Override
	public String getIconNType() {
		return "BLMPanelChannel";
	}
	
	/**
	 * Writes the state's ordinal into the loadShed point's in8. Disabled is written with null
	 * status, which releases that priority level instead of driving the point.
	 */
	public void doSetDRMode(BLoadShedState state)
	{
		BEnumWritable pt = (BEnumWritable)get("loadShed");
		if (pt != null) {
			BStatus stat = BStatus.ok;
			
			if (state == BLoadShedState.Disabled)
				stat = BStatus.nullStatus;
			pt.setIn8(new BStatusEnum(BDynamicEnum.make(state.getOrdinal()), stat));
		
		}
		else log.message("Missing load shed point"); 
	}
	
	/**
	 * Candidate parents and children come from the BSegManBacnet service. The current parents come
	 * from links, and the current child list is always empty.
	 */
	public BWSOrdList doGetPossibleParentOrds() {
		return BWSGroupRoom.ordListFromSet(BSegManBacnet.findService().getPossibleParentGroups(this));
	}
	
	public BWSOrdList doGetPossibleChildOrds() {
		return BWSGroupRoom.ordListFromSet(BSegManBacnet.findService().getPossibleChildGroups(this));
	}
	
	public BWSOrdList doGetParentOrds() {
		return BWSGroupRoom.ordListFromSet(this.getParentGroups());
	}
	
	public BWSOrdList doGetChildOrds() {
		return BWSGroupRoom.ordListFromSet(this.getChildGroups());
	}
	
	/**
	 * Child groups are not supported, so adding or removing child ords has no effect.
	 */
	public void doAddChildGroupOrd(BOrd groupOrd) { }
	public void doRemoveChildGroups() {}
	
	/**
	 * Resolves the ord against the station and joins that group; any failure, including a bad ord,
	 * is printed and swallowed.
	 */
	public void doAddParentGroupOrd(BOrd groupOrd){
		try {
			this.addParentGroup((BComponent) groupOrd.resolve(Sys.getStation()).get());
		} catch (Exception e) {e.printStackTrace();	}
	}
	
	/**
	 * Leaves every parent group by removing out links from the roll-up points whose target lives
	 * in a DashboardGroup other than this one. Links to points inside this group are kept.
	 */
	public void doRemoveParentGroups() {
		for (String pointName : propsToLinkToParentGroup) {
			if ((this.get(pointName) instanceof BComponent)) {
				BComponent point = (BComponent)this.get(pointName);
				if (point.getSlot("out") == null) continue;
				Knob[] pointKnobs = point.getKnobs(point.getSlot("out"));
				for (Knob k : pointKnobs) {
					BComponent target;
					try {
						target = k.getTargetComponent();
						BComponent parent = (BComponent) target.getParent();
						if (parent.equals(this)) continue;
						
						if ((parent instanceof DashboardGroup) && !parent.equals(this))
							target.remove(k.getLink());
						else {
			        		// Also checks the grandparent, so links to points nested one level
			        		// below a group are removed too.
			        		parent = (BComponent)parent.getParent();
			    			if ((parent instanceof DashboardGroup) && !parent.equals(this)) {
			    				// The link is removed from the target component because that is
			    				// where the link is stored.
			    				target.remove(k.getLink());
			    			}
			    		}		
					} catch (NullPointerException e) {}
				}
			}
		}
	}
	
	/**
	 * Replace-all semantics: existing groups are cleared first, then each ord in the list is added
	 * in order.
	 */
	public void doSetChildGroupOrds(BOrdList ordList) {
		doRemoveChildGroups();
		
		BOrd[] ords = ordList.toArray();
		for (BOrd o : ords) {
			doAddChildGroupOrd(o);
		}
	}
	
	public void doSetParentGroupOrds(BOrdList ordList) {
		doRemoveParentGroups();
		
		BOrd[] ords = ordList.toArray();
		for (BOrd o : ords) {
			doAddParentGroupOrd(o);
		}
	}
	
	// Counts how many elements of the list equal the given one
	private <K> int linkCount(K m, List<K> l)  
	{  
	    // The count uses equals and includes the element itself, so a value above 1 means at least
	    // one other equal entry exists.
	    int count = 0;  
	    for (Object e : l)  
	    {  
	        if (e.equals(m)) count++;  
	    }  
	    return count;  
	}  
	
	   @Override
	   public void descendantsStarted() throws Exception {
		      // After children start, makes sure area feeds the density point's area input and
		      // lightKw's outWatts feeds its in, so power density can be computed.
		      super.descendantsStarted();
		      BWSNumericPowerDensity densityPoint = getPowerDensity();
		      LinkTool.verifyLink(getArea(), "out", densityPoint, "area");
		      LinkTool.verifyLink(getLightKw(), "outWatts", densityPoint, "in");

		      // Because getChildGroups is empty, each BWSGroupRoomLink child reaches the branch
		      // below and is logged and passed to addChildGroup.
		      Set<DashboardGroup> children = getChildGroups();

		      BWSGroupRoomLink[] groupLinks =(BWSGroupRoomLink[]) getChildren(BWSGroupRoomLink.class);
		      for (BWSGroupRoomLink groupLink : groupLinks)
		         if (!children.contains(groupLink))
		         {
		            log.error("Found a child with name " + groupLink.getGUIDisplayName() + " that wasn't properly linked to me. (" + getGUIDisplayName() +"). Linking now");
		            addChildGroup(groupLink);
		         }


		   }
	
	// Removes duplicated links and knobs on the group points
	public void doCleanupLinks() {
		// Each pass re-reads the live links, so only one copy of an equal pair survives: for links
		// A and A', A counts 2 and is removed, then A' counts 1 and stays. Knobs are handled the
		// same way, removing through the target component, and only when a target exists.
		String[] loadPointNames = propsToLinkToParentGroup;	
		


		for (String pointName : loadPointNames) {
			BComponent point = (BComponent)this.get(pointName);
			for (BLink l : Arrays.asList(point.getLinks())) {
				if (linkCount(l,Arrays.asList(point.getLinks()))>1) 
					point.remove(l);
			}
		
			for (Knob k : Arrays.asList(point.getKnobs())) {
				if (linkCount(k,Arrays.asList(point.getKnobs()))>1 && k.getTargetComponent() != null) 
					k.getTargetComponent().remove(k.getLink());
			}
		}

	}


	/**
	 * Links a panel load's light, plug, area and total points into this group's points of the same
	 * names. Null or BLMLoad arguments return true without linking. It returns true at the first
	 * missing source point and false once all four are linked.
	 */
	public boolean linkPanelLoad(BLMPanelLoad panelLoad)
	{	
		boolean ret = false;
		if ((panelLoad instanceof BLMLoad))
		{
			return true;
		}
		else
		if (panelLoad == null)
		{
			return true;
		}
		else
		{
			// Both arrays must stay in the same order, since index i pairs a property with the
			// point name looked up on the panel load.
			Property[] loadPoints = { lightKw, plugKw, area, totalKw };		
			String[] loadPointNames = { "lightKw", "plugKw", "area", "totalKw" };
			
			for (int i = 0; i < loadPoints.length; i ++)
			{
				BValue linkPoint = get(loadPoints[i]);
				BControlPoint targetPoint = (BControlPoint)panelLoad.get(loadPointNames[i]);
				if (targetPoint == null) { ret = true;break; }
				// Component-valued properties are linked into their "in" slot; plain values are
				// linked directly into this group's property slot.
				if ((linkPoint instanceof BComponent)) {
					LinkTool.verifyLink(targetPoint, "out", (BComponent)linkPoint, "in");
				}
				else LinkTool.verifyLink(targetPoint, "out", this, loadPoints[i].getName());
			}
		}
		return ret;
	}

	/**
	 * Joins the tags with commas and no trailing comma, for example ["A","B","C"] gives "A,B,C",
	 * and stores the result in dashboardTags.
	 */
	@Override
	public void updateTags() {
		List<String> tags = this.getTags();
		String tagsString = "";
		for(int i=0; i<tags.size();i++) {
			if(i<=tags.size()-2)
				tagsString += tags.get(i)+",";
			else
				tagsString += tags.get(i);
		}
		this.setDashboardTags(tagsString);
		
	}
	
	@Override
	public List<String> getTagList() {
		List<String> tagList = new ArrayList<String>();
		String[] tags = this.getDashboardTags().split(",");
		for(int i = 0; i<tags.length;i++) {
			tagList.add(tags[i]);
		}
		return tagList;
	}
	
	public void printTags(List<String> tags) {
		int i = 0;
		for(String tag : tags) {
			i++;
		}
	}
	
	/**
	 * The site map and CCT override use BWSGroupRoom's property definitions but are read and
	 * written on this component.
	 */
	public void setSiteMap(String map) {
		this.setString(BWSGroupRoom.siteMap, map, null);
	}
	
	public String getSiteMap() {
		return this.getString(BWSGroupRoom.siteMap);
	}
	
	public void setCCTOverrideProp(boolean value) {
		this.setBoolean(BWSGroupRoom.CCTOverrideProp, value, null);
	}
	
	public boolean getCCTOverrideProp() {
		return this.getBoolean(BWSGroupRoom.CCTOverrideProp);
	}


	/**
	 * Integer group index; toRoomReportJson reports it as "num".
	 */
	public static final Property num = newProperty(1, 0, null);

	public int getNum() {
		return getInt(num);
	}

	public void setNum(int v) {
		setInt(num, v, null);
	}


	/**
	 * Group number point with precision 1 and a range of 1 to 65534; its out value is the group
	 * number sent to the device in changed().
	 */
	public static final Property group = newProperty(1,
			BStaticNumeric.makeWithPointTag(BLMPanelChannel.pointTagDefault),
			BFacets.makeNumeric(null, 1, 1.0, 65534.0));

	public BStaticNumeric getGroup() {
		return (BStaticNumeric) get(group);
	}

	public void setGroup(BStaticNumeric v) {
		set(group, v, null);
	}


	/**
	 * A 64-bit BACnet bit string, empty by default.
	 */
	public static final Property members = newProperty(1,
			BBacnetBitString.emptyBitString(64), null);

	public BBacnetBitString getMembers() {
		return (BBacnetBitString) get(members);
	}

	public void setMembers(BBacnetBitString v) {
		set(members, v, null);
	}


	/**
	 * Lighting load: feeds power density through outWatts and the dashboard wattage figures, and
	 * is the only point mapped for performance data.
	 */
	public static final Property lightKw = newProperty(1032,
			new BAddingNumericWattage(), null);

	public BAddingNumericWattage getLightKw() {
		return (BAddingNumericWattage) get(lightKw);
	}

	public void setLightKw(BAddingNumericWattage v) {
		set(lightKw, v, null);
	}


	public static final Property plugKw = newProperty(1032,
			new BAddingNumericWattage(), null);

	public BAddingNumericWattage getPlugKw() {
		return (BAddingNumericWattage) get(plugKw);
	}

	public void setPlugKw(BAddingNumericWattage v) {
		set(plugKw, v, null);
	}


	/**
	 * Floor area: feeds both the density point's area input and the target-wattage calculation in
	 * toJSONListGroup.
	 */
	public static final Property area = newProperty(1032,
			new BAddingNumeric(), null);

	public BAddingNumeric getArea() {
		return (BAddingNumeric) get(area);
	}

	public void setArea(BAddingNumeric v) {
		set(area, v, null);
	}


	public static final Property totalKw = newProperty(1032,
			new BAddingNumericWattage(), null);

	public BAddingNumericWattage getTotalKw() {
		return (BAddingNumericWattage) get(totalKw);
	}

	public void setTotalKw(BAddingNumericWattage v) {
		set(totalKw, v, null);
	}


	/**
	 * Power density point whose alarmExt child supplies the current and past alarm state and is
	 * the source cleared by clearAlarm.
	 */
	public static final Property powerDensity = newProperty(9,
			new BWSNumericPowerDensity(), null);

	public BWSNumericPowerDensity getPowerDensity() {
		return (BWSNumericPowerDensity) get(powerDensity);
	}

	public void setPowerDensity(BWSNumericPowerDensity v) {
		set(powerDensity, v, null);
	}


	public static final Property occ = newProperty(1032,
			BStickyBooleanOrType
					.make(BFacets.makeBoolean("Occupied", "Unoccupied")), null);

	public BStickyBooleanOrType getOcc() {
		return (BStickyBooleanOrType) get(occ);
	}

	public void setOcc(BStickyBooleanOrType v) {
		set(occ, v, null);
	}


	/**
	 * Requested dimming level in percent from 0 to 100; any change is sent to the device by
	 * changed().
	 */
	public static final Property level = newProperty(1032,
			BSimpleNumericWritable.make(BFacets.makeNumeric(UnitDatabase
					.getUnit("percent"), 0, 0., 100.)), null);

	public BSimpleNumericWritable getLevel() {
		return (BSimpleNumericWritable) get(level);
	}

	public void setLevel(BSimpleNumericWritable v) {
		set(level, v, null);
	}


	public static final Property switchLock = newProperty(1032, BStickyBooleanAndType
					.make(BFacets.makeBoolean("Locked", "Unlocked")), null);

	public BStickyBooleanAndType getSwitchLock() {
		return (BStickyBooleanAndType) get(switchLock);
	}

	public void setSwitchLock(BStickyBooleanAndType v) {
		set(switchLock, v, null);
	}


	public static final Property scene = newProperty(1034, BSimpleEnumWritable
			.make(BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE))), null);

	public BSimpleEnumWritable getScene() {
		return (BSimpleEnumWritable) get(scene);
	}

	public void setScene(BSimpleEnumWritable v) {
		set(scene, v, null);
	}


	/**
	 * Holds the comma-joined tag string written by updateTags and split by getTagList.
	 */
	public static final Property dashboardTags = newProperty(0, BString.make(
			"").getString(), null);

	public String getDashboardTags() {
		return getString(dashboardTags);
	}

	public void setDashboardTags(String v) {
		setString(dashboardTags, v, null);
	}


	/**
	 * Each action below is dispatched by the framework to the matching do-method, for example
	 * cleanupLinks to doCleanupLinks; these wrappers only invoke it.
	 */
	public static final Action cleanupLinks = newAction(16, null);

	public void cleanupLinks() {
		invoke(cleanupLinks, null, null);
	}


	/**
	 * The default argument is Disabled, which releases the loadShed in8 level.
	 */
	public static final Action setDRMode = newAction(4,
			BLoadShedState.Disabled, null);

	public void setDRMode(BLoadShedState parameter) {
		invoke(setDRMode, parameter, null);
	}


	public static final Action getPossibleParentOrds = newAction(4, null);

	public BWSOrdList getPossibleParentOrds() {
		return (BWSOrdList) invoke(getPossibleParentOrds, null, null);
	}


	public static final Action getPossibleChildOrds = newAction(4, null);

	public BWSOrdList getPossibleChildOrds() {
		return (BWSOrdList) invoke(getPossibleChildOrds, null, null);
	}


	public static final Action getParentOrds = newAction(4, null);

	public BWSOrdList getParentOrds() {
		return (BWSOrdList) invoke(getParentOrds, null, null);
	}


	public static final Action getChildOrds = newAction(4, null);

	public BWSOrdList getChildOrds() {
		return (BWSOrdList) invoke(getChildOrds, null, null);
	}


	public static final Action addChildGroupOrd = newAction(4, BOrd
			.make(""), null);

	public void addChildGroupOrd(BOrd parameter) {
		invoke(addChildGroupOrd, parameter, null);
	}


	public static final Action addParentGroupOrd = newAction(4, BOrd
			.make(""), null);

	public void addParentGroupOrd(BOrd parameter) {
		invoke(addParentGroupOrd, parameter, null);
	}


	public static final Action setChildGroupOrds = newAction(4, BOrdList
			.make(new BOrd[] {}), null);

	public void setChildGroupOrds(BOrdList parameter) {
		invoke(setChildGroupOrds, parameter, null);
	}


	public static final Action setParentGroupOrds = newAction(4,
			BOrdList.make(new BOrd[] {}), null);

	public void setParentGroupOrds(BOrdList parameter) {
		invoke(setParentGroupOrds, parameter, null);
	}


	/**
	 * Metric names accepted by the performance-data methods; an unmapped name has no point to
	 * read.
	 */
	private static Map<String, Property> metricToPoint = new LinkedHashMap<String, Property>();
	static
	{
		metricToPoint.put("power-consumption", lightKw);
	}


	@Override
	public Type getType() {
		return TYPE;
	}

	/**
	 * Registers the class with the framework type system; getType returns it for every instance.
	 */
	public static final Type TYPE = Sys.loadType(BLMPanelChannel.class);

}
