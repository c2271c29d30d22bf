/*
 * Manages a lighting schedule stored as a station component: when it applies, what it triggers and
 * how it is shown on the dashboard. The static makeUpdate builds or updates a schedule from a
 * dashboard JSON request. It sets the start date, recurrence and exception dates, rebuilds each
 * trigger with its control action and target groups, then files the schedule under the "Schedules"
 * root folder. At runtime, started() evaluates the schedule and re-runs the evaluate action every
 * 30 seconds, and changed() forces a fresh evaluation after any edit that matters. The private
 * ldCurrent date is shared by doEvaluate, evaluateDate, evaluateWeek and evaluateMonth, so calling
 * one affects when the next doEvaluate recomputes. The toJSON methods turn the component back into
 * the request shapes the dashboard uses.
 */
package com.belvanor.schedule;

import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.dashboard.DashboardSchedule;
import com.belvanor.device.BWSLMIO301;
import com.belvanor.schedule.actions.BCCTAction;
import com.belvanor.schedule.actions.BControlAction;
import com.belvanor.schedule.actions.BLevelAction;
import com.belvanor.schedule.actions.BNormalHoursAction;
import com.belvanor.schedule.actions.BSceneAction;
import com.belvanor.schedule.actions.BSwitchLockAction;
import com.belvanor.schedule.enums.BAstroType;
import com.belvanor.schedule.enums.BRecurMonthlyType;
import com.belvanor.schedule.enums.BRecurType;
import com.belvanor.schedule.enums.BRecurUntilType;
import com.belvanor.schedule.enums.BWeekNum;
import com.belvanor.schedule.recur.BRecur;
import com.belvanor.schedule.recur.BRecurDaily;
import com.belvanor.schedule.recur.BRecurMonthly;
import com.belvanor.schedule.recur.BRecurNone;
import com.belvanor.schedule.recur.BRecurWeekly;
import com.belvanor.schedule.recur.BRecurYearly;
import com.belvanor.schedule.triggers.BFCTrigger;
import com.belvanor.schedule.triggers.BOccupancyTrigger;
import com.belvanor.schedule.triggers.BPointTrigger;
import com.belvanor.schedule.triggers.BTimeTrigger;
import com.belvanor.schedule.triggers.BTrigger;
import com.belvanor.schedule.triggers.BTriggerContainer;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.TC;

import java.util.ArrayList;
import java.util.Set;

import javax.baja.gx.BColor;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A schedule is active on a day when it is not a draft, the day is not an exception, and the day
 * is either the start date or a day its recurrence matches. The generated properties above hold
 * the persisted state, and the fields and methods below add the evaluation and JSON handling.
 */
public class BSchedule
extends BComponent
implements DashboardSchedule
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    /* Fields for BSchedule.description */
    
    //@wbpro-doc
    //@wbpro-model Attribute: description
    //@wbpro-collapse description
    public static final Property description = newProperty(0, "", null);
    
    //@wbpro-doc
    //@wbpro-model Getter: description
    //@wbpro-collapse description
    public String getDescription() { return getString(description); }
    
    //@wbpro-doc
    //@wbpro-model Setter: description
    //@wbpro-collapse description
    public void setDescription(String v) { setString(description, v, null); }

    /* Fields for BSchedule.draft */
    
    //@wbpro-doc
    //@wbpro-model Attribute: draft
    //@wbpro-collapse draft
    public static final Property draft = newProperty(0, false, null);
    
    //@wbpro-doc
    //@wbpro-model Getter: draft
    //@wbpro-collapse draft
    public boolean getDraft() { return getBoolean(draft); }
    
    //@wbpro-doc
    //@wbpro-model Setter: draft
    //@wbpro-collapse draft
    public void setDraft(boolean v) { setBoolean(draft, v, null); }

    /* Fields for BSchedule.active */
    
    //@wbpro-doc
    //@wbpro-model Attribute: active
    //@wbpro-collapse active
    public static final Property active = newProperty(Flags.READONLY, false, null);
    
    //@wbpro-doc
    //@wbpro-model Getter: active
    //@wbpro-collapse active
    public boolean getActive() { return getBoolean(active); }
    //@wbpro-doc
    //@wbpro-model Setter: active
    //@wbpro-collapse active
    public void setActive(boolean v) { setBoolean(active, v, null); }

    /* Fields for BSchedule.start */
    
    //@wbpro-doc
    //@wbpro-model Attribute: start
    //@wbpro-collapse start
    public static final Property start = newProperty(0, BAbsTime.make(BAbsTime.make(), BTime.make(0,0,0)), BFacets.make("showTime", BBoolean.FALSE, "showDate", BBoolean.TRUE, "showTimeZone", BBoolean.FALSE));
    
    //@wbpro-doc
    //@wbpro-model Getter: start
    //@wbpro-collapse start
    public BAbsTime getStart() { return (BAbsTime)get(start); }
    
    //@wbpro-doc
    //@wbpro-model Setter: start
    //@wbpro-collapse start
    public void setStart(BAbsTime v) { set(start, v, null); }

    /* Fields for BSchedule.color */
    
    //@wbpro-doc
    //@wbpro-model Attribute: color
    //@wbpro-collapse color
    public static final Property color = newProperty(0, BColor.lightGray, null);
    
    //@wbpro-doc
    //@wbpro-model Getter: color
    //@wbpro-collapse color
    public BColor getColor() { return (BColor)get(color); }
    
    //@wbpro-doc
    //@wbpro-model Setter: color
    //@wbpro-collapse color
    public void setColor(BColor v) { set(color, v, null); }

    /* Fields for BSchedule.triggers */
    
    //@wbpro-doc
    //@wbpro-model Attribute: triggers
    //@wbpro-collapse triggers
    public static final Property triggers = newProperty(0, new BTriggerContainer(), null);
    
    //@wbpro-doc
    //@wbpro-model Getter: triggers
    //@wbpro-collapse triggers
    public BTriggerContainer getTriggers() { return (BTriggerContainer)get(triggers); }
    
    //@wbpro-doc
    //@wbpro-model Setter: triggers
    //@wbpro-collapse triggers
    public void setTriggers(BTriggerContainer v) { set(triggers, v, null); }

    /* Fields for BSchedule.hasExceptions */
    
    //@wbpro-doc
    //@wbpro-model Attribute: hasExceptions
    //@wbpro-collapse hasExceptions
    public static final Property hasExceptions = newProperty(0, false, null);
    
    //@wbpro-doc
    //@wbpro-model Getter: hasExceptions
    //@wbpro-collapse hasExceptions
    public boolean getHasExceptions() { return getBoolean(hasExceptions); }
    
    //@wbpro-doc
    //@wbpro-model Setter: hasExceptions
    //@wbpro-collapse hasExceptions
    public void setHasExceptions(boolean v) { setBoolean(hasExceptions, v, null); }

    /* Fields for BSchedule.exceptions */
    
    //@wbpro-doc
    //@wbpro-model Attribute: exceptions
    //@wbpro-collapse exceptions
    public static final Property exceptions = newProperty(0, new BDateList(), null);
    
    //@wbpro-doc
    //@wbpro-model Getter: exceptions
    //@wbpro-collapse exceptions
    public BDateList getExceptions() { return (BDateList)get(exceptions); }
    
    //@wbpro-doc
    //@wbpro-model Setter: exceptions
    //@wbpro-collapse exceptions
    public void setExceptions(BDateList v) { set(exceptions, v, null); }

    /* Fields for BSchedule.recur */
    
    //@wbpro-doc
    //@wbpro-model Attribute: recur
    //@wbpro-collapse recur
    public static final Property recur = newProperty(0, new BRecurNone(), null);
    
    //@wbpro-doc
    //@wbpro-model Getter: recur
    //@wbpro-collapse recur
    public BRecur getRecur() { return (BRecur)get(recur); }
    
    //@wbpro-doc
    //@wbpro-model Setter: recur
    //@wbpro-collapse recur
    public void setRecur(BRecur v) { set(recur, v, null); }

    /* Fields for BSchedule.future */
    
    //@wbpro-doc
    //@wbpro-model Attribute: future
    //@wbpro-collapse future
    public static final Property future = newProperty(0, new BDateList(), null);
    
    //@wbpro-doc
    //@wbpro-model Getter: future
    //@wbpro-collapse future
    public BDateList getFuture() { return (BDateList)get(future); }
    
    //@wbpro-doc
    //@wbpro-model Setter: future
    //@wbpro-collapse future
    public void setFuture(BDateList v) { set(future, v, null); }

    /* Fields for BSchedule.changeRecurType */
    
    //@wbpro-doc
    //@wbpro-model Action: changeRecurType
    //@wbpro-collapse changeRecurType
    public static final Action changeRecurType = newAction(Flags.ASYNC, BRecurType.none, null);
    
    //@wbpro-doc
    //@wbpro-model When invoked this method will call action: changeRecurType
    //@wbpro-collapse changeRecurType
    public void changeRecurType(BRecurType parameter) { invoke(changeRecurType, parameter, null); }

    /* Fields for BSchedule.evaluate */
    
    //@wbpro-doc
    //@wbpro-model Action: evaluate
    //@wbpro-collapse evaluate
    public static final Action evaluate = newAction(Flags.ASYNC, null);
    
    //@wbpro-doc
    //@wbpro-model When invoked this method will call action: evaluate
    //@wbpro-collapse evaluate
    public void evaluate() { invoke(evaluate, null, null); }

    /* Fields for BSchedule.computeFuture */
    
    //@wbpro-doc
    //@wbpro-model Action: computeFuture
    //@wbpro-collapse computeFuture
    public static final Action computeFuture = newAction(Flags.ASYNC, null);
    
    //@wbpro-doc
    //@wbpro-model When invoked this method will call action: computeFuture
    //@wbpro-collapse computeFuture
    public void computeFuture() { invoke(computeFuture, null, null); }

//@wbpro-doc
//@wbpro-model This method will return type: BSchedule.TYPE;
//@wbpro-collapse getType
    public Type getType() { return TYPE; }
    /**
     * Loaded once per class, so each schedule reports the same type to the framework through
     * getType.
     */
    public static final Type TYPE = Sys.loadType(BSchedule.class);
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	static BControlAction makeAction(String ruleAction, String ruleValue)
	{
		BControlAction action = null;
		if (ruleAction.equalsIgnoreCase("Operating Mode"))
		{
			action = BNormalHoursAction.make(ruleValue.equalsIgnoreCase("After Hours"));
		}
		else if (ruleAction.equalsIgnoreCase("SwitchLock"))
		{
			action = BSwitchLockAction.make(ruleValue.equalsIgnoreCase("Switch Lock On"));
		}
		else if(ruleAction.equalsIgnoreCase("Scene"))
		{
			action = BSceneAction.make(ruleValue.toLowerCase().replaceAll(" ", ""));
		}
		else if(ruleAction.equalsIgnoreCase("Level"))
		{
			action = BLevelAction.make(ruleValue.replace("%", ""));
		}
		else if(ruleAction.equalsIgnoreCase("Kelvin"))
		{
			// Expects text shaped like "3000 Kelvin-90 Fade", which makeUpdate builds for time and
			// cct triggers. Splitting on the dash gives "3000 Kelvin" and "90 Fade", which are
			// stripped to "3000" and "90". Without a dash there is no second element.
			String [] values = ruleValue.split("-");
			values[0].replace(" Kelvin", "");
			values[1].replace(" Fade", "");
			action = BCCTAction.make(values[0].replace(" Kelvin", ""), values[1].replace(" Fade", ""));
		}
		else if(ruleAction.equalsIgnoreCase("GoToCCTLevel"))
		{
			// Parses text such as "set Kelvin 3000 with 5 minute fade". Splitting on "with" yields
			// "set Kelvin 3000 " and " 5 minute fade", and after replacing and trimming, the
			// action receives "3000" and "5".
			String [] values = ruleValue.split("with");
			action = BCCTAction.make(values[0].replace("set Kelvin ", "").trim(), values[1].replace("minute fade", "").trim());
		}
		return action;
	}
	
	/**
	 * Resolves each target's "id" to a component and keeps only those that are dashboard groups.
	 * Their handle ords then become the action's group list. Targets that resolve to anything else
	 * are dropped without a message. An empty array gives the action an empty group list, and a
	 * null action or array leaves everything unchanged.
	 */
	static void setTargets(BControlAction action, JSONArray targets) 
	{
		if (action == null || targets == null)
		{
			return;
		}
		ArrayList<BOrd> ords = new ArrayList<BOrd>();
		for (int i=0; i<targets.length(); i++) 
		{
			JSONObject target = targets.getJSONObject(i);
			BComponent comp = null;
			try 
			{
				comp = (BComponent) DashboardOpStation.resolveComponent(target.getString("id"));
			}
			catch (JSONException e)
			{
				log.message("Unable to resolv ord: " + target.getString("id"));
			}
			if (comp != null && comp instanceof DashboardGroup)
			{
				// The handle ord is stored rather than the component, so the action refers to the
				// group by a stable handle.
				ords.add(comp.getHandleOrd());
			}
		}
		action.setGroups(BWSOrdList.make(BOrdList.make(ords.toArray(new BOrd[ords.size()]))));
	}
	
	/**
	 * Works the same way as setTargets, resolving ids and keeping only dashboard groups. Here the
	 * group components themselves are passed to the occupancy trigger rather than their ords.
	 */
	static void setOccupancyLinks(BOccupancyTrigger trigger, JSONArray targets)
	{
		if (trigger == null || targets == null)
		{
			return;
		}
		
		ArrayList<BComponent> groups = new ArrayList<BComponent>();
		for (int i = 0; i < targets.length(); i++)
		{
			JSONObject targetJSON = targets.getJSONObject(i);
			BComponent comp = null;

			try
			{
				comp = (BComponent) DashboardOpStation.resolveComponent(targetJSON.getString("id"));
			}
			catch (JSONException e)
			{
				log.message("Unable to resolv ord: " + targetJSON.getString("id"));
			}

			if (comp != null && comp instanceof DashboardGroup)
			{
				groups.add(comp);
			}
		}
		trigger.setOccupancyLinks(groups);
	}
	
	/**
	 * Scans the children of the "Schedules" root folder and compares the name with each slot name
	 * exactly. Because makeUpdate stores names escaped with SlotPath.escape, names containing
	 * characters that need escaping only match in their escaped form. Returns null when nothing
	 * matches.
	 */
	public static BSchedule findSchedule(String scheduleName)
	{
		for (BSchedule schedule: BSegManBacnet.getRootFolder("Schedules").getChildren(BSchedule.class))
		{
			if (schedule.getName().equals(scheduleName))
			{
				return schedule;
			}
		}
		return null;
	}
	
	/**
	 * Matches against the string form of each schedule's handle ord, which is what the dashboard
	 * receives from other lookups. This is a linear scan that returns null on no match.
	 */
	public static BSchedule findScheduleByHandle(String scheduleHandle)
	{
		for (BSchedule schedule: BSegManBacnet.getRootFolder("Schedules").getChildren(BSchedule.class))
		{
			if (schedule.getHandleOrd().toString().equals(scheduleHandle))
			{
				return schedule;
			}
		}
		return null;
	}
	
	/**
	 * Creates a new schedule from the request. The two-argument form does all the work, and
	 * passing null there means "new".
	 */
	public static BSchedule makeUpdate(JSONObject request)
	{
		return (BSchedule) makeUpdate(request, null);
	}
	
	/**
	 * Applies a dashboard request to an existing schedule, or to a new draft schedule when comp is
	 * null. The request must carry "name", "description" and "isRepeating", because org.json
	 * getters throw JSONException when a key is missing. The other keys are applied only if
	 * present. A new schedule is added to the folder only when its name is free; an existing one
	 * is renamed to the requested name.
	 */
	public static BSchedule makeUpdate(JSONObject request, DashboardSchedule comp)
	{
		// Every date in the request uses this month/day/year pattern, for the start, the end-by
		// date and each exception.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy");
		
		BSchedule schedule = null;
		if (comp != null)
		{
			schedule = (BSchedule)comp;
		}
		boolean isNew =  false;
		String scheduleName = request.getString("name");

		if (schedule == null)
		{
			schedule = new BSchedule();
			// New schedules start as drafts, so evaluateDate keeps them inactive until a request
			// clears "isDraft".
			schedule.setDraft(true);
			isNew = true;
		}
		
		schedule.setDescription(request.getString("description"));
		if (request.has("color"))
		{
			schedule.setColor(BColor.make(request.getString("color")));
		}
		if (request.has("isDraft"))
		{
			schedule.setDraft(request.getBoolean("isDraft"));
		}
		
		if (request.has("takeEffect"))
		{
			try 
			{
				// The start date is taken at midnight in the station's local time zone. Only the
				// date part matters to evaluateDate, which compares local dates.
				schedule.setStart(BAbsTime.make(TC.ld2d(LocalDate.parse(request.getString("takeEffect"), fmt)), BTime.make(0,0,0), BTimeZone.getLocal()));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}

		// When the schedule is not repeating, the recurrence is reset to none. When "isRepeating"
		// is true but "repeat" is absent, the current recurrence and exceptions are left as they
		// were.
		if (request.getBoolean("isRepeating") && request.has("repeat") )
		{
			String repeat = request.getString("repeat");
			if (repeat != null)
			{
				BRecur recur = null;
				if (repeat.equals("week"))
				{
					recur = BRecurWeekly.make(request.getInt("recurEvery"), BWeekdays.make(request.getJSONObject("days")));
				}
				else if (repeat.equals("month"))
				{
					JSONObject month = request.getJSONObject("month");
			        // Works out which occurrence of its weekday the start date is within its
			        // month, by rounding day/7 up. Day 15 gives 2 + 1 = 3, the third such weekday.
			        // Day 14 gives 2 + 0 = 2.
			        BWeekNum num = BWeekNum.make(schedule.getStart().getDay()/7 + (schedule.getStart().getDay()%7 > 0 ? 1 : 0));
			        // A "day" monthly rule repeats on the start's day of the month, but position
			        // and weekday are also filled in from the start date. Any other dateType
			        // builds a relative rule, meaning the nth weekday of the month.
			        if (month.getString("dateType").equals("day"))
			        {
			            recur = BRecurMonthly.make(request.getInt("recurEvery"), schedule.getStart().getDay());
			            ((BRecurMonthly)recur).setPosition(num);
			            ((BRecurMonthly)recur).setDay(schedule.getStart().getWeekday()); 
			        }
			        else
			        {
			            // This uses the start date already set above, so "takeEffect" must come
			            // before the month settings for the week number to reflect the new start.
			            recur = BRecurMonthly.make(request.getInt("recurEvery"), schedule.getStart().getWeekday(), num);
			            ((BRecurMonthly)recur).setMonthlyType(BRecurMonthlyType.relative);
			        }
				}
			    else if(repeat.equals("year"))
			    {
			    	recur = BRecurYearly.make(request.getInt("recurEvery"));
			    }
				
				if (recur != null)
				{
					// An "after" end stops after "endAfter" occurrences, and a "by" end stops at
					// "endDate". Any other value keeps the recurrence's own default end.
					if (request.getString("end").equals("after"))
					{
						recur.setCount(request.getInt("endAfter"));
						recur.setEnd(BRecurUntilType.count);
					}
					else if (request.getString("end").equals("by"))
					{
						try 
						{
							recur.setUntil(BAbsTime.make(TC.ld2d(LocalDate.parse(request.getString("endDate"), fmt)), BTime.make(0,0,0), BTimeZone.getLocal()));
							recur.setEnd(BRecurUntilType.date);
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
					schedule.setRecur(recur);
				}
				if (request.getBoolean("hasExceptions"))
				{
					JSONObject exceptionsJSON = request.getJSONObject("exceptions");
					JSONArray dates = exceptionsJSON.getJSONArray("dates");
					// Each entry is either a single date or a range written as start, then " - ",
					// then end. Any entry containing a dash is treated as a range and split on " -
					// ". These are the same shapes toJSONScheduleListItem writes out.
					for (int i=0; i<dates.length(); i++)
					{
						if (dates.getString(i).contains("-"))
						{
							String [] s = dates.getString(i).split(" - ");
							
							LocalDate start = LocalDate.parse(s[0], fmt);
							LocalDate end = LocalDate.parse(s[1], fmt);
							
							BDateRange range = BDateRange.make(BAbsTime.make(TC.ld2d(start), BTime.make(0,0,0), BTimeZone.getLocal()), BAbsTime.make(TC.ld2d(end), BTime.make(0,0,0), BTimeZone.getLocal()));
							// Entries are appended to the existing exception list. Dates saved by
							// earlier requests stay in place.
							schedule.getExceptions().doAddDateRange(range);
						}
						else
						{
							BHoliday holi = BHoliday.make(BAbsTime.make(TC.ld2d(LocalDate.parse(dates.getString(i), fmt)), BTime.make(0,0,0), BTimeZone.getLocal()));
							schedule.getExceptions().doAddHoliday(holi);
						}
					}
					schedule.setHasExceptions(true);
				}
				else
				{
					schedule.setHasExceptions(false);
				}
			}
		}
		else
		{
			schedule.setRecur(new BRecurNone());
		}

		// Triggers are replaced only when the request lists actions. Without "actions", the
		// existing triggers and their actions are kept unchanged.
		if (request.has("actions"))
		{
			//remove old triggers
			BComponent [] children = schedule.getTriggers().getChildren(BTrigger.class);
			for (BComponent child: children)
			{
				schedule.getTriggers().remove(child);
			}
			
			// Each trigger is added under the slot name "trigger" plus its index in the request
			// array. Entries skipped for lacking "triggerType" leave gaps, for example trigger0
			// followed by trigger2. Entry order therefore fixes the slot names.
			JSONArray actions = request.getJSONArray("actions");
			for (int i=0; i<actions.length(); i++)
			{
				JSONObject action = actions.getJSONObject(i);
				if (!action.has("triggerType"))
				{
					continue;
				}
				BTrigger trigger = null;
				JSONArray triggerTargets = action.getJSONArray("targetDevices");
				String ruleAction = action.getString("responseAction");
				String ruleValue = action.getString("responseActionValue");
				JSONObject ruleTrigger = action.getJSONObject("trigger");
				log.message("action:"+ruleAction+" - "+ruleValue);
				if (action.getString("triggerType").equalsIgnoreCase("time"))
				{
					if (action.has("trigger"))
					{
						if (ruleTrigger.getString("timesetting").equals("fixed"))
						{
							// A fixed time trigger fires at the given hour and minute, with
							// seconds set to zero.
							trigger = BTimeTrigger.make(new LocalTime(ruleTrigger.getInt("timehours"), ruleTrigger.getInt("timeminutes"), 0));
							schedule.getTriggers().add("trigger"+i, trigger);
						} 
						else if (ruleTrigger.getString("timesetting").equals("astro"))
						{
							String option = ruleTrigger.getString("astronomicaloption");
							int offset = 0;
							// The astronomical offset is optional and defaults to zero.
							if (ruleTrigger.has("astronomicaloffset"))
							{
								offset = ruleTrigger.getInt("astronomicaloffset");
							}
							trigger = BTimeTrigger.make(option, offset);
							schedule.getTriggers().add("trigger"+i, trigger);
						}
					}
					if (ruleAction.equals("Kelvin"))
					{
						// Time triggers have no fade of their own, so a zero fade is appended.
						// This lets makeAction's Kelvin branch find a second part after the dash.
						// For example, "3000 Kelvin" becomes "3000 Kelvin-0 Fade".
						ruleValue = ruleValue +"-" + 0 + " Fade";
					}
				} 
				else if (action.getString("triggerType").equalsIgnoreCase("cct"))
				{
					if (action.has("trigger"))
					{
						BRelTime min = null;
						BRelTime max = null;
						int diff_min = 0;
						int diff_max = 0;
						if (ruleTrigger.getString("cctTimeStart").equals("fixed"))
						{
							int hour = ruleTrigger.getInt("cctStartTimehours");
							int minute = ruleTrigger.getInt("cctStartTimeminutes");
							// In the cct case, only the start time creates the trigger. The end
							// time is used only to work out the fade length appended to the action
							// value.
							trigger = BTimeTrigger.make(new LocalTime(hour, minute));
							
							min = BRelTime.make((ruleTrigger.getInt("cctStartTimehours") * 60) + ruleTrigger.getInt("cctStartTimeminutes"));
							diff_min = (hour * 60) + minute;
						}
						else if (ruleTrigger.getString("cctTimeStart").equals("astro"))
						{
							String option = ruleTrigger.getString("cctStartAstronomicalOption");
							int offset = 0;
							if (ruleTrigger.has("cctStartAstronomicalOffset"))
							{
								offset = ruleTrigger.getInt("cctStartAstronomicalOffset");
							}
							trigger = BTimeTrigger.make(option, offset);
							// The offset is in minutes and is converted to milliseconds (60000 per
							// minute) before being added to the astronomical event's time of day.
							min = BRelTime.make(BAstroType.getAstroTime(option).getTimeOfDayMillis() + offset * 60000);
							diff_min = min.getMinutes();
						}
						if (ruleTrigger.getString("cctTimeEnd").equals("fixed"))
						{
							int hour = ruleTrigger.getInt("cctEndTimehours");
							int minute = ruleTrigger.getInt("cctEndTimeminutes");
							max = BRelTime.make((hour * 60) + minute);
							diff_max = (hour * 60) + minute;
						}
						else if (ruleTrigger.getString("cctTimeEnd").equals("astro"))
						{
							String option = ruleTrigger.getString("cctEndAstronomicalOption");
							int offset = 0;
							if (ruleTrigger.has("cctEndAstronomicalOffset"))
							{
								offset = ruleTrigger.getInt("cctEndAstronomicalOffset");
							}
							min = BRelTime.make(BAstroType.getAstroTime(option).getTimeOfDayMillis() + offset * 60000);
							diff_max = min.getMinutes();
						}
						
						// The fade is the absolute difference between the end and start minute
						// counts. For a fixed start of 06:00 (360) and end of 07:30 (450), the
						// difference is 90. The value "3000 Kelvin" then becomes "3000 Kelvin-90
						// Fade", which makeAction splits into "3000" and "90".
						int diff = Math.abs(diff_max - diff_min);
						ruleValue = ruleValue +"-" + diff + " Fade";
						schedule.getTriggers().add("trigger"+i, trigger);
					}
				}
				else if (action.getString("triggerType").equalsIgnoreCase("photocell"))
				{
					// A photocell trigger is built only when all five keys are present. It also
					// needs a device that resolves to the photocell type; otherwise the failure is
					// logged and no trigger is created.
					if (action.has("trigger") && action.has("responseActionValue") && action.has("responseAction") && action.has("triggerDevices") && action.has("targetDevices"))
					{
						try 
						{
							BWSLMIO301 photoCell = null;
							String photoCellOrd = "";
							
							try
							{
								// "triggerDevices" can be an array of objects, in which case the
								// first element's "id" is used. If reading it as an array throws,
								// the key is read again as a plain string ord.
								JSONArray arr = action.getJSONArray("triggerDevices");
								if(arr.length()>0)
									photoCellOrd = arr.getJSONObject(0).getString("id");
							}
							catch(Exception e)
							{
								photoCellOrd = action.getString("triggerDevices"); 
							}
							
							if(photoCellOrd!=null && !photoCellOrd.equals(""))
								try
								{
									photoCell = (BWSLMIO301) DashboardOpStation.resolveComponent(photoCellOrd);
								}
								catch(Exception e)
								{
									log.message("Unable to resolve ord: " + photoCellOrd.toString());
								}
							
							if (photoCell != null)
							{
								// The trigger is active between the start and end hour and minute.
								// A ">" comparison is passed as true and any other comparison as
								// false, together with the threshold "value" and the
								// "delay_value".
								trigger = BFCTrigger.make(BTime.make(ruleTrigger.getInt("activeStartHour"), ruleTrigger.getInt("activeStartMinute"), 0), 
										BTime.make(ruleTrigger.getInt("activeEndHour"), ruleTrigger.getInt("activeEndMinute"), 0),
										ruleTrigger.getString("comparison").equals(">"), ruleTrigger.getInt("value"), ruleTrigger.getInt("delay_value"));
								// The trigger is added to the container before its photocell link
								// is set.
								schedule.getTriggers().add("trigger"+i, trigger);
								((BFCTrigger)trigger).setPhotocellLink(photoCell);
							}
							else
							{
								log.message("Cannot load photcell object");
							}
						} 
						catch (JSONException e) 
						{
							log.message("Unable to decode photocell trigger");
							e.printStackTrace();
						}
					}
				}
				else if (action.getString("triggerType").equalsIgnoreCase("occupancy"))
				{
					JSONArray linkedOccupancy = action.getJSONArray("triggerDevices");
					
					// The comparison is matched against "occupied" case-insensitively, so
					// "Occupied" and "occupied" both give true. The delay comes from
					// "delay_value".
					trigger = BOccupancyTrigger.make(BTime.make(ruleTrigger.getInt("activeStartHour"), ruleTrigger.getInt("activeStartMinute"), 0), 
										BTime.make(ruleTrigger.getInt("activeEndHour"), ruleTrigger.getInt("activeEndMinute"), 0),
										ruleTrigger.getString("comparison").equalsIgnoreCase("occupied"), ruleTrigger.getInt("delay_value"));
					schedule.getTriggers().add("trigger" + i, trigger);
					setOccupancyLinks((BOccupancyTrigger)trigger, linkedOccupancy);
				}
				System.out.println("RespoveAction: "+ruleAction);
				System.out.println("ResponseActionValue: "+ruleValue);
				// The action is built from ruleValue after the time or cct branch has added its
				// fade suffix. That is why it is created only after the trigger code above.
				BControlAction control = makeAction(ruleAction, ruleValue);
				if (control != null)
				{
					setTargets(control, triggerTargets);
					// The control action is stored under the slot "action" of the trigger's action
					// container. The trigger is enabled only here, when an action was built.
					trigger.getAction().add("action", control);
					trigger.setEnabled(true);
				}
				else
				{
					log.message("Failed to build trigger action");
				}
			}
		}
		
		BComponent folder = BSegManBacnet.getRootFolder("Schedules");
		if (isNew)
		{
			// The free-name check looks up the raw name, while the add below uses the escaped
			// name. If another schedule already holds the name, only a message is logged, and the
			// returned schedule is not placed in the folder.
			Slot slot = folder.getSlot(scheduleName);
			if (slot == null)
			{
				// Names are escaped so that display names with spaces or punctuation become valid
				// slot names. The toJSON methods unescape them again.
				folder.add(SlotPath.escape(scheduleName), schedule);
			}
			else if (folder.get(slot.getName()) != schedule)
			{
				log.message("Schedule with this name already exists.");
			}
		}
		else
		{
			// For an update, the schedule must already be a child of the "Schedules" folder,
			// because its current slot is looked up there before it is renamed.
			folder.rename(folder.getSlot(schedule.getName()).asProperty(), SlotPath.escape(scheduleName), null);
		}
		return schedule;
	}
	
	/**
	 * Cached result of the latest daily evaluation. isActive reads this, and doEvaluate also
	 * copies it into the read-only "active" property.
	 */
	private boolean bActive = false;
	
	/**
	 * Date of the last evaluation. It starts at a past sentinel so that the first doEvaluate
	 * differs from today and computes. evaluateWeek and evaluateMonth also use it as a loop
	 * cursor, so it may hold another date afterwards.
	 */
	private LocalDate ldCurrent = LocalDate.parse("2000-01-01");
	
	public boolean isActive()
	{
		return bActive;
	}
	
	/**
	 * Handle for the periodic evaluate action, cancelled when the component stops.
	 */
	private Clock.Ticket ticket = null;
	
	public void started() throws Exception
	{
		// Evaluates once right away, so "active" is correct before the first periodic tick.
		doEvaluate();
		// re-evaluate periodically so that the active day follows the date after midnight
		ticket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(30), evaluate, null);
		super.started();
	}
	
	public void stopped() throws Exception
	{
		if (ticket != null) ticket.cancel();
		super.stopped();
	}
	
	/**
	 * Resets the remembered date to the sentinel, so the following doEvaluate always recomputes,
	 * even if today was already evaluated.
	 */
	public void forceEvaluate()
	{
		ldCurrent = LocalDate.parse("2000-01-01");
		doEvaluate();
	}
	
	/**
	 * Recomputes only when the current date differs from the remembered one. Between
	 * recomputations, the 30-second ticks do nothing. After a recompute, it stores the result in
	 * both the field and the property, then posts computeFuture to run asynchronously.
	 */
	public void doEvaluate()
	{
		LocalDate ldToday = LocalDate.now();
		
		if (!ldToday.isEqual(ldCurrent))
		{
			boolean bResult = evaluateDate(ldToday);
			ldCurrent=ldToday;
			bActive = bResult;
			setActive(bActive);
			post(computeFuture, null, null);
		}
	}
	
	/**
	 * Drafts are never active. An exception date blocks activity even on the start date.
	 * Otherwise, the start date itself is always active, and any other day is active when the
	 * recurrence matches it. This method also stores ldDate as the current date.
	 */
	public boolean evaluateDate(LocalDate ldDate)
	{
		boolean bResult = false;
		if (getDraft())
		{
			return bResult;
		}
			
		ldCurrent = ldDate;
		
		LocalDate ldStart = TC.a2j(getStart()).toLocalDate();
		
		if (getHasExceptions() && getExceptions().hasDate(ldDate))
		{
			//nothing to do
		}
		else
		if(ldStart.equals(ldCurrent))
		{
			bResult = true;
		}
		else if(getRecur().isActiveOnDay(ldCurrent))
		{
			bResult = true;
		}
		else
		{
			//nothing to do
		}
		
		return bResult;
	}
	
	/**
	 * Returns the offsets 0 to 6 of the days, counted from ldDate, on which the recurrence
	 * matches. For example, [0, 2] means ldDate and two days later. Only the recurrence is
	 * consulted, not the start date or exceptions, and a draft returns an empty array.
	 */
	public JSONArray evaluateWeek(LocalDate ldDate)
	{
		JSONArray weekArray = new JSONArray();
		if (getDraft())
		{
			return weekArray;
		}
		
		ldCurrent = ldDate;
   		
		for(int i = 0; i < 7; i++)
		{
  			if(getRecur().isActiveOnDay(ldCurrent))
      			weekArray.put(i);
  		    ldCurrent = ldCurrent.plusDays(1);
  			
  		}
		return weekArray;
	}
   	
	/**
	 * Lists the dates on which the recurrence matches, each in ISO year-month-day form, from the
	 * first of ldDate's month up to but not including monthEnd. As in evaluateWeek, the start date
	 * and exceptions are not consulted, and a draft gives an empty array.
	 */
	public JSONArray evaluateMonth(DateTime ldDate, boolean includeSpillOver)
	{
		JSONArray jArray = new JSONArray();
		
		if (getDraft())
		{
			return jArray;
		}
		
		ldCurrent = ldDate.toLocalDate();
		
		// The number of days in ldDate's month, for example 30 for a 30-day month.
		int days = ldDate.dayOfMonth().getMaximumValue();
    		
		LocalDate monthStart = ldCurrent.withDayOfMonth(1);
		LocalDate monthEnd = ldCurrent.plusDays(days);
		if(includeSpillOver)
		{
			// Joda numbers Monday as 1 and Sunday as 7, so this walks back until the range starts
			// on a Sunday. It leaves the first of the month in place if that is already a Sunday.
			while(monthStart.getDayOfWeek() < DateTimeConstants.SUNDAY)
			{
			      monthStart = monthStart.minusDays(1);
			}
				      	
			// Walks forward until the end falls on a Sunday. Since the loop below stops before
			// monthEnd, the last listed day is a Saturday.
			while(monthEnd.getDayOfWeek() != DateTimeConstants.SUNDAY)
			{
			      monthEnd = monthEnd.plusDays(1);
			}
		}
		ldCurrent = monthStart;
		while(ldCurrent.isBefore(monthEnd))
		{
			if(getRecur().isActiveOnDay(ldCurrent))
				jArray.put(ldCurrent.toString());
			ldCurrent = ldCurrent.plusDays(1);
		}
    			
		return jArray;
	}
	
	public void changed(Property prop, Context cxt) 
	{
		// Only changes to the start date, recurrence, exceptions or draft flag can alter which
		// days are active. A change to any of them forces immediate re-evaluation, and through it
		// a new future list.
		if(prop == start || prop == recur || prop == exceptions || prop == draft)
		{
			forceEvaluate();
		}
		super.changed(prop, cxt);
	}
	
	/**
	 * Replaces the recurrence with a default of the chosen kind, each with an interval of 1.
	 * Weekly uses the weekday set from BWeekdays.makeWeekdays, and monthly repeats on the start
	 * date's day of the month. Ordinals outside 0 to 4 leave the recurrence unchanged.
	 */
	public void doChangeRecurType(BRecurType type)
	{
		switch (type.getOrdinal())
		{
		case 0: // none
    		setRecur(new BRecurNone());
    		break; 
    	case 1: // daily
    		setRecur(BRecurDaily.make(1));
    		break;
    	case 2: // weekly
    		setRecur(BRecurWeekly.make(1, BWeekdays.makeWeekdays()));
    		break;
    	case 3: // monthly
    		setRecur(BRecurMonthly.make(1, getStart().getDay()));
    		break;
    	case 4: // yearly
    		setRecur(BRecurYearly. make(1));
    		break;
		}
	}

	/**
	 * Fills the "future" list with upcoming active dates, taken from the recurrence's dates
	 * between today and one month ahead. Exception dates are left out, and the list is replaced as
	 * a whole.
	 */
	public void doComputeFuture()
	{
		final int maxItems = 14;
		int iCount = 0;
		BDateList future = new BDateList();
   	
		LocalDate ldNow = LocalDate.now();
   		
		Set<LocalDate> days = getDates(ldNow, ldNow.plusMonths(1));
		
		for (LocalDate d : days)
		{
			// The count is checked before it is increased, and it also counts skipped past dates.
			// So at most 15 dates are examined, and fewer may be added.
			if(iCount > maxItems)
				break;
			iCount++;
			if (d.isBefore(ldNow))
				continue;
			if ((getHasExceptions() && getExceptions().hasDate(d)))
			{
			}
			else
			{
				future.doAddDate(d);
			}
		}
		setFuture(future);
	}
   	
	/**
	 * Delegates to the recurrence. The start date and exceptions are not applied here; callers
	 * such as doComputeFuture filter exceptions themselves.
	 */
	public Set<LocalDate> getDates(LocalDate ldFrom, LocalDate ldTo)
	{
		return getRecur().getDates(ldFrom, ldTo);
	}
	
	/**
	 * A linear search that relies on BOrd.equals, so ords that point to the same component through
	 * different paths do not match.
	 */
	private boolean hasOrd(BOrdList ol, BOrd ord)
	{
		for (int i=0; i<ol.size(); i++)
		{
			if (ol.get(i).equals(ord))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any control action of any trigger lists the ord. It stops at the first match.
	 */
	public boolean controlsOrd(BOrd ord)
	{
		for(BTrigger trigger: getTriggers().getChildren(BTrigger.class))
		{
			for (BControlAction action: trigger.getControlActions())
			{
				if (hasOrd(action.getOrdList(), ord))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when the two lists share at least one ord. Each element of src is checked against all
	 * of trg, so the work grows with the product of the two sizes.
	 */
	private boolean hasOrd(BOrdList src, BOrdList trg)
	{
		for (int i=0; i<src.size(); i++)
		{
			if (hasOrd(trg, src.get(i)))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Like the single-ord form, but true when any action's ord list overlaps with the given list.
	 */
	public boolean controlsOrd(BOrdList ordList)
	{
		for(BTrigger trigger: getTriggers().getChildren(BTrigger.class))
		{
			for (BControlAction action: trigger.getControlActions())
			{
				if (hasOrd(action.getOrdList(), ordList))
				{
					return true;
				}
			}
		}
		return false;
	}
   	
	public boolean triggeredRecently(int iHours)
   	{
   		BAbsTime atNow = BAbsTime.now();
   		atNow = atNow.subtract(BRelTime.makeHours(-1 * iHours));
   		
   		BTriggerContainer t = getTriggers();
		// Compares the container's last fire time with the threshold computed above.
		if(t.lastFire().isAfter(atNow))
   			return true;
   		return false;
   	}
   	
   	/**
   	 * Uses a cutoff of iHours before now. For example, with 2, only groups controlled within the
   	 * last two hours are included, and the trigger container decides what counts.
   	 */
   	public RecentGroupObj[] recentlyControlledGroups(int iHours)
   	{
   		DateTime dtNow = DateTime.now();
   		dtNow = dtNow.minusHours(iHours);
   		
   		BTriggerContainer t = getTriggers();
   		return t.recentGroups(dtNow);	
   	}
   	
   	
	/**
	 * The smallest JSON form: a unique id, the unescaped display name and the color as an HTML
	 * string. The fuller JSON methods start from this object.
	 */
	public JSONObject toJSONMiniSchedule() 
	{
		JSONObject mini = new JSONObject();
		mini.put("id", DashboardOpStation.createUniqueId(this));
		mini.put("name", SlotPath.unescape(getName()));
		mini.put("color", getColor().toHtmlString());
		
		return mini;
	}
	
	public JSONObject toJSONScheduleListItem()
	{
		DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy");
		
		JSONObject mini = toJSONMiniSchedule();
		mini.put("id", DashboardOpStation.createUniqueId(this));
		mini.put("name", SlotPath.unescape(getName()));
		// The summary is the text produced by toString below: the start time followed by the
		// recurrence.
		mini.put("actionSummary", toString(null));
		mini.put("description", getDescription());
		mini.put("actions", getTriggers().getChildComponents().length);
		mini.put("isActive", getActive());
		mini.put("isDraft", getDraft());
		mini.put("color", getColor().toHtmlString());
		mini.put("takeEffect", TC.a2j(getStart()).toLocalDate().toString(fmt));
		mini.put("hasExceptions", getHasExceptions());
		mini.put("exceptions",  new JSONArray());
		
		BComponent [] exceptions = getExceptions().getChildComponents();
		JSONObject exceptionsObj = null;
		JSONArray dates = new JSONArray();
		// Every exception is listed in one "dates" array under a "dateRange" type. A holiday
		// appears as a single date and a range as start, " - ", end, which is the same form
		// makeUpdate parses.
		exceptionsObj = new JSONObject().put("dateType", "dateRange");
		for (BComponent exception : exceptions)
		{
			if (exception instanceof BHoliday) 
			{
				dates.put(TC.a2j(((BHoliday)exception).getDate()).toLocalDate().toString(fmt));
			}
			else
			{
				// Any exception that is not a holiday is assumed to be a date range.
				dates.put(TC.a2j(((BDateRange)exception).getStart()).toLocalDate().toString(fmt)
	    				+ " - " + TC.a2j(((BDateRange)exception).getEnd()).toLocalDate().toString(fmt));
			}
		}
		exceptionsObj.put("dates", dates);
		mini.put("exceptions", exceptionsObj);
		
		mini.put("isRepeating", getRecur().getType() != BRecurNone.TYPE);
		mini.put("repeat", getRecur().getFrequency().toString(null));
		
		getRecur().addToJSON(mini);
		// The times start inverted, so the first trigger narrows them. For example, one time
		// trigger at 07:00 sets both start and end to 07:00.
		BTime startTime = BTime.make(23, 59, 59);
		BTime endTime = BTime.make(0, 0, 0);
		
		BTrigger [] triggers = getTriggers().getChildren(BTrigger.class);
		JSONArray actions = new JSONArray();
		for (BTrigger trigger : triggers)
		{
			if (trigger instanceof BPointTrigger)
			{
				BPointTrigger tr = (BPointTrigger)trigger;
				// A point trigger whose active start is not before its end is taken to span
				// midnight. The displayed window is then widened to the whole day.
				if (tr.getActiveStart().isBefore(tr.getActiveEnd()))
				{
					if (tr.getActiveStart().isBefore(startTime))
					{
						startTime = tr.getActiveStart();
					}
					if (tr.getActiveEnd().isAfter(endTime))
					{
						endTime = tr.getActiveEnd();
					}
				}
				else
				{
					startTime = BTime.make(0, 0, 0);
					endTime = BTime.make(23, 59, 59);
				}
			}
			else if (trigger instanceof BTimeTrigger)
			{
				BTimeTrigger tr = (BTimeTrigger)trigger;
				// A time trigger fires at a single moment, so its fire time can move either edge
				// of the window.
				if (tr.getStart().getTime().isBefore(startTime))
				{
					startTime = tr.getStart().getTime();
				}
				if (tr.getStart().getTime().isAfter(endTime))
				{
					endTime = tr.getStart().getTime();
				}
			}
			actions.put(trigger.top202JSON());
		}
		
		mini.put("actions", actions);
		// Times are sent as fractional hours, so 06:30 becomes 6.5. Seconds are dropped, so
		// 23:59:59 becomes about 23.98.
		mini.put("startTime", (float)startTime.getHour() + (float)startTime.getMinute()/60.0);
		mini.put("endTime", (float)endTime.getHour() + (float)endTime.getMinute()/60.0);
		
		return mini;
	}
	
	/**
	 * Adds the month's active dates, for example from evaluateMonth, to the full list item.
	 */
	public JSONObject toJSONScheduleMonthListItem(JSONArray monthSchedule)
	{
		JSONObject mini = toJSONScheduleListItem();
		mini.put("monthSchedule", monthSchedule);
		return mini;
	}
	
	/**
	 * Adds the week's day offsets, for example from evaluateWeek, to the full list item.
	 */
	public JSONObject toJSONScheduleWeekListItem(JSONArray weekSchedule)
	{
		JSONObject mini = toJSONScheduleListItem();
		mini.put("weekSchedule", weekSchedule);
		return mini;
	}
	
	/**
	 * The detailed form used for a single schedule. Unlike the list item, exceptions here are an
	 * array of objects: a holiday has its own "date", and a range has separate "start" and "end".
	 */
	public JSONObject toJSONSchedule()
	{
		DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy");
		JSONObject mini = toJSONMiniSchedule();
		
		mini.put("description", getDescription());
		mini.put("isActive", getActive());
		mini.put("isDraft", getDraft());
		mini.put("takeEffect", TC.a2j(getStart()).toLocalDate().toString(fmt));
		mini.put("hasExceptions", getHasExceptions());
		mini.put("exceptions",  new JSONArray());
		
		
		BComponent [] exceptions = getExceptions().getChildComponents();
		JSONObject exceptionsObj = null;
		for (BComponent exception : exceptions)
		{
			if (exception instanceof BHoliday) 
			{
				exceptionsObj = new JSONObject().put("dateType", "holiday");
				exceptionsObj.put("date", TC.a2j(((BHoliday)exception).getDate()).toLocalDate().toString(fmt));
			}
			else
			{
				exceptionsObj = new JSONObject().put("dateType", "dateRange");
				exceptionsObj.put("start", TC.a2j(((BDateRange)exception).getStart()).toLocalDate().toString(fmt));
				exceptionsObj.put("end", TC.a2j(((BDateRange)exception).getEnd()).toLocalDate().toString(fmt));
			}
			// The key already holds an empty JSONArray, so accumulate appends each object to it.
			// The result stays an array even with one exception or with none.
			mini.accumulate("exceptions", exceptionsObj);
		}
		mini.put("actions", toJSONTriggers());
		
		mini.put("isRepeating", getRecur().getType() != BRecurNone.TYPE);
		
		getRecur().addToJSON(mini);
		
		mini.put("summary", toString(null));
		
		return mini;
	}
	
	/**
	 * One JSON object per trigger child, in slot order. The format is defined by each trigger's
	 * toJSON.
	 */
	public JSONArray toJSONTriggers()
	{
		JSONArray result = new JSONArray();
		
		for(BTrigger trigger: getTriggers().getChildren(BTrigger.class))
		{
			result.put(trigger.toJSON());
		}
		return result;
	}
	
	/**
	 * Resolves each ord gathered by the trigger container against the station and keeps dashboard
	 * groups. Ords that fail to resolve are logged, and they and any that resolve to other
	 * components are skipped.
	 */
	public JSONArray toJSONGroupsControlled()
	{
		JSONArray result = new JSONArray();
		
		for(BOrd ord : getTriggers().getOrds())
		{
			BComponent comp = null;
			try
			{
				comp = (BComponent)ord.resolve(Sys.getStation()).get();
			}
			catch(Exception e)
			{ 
				log.message("Unable to resolve ord: " + ord.toString());
			}
			if (comp != null && comp instanceof DashboardGroup)
			{
				result.put(DashboardGroupHelper.toJSONMiniGroup((DashboardGroup)comp));
			}
		}
  		return result;
	}

	public String getGUIDisplayName()
	{
		return getDisplayName(null);
	}

	/**
	 * Produces the summary used in the JSON output: "Starting" and the start time, then the
	 * recurrence's own text. The context is ignored.
	 */
	public String toString(Context cxt)
	{
		StringBuffer sb = new StringBuffer("");
		
		sb.append("Starting " + getStart().toString(null));
		sb.append(" " + getRecur().toString());
    
		return sb.toString();
	}
	
	/**
	 * A shared "schedule" log used by the static builders and the instance methods.
	 */
	public static final Log log = Log.getLog("schedule");

}
