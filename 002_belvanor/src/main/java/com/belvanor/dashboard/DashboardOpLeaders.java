/*
 * Returns the energy service's leader list to the dashboard. It fetches the array from the
 * registered BEnergyService, writes it with three-space indentation, and closes the response
 * stream.
 */
package com.belvanor.dashboard;

import com.belvanor.service.BEnergyService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.baja.sys.Sys;
import javax.baja.web.WebOp;

import org.json.JSONArray;

public class DashboardOpLeaders extends DashboardOp {	
	static class LeaderAction extends DashboardAction {

		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			JSONArray leaders = fetchLeaders();
			op.getResponse().getOutputStream().print(leaders.toString(3));
			op.getResponse().getOutputStream().close();
		}
		private JSONArray fetchLeaders() {
			BEnergyService energy = (BEnergyService) Sys.getService(BEnergyService.TYPE);
			// The array is passed through exactly as the service builds it, with no filtering or
			// reshaping here.
			JSONArray leaders = energy.getLeaders();
			return leaders;
		}
	}
	
	public static Map<String, DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();
	static {
		ops.put("GET/leaders", new LeaderAction());
	}
}
