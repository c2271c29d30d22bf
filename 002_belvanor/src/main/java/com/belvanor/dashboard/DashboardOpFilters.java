/*
 * Serves the dashboard's filter list as JSON. FilterAction returns every entry of
 * DashboardFilter.filters and flags the user's default filter. FilterActionSearch returns only
 * those entries whose name contains the term parameter. Both write a three-space-indented array
 * and then close the response stream. The ops table maps request keys to these actions.
 */
package com.belvanor.dashboard;

import com.belvanor.service.BTilePermissions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.baja.web.WebOp;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardOpFilters extends DashboardOp {	
	static class FilterAction extends DashboardAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			JSONArray jlist = new JSONArray();

			BTilePermissions perm = DashboardOp.getUserPermissions(op.getUser());
			for (DashboardFilter filter : DashboardFilter.filters.values()) {
				JSONObject jfilter = filter.toJSON();
				// Flags a filter only when the user has a permissions object and its default
				// filter id equals this filter's id, ignoring case; when perm is null, no entry
				// gets the flag.
				if (perm != null && perm.getDefaultFilter().equalsIgnoreCase(filter.id)) jfilter.put("default", true);
				jlist.put(jfilter);
			}
			op.getResponse().getOutputStream().print(jlist.toString(3));
			op.getResponse().getOutputStream().close();
		}
	}
	
	static class FilterActionSearch extends DashboardAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			
			String filt = op.getRequest().getParameter("term");
			
			// A request with no term parameter fails here instead of returning a list.
			if (filt == null) {
				throw new IllegalArgumentException("Missing search term for /filters/search");
			}
			
			JSONArray jlist = new JSONArray();

			// An empty term gives an empty array, not the full list.
			if (filt.length() > 0) {
				for (DashboardFilter filter : DashboardFilter.filters.values()) {
					// This is a case-sensitive substring test: the term "Lab" matches the name
					// "Lab 2" but not "lab 2".
					if (filter.name.indexOf(filt) >= 0) {
						jlist.put(filter.toJSON());
					}
				}
			}
			
			op.getResponse().getOutputStream().print(jlist.toString(3));
			op.getResponse().getOutputStream().close();
		}
	}
	
	public static Map<String,DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();
	static {
		ops.put("GET/filters/search", new FilterActionSearch());
		ops.put("GET/filters", new FilterAction());
	}
}
