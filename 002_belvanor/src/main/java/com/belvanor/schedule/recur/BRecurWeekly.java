package com.belvanor.schedule.recur;

import com.belvanor.schedule.BWeekdays;
import com.belvanor.schedule.enums.BRecurType;

import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * Weekly recurrence on the selected weekdays every interval weeks. Weeks run Monday to Sunday.
 */
public class BRecurWeekly 
    extends BRecur
{
    /**
     * Slot for the <code>weekdays</code> property.
     * Which days of the week to repeat on.
     * @see com.belvanor.schedule.recur.BRecurWeekly#getWeekdays
     * @see com.belvanor.schedule.recur.BRecurWeekly#setWeekdays
     */
    public static final Property weekdays = newProperty(8, BWeekdays.make(false, true, true, true, true, true, false), null);

    /**
     * Get the <code>weekdays</code> property.
     * Which days of the week to repeat on.
     * @see com.belvanor.schedule.recur.BRecurWeekly#weekdays
     */
    public BWeekdays getWeekdays() {return (BWeekdays)get(weekdays); }

    /**
     * Set the <code>weekdays</code> property.
     * Which days of the week to repeat on.
     * @see com.belvanor.schedule.recur.BRecurWeekly#weekdays
     */
    public void setWeekdays(BWeekdays v) { set(weekdays, v, null); }
		
	
	/**
	 * Constructor
	 */
	public BRecurWeekly()
	{
		setFrequency(BRecurType.weekly);
	}
	
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BRecurWeekly.class);


	public static BRecurWeekly make(int interval, BWeekdays day)
	{
	    BRecurWeekly weekly = new BRecurWeekly();
	    weekly.setInterval(interval);		
		weekly.setWeekdays(day);

		return(weekly);
	}

	public static BRecurWeekly make(int interval, BWeekdays day, int count)
	{
	    BRecurWeekly weekly = new BRecurWeekly();
	    weekly.setInterval(interval);
	    weekly.setWeekdays(day);
	    weekly.setCount(count);
	    
		return(weekly);
	}
	
	////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////


	@Override
	protected final LocalDate nextDate(LocalDate date) {
		
		// With no weekday selected there is no next date. The null ends the loops in getDates.
		if (getWeekdays().count() == 0)
			return(null);

		// Look for a matching weekday before the next Monday.
		LocalDate next = date.plusDays(1);
		// First tries the remaining days of the Monday-based week that holds date.
		while (next.getDayOfWeek() != DateTimeConstants.MONDAY) {
			if (getWeekdays().sameAs(next))
				return(next);
			next = next.plusDays(1);
		}

		// Otherwise jump ahead by the interval and take the first matching day.
		next = date.dayOfWeek().withMinimumValue().plusWeeks(getInterval());
		// Relies on the non-empty check above so that a match turns up within a week.
		while (!getWeekdays().sameAs(next))
			next = next.plusDays(1);
		
		return(next);
	}

	
    @Override
    public void addToJSON(JSONObject map)
    {
		super.addToJSON(map);
		map.put("days",getWeekdays().toJSON());
    }

	@Override
	public JSONObject toJSON()
	{
		JSONObject map = super.toJSON();
		map.put("days",getWeekdays().toJSON());
		
		return(map);
	}

	@Override
	public String toString(Context c) {
		
		StringBuffer buf = new StringBuffer();
		
		if (getInterval() > 1) {
			buf.append("Repeat every " + getInterval() + " weeks");
		}
		else {
			buf.append("Repeat every week");			
		}

		// Interval 2 with count 1 renders as "Repeat every 2 weeks on <days> once".
		buf.append(" on " + getWeekdays().toString());
		
		
		// end ordinals: 1 = count, 2 = date
		switch (getSchedule().getRecur().getEnd().getOrdinal()) {
		case 1:
			if (getCount() == 1)
				buf.append(" once");
			else
				buf.append(" for " + getCount() + " times");
			break;
		case 2:
			buf.append(" until " + getUntil().toString() + "");
			break;
		default:
			break;
		}
		return(buf.toString());
	
	}
	

}
