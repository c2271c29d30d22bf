/*
 * Handles schedule requests for the dashboard. Handles are resolved to station components through
 * DashboardOpStation, and only components that implement DashboardSchedule are used. Reads return
 * the schedule-list JSON, and a delete removes the component from its parent. Helpers in
 * ScheduleAction turn a comma-separated capture group into a list of schedules. ScheduleActionPOST
 * reads the whole request body for handlers that parse it as JSON. The ops table pairs
 * method-plus-path keys with handler instances, and several keys carry the capture group that the
 * handlers read.
 */
package com.belvanor.dashboard;

import com.belvanor.schedule.BSchedule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.web.WebOp;
import javax.servlet.ServletInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardOpSchedule extends DashboardOp {
	/**
	 * This logger records handles that did not resolve to a schedule.
	 */
	private static Log log = Log.getLog("com.belvanor.dashboard");
	//specific schedule functions
	static class ScheduleAction extends DashboardAction {

		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
		}
		
		/**
		 * Splits the id on commas and resolves each part on its own, keeping only the parts that
		 * resolve to a DashboardSchedule. The LinkedHashSet drops repeats but keeps first-seen
		 * order, so "a,b,a" gives two entries when both resolve. Parts that resolve to nothing, or
		 * to something else, leave no trace in the result, and the list can come back empty.
		 */
		protected List<DashboardSchedule> getSchedules(String id) {
			Set<DashboardSchedule> schedules = new LinkedHashSet<DashboardSchedule>();
			
			String splt[] = id.split(",");
			for (int i=0; i< splt.length; i++) {
				BComponent targetDevice = (BComponent)DashboardOpStation.resolveComponent(splt[i]);

				if (targetDevice instanceof DashboardSchedule) {
					schedules.add((DashboardSchedule)targetDevice);
				}
			}
				
			return new ArrayList<DashboardSchedule>(schedules);
		}
		
		protected List<DashboardSchedule> getSchedules(Matcher m, int patternNum) {
			// A pattern number of 0 means group 1, the same as in the job handlers.
			if (patternNum == 0) patternNum = 1;
			return getSchedules(m.group(patternNum));
		}
		
		protected List<DashboardSchedule> getSchedules(Matcher m) throws Exception {
			return getSchedules(m, 1);
		}
	}
	
	static abstract class ScheduleActionGET extends ScheduleAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			// Group 1 is a single handle here, with no comma splitting. A handle that does not
			// resolve to a schedule gets a 400 error response instead of JSON.
			String handle = m.group(1);
			
			DashboardSchedule schedule = null;
			BComponent tempSchedule = (BComponent) DashboardOpStation.resolveComponent(handle);
			if (tempSchedule instanceof DashboardSchedule) {
				schedule = (DashboardSchedule) tempSchedule;
			}
			
			if (schedule != null) {
				op.getResponse().getOutputStream().println(schedule.toJSONScheduleListItem().toString(3));
			} else {
				log.message("Incorrect station handle:" + handle);
				BDashboardServlet.returnError(op, 400, "Schedule not found", "Schedule id not found (" + handle + ")");
			}

		}
	}
	
	static abstract class ScheduleActionPOST extends ScheduleActionGET {
		protected String readBody(WebOp op) throws Exception {
			ServletInputStream in = op.getRequest().getInputStream();
			Scanner scanner = new Scanner(in);
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body makes next() throw, because there is no token to
			// return.
			String newSchedule = scanner.useDelimiter("\\A").next();
			scanner.close();
			
			return newSchedule;
		}
	}
	
	static class ScheduleActionPOSTScheduleNew extends ScheduleActionPOST {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			String newSchedule = readBody(op);
			JSONObject schedule = new JSONObject(newSchedule);
			
			// Only the parsed body is passed in, with no existing schedule, so makeUpdate builds
			// the schedule from the JSON alone.
			BSchedule tempSchedule = BSchedule.makeUpdate(schedule);

			op.getResponse().getOutputStream().print(tempSchedule.toJSONScheduleListItem().toString(3));
		}
	}
	
	static class ScheduleActionRecents extends ScheduleAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			// Asks the helper for recent schedules, passing 12 as its argument.
			JSONArray schedules = DashboardScheduleHelper.getRecentSchedules(12);

			op.getResponse().getOutputStream().println(schedules.toString(3));
		}
	}
	
	static class ScheduleActionGETSchedule extends ScheduleActionGET {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			List<DashboardSchedule> schedules = getSchedules(m);
			// Takes the first schedule resolved from the comma list. If nothing resolved, get(0)
			// throws IndexOutOfBoundsException.
			DashboardSchedule theSchedule = schedules.get(0);

			op.getResponse().getOutputStream().println(theSchedule.toJSONScheduleListItem().toString(3));
		}
	}
	
	static class ScheduleActionDelete extends ScheduleAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			String handle = m.group(1);
			
			DashboardSchedule toDelete = null;
			BComponent tempSchedule = (BComponent) DashboardOpStation.resolveComponent(handle);
			if (tempSchedule instanceof DashboardSchedule) {
				toDelete = (DashboardSchedule) tempSchedule;
			}
			
			if (toDelete != null) {
				// Deletion works by removing the component from its parent slot, so the schedule
				// leaves the station tree.
				BComponent parent = (BComponent) ((BComponent) toDelete).getParent();
				parent.remove(((BComponent) toDelete));
				
				// On success the reply is plain text that repeats the request path, not JSON.
				op.getResponse().getOutputStream().print(op.getRequest().getPathInfo() + " was a good request!");
			} else {
				log.message("Incorrect station handle:" + handle);
				BDashboardServlet.returnError(op, 400, "Schedule not found", "Schedule id not found (" + handle + ")");
			}
		}
	}
	
	static class ScheduleActionGetAllSchedules extends ScheduleActionGET {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {			
				JSONArray schedules = DashboardScheduleHelper.getAllSchedules();
				
				op.getResponse().getOutputStream().println(schedules.toString(3));
		}
	}
	
	static class ScheduleActionPOSTScheduleUpdate extends ScheduleActionPOST {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			List<DashboardSchedule> schedules = getSchedules(m);
			//get the new stuff
			String newSchedule = readBody(op);
			
			//parse the request body into a JSON object
			JSONObject thisOne = new JSONObject(newSchedule);

			DashboardSchedule original = schedules.get(0);
			if (original == null) log.message("schedule is null");

			String temp = "";
			// Reads responseActionValue from the first entry of the actions array. If either key
			// is missing, or the array is empty, the org.json getters throw.
			String value1 = thisOne
					.getJSONArray("actions")
					.getJSONObject(0)
					.getString("responseActionValue");
			// Any value containing "Kelvin" returns a text message and leaves the schedule
			// unchanged; every other value is applied to the first resolved schedule.
			if (value1.contains("Kelvin")) {
				op.getResponse().getOutputStream().print("Unable to update CCT Schedules at this time");
			} else {
				BSchedule updatedSchedule = BSchedule.makeUpdate(thisOne, original);
				op.getResponse().getOutputStream().print(updatedSchedule.toJSONScheduleListItem().toString(3));
			}

		}
	}
	
	public static Map<String, DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();
	static {
		// The literal recents path is put in before the capturing schedules route, and
		// LinkedHashMap keeps that insertion order when the table is iterated.
		ops.put("GET/schedules/recents", new ScheduleActionRecents());
		ops.put("GET/schedules/([^/]+?)", new ScheduleActionGETSchedule());
		ops.put("GET/schedules", new ScheduleActionGetAllSchedules());
		ops.put("DELETE/schedules/(.+?)", new ScheduleActionDelete());
	}
}
