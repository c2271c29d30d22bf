/*
 * Models one lighting load of a room controller as a station component, and shows its light level
 * and its occupancy settings for the NH and AH modes in the property editor, the room report and
 * the dashboard. The occupancy settings are IRB writable points addressed to message 124 at the
 * load's index on the controller. started() creates the message processor that every IRB call here
 * goes through, and descendantsStarted() and createIRBPoints() rebuild its monitor over the points
 * now present. The updateParameters action first fills a missing rcIndex by a BACnet read and then
 * asks the processor for the parameters; writeIRBParameters hands changed ones back to it.
 */
package com.belvanor.device;

import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardDeviceHelper;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BSensorModeType;
import com.belvanor.enums.BTilePermission;
import com.belvanor.irb.BIRBBooleanWritable;
import com.belvanor.irb.BIRBEnumWritable;
import com.belvanor.irb.BIRBNumericWritable;
import com.belvanor.irb.IRBCommListener;
import com.belvanor.irb.IRBMessageProcessor;
import com.belvanor.irb.IRBValue;
import com.belvanor.service.BIRBComm;
import com.belvanor.util.BacnetWrite;
import com.belvanor.util.CompTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.log.Log;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  Represents a lighting load of a Belvanor room controller.
 *
 */
public class BLMLoad extends BLMPanelLoad implements Displayable, DashboardDevice, IRBCommListener
{
	// properties
	/*
	 +------------------------------------------------------------------------+
	 | Index of the load on the RC board.  When -1 it is read from the        |
	 | BACnet table.                                                          |
	 +------------------------------------------------------------------------+
	 */
	public static final Property rcIndex = newProperty(1, -1, null);

	/*
	 +------------------------------------------------------------------------+
	 | Number used to track the device.                                       |
	 +------------------------------------------------------------------------+
	 */
	public static final Property num = newProperty(1, 0, null);

	/*
	 +------------------------------------------------------------------------+
	 | Name of the device.                                                    |
	 +------------------------------------------------------------------------+
	 */
	public static final Property deviceName = newProperty(0, "Load", null);

	/*
	 +------------------------------------------------------------------------+
	 | Type of the device.                                                    |
	 +------------------------------------------------------------------------+
	 */
	public static final Property deviceType = newProperty(1, "LOAD", null);

	/*
	 +------------------------------------------------------------------------+
	 | The description, the light level ("level") and the occupancy settings  |
	 | of the NH and AH modes are points: the first two are added with the    |
	 | BACnet points of the load, the others by createIRBPoints().            |
	 +------------------------------------------------------------------------+
	 */

	/*
	 +------------------------------------------------------------------------+
	 | Transition state values and tags.                                      |
	 +------------------------------------------------------------------------+
	 */
	public static int[] TransitionStateOrdinals = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
																								 10, 11, 12, 13, 14, 15,
																								 16, 17, 18, 19, 20, 21,
																								 22, 23, 24, 25, 26, 27,
																								 28, 29, 30, 31, 32, 33,
																								 34, 35, 36, 37, 38, 39,
																								 40, 41, 42, 43, 44, 45,
																								 46, 47, 48, 49, 50, 51,
																								 52, 53, 54, 55, 56, 57,
																								 58, 59, 60, 61, 62, 63,
																								 64, 65, 66, 67, 68, 69,
																								 70, 71, 72, 73, 74, 75,
																								 76, 77, 78, 79, 80, 81,
																								 82, 83, 84, 85, 86, 87,
																								 88, 89, 90, 91, 92, 93,
																								 94, 95, 96, 97, 98, 99,
																								 100, 0xF0, 0xFE, 0xFF
	};

	/**
	 * Tags pair with TransitionStateOrdinals by position when createIRBPoints builds the enum
	 * range, so both arrays must keep the same length (104) and order; for example the ordinal
	 * 0xFE gets the tag "DoNothing" and 0xFF gets "Relinquish".
	 */
	public static String[] TransitionStateTags = {"$30", "$31", "$32", "$33", "$34",
																								"$35", "$36", "$37", "$38", "$39",
																								"$310", "$311", "$312", "$313", "$314",
																								"$315", "$316", "$317", "$318", "$319",
																								"$320", "$321", "$322", "$323", "$324",
																								"$325", "$326", "$327", "$328", "$329",
																								"$330", "$331", "$332", "$333", "$334",
																								"$335", "$336", "$337", "$338", "$339",
																								"$340", "$341", "$342", "$343", "$344",
																								"$345", "$346", "$347", "$348", "$349",
																								"$350", "$351", "$352", "$353", "$354",
																								"$355", "$356", "$357", "$358", "$359",
																								"$360", "$361", "$362", "$363", "$364",
																								"$365", "$366", "$367", "$368", "$369",
																								"$370", "$371", "$372", "$373", "$374",
																								"$375", "$376", "$377", "$378", "$379",
																								"$380", "$381", "$382", "$383", "$384",
																								"$385", "$386", "$387", "$388", "$389",
																								"$390", "$391", "$392", "$393", "$394",
																								"$395", "$396", "$397", "$398", "$399",
																								"$3100", "Last_NonZero", "DoNothing", "Relinquish"
	};

	/** Request the extended sensor parameters from the RC. */
	public static final Action updateParameters = newAction(16, null);

	/** Write the changed extended sensor parameters to the RC. */
	public static final Action writeIRBParameters = newAction(16, null);

	/** Set the current level of the device. */
	public static final Action set = newAction(256, BDouble.DEFAULT, null);

	/**
	 * The value -1 means the index is not known yet; doUpdateParameters replaces it with the value
	 * read over BACnet, and createIRBPoints puts whatever it holds into each point's address.
	 */
	public int getRcIndex() { return getInt(rcIndex); }

	public void setRcIndex(int v) { setInt(rcIndex, v, null); }

	/**
	 * Used as the instance number of the BACnet object that doUpdateParameters reads the rcIndex
	 * from.
	 */
	public int getNum() { return getInt(num); }

	public void setNum(int v) { setInt(num, v, null); }

	public String getDeviceName() { return getString(deviceName); }

	public void setDeviceName(String v) { setString(deviceName, v, null); }

	public String getDeviceType() { return getString(deviceType); }

	public void setDeviceType(String v) { setString(deviceType, v, null); }


	public void updateParameters() { invoke(updateParameters, null, null); }

	public void writeIRBParameters() { invoke(writeIRBParameters, null, null); }

	public void set(BDouble v) { invoke(set, v, null); }

	public Type getType() { return TYPE; }

	/**
	 * Proprietary BACnet property identifiers of a load object.
	 */
	public static class proprietary
	{
		/**
		 * Property identifier used on the load's BACnet object when doUpdateParameters reads the
		 * RC index.
		 */
		public static int RC_INDEX = 0x219D;
	}

	public BBacnetDevice getBacnetDevice()
	{
		return BLMDevice.getBacnetDevice(this);
	}

	public BWSNetworkBridge getBC()
	{
		return BLMDevice.getBC(this);
	}

	/** The room controller the load is on. */
	public BWSLMRC getRC()
	{
		BComplex parent = getParent();
		// Only a direct parent counts, so this returns null for a load that sits deeper or has no
		// parent; initializeIRBMessageProcessor then passes -1 as the serial number.
		return (parent instanceof BWSLMRC) ? (BWSLMRC)parent : null;
	}

	/**
	 * Add the IRB points of the occupancy settings (message 124 of the RC, for the load's
	 * index on the RC and the NH (0) or AH (1) mode) that are missing.
	 */
	public void createIRBPoints()
	{
		// The index is read once, so points added here keep the rcIndex held at this moment; call
		// doUpdateParameters first if it is still -1.
		int idx = getRcIndex();
		// Numeric facets with minute units, no decimals and a range of 0 to 240, matching the
		// "0..240" range given for the same points in getDeviceXML.
		BFacets minutes = BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0D, 240.0D);
		BFacets sensorMode = BFacets.makeEnum(BEnumRange.make(BSensorModeType.TYPE));
		BFacets transition = BFacets.makeEnum(BEnumRange.make(TransitionStateOrdinals, TransitionStateTags));
		BFacets enabled = BFacets.makeBoolean("Enabled", "Disabled");
		String[] mode = { "NH", "AH" };
		// The loop counter m is also the mode argument of each point, 0 for NH and 1 for AH, and
		// the last argument differs per setting.
		for (int m = 0; m < mode.length; m++)
		{
			// Points that already exist are kept as they are, so repeated calls add only the
			// missing ones and never duplicate a slot.
			if (get("sensorMode" + mode[m]) == null)
				add("sensorMode" + mode[m], BIRBEnumWritable.make(0x7C, idx, m, 3, sensorMode));
			if (get("overrideTimeDelay" + mode[m]) == null)
				add("overrideTimeDelay" + mode[m], BIRBNumericWritable.make(0x7C, idx, m, 7, minutes));
			if (get("followDaylighting" + mode[m]) == null)
				add("followDaylighting" + mode[m], BIRBBooleanWritable.make(0x7C, idx, m, 13, enabled));
			if (get("transitionState" + mode[m]) == null)
				add("transitionState" + mode[m], BIRBEnumWritable.make(0x7C, idx, m, 16, transition));
		}
		// points made while the station runs are read like the ones found at start
		if (irb != null)
			irb.buildIRBMessageMonitor();
	}

	public double getNumericPointValue(String pointName)
	{
		BValue point = get(pointName);
		// Returns 0 both for a missing point and for one that is not numeric, so a 0 result does
		// not prove that a level point exists.
		return (point instanceof BNumericPoint) ? ((BNumericPoint)point).getNumeric() : 0;
	}

	public boolean setNumericPointValue(String pointName, double value)
	{
		BValue point = get(pointName);
		// Short-circuit: CompTool is called only when the slot is a control point, and false is
		// returned otherwise.
		return (point instanceof BControlPoint) && CompTool.setPropertyValue(this, getProperty(pointName), value, null);
	}

	/** Set the level. */
	public void doSet(BDouble v)
	{
		// The result of the write is dropped, so an action on a load without a level point does
		// nothing and reports no error.
		setNumericPointValue("level", v.getDouble());
	}

	/** Return the default parameter for an action */
	public BValue getActionParameterDefault(Action action)
	{
		// Pre-fills the set action's dialog with the current level, or with 0 when no numeric
		// level point exists.
		if (action == set) return BDouble.make(getNumericPointValue("level"));
		return super.getActionParameterDefault(action);
	}

	@Override
	public JSONObject toRoomReportJson()
	{
		JSONObject obj = super.toRoomReportJson();
		// Adds the load's index and current level to the report object built by the parent class.
		obj.put("rcIndex", getRcIndex());
		obj.put("level", getNumericPointValue("level"));
		return obj;
	}

	//---------------------------------------------------------------------------
	// Implement the Displayable interface for this object
	//---------------------------------------------------------------------------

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

	/** A load has no serial number of its own. */
	public long getSerialNumber()
	{
		// Returning 0 rather than a controller's number keeps every load on the same fixed value.
		return 0L;
	}

	public String getFirmwareVersion()
	{
		return "";
	}

	public String getDeviceXML()
	{
		// The general XML carries a %SECTIONS% placeholder that is replaced at the end by the two
		// sections built below.
		String xml = BLMDevice.deviceGeneralXML(this, true);
		StringBuilder sb = new StringBuilder();
		sb.append("<section label=\"Load\" name=\"Load\" hidden=\"false\">");
		// The level field is written only when the point exists.
		if (getProperty("level") != null)
			sb.append(BLMDevice.getXMLINT(this, getProperty("level"), "Level", "0..100", "u:percent;%;;;", "", false));
		for (String mode : new String[] { "NH", "AH" })
		{
			// A mode is written only when its overrideTimeDelay point exists; the other three
			// points of that mode are assumed to exist alongside it, as createIRBPoints adds all
			// four together.
			if (getProperty("overrideTimeDelay" + mode) == null) continue;
			sb.append(BLMDevice.getXMLINT(this, getProperty("sensorMode" + mode), "Sensor Mode " + mode, "", "", "", false));
			sb.append(BLMDevice.getXMLINT(this, getProperty("overrideTimeDelay" + mode), "Override Time Delay " + mode, "0..240", "u:minute;min;;;", "", false));
			sb.append(BLMDevice.getXMLBOOL(this, getProperty("followDaylighting" + mode), "Follow Daylighting " + mode, "Enabled", "Disabled", "", false));
			sb.append(BLMDevice.getXMLINT(this, getProperty("transitionState" + mode), "Transition State " + mode, "", "", "", false));
		}
		sb.append("</section>");
		sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
		// Both fields are passed true and go in the hidden "Read Only" section.
		sb.append(BLMDevice.getXMLINT(this, num, "Num", "", "", "", true));
		sb.append(BLMDevice.getXMLINT(this, rcIndex, "RC Index", "", "", "", true));
		sb.append("</section>");
		return xml.replace("%SECTIONS%", sb);
	}

	public boolean updateValue(String propName, String value, Context cx)
	{
		Property p = getProperty(propName);
		// Refuses unknown names and slots whose flags include bit 1, as declared for rcIndex, num
		// and deviceType, so of the four properties only deviceName can be changed here.
		if (p == null || (getFlags(getSlot(propName)) & 1) > 0)
			return false;
		// Conversion of the text value to the property's type is left to CompTool, and its result
		// is returned as the success flag.
		return CompTool.setPropertyValue(this, p, value, cx);
	}

	/*
	 +------------------------------------------------------------------------+
	 | Actions.                                                               |
	 +------------------------------------------------------------------------+
	 */
	public void doUpdateParameters()
	{

		// Nothing is read or requested while the BACnet device is disabled.
		if(getBacnetDevice().isDisabled()) return;

		/*
		 +------------------------------------------------------------------------+
		 | Read the rcIndex from the BACnet Table.                                |
		 +------------------------------------------------------------------------+
		 */
		int rc = 0;
		// The BACnet read is tried only when the index is still -1 and the firmware version is
		// above 3.46; otherwise rc stays unused and the IRB request below runs with the current
		// index.
		if ((getRcIndex() == -1) && (BLMDevice.getBacnetFirmwareVersion(this) > 3.46))
		{
			rc = BacnetWrite.readBACnetUnsigned(getBacnetDevice().getAddress(), BBacnetObjectIdentifier.make(1, getNum()), proprietary.RC_INDEX);
			// -1 from the read means no index was found, and the method returns before asking the
			// RC for parameters.
			if (rc == -1)
			{
				if (BIRBComm.isDebug()) log.message("Cannot locate rcIndex for load");
				return;
			}
			else
			{
				setRcIndex(rc);
			}
		}


		/*
		 +------------------------------------------------------------------------+
		 | Get "the extended occupancy sensor setting parameters" from the RC.    |
		 +------------------------------------------------------------------------+
		 */
		irb.doUpdateIRBParameters();
	}

	public void doWriteIRBParameters()
	{
		// Like the other IRB methods here, this needs started() to have created the processor
		// first.
		irb.doWriteIRBParameters();
	}

	/*
	 +------------------------------------------------------------------------+
	 | IRB engine: the messages 124 of the RC reach the load through the RC.  |
	 +------------------------------------------------------------------------+
	 */
	private IRBMessageProcessor irb = null;

	public void initializeIRBMessageProcessor()
	{
		BWSLMRC rc = getRC();
		// The processor gets the two actions so it can tie them to its parameter reads and writes.
		irb = new IRBMessageProcessor(this, (rc == null) ? -1 : rc.getSerialNumber(), updateParameters, writeIRBParameters);
	}

	public void receiveMessage(byte[] message)
	{
		// Raw message bytes are handed to the processor unchanged.
		irb.receiveMessage(message);
	}

	public void updateIRBProperty(IRBValue value)
	{
		irb.updateIRBProperty(value);
	}

	public boolean sendParameterBlock(byte[] data)
	{
		// Passes this load as well, so the processor can address the block to it.
		return irb.sendParameterBlock(data, this);
	}

	public void customUpdate(byte[] data)
	{
	}

	@Override
	public void started() throws Exception
	{
		// The processor must exist before the parent's start-up and before descendantsStarted uses
		// it.
		initializeIRBMessageProcessor();
		super.started();
	}

	@Override
	public void descendantsStarted() throws Exception
	{
		// Runs after the child points have started, so the monitor covers the points found at
		// start.
		irb.buildIRBMessageMonitor();
		super.descendantsStarted();
	}

	//---------------------------------------------------------------------------
	// Dashboard device
	//---------------------------------------------------------------------------

	public static final String GUI_DEVICE_TYPE = "load";
	public static final String GUI_DEVICE_SUMMARY_NAME = "Loads";

	/**
	 * Static list shared by every load; its second fields match the slot names of the description,
	 * level and override points.
	 */
	public static final List<SharedParamProperty> sharedParams = new ArrayList<SharedParamProperty>();
	static
	{
		sharedParams.add(new SharedParamProperty("Load", "name", "readonly", null, BTilePermission.DEFAULT, true));
		sharedParams.add(new SharedParamProperty("Description", "description", "textbox", null, BTilePermission.configure, false));
		sharedParams.add(new SharedParamProperty("Level", "level", "textbox", null, BTilePermission.control, true));
		sharedParams.add(new SharedParamProperty("Override Time NH", "overrideTimeDelayNH", "textbox", null, BTilePermission.configure, false));
		sharedParams.add(new SharedParamProperty("Override Time AH", "overrideTimeDelayAH", "textbox", null, BTilePermission.configure, false));
	}

	public List<SharedParamProperty> getDeviceSharedParams() { return sharedParams; }

	public String getGUIDeviceType() { return GUI_DEVICE_TYPE; }

	public String getGUIDeviceTypeSummaryName() { return GUI_DEVICE_SUMMARY_NAME; }

	public String getGUIDisplayName()
	{
		// A blank or "-" description falls back to the unescaped slot name.
		String description = getDescription().trim();
		if (description.equals("") || description.equals("-"))
			return SlotPath.unescape(getName());
		return description;
	}

	public JSONObject toJSONDevice() throws JSONException, IOException
	{
		return DashboardDeviceHelper.toJSONDevice(this);
	}

	public JSONObject toJSONMiniDevice() throws JSONException, IOException
	{
		JSONObject obj = new JSONObject();
		obj.put("id", DashboardOpStation.createUniqueId(this));
		// Joins the parent's name and the unescaped load name with a dash, for example "RC1" and
		// "Load1" give "RC1-Load1".
		obj.put("name", getParent().getName() + "-" + SlotPath.unescape(getName()));
		obj.put("type", getClass().getName());
		return obj;
	}

	public JSONObject updateFromJSON(JSONObject json, Context cx, BTilePermission permission) throws JSONException, IOException
	{
		return DashboardDeviceHelper.updateFromJSON(this, json, cx, permission);
	}

	public Property getDeviceProperty(String name) { return getProperty(name); }

	public BValue getDeviceValue(String name) { return get(name); }

	public DashboardGroup getGroup()
	{
		// Walks every ancestor, not only the direct parent, and returns the nearest
		// DashboardGroup.
		for (BComplex parent = getParent(); parent != null; parent = parent.getParent())
		{
			if (parent instanceof DashboardGroup)
				return (DashboardGroup)parent;
		}
		return null;
	}

	public List<String> getTags()
	{
		DashboardGroup group = getGroup();
		// Starts from the group's tags when there is a group, then appends the display name, the
		// device type and the slot name, all in lower case.
		List<String> tags = (group == null) ? new ArrayList<String>() : group.getTags();
		tags.add(getGUIDisplayName().toLowerCase());
		tags.add(getGUIDeviceType().toLowerCase());
		tags.add(getName().toLowerCase());
		return tags;
	}

	public BComponent getComponent() { return this; }

	/*
	 +------------------------------------------------------------------------+
	 | Icon override methods.                                                 |
	 +------------------------------------------------------------------------+
	 */
	public BIcon getIcon()
	{
		return icon;
	}

	public String getIconURL()
	{
		// Path of the same light bulb image that the icon field loads in its 16x16 form.
		return "/module/lmxm/com/belvanor/icons/default/LightBulb.png";
	}

	public String getIconName()
	{
		return "LightBulb.png";
	}

	public BLMLoad()
	{
	}

	////////////////////////////////////////////////////////////////
	// Static Definitions
	////////////////////////////////////////////////////////////////

	private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LightBulb.png");
	/**
	 * Registers the class with the framework's type system; getType() returns this value.
	 */
	public static final Type TYPE = Sys.loadType(BLMLoad.class);
	public static final Log log = Log.getLog("BLMLoad");

}
