/*
 * Builds JSON views of the BSchedule children of the "Schedules" root folder for the dashboard.
 * The views are recently controlled groups, schedules active on one day, per-week and per-month
 * evaluations, a flat list, and the schedules tied to a group's relatives. Every method reads the
 * folder's children again on each call, and nothing is cached or shared between calls. Group
 * filtering turns DashboardGroup objects into a BOrdList of handle ords and asks each schedule
 * whether it controls that list.
 */
package com.belvanor.dashboard;

import com.belvanor.schedule.BSchedule;
import com.belvanor.schedule.RecentGroupObj;
import com.belvanor.service.BSegManBacnet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BComponent;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardScheduleHelper
{

	/**
	 * Returns a new array holding a's elements followed by b's, leaving both inputs untouched;
	 * both must be non-null. For example, lengths 2 and 3 give a length-5 array with b starting at
	 * index 2.
	 */
	static RecentGroupObj[] concat(RecentGroupObj[] a, RecentGroupObj[] b)
	{
		int aLen = a.length;
		int bLen = b.length;
		RecentGroupObj[] c = new RecentGroupObj[aLen + bLen];
		System.arraycopy(a, 0, c, 0, aLen);
		System.arraycopy(b, 0, c, aLen, bLen);
		return c;
	}

	static JSONArray getRecentSchedules(int limit)
	{
		BComponent schedFolder = BSegManBacnet.getRootFolder("Schedules");
		BSchedule scheds[] = schedFolder.getChildren(BSchedule.class);

		JSONArray array = new JSONArray();
		// data stays null until some schedule returns a non-null array, so an empty folder or
		// all-null results skip the sort and yield an empty JSON array.
		RecentGroupObj[] data = null;

		for (BSchedule schedule : scheds)
		{
			// limit goes to each schedule separately, and the merge applies no overall cap.
			RecentGroupObj[] newData = schedule.recentlyControlledGroups(limit);
			if (newData != null)
			{
				if (data == null)
				{
					data = newData;
				}
				else
				{
					data = concat(data, newData);
				}
			}
		}

		if (data != null)
		{
			// The order comes from RecentGroupObj's own compareTo.
			Arrays.sort(data);
			for (RecentGroupObj obj : data)
			{

				JSONObject object = new JSONObject();

				object.put("time", obj.getWhen().toString());
				object.put("group", DashboardGroupHelper.toJSONMiniGroup(obj.getWhat()));

				array.put(object);
			}
		}

		return array;
	}

	static JSONObject getSchedulesForDay(long timestamp)
	{

		// The timestamp is read as epoch milliseconds in UTC, so the date evaluated is the UTC
		// calendar date, not the local one.
		DateTime dt = new DateTime(timestamp, DateTimeZone.UTC);

		BComponent schedFolder = BSegManBacnet.getRootFolder("Schedules");
		BSchedule scheds[] = schedFolder.getChildren(BSchedule.class);

		JSONObject jsonObj = new JSONObject();

		JSONArray array = new JSONArray();

		int pos = 0;
		for (BSchedule schedule : scheds)
		{

			if (schedule.evaluateDate(dt.toLocalDate()))
			{
				// pos counts only matches, so accepted schedules fill indexes 0, 1, 2 with no gaps
				// for skipped ones.
				array.put(pos, schedule.toJSONScheduleListItem());
				pos++;
			}
		}

		jsonObj.put("schedules", array);

		return jsonObj;
	}
	
	/**
	 * Same day view as above, optionally narrowed to schedules controlling the given ords.
	 */
	static JSONObject getSchedulesForDay(long timestamp, BOrdList ords)
	{

		DateTime dt = new DateTime(timestamp, DateTimeZone.UTC);

		BComponent schedFolder = BSegManBacnet.getRootFolder("Schedules");
		BSchedule scheds[] = schedFolder.getChildren(BSchedule.class);

		JSONObject jsonObj = new JSONObject();

		JSONArray array = new JSONArray();

		int pos = 0;
		for (BSchedule schedule : scheds)
		{

			if (schedule.evaluateDate(dt.toLocalDate()))
			{
				// a null list means no filtering by controlled ords
				if(ords == null || schedule.controlsOrd(ords))
				{
					array.put(pos, schedule.toJSONScheduleListItem());
					pos++;
				}
			}
		}

		jsonObj.put("schedules", array);

		return jsonObj;
	}
	
	static JSONObject getSchedulesForWeek(long timestamp, BOrdList ords)
	{

		DateTime dt = new DateTime(timestamp, DateTimeZone.UTC);

		BComponent schedFolder = BSegManBacnet.getRootFolder("Schedules");
		BSchedule scheds[] = schedFolder.getChildren(BSchedule.class);

		JSONObject jsonObj = new JSONObject();

		JSONArray array = new JSONArray();
		JSONArray weekArray = new JSONArray();

		int pos = 0;
		for (BSchedule schedule : scheds)
		{
				// Unlike the day view there is no date test, so every schedule passing the ord
				// filter is listed with its week evaluation; null ords keeps all of them.
				if(ords != null && !schedule.controlsOrd(ords)) continue;
				JSONArray week=schedule.evaluateWeek(dt.toLocalDate());
				array.put(pos, schedule.toJSONScheduleWeekListItem(week));
				pos++;
			
		}

		jsonObj.put("schedules", array);

		return jsonObj;
	}
	
	static JSONObject getSchedulesForMonth(long timestamp, BOrdList ords)
	{

		DateTime dt = new DateTime(timestamp, DateTimeZone.UTC);

		BComponent schedFolder = BSegManBacnet.getRootFolder("Schedules");
		BSchedule scheds[] = schedFolder.getChildren(BSchedule.class);

		JSONObject jsonObj = new JSONObject();

		JSONArray array = new JSONArray();
		JSONArray weekArray = new JSONArray();

		int pos = 0;
		for (BSchedule schedule : scheds)
		{
				if(ords != null && !schedule.controlsOrd(ords)) continue;
				// Receives the full UTC DateTime, not a LocalDate as in the other views.
				JSONArray c=schedule.evaluateMonth(dt, true);
				array.put(pos, schedule.toJSONScheduleMonthListItem(c));
				pos++;
			
		}

		jsonObj.put("schedules", array);

		return jsonObj;
	}

	/**
	 * Appends g's parents depth-first, each followed by its own ancestors, and returns the same
	 * mutated list. A custom or root group contributes none of its parents. g itself is not added,
	 * and nothing checks for duplicates.
	 */
	static List<DashboardGroup> addParents(final DashboardGroup g, List<DashboardGroup> groupList)
	{
		if (g.isCustom() || g.isRoot())
		{
			return groupList;
		}

		for (DashboardGroup parent : g.getParentGroups())
		{
			groupList.add(parent);
			addParents(parent, groupList);
		}

		return groupList;
	}
	
	/**
	 * Appends every descendant depth-first, each child followed by its subtree, with no custom or
	 * root stop.
	 */
	static List<DashboardGroup> addChildren(final DashboardGroup g, List<DashboardGroup> groupList)
	{		
		for (DashboardGroup child : g.getChildGroups())
		{
			groupList.add(child);
			addChildren(child, groupList);
		}

		return groupList;
	}	

	static JSONArray getAllSchedules()
	{
		BComponent schedFolder = BSegManBacnet.getRootFolder("Schedules");
		BSchedule scheds[] = schedFolder.getChildren(BSchedule.class);

		JSONArray array = new JSONArray();

		for (BSchedule schedule : scheds)
		{
			array.put(schedule.toJSONMiniSchedule());
		}

		return array;
	}

	static JSONArray getSchedulesForGroup(DashboardGroup group)
	{

		BComponent schedFolder = BSegManBacnet.getRootFolder("Schedules");
		List<DashboardGroup> groups = new ArrayList<DashboardGroup>();
		List<DashboardGroup> children = new ArrayList<DashboardGroup>();
		BSchedule scheds[] = schedFolder.getChildren(BSchedule.class);

		JSONArray array = new JSONArray();
		
		// groups holds only the starting group while the two loops run; children gathers it plus
		// its ancestors and descendants.
		groups.add(group);
		children.add(group);
		
		for (DashboardGroup g : groups)
		{
			if (g.getParentGroups().size() > 0)
			{
				children = addParents(g, children);						
			}
		}
		
		for (DashboardGroup g : groups)
		{
			if (g.getChildGroups().size() > 0)
			{
				children = addChildren(g, children);						
			}
		}
		
		// After this, the starting group appears twice in groups.
		groups.addAll(children);
		
		BOrdList ordsToCompare = createBOrdList(groups);
				
		for (BSchedule schedule : scheds)
		{			
			if(schedule.controlsOrd(ordsToCompare))
			{
				array.put(schedule.toJSONMiniSchedule());
			}
			
		}
		
		return array;
	}

	static BOrdList createBOrdList(final List<DashboardGroup> groups)
	{
		ArrayList<BOrd> ords = new ArrayList<BOrd>();
		
		for(DashboardGroup group : groups)
		{
			ords.add(group.getHandleOrd());
		}
		
		// Keeps the groups' order, including duplicates.
		return BOrdList.make(ords.toArray(new BOrd[ords.size()]));

	}
}
