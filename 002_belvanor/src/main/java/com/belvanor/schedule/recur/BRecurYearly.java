/*
 * Builds a yearly recurrence rule that repeats every interval years. The make methods raise an
 * interval below 1 to 1, and the two-argument form rejects a count below 1. nextDate works out the
 * next anniversary from the start date, and toString describes the rule using the schedule's end
 * mode.
 */
package com.belvanor.schedule.recur;

import com.belvanor.schedule.enums.BRecurType;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.LocalDate;
import org.json.JSONObject;

public class BRecurYearly 
    extends BRecur
{
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BRecurYearly.class);

	
	/**
	 * Constructor
	 */
	public BRecurYearly() {
		setFrequency(BRecurType.yearly);
	}


	/**
	 * make(0) gives interval 1 and leaves count at its default.
	 */
	public static BRecurYearly make(int interval) {
	    BRecurYearly yearly = new BRecurYearly();
		
		if (interval < 1)
			interval = 1;
		yearly.setInterval(interval);
				
		return(yearly);
	}

	public static BRecurYearly make(int interval, int count) {

		// The count is checked before any object is created, so a bad count builds nothing.
		if (count < 1)
			throw new RuntimeException("BRecurYearly: Invalid Count");
		
	    BRecurYearly yearly = new BRecurYearly();
		
		if (interval < 1)
			interval = 1;
		yearly.setInterval(interval);
		
		yearly.setCount(count);
		
		return(yearly);
	}
	
	////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////

	@Override
	protected final LocalDate nextDate(LocalDate date)
	{		
		// The next date is counted from the start date rather than from the given date. This keeps
		// a 29 February start on the 29th in leap years, because Joda's plusYears moves it to the
		// 28th in other years and stepping from that result would stay on the 28th.
		LocalDate one = getStartLD();
		
		// number of whole intervals elapsed since the start
		int years = (date.getYear() - one.getYear()) / getInterval();		
		// For a start in year S, interval 2 and a date in year S+3, years is 3/2 = 1, so the
		// result is the start plus 4 years. Only the year numbers are compared.
		one = one.plusYears(getInterval() * (years + 1));
		
		return(one);
	}  

    @Override
    public JSONObject toJSON()
    {
    	JSONObject map = super.toJSON();
    	
    	return(map);
    }
    
	@Override
	public String toString(Context c) {
		
		StringBuffer buf = new StringBuffer();
		
		if (getInterval() > 1) {
			buf.append("Repeat every " + getInterval() + " years");
		}
		else {
			buf.append("Repeat every year");			
		}		
		
		// end ordinals: 1 = count, 2 = date
		switch (getSchedule().getRecur().getEnd().getOrdinal()) {
		case 1:
			// With count 1 and interval 1 the text becomes "Repeat every year once".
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
