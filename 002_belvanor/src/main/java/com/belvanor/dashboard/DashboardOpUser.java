/*
 * Serves the user endpoints of the dashboard as JSON. userJSON gathers the user's tile permissions
 * and group membership, the current time, sunrise and sunset, the station-wide watt targets and
 * profile fields into one object. Each action reads or changes a user and then prints that object,
 * indented by 3, to the response. The static ops map ties each "METHOD/path-regex" key to its
 * action, and group 1 of the path regex carries the username.
 */
package com.belvanor.dashboard;

import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.enums.BTilePermission;
import com.belvanor.ical.BAstroRec;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BSun;
import com.belvanor.service.BTilePermissions;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.WebOp;
import javax.servlet.ServletInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardOpUser extends DashboardOp
{
	public static JSONObject userJSON(BUser u)
	{
		// The JVM default zone is what gets reported as "timezone"; the "time" string uses the
		// zone name that BAbsTime reports instead.
		TimeZone tz = Calendar.getInstance().getTimeZone();
		BWSGlobalConfig config = BSegManBacnet.findService().getConfig();

		JSONObject userObj = new JSONObject();
		BTilePermissions perms = DashboardOp.getUserPermissions(u);
		userObj.put("access_level", perms.getPermission().getOrdinal());

		BWSOrdList groupOrds = perms.getGroups();
		// LinkedHashSet keeps list order and drops duplicate ords.
		Set<BOrd> selectedGroups = new LinkedHashSet<BOrd>(
				Arrays.asList(groupOrds.list.toArray()));

		BWSOrdList allGroupOrds = BSegManBacnet.findService().doGetAllGroupOrds();
		Set<BOrd> availableGroups = new LinkedHashSet<BOrd>(
				Arrays.asList(allGroupOrds.list.toArray()));
		// Available groups are all groups minus the selected ones. For example, with all groups
		// {A,B,C} and B selected, this leaves {A,C}.
		availableGroups.removeAll(selectedGroups);

		// accumulate stores a single ord as a plain string and two or more as an array. If there
		// are none, the key is absent, so clients must accept all three shapes.
		for (BOrd ord : selectedGroups)
		{
			userObj.accumulate("selected_groups", ord.toString());
		}

		for (BOrd ord : availableGroups)
		{
			userObj.accumulate("available_groups", ord.toString());
		}

		BAbsTime now = BAbsTime.make(System.currentTimeMillis());

		String timestring = now.getWeekday().getShortDisplayTag(null) + ", " + now.toDateString(null) + " " + now.toTimeString(null) + " " + now.getTimeZoneName(null);
		userObj.put("time", timestring);
		String sunrise = "";
		String sunset = "";
		BAstroRec rec = BAstroRec.make();
		BSun bsun = BSun.findSun();
		// When a BSun component is found, its computed times are used; otherwise the sunrise and
		// sunset strings come from the global config.
		if (bsun != null)
		{
			bsun.computeTimes(rec);
			sunrise = bsun.getSunrise().toString(null);
			sunset = bsun.getSunset().toString(null);
		}
		else{
			System.out.println("BSun did not exist, defaulting to configs sunrise/sunset values");
			sunrise=BSegManBacnet.findService().getConfig().getSunrise();
			sunset=BSegManBacnet.findService().getConfig().getSunset();
		}
		
		userObj.put("sunrise", sunrise);
		userObj.put("sunset", sunset);
		userObj.put("defaultFilter", perms.getDefaultFilter());
		userObj.put("defaultView", perms.getDefaultView());
		userObj.put("lowerWattsPerFoot", config.getLowWattTarget());
		userObj.put("upperWattsPerFoot", config.getHighWattTarget());
		String fullname = u.getFullName();
		// A null or blank full name falls back to getName, so "name" is never empty because of a
		// missing full name.
		if(fullname == null || fullname.trim().equalsIgnoreCase("")){
			fullname = u.getName();
		}
		userObj.put("name", fullname);
		userObj.put("username", u.getUsername());
		userObj.put("email", u.getEmail());
		userObj.put("company", config.getStationtitle());
		userObj.put("timezone", tz.getID());
		userObj.put("supervisor", BSegManBacnet.findService().isLMEM());
		userObj.put("demandResponse", DashboardOpStation.getDemandResponseStatus());

		return userObj;
	}

	/**
	 * Returns the JSON of the user making the request.
	 */
	static class UserActionCurrent extends DashboardAction
	{
		public void execute(Matcher matcher, WebOp op) throws Exception
		{
			op.getResponse().getOutputStream().print(userJSON(op.getUser()).toString(3));
		}
	}

	static class UserActionUpdate extends DashboardAction
	{
		/**
		 * The \A delimiter makes the whole stream a single token. An empty body makes next() throw
		 * NoSuchElementException.
		 */
		protected String readBody(WebOp op) throws Exception
		{
			ServletInputStream in = op.getRequest().getInputStream();
			Scanner s = new Scanner(in);
			String body = s.useDelimiter("\\A").next();
			s.close();
			return body;
		}

		/**
		 * Only keys present in the body are changed, and the rest keep their values. A
		 * selected_groups array replaces the whole group list, so an empty array clears it.
		 */
		public void execute(Matcher matcher, WebOp op) throws Exception
		{
			String username = matcher.group(1);
			BUser user = ((BUserService) Sys.getService(BUserService.TYPE)).getUser(username);
			BTilePermissions perms = DashboardOp.getUserPermissions(user);

			JSONObject obj = new JSONObject(readBody(op));

			if (obj.has("fullName"))
			{
				user.setFullName(obj.getString("fullName"));
			}
			if (obj.has("email"))
			{
				user.setEmail(obj.getString("email"));
			}
			if (obj.has("access_level"))
			{
				perms.setPermission(BTilePermission.make(obj.getInt("access_level")));
			}
			if (obj.has("selected_groups"))
			{
				JSONArray array = obj.getJSONArray("selected_groups");
				BOrd ords[] = new BOrd[array.length()];
				for (int i = 0; i < array.length(); i++)
				{
					ords[i] = BOrd.make(array.getString(i));
				}
				perms.setGroups(BWSOrdList.make(BOrdList.make(ords)));
			}
			if (obj.has("defaultFilter"))
			{
				perms.setDefaultFilter(obj.getString("defaultFilter"));
			}
			if (obj.has("defaultView"))
			{
				perms.setDefaultView(obj.getString("defaultView"));
			}
			if (obj.has("lowerWattsPerFoot"))
			{
				// Watt targets live in the shared global config, so a change shows up in every
				// user's JSON, not just this user's.
				BSegManBacnet.findService().getConfig().setLowWattTarget(obj.getDouble("lowerWattsPerFoot"));
			}
			if (obj.has("upperWattsPerFoot"))
			{
				BSegManBacnet.findService().getConfig().setHighWattTarget(obj.getDouble("upperWattsPerFoot"));
			}
			
			// The reply is rebuilt from the stored state, so it reflects what was actually saved.
			op.getResponse().getOutputStream().print(userJSON(user).toString(3));
		}
	}

	static class UserActionAny extends UserActionCurrent
	{
		/**
		 * Looks up the user named in group 1 instead of the requesting user.
		 */
		public void execute(Matcher matcher, WebOp op) throws Exception
		{
			String username = matcher.group(1);
			BUser user = ((BUserService) Sys.getService(BUserService.TYPE)).getUser(username);
			op.getResponse().getOutputStream().print(userJSON(user).toString(3));
		}
	}

	/**
	 * Insertion order is kept, which lists the literal "current" route before the pattern that
	 * would also match it.
	 */
	public static Map<String, DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();
	static
	{
		ops.put("GET/user/current", new UserActionCurrent());
		ops.put("GET/user/([^/]+?)", new UserActionAny());
		ops.put("POST/user/([^/]+?)", new UserActionUpdate());
	}
}
