package com.belvanor.dashboard;

import com.belvanor.enums.BTilePermission;
import com.belvanor.util.CompTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.baja.control.BControlPoint;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the dashboard device implementations.
 */
public class DashboardDeviceHelper {

	/**
	 * given a set of facets, return a list of DropDownValue objects representing the enum
	 */
	public static List<DropDownValue> convertFacets(BFacets facets) {
		
		// Entries follow the order of facets.list(); null facets give an empty list.
		List<DropDownValue> toRet = new ArrayList<DropDownValue>();

		if (facets != null) {
			BObject min = facets.get("min");
			BObject max = facets.get("max");
			BObject u = facets.get("units");
		
	        // A min/max pair takes precedence: other keys are ignored when both are present.
	        if ( (min != null) && (max != null) ) {
	        	String units = "";
	        	if (u != null) {
	        		units=u.toString();
	        	}
	            // we should be able to make a list
	            if ( !isInfinite(min) && !isInfinite(max) ) {
	            // Bounds are rounded to the nearest int, e.g. min 0.4 and max 2.6 give values 0,
	            // 1, 2 and 3. If min is above max the list stays empty.
	            int start = Math.round(Float.parseFloat(min.toString()));
	            int end = Math.round(Float.parseFloat(max.toString()));
	            // The counter is a long so the loop still ends when end is Integer.MAX_VALUE.
	            for ( long i = start; i <= end; i++ ) {
	                // The label always has a space before the units, even when no units are set.
	                toRet.add(new DropDownValue(String.valueOf(i), i + " " + units));
	            }
	            }
	        } else {
	        	for ( String key : facets.list() ) {
	        		BObject val = facets.get(key);
	
	        		// first test, with BBooleans
	        		try {
		        		// The trueText key yields value "true"; every other key reaching this
		        		// branch, including any BBoolean facet, yields "false".
		        		if ( val instanceof BBoolean || key.equalsIgnoreCase("trueText") || key.equalsIgnoreCase("falseText")) {
		        			if ( key.equalsIgnoreCase("trueText") ) {
		        				toRet.add(new DropDownValue("true", val.toString(facets)));
		        			} else {
		        				toRet.add(new DropDownValue("false", val.toString(facets)));
		        			}
		
		        		} else if ( val instanceof BString ) {
		               		toRet.add(new DropDownValue(key, val.toString(facets)));
		           		} else if (val instanceof BNumber) {
		           			BNumber num = (BNumber) val;
		           			toRet.add(new DropDownValue(num.encodeToString(), val.toString(facets)));
		           		} else if (val instanceof BEnumRange) {
		                    BEnumRange enumRange = (BEnumRange)val;
		                    int[] ordinals = enumRange.getOrdinals();
		                    for ( int o : ordinals ) {
		                        String tag = enumRange.getTag(o);
		
		                        // Tags starting with "$3" have those two characters removed before
		                        // display.
		                        if ( tag.startsWith("$3") ) {
		                            tag = tag.substring(2);
		                        }
		                        //TODO: i18n.translate the tag
		
		                        toRet.add(new DropDownValue(Integer.toString(o), tag));
		                    }
		                }
	        		} catch (IOException ioe) {
	        			// be silent
	        			ioe.printStackTrace();
	        		}

	        	}
	        }
        }
        return toRet;
	}

	private static boolean isInfinite(BObject o) {
		// Only BNumber bounds can count as infinite.
		return (o instanceof BNumber) && Double.isInfinite(((BNumber) o).getDouble());
	}


	/**
	 * Provide a generic way to return a device as JSON.
	 * The returned JSON will include all properties marked as 
	 * 'shared' (appear as categories in the details pane) as well 
	 * as finding tags, names, etc.
	 * 
	 * If the shared param does not exist on the parent Object 
	 * (the slot is not there) it is not returned in the JSON.
	 * 
	 * @return the JSONObject representing this object
	 */
	public static JSONObject toJSONDevice(DashboardDevice parent) 
	throws JSONException, IOException {
		
		JSONObject obj = parent.toJSONMiniDevice();
		obj.put("icon", parent.getIconURL());

		for (SharedParamProperty prop : parent.getDeviceSharedParams()) {
			// Keys already set by toJSONMiniDevice win over shared params with the same name.
			if ( ! obj.has(prop.property) ) {
				BValue value = parent.getDeviceValue(prop.property);
				
				if (value == null) {
					// probably property does not exist on the given device
					continue;
				}
				
				String valStr = DashboardDeviceHelper.extractStringValueFromDeviceProperty(value);

				if ( prop.type.equalsIgnoreCase("number") ) {
					obj.put(prop.property, Double.parseDouble(valStr));
				} else {
					obj.put(prop.property, valStr);
				}
				
			}
		}

		for (String tag : parent.getTags()) {
			// With org.json accumulate, a single tag is stored as a plain string, two or more as
			// an array, and no tags leave "filters" absent.
			obj.accumulate("filters", tag);
		}
		
		return obj;
	}
	
	
	public static String extractStringValueFromDeviceProperty(BValue value){
		// cache could be a number or boolean
		if ( value instanceof BControlPoint ) {
			value = ((BControlPoint)value).getOutStatusValue();
		}

		if ( value instanceof BStatusValue ) {
			value = ((BStatusValue)value).getValueValue();
		}

		String valStr;
		valStr = value.toString();

		// Enums are reported by ordinal and booleans as "true"/"false", replacing the toString
		// text.
		if ( value instanceof BIEnum ) {
			valStr = Integer.toString(((BIEnum)value).getEnum().getOrdinal());
		}

		if ( value instanceof BIBoolean ) {
			valStr = Boolean.toString(((BIBoolean)value).getBoolean());
		}

		// TODO: write a flag to say that the given S/P is or is not an enum
		return valStr;
	}

	public static JSONObject updateFromJSON(DashboardDevice parent, JSONObject objJson, Context cx, BTilePermission f) 
	throws JSONException, IOException {

		for (SharedParamProperty el : parent.getDeviceSharedParams()) {
    		// Only keys present in the input and not typed readonly are written.
    		if ( objJson.has(el.property) && ( ! el.type.equalsIgnoreCase("readonly")) ) {
    			Property p = parent.getDeviceProperty(el.property);
    			BComponent base = CompTool.getPropertyBase((BComponent)parent, el.property);

    			if ( el.type.equalsIgnoreCase("number")) {
    				// Numbers are passed as double text, so 5 becomes "5.0".
    				CompTool.setPropertyValue(base, p, String.valueOf(objJson.getDouble(el.property)), cx);
    			} else {
    				// TODO: for enums, pass in strings/descriptions, not ordinals.
    				CompTool.setPropertyValue(base, p, objJson.getString(el.property), cx);
    			}
    		}
    	}

    	// Returns the device state after all writes.
    	return parent.toJSONDevice();
	}

	/**
	 * group all of the devices by type.
	 * key is the type and the value is the Array of Devices that are that type
	 */
	public static Map<String, List<DashboardDevice>> sortByType(Set<DashboardDevice> devices) {
		// LinkedHashMap keeps types in first-seen order. A list is created only when a device is
		// added, so no list is empty.
		Map<String, List<DashboardDevice>> sortedDevices = new LinkedHashMap<String, List<DashboardDevice>>();

		for (DashboardDevice d : devices) {
			String type = d.getGUIDeviceType();
			
			if ( ! sortedDevices.containsKey(type) ) {
				sortedDevices.put(type, new ArrayList<DashboardDevice>());
			}
			sortedDevices.get(type).add(d);
		}

		return sortedDevices;
	}
	
	public static JSONArray toJSONDeviceSummary(Set<DashboardDevice> devices) 
	throws JSONException, IOException {
		
		// break up the devices into lists grouped by type
        JSONArray summary = new JSONArray();
        Map<String, List<DashboardDevice>> sortedDevices = DashboardDeviceHelper.sortByType(devices);

        for (String type : sortedDevices.keySet()) {
        	JSONObject json = new JSONObject();
        	List<DashboardDevice> ds = sortedDevices.get(type);
        	// Header columns come from the first device of each type. All devices of a type are
        	// expected to share these params.
        	List<SharedParamProperty> sharedParams = ds.get(0).getDeviceSharedParams();

            for (SharedParamProperty p : sharedParams) {
                if (p.shownInSummaryPane)
                    json.accumulate("header", p.label);
            }

            for (DashboardDevice d : ds) {
                JSONArray dataJson = new JSONArray();
                JSONObject params = d.toJSONMiniDevice(); 

                for (SharedParamProperty p : sharedParams) {
                    if (p.shownInSummaryPane ) {
					    if ( params.has(p.property) ) {
					        dataJson.put(params.getString(p.property));
					    } else {
					        BValue val = d.getDeviceValue(p.property);

					        if (val != null) {
					        	String strVal = extractStringValueFromDeviceProperty(val);
					        	dataJson.put(p.getDisplayValue(strVal));
					        } else {
					        	// An empty cell keeps each data row aligned with the header
					        	// columns.
					        	dataJson.put("");
					        }
					    }
					}
                }

                json.append("data", dataJson);
            }
            summary.put(json);
        }
        return summary;
	}
	

}
