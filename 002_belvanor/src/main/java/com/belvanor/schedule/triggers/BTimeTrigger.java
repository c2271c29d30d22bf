/*
 * Fires a schedule's action list once a day at a configured time, which is either a fixed clock
 * time or an astronomical time with a minute offset. On start, and whenever the start property
 * changes while running, resetTimer picks the next fire date, stores it in nextFire and registers
 * a Clock ticket that invokes fireTrigger. doFireTrigger then rearms the timer and, if the
 * schedule is active, records lastFire and fires the actions. The private ticket is the shared
 * state: it is cancelled before each rearm and on stop, so at most one timer is pending.
 */
package com.belvanor.schedule.triggers;

import com.belvanor.enums.BTimeType;
import com.belvanor.schedule.BAnyTime;
import com.belvanor.schedule.BSchedule;
import com.belvanor.schedule.actions.BActionList;
import com.belvanor.schedule.enums.BAstroType;
import com.belvanor.util.TC;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONObject;

/**
 * A TimeTrigger.
 *
 */
public class BTimeTrigger extends BTrigger {
	
	public static BTimeTrigger make(LocalTime localTime) {
		BTimeTrigger timeTrigger = new BTimeTrigger();
		timeTrigger.setStart(BAnyTime.make(localTime));
		return timeTrigger;
	}

	public static BTimeTrigger make(String astroType, int offset) {
		BTimeTrigger timeTrigger = new BTimeTrigger();
		BAstroType type = BAstroType.sunrise;
		// Matching ignores case; any unrecognised string, "sunrise" included, keeps the sunrise
		// default.
		if (astroType.equalsIgnoreCase("sunset")) {
			type = BAstroType.sunset;
		} else if (astroType.equalsIgnoreCase("midday")) {
			type = BAstroType.midday;
		} else if (astroType.equalsIgnoreCase("morning")) {
			type = BAstroType.morning;
		} else if (astroType.equalsIgnoreCase("evening")) {
			type = BAstroType.evening;
		}
		timeTrigger.setStart(BAnyTime.makeAstro(
				type,
				offset));
		return timeTrigger;
	}

	/**
	 * Both flags true keeps the beforeSunrise default; for example (false, true, 15) gives
	 * beforeSunset with a 15 minute offset.
	 */
	public static BTimeTrigger make(boolean isSunrise, boolean isBefore, int offset) {
		BTimeTrigger timeTrigger = new BTimeTrigger();
		BAstroType type = BAstroType.beforeSunrise;
		if (isSunrise && !isBefore) {
			type = BAstroType.afterSunrise;
		} else if (!isSunrise && isBefore) {
			type = BAstroType.beforeSunset;
		} else if (!isSunrise && !isBefore) {
			type = BAstroType.afterSunset;
		}
		timeTrigger.setStart(BAnyTime.makeAstro(
				type,
				offset));
		return timeTrigger;
	}

	public void doEvaluate() {
		if (!getSchedule().getActive())
			return;
		BAbsTime now = Clock.time();
		// Only hour and minute are compared below, so without this 60 second guard every
		// evaluation during a matching minute would fire again.
		if (now.getMillis() - getLastFire().getMillis() < 60 * 1000)
			return;
		BTime start = getStart().getTime();
		BTime time = BTime.make(now);
		if ((start.getHour() == time.getHour())
				&& (start.getMinute() == time.getMinute())) {
			invoke(fireTrigger, null);
		}
	}

	private Clock.Ticket ticket = null;

	private void resetTimer() {
		if (this.ticket != null)
			this.ticket.cancel();
		// TC converts between Baja and Joda times.
		DateTime last = TC.a2j(getLastFire());
		LocalDate next = LocalDate.now();
		LocalDate start = TC.d2ld(getSchedule().getStart().getDate());
		// The candidate date starts today, moves forward to the schedule's start date if that is
		// later, and moves one day past the last fire's date so a trigger fires at most once per
		// date.
		if (start.isAfter(next))
			next = start;
		if (next.equals(last.toLocalDate()))
			next = next.plusDays(1);
		// The recurrence is only consulted after a first fire. The search window is 6 months by
		// default, interval times 12 for yearly and interval months for monthly recurrence; the
		// loop steps one day past each date listed as an exception, ending on a free date or null.
		if (!getLastFire().isNull()) {
			BSchedule schedule = getSchedule();
			int lookAhead = 6;
			int interval = getSchedule().getRecur().getInterval();
			if (getSchedule().getRecur().getType().getTypeName().equals("RecurYearly"))
				lookAhead = interval * 12;
			else if (getSchedule().getRecur().getType().getTypeName().equals("RecurMonthly"))
				lookAhead = interval;
			// skip dates that fall on a schedule exception
			for (next = getSchedule().getRecur().nextDateOnOrAfter(next, next.plusMonths(lookAhead));
					(next != null) && (schedule.getHasExceptions()) && (schedule.getExceptions().hasDate(next));
					next = getSchedule().getRecur().nextDateOnOrAfter(next.plusDays(1), next.plusDays(1).plusMonths(lookAhead))) {
			}
		}
		// A null date leaves no ticket and keeps the previous nextFire.
		if (next != null) {
			// The start time is resolved for the specific date because astronomical times vary by
			// day.
			DateTime fire = next.toDateTime(getStart().forDate(next));
			// For example, a 07:00 start computed at 10:00 today moves to 07:00 tomorrow.
			if (fire.isBeforeNow()) {
				LocalDate tomorrow = next.plusDays(1);
				fire = tomorrow.toDateTime(getStart().forDate(tomorrow));
			}
			BAbsTime fireTime = TC.j2a(fire);
			setNextFire(fireTime);
			// The ticket is kept so a later reset or stop can cancel it.
			this.ticket = Clock.schedule(this, fireTime, fireTrigger, null);
		}
	}

	public void started() throws Exception {
		resetTimer();
		super.started();
	}

	public void stopped() throws Exception {
		if (this.ticket != null)
			this.ticket.cancel();
		super.stopped();
	}

	public void doFireTrigger() {
		if (!getEnabled())
			return;
		if (getSchedule().isActive()) {
			BAbsTime now = Clock.time();
			// resetTimer runs before setLastFire, so it still sees the previous fire time; the
			// timer is rearmed even when the schedule is inactive.
			resetTimer();
			setLastFire(now);
			getAction().invoke(BActionList.fireActions, null);
		}
		else
			resetTimer();
	}

	public void changed(Property property, Context context) {
		// Only start changes rearm the timer, and only while the component is running.
		if (property == start) {
			if (isRunning())
				resetTimer();
		} else {
			super.changed(property, context);
		}
	}

	////////////////////////////////////////////////////////////////
	// Property "start"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code start} property.
	 * 
	 * @see #getStart
	 * @see #setStart
	 */
	public static final Property start = newProperty(8, BAnyTime.make(), null);

	/**
	 * Get the {@code start} property.
	 * 
	 * @see #start
	 */
	public BAnyTime getStart() {
		return (BAnyTime) get(start);
	}

	/**
	 * Set the {@code start} property.
	 * 
	 * @see #start
	 */
	public void setStart(BAnyTime v) {
		set(start, v, null);
	}

	////////////////////////////////////////////////////////////////
	// Property "nextFire"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code nextFire} property.
	 * 
	 * @see #getNextFire
	 * @see #setNextFire
	 */
	public static final Property nextFire = newProperty(1, BAbsTime.NULL,
			BFacets.make("showTime", BBoolean.TRUE, "showDate", BBoolean.TRUE, "showTimeZone", BBoolean.FALSE));

	/**
	 * Get the {@code nextFire} property.
	 * 
	 * @see #nextFire
	 */
	public BAbsTime getNextFire() {
		return (BAbsTime) get(nextFire);
	}

	/**
	 * Set the {@code nextFire} property.
	 * 
	 * @see #nextFire
	 */
	public void setNextFire(BAbsTime v) {
		set(nextFire, v, null);
	}

	////////////////////////////////////////////////////////////////
	// Action "evaluate"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code evaluate} action.
	 * 
	 * @see #evaluate()
	 */
	public static final Action evaluate = newAction(20, null);

	/**
	 * Invoke the {@code evaluate} action.
	 * 
	 * @see #evaluate
	 */
	public void evaluate() {
		invoke(evaluate, null, null);
	}

	//////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////

	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BTimeTrigger.class);

	@Override
	public JSONObject toJSON() {
		JSONObject json = super.toJSON();
		// Passing a null context to toString produces nextFire's default text form.
		json.put("nextFire", getNextFire().toString(null));
		json.put("start", getStart().toJSON());
		return json;
	}
	
	@Override
	public JSONObject top202JSON() {
		JSONObject json = super.top202JSON();
		json.put("nextFire", getNextFire().toString(null));
		
		BAnyTime anyTime = getStart();
		JSONObject anyTimeJson = new JSONObject();
		// Fixed times export timesetting "0" with hour and minute; astronomical times export "1"
		// with the lowercase astro type and offset; any other type leaves the trigger object
		// empty.
		if (anyTime.getTimeType() == BTimeType.fixed) {
			anyTimeJson.put("timesetting", "0");
			anyTimeJson.put("timehours", anyTime.getTime().getHour());
			anyTimeJson.put("timeminutes", anyTime.getTime().getMinute());
		} else if (anyTime.getTimeType() == BTimeType.astronomic) {
			anyTimeJson.put("timesetting", "1");
			anyTimeJson.put("astronomicaloption", anyTime.getAstroType().toString().toLowerCase());	
			anyTimeJson.put("astronomicaloffset", anyTime.getOffset());
		}
		json.put("trigger", anyTimeJson);
		return json;
	}
	
	@Override
	public String getIdentifier() {
		return "Time";
	}
	
	@Override
	public String toString(Context context) {
		StringBuffer sb = new StringBuffer();
		sb.append("When time is ");
		BAnyTime anyTime = getStart();

		// Fixed times give e.g. "When time is " followed by the time text; other types append the
		// astro type's display text and the offset in minutes.
		if (anyTime.getTimeType() == BTimeType.fixed) {	
			sb.append(anyTime.getTime().toString(null));
		} else {
			sb.append(" astronomical ");
			sb.append(BDynamicEnum.make(anyTime.getAstroType()).toString(BAnyTime.astroType.getFacets()));
			sb.append(" with a " + anyTime.getOffset() + " minute offset");
		}
		
		return sb.toString();
	}
}
