/*
 * A Niagara component that holds one date-only BAbsTime in its out slot, with factories that build
 * it from a BDate, a BAbsTime or a Joda LocalDate. Each factory rebuilds the value from year,
 * month and day alone, so any time of day is dropped. A change to out is passed on as a changed
 * event to the parent, on the slot this component fills there.
 */
package com.belvanor.schedule;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMonth;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.LocalDate;

public class BAbsDate extends BComponent
{
	/**
	 * Slot for the <code>out</code> property.
	 * out
	 */
	public static final Property out = newProperty(8, BAbsTime.make(BAbsTime.make(), BTime.make(0,0,0) ), BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE));

	/**
	 * Get the <code>out</code> property.
	 * out
	 */
	public BAbsTime getOut() { return (BAbsTime)get(out); }

	/**
	 * Set the <code>out</code> property.
	 * out
	 */
	public void setOut(BAbsTime v) { set(out,v,null); }

	//////////////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////////////

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BAbsDate.class);


	/**
	 * Does the same conversion as make(BDate).
	 */
	public static BAbsDate now(BDate date) 
	{
		BAbsDate out = new BAbsDate();
		out.setOut(  BAbsTime.make(date.getYear(),date.getMonth(),date.getDay()) );
		return out;
	}
	public static BAbsDate make(BDate date) 
	{
		BAbsDate out = new BAbsDate();
		out.setOut(  BAbsTime.make(date.getYear(),date.getMonth(),date.getDay()) );
		return out;		
	}
	public static BAbsDate make(BAbsTime date) 
	{
		BAbsDate out = new BAbsDate();
		out.setOut(  BAbsTime.make(date.getYear(),date.getMonth(),date.getDay()) );
		return out;		
	}

	public static BAbsDate make(LocalDate nd) 
	{
		BAbsDate out = new BAbsDate();
		// Joda months run from 1 to 12, and BMonth.make takes a zero-based index. For example,
		// March is 3 in Joda, so BMonth.make(2) is called.
		out.setOut(  BAbsTime.make(nd.getYear(), BMonth.make(nd.getMonthOfYear()-1), nd.getDayOfMonth())  );
		return out;
	}

	@Override
	public void changed(Property property, Context context) 
	{
		// Other slots go straight to super. Only an edit to out is passed on to the parent.
		if( property == out ) 
		{
			updateParent();
		}
		super.changed(property, context);		
	}

	public String toString(Context cx) 
	{		
		return getOut().toString();
	}

	public void updateParent() 
	{
		Property parentProperty = getPropertyInParent();
		// The parent is notified only while the component is running and is held as a property of
		// its parent.
		if (isRunning() && null != parentProperty)
		{
			getParent().asComponent().changed(parentProperty, null);
		}
	}

}
