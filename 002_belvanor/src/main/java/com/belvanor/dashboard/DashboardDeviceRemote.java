/*
 * Wraps one BComponent as a dashboard device and answers property lookups, leasing and JSON
 * requests by delegating to that component. updateFromJSON writes the writable shared parameters
 * found in an incoming JSON object onto the component through CompTool, then returns the full
 * device JSON built by DashboardDeviceHelper. The group, the GUI type strings and the
 * shared-parameter list are fixed at construction and returned as given.
 */
package com.belvanor.dashboard;

import com.belvanor.enums.BTilePermission;
import com.belvanor.util.CompTool;

import java.io.IOException;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Dashboard device backed by a remote component.
*
*/
public class DashboardDeviceRemote implements DashboardDevice {

	private String guiDeviceType;
	private String deviceTypeSummaryName;
	private DashboardGroup group;
	List<SharedParamProperty> sharedParams;
	
	BComponent ourComponent;
	
	public DashboardDeviceRemote(DashboardGroup parent, String guiType, String guiTypeSummaryName, 
				List<SharedParamProperty> sharedParams, BComponent comp) {
		this.guiDeviceType = guiType;
		this.group = parent;
		this.deviceTypeSummaryName = guiTypeSummaryName;
		this.sharedParams = sharedParams;
		ourComponent = comp;
	}

	@Override
	public List<SharedParamProperty> getDeviceSharedParams() {
		return sharedParams;
	}
	

	@Override
	public JSONObject updateFromJSON(JSONObject objJson, Context cx, BTilePermission f) 
	throws JSONException, IOException {
		
        for (SharedParamProperty el : getDeviceSharedParams()) {
    		// Only keys present in the JSON are applied, and parameters typed "readonly" in any
    		// letter case are skipped even when present.
    		if ( objJson.has(el.property) && ( ! el.type.equalsIgnoreCase("readonly")) ) {
    			Property p = getDeviceProperty(el.property);
    			// A "number" parameter is read as a double and written in its string form, so 5 is
    			// written as "5.0"; any other type is written as the JSON string value.
    			if ( el.type.equalsIgnoreCase("number") ) {
    				CompTool.setPropertyValue(ourComponent, p, String.valueOf(objJson.getDouble(el.property)), cx);
    			} else {
    				CompTool.setPropertyValue(ourComponent, p, objJson.getString(el.property), cx);
    			}
    			//@TODO Generate event for UI.
    		}
        }
		
		// The full device JSON is rebuilt after the writes, so the caller sees the state the
		// component holds now.
		return toJSONDevice();
	}



	@Override
	public JSONObject toJSONDevice() throws JSONException, IOException {
		return DashboardDeviceHelper.toJSONDevice(this);
	}


	@Override
	public JSONObject toJSONMiniDevice() throws JSONException, IOException {
		JSONObject toRet = new JSONObject();
		// The mini form carries only the id, the unescaped slot name and the runtime class string,
		// such as "class com.belvanor.dashboard.DashboardDeviceRemote".
		toRet.put("id", DashboardOpStation.createUniqueId(ourComponent));
		toRet.put("name",SlotPath.unescape(ourComponent.getName()));
		toRet.put("type", this.getClass().toString());
		return toRet;
	}

	////////////////////////////
	// DEVICE, ITEM PROPERTIES
	////////////////////////////


	@Override
	public String getGUIDeviceType() {
		return this.guiDeviceType;
	}
	
	@Override
	public String getGUIDeviceTypeSummaryName() {
		return this.deviceTypeSummaryName;
	}
	
	
	
	@Override
	public void lease() {
		// Leases with a depth of 2, so children of the component are kept subscribed along with
		// it.
		ourComponent.lease(2);
	}

	@Override
	public Property getDeviceProperty(String propStr) {
		return ourComponent.getProperty(propStr);
	}
	
	@Override
	public BValue getDeviceValue(String propStr) {
		return ourComponent.get(propStr);
	}


	@Override
	public BOrd getHandleOrd() {
		return ourComponent.getHandleOrd();
	}

	@Override
	public BComponent getComponent() {
		return ourComponent;
	}

	@Override
	public DashboardGroup getGroup() {
		return this.group;
	}


	@Override
	public String getGUIDisplayName() {
		// The display name is the summary name passed to the constructor.
		return getGUIDeviceTypeSummaryName();
	}

	public List<String> getTags() {
		// The result is the group's tag list with the lowercased display name and device type
		// appended, so a summary name "Lighting" adds "lighting".
		List<String> tags = getGroup().getTags();

		tags.add(getGUIDisplayName().toLowerCase());
		tags.add(getGUIDeviceType().toLowerCase());
		return tags;
	}

	@Override
	public String getIconURL() {
		return "/module/lmxm/com/belvanor/icons/default/groups.png";
	}
}
