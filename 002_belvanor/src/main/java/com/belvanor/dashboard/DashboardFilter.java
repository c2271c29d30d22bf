package com.belvanor.dashboard;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class DashboardFilter {

	/**
	 * filters are defined in a static, unmodifiable map so there can only
	 * ever be one registered instance of each filter.
	 */
	public static Map<String, DashboardFilter> filters = new LinkedHashMap<String, DashboardFilter>();
	
	static {
		filters.put("troublespots", new DashboardFilterTrouble("Trouble Spots", "troublespots"));
		filters.put("bottomten", new DashboardFilterBottomTen("Lowest Power Usage (Bottom 10%)", "bottomten"));

		filters = Collections.unmodifiableMap(filters);
	}
	
	protected String id;
	protected String name;
	
	public DashboardFilter(String name, String filterId) {
		this.name = name;
		this.id = filterId;
	}
	
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		
		obj.put("id", this.id);
		obj.put("name", this.name);
		
		return obj;
	}

    abstract public Set<DashboardGroup> filter(Set<DashboardGroup> input) ;
	
	
}
