/*
 * Models one button of a switch device as a BACnet point folder whose child points hold the
 * button's settings. The make*Button actions configure the button as a scene, network-group or
 * load button by writing the operationMode, momentaryMode, eventPriority and networkGroupId
 * points. createIRBPoints adds those points, and customUpdate rewrites incoming function-107
 * payloads to match the button kind. IRB traffic is delegated to an IRBMessageProcessor that is
 * created in started() and used afterwards, so started() must run before messages, parameter
 * actions or descendantsStarted reach it. The rest feeds the dashboard with JSON, XML, shared
 * parameters and tags.
 */
package com.belvanor.device;

import com.belvanor.component.BStaticNumeric;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardDeviceHelper;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BButtonEventPriorityType;
import com.belvanor.enums.BButtonMomentaryModeType;
import com.belvanor.enums.BButtonOperationModeType;
import com.belvanor.enums.BNetworkBtnSelector;
import com.belvanor.enums.BSceneBtnSelector;
import com.belvanor.enums.BTilePermission;
import com.belvanor.irb.BIRBEnumWritable;
import com.belvanor.irb.BIRBNumericWritable;
import com.belvanor.irb.IRBCommListener;
import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBMessageProcessor;
import com.belvanor.irb.IRBValue;
import com.belvanor.service.BIRBComm;
import com.belvanor.util.CompTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringWritable;
import javax.baja.log.Log;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLMButton is a standard LMSW (switch) button.
 */
@SuppressWarnings("serial")
public class BLMButton
	extends BBacnetPointFolder
	implements Displayable, DashboardDevice, IRBCommListener
{
	
	/********************* Proprietary Property ID **********************/
	static class proprietary {
		/**
		 * Proprietary property identifiers for the button's group and mode settings; they are
		 * plain, non-final static ints.
		 */
		public static int BUTTON_GROUP = 10103;
		
		public static int BUTTON_MODE = 10702;
		public static int MOMENTARY_MODE = 10708;
		public static int EVENT_PRIORITY = 10709;
	} 
	
	/********************* Default Point Tag Pattern **********************/
    public static String pointTagDefault = "%parent.parent.parent.parent.parent.displayName%/%parent.parent.parent.displayName%/%parent.parent.displayName%";

    /**
     * Slot for the {@code num} property.
     * @see #getNum
     * @see #setNum
     */
    public static final Property num = newProperty(1, BStaticNumeric.make(), null);

    /**
     * Get the {@code num} property.
     * @see #num
     */
    public BStaticNumeric getNum() { return (BStaticNumeric)get(num); }

    /**
     * Set the {@code num} property.
     * @see #num
     */
    public void setNum(BStaticNumeric v) { set(num, v, null); }
    
    
	/**
	 * Slot for the {@code deviceName} property.
	 * @see #getDeviceName
	 * @see #setDeviceName
	 */
	public static final Property deviceName = newProperty(0, "Button", null);
	
	/**
	 * Get the {@code deviceName} property.
	 * @see #deviceName
	 */
	public String getDeviceName() { return getString(deviceName); }
	
	/**
	 * Set the {@code deviceName} property.
	 * @see #deviceName
	 */
	public void setDeviceName(String v) { setString(deviceName, v, null); }
	
	
	/**
	 * Slot for the {@code deviceType} property.
	 * @see #getDeviceType
	 * @see #setDeviceType
	 */
	public static final Property deviceType = newProperty(1, "BUTTON", null);
	
	/**
	 * Get the {@code deviceType} property.
	 * @see #deviceType
	 */
	public String getDeviceType() { return getString(deviceType); }
	
	/**
	 * Set the {@code deviceType} property.
	 * @see #deviceType
	 */
	public void setDeviceType(String v) { setString(deviceType, v, null); }
	
	
	/**
	 * Slot for the {@code forceUpdateIRBParameters} action.
	 * @see #forceUpdateIRBParameters()
	 */
	public static final Action forceUpdateIRBParameters = newAction(16, null);
	
	/**
	 * Invoke the {@code forceUpdateIRBParameters} action.
	 * @see #forceUpdateIRBParameters
	 */
	public void forceUpdateIRBParameters() { invoke(forceUpdateIRBParameters, null, null); }
	
	
	/**
	 * Slot for the {@code updateIRBParameters} action.
	 * @see #updateIRBParameters()
	 */
	public static final Action updateIRBParameters = newAction(16, null);
	
	/**
	 * Invoke the {@code updateIRBParameters} action.
	 * @see #updateIRBParameters
	 */
	public void updateIRBParameters() { invoke(updateIRBParameters, null, null); }
	
	
	/**
	 * Slot for the {@code writeIRBParameters} action.
	 * @see #writeIRBParameters()
	 */
	public static final Action writeIRBParameters = newAction(16, null);
	
	/**
	 * Invoke the {@code writeIRBParameters} action.
	 * @see #writeIRBParameters
	 */
	public void writeIRBParameters() { invoke(writeIRBParameters, null, null); }
    
	/**
	 * Slot for the {@code makeNetworkButton} action.
	 * @see #makeNetworkButton(BNetworkBtnSelector p0)
	 */
	public static final Action makeNetworkButton = newAction(16, new BNetworkBtnSelector(), null);
	
	/**
	 * Invoke the {@code makeNetworkButton} action.
	 * @see #makeNetworkButton
	 */
	public void makeNetworkButton(BNetworkBtnSelector p0) { invoke(makeNetworkButton, p0, null); }
	
	
	/**
	 * Slot for the {@code makeSceneButton} action.
	 * @see #makeSceneButton(BSceneBtnSelector p0)
	 */
	public static final Action makeSceneButton = newAction(16, new BSceneBtnSelector(), null);
	
	/**
	 * Invoke the {@code makeSceneButton} action.
	 * @see #makeSceneButton
	 */
	public void makeSceneButton(BSceneBtnSelector p0) { invoke(makeSceneButton, p0, null); }
	
	
	/**
	 * Slot for the {@code makeLoadButton} action.
	 * @see #makeLoadButton(BButtonMomentaryModeType p0)
	 */
	public static final Action makeLoadButton = newAction(16, BButtonMomentaryModeType.onOff, null);
	
	/**
	 * Invoke the {@code makeLoadButton} action.
	 * @see #makeLoadButton
	 */
	public void makeLoadButton(BButtonMomentaryModeType p0) { invoke(makeLoadButton, p0, null); }
    
    
    /**
     * Get the type for the {@code BLMButton} class.
     * @see Type
     */
    @Override
    public Type getType() { return TYPE; }
    /**
     * The type for the {@code BLMButton} class.
     * @see Type
     */
    public static final Type TYPE = Sys.loadType(BLMButton.class);
	/*--------------------------------------------------------------------------*/

	/**
	 * Returns the BACnet device owning this button, resolved through BLMDevice.
	 */
	public BBacnetDevice getBacnetDevice()
	{
		// Resolution is left to BLMDevice; this folder only passes itself in.
		return BLMDevice.getBacnetDevice(this);
	}
    
	@Override
	public BWSNetworkBridge getBC()
	{
		// The bridge is also looked up through BLMDevice rather than stored here.
		return BLMDevice.getBC(this);
	}
	
    /**
     * Decodes the operation mode of a button.
     * Modes 64..79 are mapped down by 64; 0xFE/0xFF use the sub mode.
     * 
     * Modes we dont understand are interpreted as unknown.
     * 
     * @param mode
     * @param subMode
     * @return
     */
    public static BButtonOperationModeType decodeOperationMode(int mode, int subMode) {
    	// Codes 64..79 are shifted down by 64, so 67 becomes 3 and decodes as scene 3; 64 becomes
    	// 0 and 80 stays 80, and both fall to unknown.
    	if (mode < 80 && mode > 63)
    		mode = mode - 64;
    	switch (mode) {
    		// Both rocker codes collapse to ordinal 238.
    		case 238: 
    		case 239: return BButtonOperationModeType.make(238); // ROCKERS
    		
    		case  1: // scene 1-16
    		case  2:
    		case  3:
    		case  4:
    		case  5:
    		case  6:
    		case  7:
    		case  8:
    		case  9:
    		case 10:
    		case 11:
    		case 12:
    		case 13:
    		case 14:
    		case 15:
    		case 16: return BButtonOperationModeType.make(mode); // scene 1-16
    		
    		// For the load codes the sub mode decides the result: 8 gives load, and 29..31 are
    		// used as the ordinal directly, so (255, 29) gives network group; any other sub mode
    		// gives unknown.
    		case 254: // load
    		case 255: // load
    			switch (subMode) {
    				case  8: return BButtonOperationModeType.load;
    				case 29: // Network Group
    				case 30: // Normal After Hours
    				case 31: // Key Lock
    					return BButtonOperationModeType.make(subMode);
    				default: return BButtonOperationModeType.unknown;
    			}
    		
    		default: return BButtonOperationModeType.unknown;
    			
    	}
    	
    }  
    
    protected void changeOperationMode(BButtonOperationModeType mode) {
		// Writes the ordinal as the point's fallback; if operationMode is missing or of another
		// type, setEnumPointValue returns false and nothing changes.
		setEnumPointValue("operationMode", mode.getOrdinal());
	}
	
    /**
     * Context for write operations that do not require a real write to the BACnet controller.
     */
    public static final Context ignore = new BasicContext()
    {
      // Identity equality means only this exact instance matches, so callers can test a context
      // against it by reference.
      public boolean equals(Object obj)
      {
        return this == obj;
      }

      public String toString() { return "BacnetWrite.ignore"; }
    };
    

    
    /**
     * Scene buttons carry the scene ordinal as operation mode, event priority 8 and network group
     * 0.
     */
    public void doMakeSceneButton(BSceneBtnSelector scene) {
    	if (BIRBComm.isDebug())
			 log.message ("### Make Scene Button:" + getName());
    	
    	// operation Mode
  	    CompTool.updateValue(this, "operationMode", scene.getScene().getOrdinal(), null);
  	    
  	    // momentary Mode
  	    CompTool.updateValue(this, "momentaryMode", scene.getMomentaryMode().getOrdinal(), null);
  	    
  	    // eventPriority
  	    CompTool.updateValue(this, "eventPriority", 8, null);
  	    
  	    // networkGroupId
  	    setNumericPointValue("networkGroupId", 0);
  	    
  	    if (BIRBComm.isDebug())
   			 log.message ("### END Make Scene Button:" + getName());
    	
    }
    
    /**
     * Operation mode 0xFF combined with event priority 29 is the pair that customUpdate recognises
     * as a network button.
     */
    public void doMakeNetworkButton(BNetworkBtnSelector network) {
    	if (BIRBComm.isDebug())
			 log.message ("### Make Network Button:" + getName());

    	// Written below as the fallback of networkGroupId, whose facets allow 0..65535.
    	int NETWORK_GROUP = network.getNetworkID();

    	// operation Mode
  	    CompTool.updateValue(this, "operationMode", 0xFF, null);
  	    
  	    // momentary Mode
  	    CompTool.updateValue(this, "momentaryMode", network.getMomentaryMode().getOrdinal(), null);
  	    
  	    // eventPriority
  	    CompTool.updateValue(this, "eventPriority", 29, null);
  	    
  	    // networkGroupId
  	    setNumericPointValue("networkGroupId", NETWORK_GROUP);
  	    
  	    if (BIRBComm.isDebug())
  			 log.message ("### END Make Network Button:" + getName());
    }
    
    /**
     * Load buttons share operation mode 0xFF with network buttons but use event priority 8;
     * networkGroupId is left as it was.
     */
    public void doMakeLoadButton(BButtonMomentaryModeType momentaryMode) {
    	if (BIRBComm.isDebug())
			 log.message ("### Make Load Button:" + getName());
    	// operation Mode
  	    CompTool.updateValue(this, "operationMode", 0xFF, null);
  	    
  	    // momentary Mode
  	    CompTool.updateValue(this, "momentaryMode", momentaryMode.getOrdinal(), null);
  	    
  	    // eventPriority
  	    CompTool.updateValue(this, "eventPriority", 8, null);
  	    
  	    if (BIRBComm.isDebug())
  			 log.message ("### END Make Load Button:" + getName());
    	
    }

		/**
		 * Each point is added only when absent, so calling this again never creates duplicates.
		 * The 107 and the indices 2 and 9 given for operationMode and eventPriority match the
		 * function code and payload positions that customUpdate reads.
		 */
		public void createIRBPoints() {
			// The 1-based button number is truncated to int; num - 1 is passed below, so button 1
			// uses index 0.
			int num = (int)getNum().getOut().getValue();
		  // Network group id (read only)
		  if (this.get("networkGroupId") == null)
		  	add("networkGroupId", BIRBNumericWritable.makeReadOnly(101,num-1,0,3, 16, 0, BFacets.makeNumeric(UnitDatabase.getUnit("null"), 0, 0, 65535)) );
		  
		  // Operation Mode (read only)
		  if (this.get("operationMode") == null)
		  	add("operationMode",BIRBEnumWritable.makeReadOnly(107,num-1,-1,2, BFacets.makeEnum(BEnumRange.make(BButtonOperationModeType.TYPE))));

		  // Event Priority (read only)
		  if (this.get("eventPriority") == null)  
		  	add("eventPriority",BIRBEnumWritable.makeReadOnly(107,num-1,-1,9, BFacets.makeEnum(BEnumRange.make(BButtonEventPriorityType.TYPE))));

		  // Momentary Mode (read only)
		  if (this.get("momentaryMode") == null)
		  	add("momentaryMode",BIRBEnumWritable.makeReadOnly(107,num-1,-1,8, BFacets.makeEnum(BEnumRange.make(BButtonMomentaryModeType.TYPE))));
		}

		/**
		 * Edits the message in place and only for function code 107; other messages pass through
		 * untouched.
		 */
		public void customUpdate(byte[] data) {
			if (BIRBComm.isDebug())
				 log.message ("### customUpdate: ");
			// Reads the raw operation mode without the 64 shift that decodeOperationMode applies,
			// so 65 falls to the default case here.
			if (IRBMessage.getSFC(data) == 107) {
				int operationMode= IRBMessage.getPayloadInt(data,2);
				int eventPriority= IRBMessage.getPayloadInt(data,9);

				if (BIRBComm.isDebug())
					 log.message ("### customUpdate: mode:" + operationMode + " eventPriority:" + eventPriority);
				
				// A 255 with priority 29 is routed to the network case. A 255 with any other
				// priority, for example 8, takes the load case, and 254 falls to default
				// unchanged.
				if (operationMode == 255 && eventPriority == 29 )
					operationMode = 29;  // treat as network button
				// rewrite the payload depending on the button kind
				switch (operationMode) {
					case  1: // scene 1-16
					case  2:
					case  3:
					case  4:
					case  5:
					case  6:
					case  7:
					case  8:
					case  9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16: // scene 1-16
						if (BIRBComm.isDebug())
							 log.message ("### customUpdate: scene");
						
						// Scene buttons get slot 3 set to 101, slot 12 to 0 and slot 13 to 1; the
						// operation mode in slot 2 is kept.
						IRBMessage.setPayloadInt(data, 3, 101);
						IRBMessage.setPayloadInt(data, 12, 0);
						IRBMessage.setPayloadInt(data, 13, 1);
						
						break;
					case 29: // Network Group
						if (BIRBComm.isDebug())
							 log.message ("### customUpdate: network");
						
						// Network buttons get several slots overwritten, including slot 2 set to
						// byte -1, so the decoded operation mode no longer reads as 29.
						IRBMessage.setPayloadByte(data, 2, (byte)-1);
						IRBMessage.setPayloadInt(data, 3, 0);
						IRBMessage.setPayloadInt(data, 4, 0);
						IRBMessage.setPayloadInt(data, 5, 100);
						IRBMessage.setPayloadByte(data, 6, (byte)-1);
						IRBMessage.setPayloadByte(data, 7, (byte)-1);
						IRBMessage.setPayloadInt(data, 10, 100);
						IRBMessage.setPayloadInt(data, 11, 0);

						IRBMessage.setPayloadInt(data, 12, 0);
						IRBMessage.setPayloadInt(data, 13, -1);
						IRBMessage.setPayloadInt(data, 14, -1);
						break;
			
					case 0xFF: // LOAD
						if (BIRBComm.isDebug())
							 log.message ("### customUpdate: load");
						
						// Load buttons get slot 3 set to 100, slots 5..7 to the bytes 240, 255,
						// 255, and slot 13 to 1.
						IRBMessage.setPayloadInt(data, 3, 100);
						
						IRBMessage.setPayloadByte(data, 5, (byte)240);	
						IRBMessage.setPayloadByte(data, 6, (byte)255);					
						IRBMessage.setPayloadByte(data, 7, (byte)255);					
				  	IRBMessage.setPayloadInt(data, 13, 1);
						break;
			
					default: break;	
				}
					
			}
				
			
		}
		
		// functions to abstract read/write of enumWritable
		/********************************************************************************************
		 * getEnumPointValue
		 *	->  Return ordinal value
		 *********************************************************************************************/
			public int getEnumPointValue(String property) {
				// Returns 0 when the point is missing or is not an enum point, which cannot be
				// told apart from a real ordinal of 0.
				BControlPoint o = (BControlPoint) this.get(property);
				
				if (o != null && o instanceof BEnumPoint)
					return ((BEnumPoint)o).getEnum().getOrdinal();
				
				return 0;
			}
			
		/********************************************************************************************
		 * setEnumPointValue
		 *  -> Return true if the fallback was set, false otherwise
		 *********************************************************************************************/
			public boolean setEnumPointValue(String property, int value) {
				
				// Only the fallback is written; BEnumWritable is tested before BIRBEnumWritable,
				// and any other point type returns false.
				BControlPoint o =  (BControlPoint)this.get(property);
				
				if (o != null) {
					if (o instanceof BEnumWritable )
						((BEnumWritable)o).setFallback( new BStatusEnum(BDynamicEnum.make(value), BStatus.ok) );
					else if (o instanceof BIRBEnumWritable )
						((BIRBEnumWritable)o).setFallback( new BStatusEnum(BDynamicEnum.make(value), BStatus.ok) );
					else
						return false;
					return true;
				}
				
				return false;
			}

		/********************************************************************************************
		 * getNumericPointValue
		 *	->  Return numeric value
		 *********************************************************************************************/
			public double getNumericPointValue(String property) {
				// Returns 0 both for a missing or non-numeric point and for a real value of 0.
				BControlPoint o = (BControlPoint) this.get(property);
				
				if (o != null && o instanceof BNumericPoint)
					return ((BNumericPoint)o).getNumeric();
				
				return 0;
			}
			
		/********************************************************************************************
		 * setNumericPointValue
		 *  -> Return true if the fallback was set, false otherwise
		 *********************************************************************************************/
			public boolean setNumericPointValue(String property, double value) {
				
				// Also accepts BStaticNumeric, so the num point can be set through this method.
				BControlPoint o =  (BControlPoint)this.get(property);
				
				if (o != null) {
					if (o instanceof BNumericWritable )
						((BNumericWritable)o).setFallback( new BStatusNumeric(value, BStatus.ok) );
					else if (o instanceof BIRBNumericWritable )
						((BIRBNumericWritable)o).setFallback( new BStatusNumeric(value, BStatus.ok) );
					else if (o instanceof BStaticNumeric)
						((BStaticNumeric)o).setFallback( new BStatusNumeric(value, BStatus.ok) );
					else
						return false;
					return true;
				}
				
				return false;
			}

			/********************************************************************************************
			 * Displayable Interface, permits CompTools to retrieve value/range of component
			 *********************************************************************************************/
		  public String getDisplayValue(Property p) { return BLMDevice.getDisplayValue(this, p); }
			/**
			 * Display, value and status text come from the shared helpers in CompTool and
			 * BLMDevice.
			 */
			public String getValueOnly(Property p) { return CompTool.getValueOnly(this, p); }
			public String getStatus(Property p) { return BLMDevice.getStatus(this, p); }
			/********************************************************************************************/

		  public static final Log log = Log.getLog("BLMButton");
			/** The device type used by the GUI.  **/
		  public static final String GUI_DEVICE_TYPE = "button";
			/** The name displayed in the general device list of the summary. **/
		  public static final String GUI_DEVICE_SUMMARY_NAME = "Buttons";
			@Override
			public String getIconURL() {
				// Every button shows the same fixed icon.
				return "/module/lmxm/com/belvanor/icons/default/LMSW101.png";
			}
			@Override
			public String getIconName() {
				return "LMSW101.png";
			}
			/**
			 * Builds the room report from the name, the description child, the two string
			 * properties and the child points.
			 */
			public JSONObject toRoomReportJson() {
				JSONObject jobj = new JSONObject();
		    
				jobj.put("name", this.getName());
				jobj.put("description", this.getDescription());
				jobj.put("deviceName", this.getDeviceName());
				jobj.put("deviceType", this.getDeviceType());
				// The button number is truncated to int, as in createIRBPoints.
				jobj.put("num", (int)this.getNum().getOut().getValue());
				// points
				jobj.put("networkGroupID", this.getNumericPointValue("networkGroupId"));

				// Requires a child named state that is a BBooleanWritable.
				boolean stateValue = ((BBooleanWritable)this.get("state")).getBoolean();
				jobj.put("state", stateValue);
				// Enum points are reported as ordinals, with 0 for a missing point.
				jobj.put("operationMode", this.getEnumPointValue("operationMode"));
				jobj.put("momentaryMode", this.getEnumPointValue("momentaryMode"));
		    
				return jobj;
			}
			@Override
			public String getGUIDeviceType() {
				return GUI_DEVICE_TYPE;
			}
			@Override
			public String getGUIDeviceTypeSummaryName() {
				return GUI_DEVICE_SUMMARY_NAME;
			}
			@Override
			public List<SharedParamProperty> getDeviceSharedParams() {
			    // Returns the one static list shared by every button; it is filled by the static
			    // initializer below.
			    return sharedParams;
			}
			@Override
			public JSONObject toJSONDevice() throws JSONException, IOException {
			    return DashboardDeviceHelper.toJSONDevice(this);
			}
			@Override
			public JSONObject toJSONMiniDevice() throws JSONException, IOException {
			    JSONObject my = new JSONObject();
			    // The id comes from the op station helper; the name joins the parent's slot name
			    // and this button's unescaped slot name with a hyphen.
			    my.put("id", DashboardOpStation.createUniqueId(this));
			    my.put("name", this.getParent().getName() + "-" + SlotPath.unescape(this.getName()));
			    my.put("type", this.getClass().getName());
			    return my;
			}
			/**
			 * Shared by all instances and populated once, when the class loads.
			 */
			public final static List<SharedParamProperty> sharedParams = new ArrayList<>();
			@Override
			public JSONObject updateFromJSON(JSONObject json, Context context, BTilePermission tilePermission) throws JSONException, IOException {
			    return DashboardDeviceHelper.updateFromJSON(this, json, context, tilePermission);
			}
			@Override
			public Property getDeviceProperty(String propertyName) {
			    return this.getProperty(propertyName);
			}
			@Override
			public BValue getDeviceValue(String propertyName) {
			    return this.get(propertyName);
			}
			@Override
			public String getDescription() {
				// Reads the output text of a child named description; returns null when that child
				// is missing or not a BStringWritable.
				BComponent component = (BComponent) get("description");
				
				if (component != null && component instanceof BStringWritable)
					return CompTool.getValueOnly((BStringWritable)component, ((BStringWritable)component).getOutProperty());
				
				return null;
			}
			/**
			 * Writes only when a description child exists as a BStringWritable; the write goes
			 * through updateValue, which returns false for a slot flagged read-only.
			 */
			public void setDescription(String description) {
				BComponent component = (BComponent) get("description");
				
				if (component != null && component instanceof BStringWritable)
					updateValue("description", description, null);

			}
			
			static{
			    // Entries are added in a fixed order (name, description, num, state), each with a
			    // label, property name, widget kind, facets, permission and a flag.
			    sharedParams.add(new SharedParamProperty("Button", "name", "readonly", null, BTilePermission.DEFAULT, true));
			    sharedParams.add(new SharedParamProperty("Description", "description", "textbox", null, BTilePermission.configure, false));
				sharedParams.add(new SharedParamProperty("Button #", "num", "readonly", null, BTilePermission.DEFAULT, true));
				// State is offered as a dictionary whose true and false texts are On and Off.
				sharedParams.add(new SharedParamProperty(
						"State", "state", "dropdownDictionary"
					    , DashboardDeviceHelper.convertFacets(BFacets.make("trueText", BString.make("On"), "falseText", BString.make("Off")))
					    , BTilePermission.control, true
					));
			}
			
			/******************************************************************************
			 * IRB ENGINE  
			 * 	*/
				private IRBMessageProcessor irb = null;
				
				/**
				 * Binds the processor to the serial number of the enclosing BLMDevice and to the
				 * update and write actions of this button.
				 */
				public void initializeIRBMessageProcessor() {
					irb = new IRBMessageProcessor(this, getDeviceSerialNumber(), updateIRBParameters, writeIRBParameters);
				}

				@Override
				public void receiveMessage(byte[] data) {
					// Delegates to irb, which stays null until started() has run.
					irb.receiveMessage(data);
				}

				@Override
				public void updateIRBProperty(IRBValue irbvalue) {
					irb.updateIRBProperty(irbvalue);
				}
				public void doUpdateIRBParameters() {
					irb.doUpdateIRBParameters();
				}
				public void doForceUpdateIRBParameters() {
					irb.doForceUpdateIRBParameters();
				}
				public void doWriteIRBParameters() {
					irb.doWriteIRBParameters();
				}
				@Override
				public void started() throws Exception {
					// Creating the processor before super.started() ensures it exists when
					// descendantsStarted later builds the message monitor.
					initializeIRBMessageProcessor();
					super.started();
				}
				@Override
				public void descendantsStarted() throws Exception {
					// Depends on irb having been created in started().
					irb.buildIRBMessageMonitor();
					super.descendantsStarted();
				}
				private long getDeviceSerialNumber() {
					// Walks up from this folder to the first BLMDevice ancestor; with none found
					// the result is -1.
					BComplex parent = this;
					
					while (parent != null) {
						if (parent instanceof BLMDevice)
							break;
						parent = parent.getParent();
					}
					if (parent != null)
						return ((BLMDevice)parent).getSerialNumber();
					
					return -1;
				}
			/******************************************************************************/

		public BComponent getComponent() {
			// The button is its own dashboard component.
			return this;
		}

		// nearest enclosing dashboard group, or null
		public DashboardGroup getGroup() {
			// Walks up from the parent component to the nearest DashboardGroup and returns null
			// when there is none.
			BComponent parent = this.getParentComponent();
			
			while (parent != null) {
				if (parent instanceof DashboardGroup)
					return (DashboardGroup)parent;
				parent = (BComponent)parent.getParent();
			}
			
			return null;
		}

		public long getSerialNumber() {
			// The button reports no serial number of its own; the IRB processor uses the enclosing
			// device's number instead.
			return 0L;
		}

		public String getFirmwareVersion() {
			// No firmware version is kept per button.
			return "";
		}
				
		@Override
		public String getDeviceXML( )
		{
			// The general device XML holds a %SECTIONS% marker, which is replaced at the end by
			// the Button and hidden Read Only sections built here.
			String xml = BLMDevice.deviceGeneralXML(this, true);
			StringBuilder deviceSpecific = new StringBuilder();
			deviceSpecific.append("<section label=\"Button\" name=\"Button\" hidden=\"false\">"); 
			
			// state
			deviceSpecific.append( BLMDevice.getXMLBOOL(this, this.getProperty("state"), "State", "On", "Off", "", false) );
			
			// operation Mode
			deviceSpecific.append( BLMDevice.getXMLINT(this, this.getProperty("operationMode"), "Operation Mode", "0=Unknown,1=Scene 1,2=Scene 2,3=Scene 3,4=Scene 4,5=Scene 5,6=Scene 6,7=Scene 7,8=Scene 8,9=Scene 9,10=Scene 10,11=Scene 11,12=Scene 12,13=Scene 13,14=Scene 14,15=Scene 15,16=Scene 16,29=NetworkGroup,30=NormalAfterHours,31=KeyLock,170=Uknown,238=Rocker,239=Rocker,254=Load,255=Load", "", "", true) );
			
			// eventPriority
			deviceSpecific.append( BLMDevice.getXMLINT(this, this.getProperty("eventPriority"), "Event Priority" , "0=Override,2=Force ON,3=Force OFF,5=Shed,6=Blink Grace,8=Load,10=Common,13=Clean,29=NetworkGroup", "", "", true) );
			
			// networkGroupId
			// the value is only shown for network group buttons
			if (this.getEnumPointValue("eventPriority") == 29) 
				deviceSpecific.append( BLMDevice.getXMLINT(this, this.getProperty("networkGroupId"), "Network Group" , "0..65535", "", "", true) );
			else {
				// For buttons that are not network-group buttons, the setting is kept but emptied.
				// The generated XML is cut at its first "<value" and closed with empty value, ref,
				// status and facet elements, so that output must contain "<value"; with indexOf
				// returning -1 the substring would throw.
				String xml2 = BLMDevice.getXMLINT(this, this.getProperty("networkGroupId"), "Network Group" , "0..65535", "", "", true);
				
				deviceSpecific.append( xml2.substring(0, xml2.indexOf("<value"))  + "<value></value><ref></ref><status></status><facet></facet></setting>");
			}

			// momentaryMode, with extra options for scene (svalues) and network group (ngvalues) buttons
			deviceSpecific.append( BLMDevice.getXMLINT(this, this.getProperty("momentaryMode"), "Momentary Mode" , "0=Toggle,1=On Only,2=Off Only,3=Toggle Non-Tracking,7=Ignore\" svalues=\"0=Recall/Off (toggle),1=Recall Scene,2=Scene Off\" ngvalues=\"3=On Off,0=INVALID,1=On Only,2=Off Only", "", "", true) );
			
			// Closes the Button section before the hidden Read Only section is opened.
			deviceSpecific.append("</section>");
			
			// read only
	    deviceSpecific.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
			// num
			deviceSpecific.append( BLMDevice.getXMLINT(this, num, "Num", "", "", "", true) );
			// end ro
	    deviceSpecific.append("</section>");
			
			// add device specific properties
	    return xml.replace("%SECTIONS%", deviceSpecific);
		}
		@Override
		public boolean updateValue(String property, String value, Context context) {
			// Only properties that exist and are not flagged read-only (bit 1, Flags.READONLY) are
			// written. For example, deviceType, declared with flag 1, returns false, while
			// deviceName, declared with 0, is handed to CompTool.setPropertyValue.
			Property p = this.getProperty(property);
			
			if (p != null) {
				// readonly flag set
				if ((this.getFlags(this.getSlot(property)) & 1) > 0)
					return false;
					
				return CompTool.setPropertyValue(this, p, value, context);
			}
			
			return false;
		}

		@Override
		public String getGUIDisplayName() {
			// Prefers the trimmed description. An empty description or a lone "-" (for example " -
			// ") falls back to the unescaped slot name.
			String name = getDescription();
			if (name != null)
				name = name.trim();
		    
			if (name != null && !name.equalsIgnoreCase("") && !name.equalsIgnoreCase("-"))
				return name;
		    
			return SlotPath.unescape(this.getName());
		}

		@Override
		public List<String> getTags() {
			// Requires an enclosing DashboardGroup, since getGroup returns null otherwise. The
			// group's tag list is extended with lower-cased display name, summary name, GUI type
			// and slot name.
			List<String> retval = this.getGroup().getTags(); // find and start with tags of the folder
		    retval.add(this.getGUIDisplayName().toLowerCase());
		    retval.add(this.getGUIDeviceTypeSummaryName().toLowerCase());
		    retval.add(this.getGUIDeviceType().toLowerCase());
		    retval.add(this.getName().toLowerCase());
		    return retval;
		}

		/** 
	   * SEND PARAMETER BLOCK 
	   **/
		@Override
		public boolean sendParameterBlock(byte[] data) {
			// The processor is given this button as well as the block.
			return irb.sendParameterBlock(data, this);
		}
}
