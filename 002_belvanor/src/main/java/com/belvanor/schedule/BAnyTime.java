/*
 * Represents a time of day that is either a fixed value or derived each day from sunrise and
 * sunset, with an offset in minutes. When the type is astronomic, the compute action recomputes
 * time from a BSun found at run time and writes it back, so time then holds the last derived
 * value. forDate instead derives a value for any given date without storing it. Changes to type,
 * astro type or offset trigger compute and toggle which slots are editable, and each property
 * change is reported to the parent while running.
 */
package com.belvanor.schedule;

import com.belvanor.enums.BTimeType;
import com.belvanor.ical.BAstroRec;
import com.belvanor.schedule.enums.BAstroType;
import com.belvanor.service.BSun;
import com.belvanor.util.TC;

import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONObject;

public class BAnyTime extends BComponent
{
	//////////////////////////////////////////////////////////////////////////
// timeType Property
//////////////////////////////////////////////////////////////////////////	
	/**
	 * Slot for the <code>timeType</code> property.
	 * timeType
	 */
	public static final Property timeType = newProperty(8, BTimeType.make(1), null);
	
	/**
	 * Get the <code>timeType</code> property.
	 * timeType
	 */
	public BTimeType getTimeType() { return (BTimeType)get(timeType); }
	
	/**
	 * Set the <code>timeType</code> property.
	 * timeType
	 */
	public void setTimeType(BTimeType v) { set(timeType,v,null); }	

	
	//////////////////////////////////////////////////////////////////////////
// time Property
//////////////////////////////////////////////////////////////////////////	
	public static final Property time = newProperty(8, BTime.make(0, 0, 0), null);
	
	/**
	 * Get the <code>time</code> property.
	 * time
	 */
	public BTime getTime() { return (BTime)get(time); }
	
	/**
	 * Set the <code>time</code> property.
	 * time
	 */
	public void setTime(BTime v) { set(time,v,null); }	

	//////////////////////////////////////////////////////////////////////////
// astroType Property
//////////////////////////////////////////////////////////////////////////	
	public static final Property astroType = newProperty(9, BAstroType.make(4), null);
	
	/**
	 * Get the <code>astrotype</code> property.
	 * astrotype
	 */
	public BAstroType getAstroType() { return (BAstroType)get(astroType); }
	
	/**
	 * Set the <code>astroType</code> property.
	 * astroType
	 */
	public void setAstroType(BAstroType v) { set(astroType,v,null); }	

	//////////////////////////////////////////////////////////////////////////
// offset Property
//////////////////////////////////////////////////////////////////////////	
	public static final Property offset = newProperty(9, 0, BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, -120, 120) );
	
	/**
	 * Get the <code>offset</code> property.
	 * offset
	 */
	public int getOffset() { return getInt(offset); }
	
	/**
	 * Set the <code>offset</code> property.
	 * offset
	 */
	public void setOffset(int v) { setInt(offset,v,null); }		
	
	//////////////////////////////////////////////////////////////////////////
// Actions
//////////////////////////////////////////////////////////////////////////
  public static final Action compute = newAction(16,null);

  /**
   * Runs the compute action through the component's invoke, which dispatches to doCompute.
   */
  public void compute() 
  {
  	invoke(compute, null, null);
  }	

	//////////////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////////////

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BAnyTime.class);

	public static BAnyTime make() 
	{
		BAnyTime out = new BAnyTime();
		return out;		
	}

	/**
	 * Builds a fixed time from a Joda LocalTime; astroType and offset keep their defaults.
	 */
	public static BAnyTime make(LocalTime time) 
	{
		BAnyTime out = new BAnyTime();
		out.setTimeType(com.belvanor.enums.BTimeType.fixed);
		out.setTime(TC.lt2bt(time));	
		return out;		
	}

	public static BAnyTime makeFixed() 
	{
		BAnyTime out = new BAnyTime();
		return out;		
	}	

	/**
	 * Builds an astronomic time. The offset must lie in the same -120 to 120 minute range as the
	 * offset facets, otherwise null is returned, so callers must check the result.
	 */
	public static BAnyTime makeAstro(BAstroType astroType, int offset) 
	{
		BAnyTime out = null;
		
		if( offset <= 120 && offset >= -120 )
		{
			BAnyTime in = new BAnyTime();
			in.setAstroType(astroType);
			in.setOffset(offset);
			in.setTimeType(BTimeType.astronomic);
			return in;
		}
	

		return out;		
	}	
	
	public static final Log log = Log.getLog("com.belvanor.ical");	

	public LocalTime forDate(LocalDate ld) 
	{
		BTime out = forDate(TC.ld2d(ld));		
		return TC.bt2lt(out);				
	}
	
	/**
	 * Returns the stored time when the type is not astronomic, and also when no BSun is found, so
	 * in that case an astronomic time falls back to whatever doCompute last wrote. Otherwise
	 * sunrise and sunset are computed for the given date, and the chosen astro type selects a base
	 * time to which the offset in minutes is added.
	 */
	public BTime forDate(BDate date) 
	{
		if( getTimeType() != BTimeType.astronomic )
		{
			return getTime();
		}

		
		BAstroRec ical = BAstroRec.make(date);		

		BSun sunflow=BSun.findSun();		

		if (sunflow!=null) 
		{
			sunflow.computeTimes(ical);
			BTime sunRise = ical.getSunrise();
			BTime sunSet = ical.getSunset();
			// Noon is the midpoint of the day length. With sunrise 06:00 and sunset 18:00, daytime
			// is 12 h, noon is 12:00, midt is 2 h, mid-morning is 08:00 and mid-evening is 16:00.
			long daytime = sunSet.getTimeOfDayMillis() - sunRise.getTimeOfDayMillis();
			BTime sunNoon = sunRise.add(BRelTime.make(daytime/2));
			// a third of the morning span, used to place mid-morning and mid-evening
			long midt = (sunNoon.getTimeOfDayMillis() - sunRise.getTimeOfDayMillis())/3;
			BTime midMorningT = sunRise.add(BRelTime.make(midt));
			BTime midEveningT = sunNoon.add(BRelTime.make(midt * 2));

			sunflow.computeTimes(ical);
			// The before types subtract the offset and the after types add it, so with sunrise
			// 06:00 and offset 30, beforeSunrise gives 05:30 and afterSunrise 06:30; a negative
			// offset reverses the direction.
			if( getAstroType().equals(BAstroType.beforeSunrise) ) 
			{
				return ical.getSunrise().add(BRelTime.makeMinutes(getOffset()*-1));
			}
			else if( getAstroType().equals(BAstroType.afterSunrise) ) 
			{
				return ical.getSunrise().add(BRelTime.makeMinutes(getOffset()));
			}
			else if( getAstroType().equals(BAstroType.beforeSunset) ) 
			{
				return ical.getSunset().add(BRelTime.makeMinutes(getOffset()*-1));
			}
			else if( getAstroType().equals(BAstroType.afterSunset) ) 
			{
				return ical.getSunset().add(BRelTime.makeMinutes(getOffset()));
			}
			else if( getAstroType().equals(BAstroType.sunrise) ) 
			{
				return sunRise.add(BRelTime.makeMinutes(getOffset()));
			}
			else if( getAstroType().equals(BAstroType.sunset) ) 
			{
				return sunSet.add(BRelTime.makeMinutes(getOffset()));
			}
			else if( getAstroType().equals(BAstroType.morning) ) 
			{
				return midMorningT.add(BRelTime.makeMinutes(getOffset()));
			}			
			else if( getAstroType().equals(BAstroType.midday) ) 
			{
				return sunNoon.add(BRelTime.makeMinutes(getOffset()));
			}
			else if( getAstroType().equals(BAstroType.evening) ) 
			{
				return midEveningT.add(BRelTime.makeMinutes(getOffset()));
			}
			else
			{
				// Any other astro type falls back to sunrise plus the offset.
				return ical.getSunrise().add(BRelTime.makeMinutes(getOffset()));				
			}

		}	
		else
		{
			return getTime();
		}
		
	}	

	/**
	 * Recomputes and stores time for the record made by BAstroRec.make() without a date. It does
	 * nothing for non-astronomic types or when no BSun is found, leaving time unchanged. Sunrise
	 * and sunset for the derived values are read from the BSun itself after computeTimes, while
	 * the before and after cases read them from the record.
	 */
	public void doCompute() 
	{
		if( getTimeType() != BTimeType.astronomic )
		{
			return;
		}

		
		BAstroRec ical = BAstroRec.make();		

		BSun sunflow=BSun.findSun();		

		if (sunflow!=null) 
		{
			sunflow.computeTimes(ical);

			BTime sunRise = sunflow.getSunrise();
			BTime sunSet = sunflow.getSunset();
			int offset = getOffset();
			long daytime = sunSet.getTimeOfDayMillis() - sunRise.getTimeOfDayMillis();
			BTime sunNoon = sunRise.add(BRelTime.make(daytime/2));
			// a third of the morning span, used to place mid-morning and mid-evening
			long midt = (sunNoon.getTimeOfDayMillis() - sunRise.getTimeOfDayMillis())/3;
			BTime midMorningT = sunRise.add(BRelTime.make(midt));
			BTime midEveningT = sunNoon.add(BRelTime.make(midt * 2));

			if( getAstroType().equals(BAstroType.beforeSunrise) ) 
			{
				setTime(ical.getSunrise().add(BRelTime.makeMinutes(getOffset()*-1)));
    	}
			else if( getAstroType().equals(BAstroType.afterSunrise) ) 
			{
				setTime(ical.getSunrise().add(BRelTime.makeMinutes(getOffset())));
    	}
			else if( getAstroType().equals(BAstroType.beforeSunset) )
			{
				setTime(ical.getSunset().add(BRelTime.makeMinutes(getOffset()*-1)));				
				
    	}
			else if( getAstroType().equals(BAstroType.sunrise) ) 
			{
				setTime(sunRise.add(BRelTime.makeMinutes(offset)));
    	}
			else if( getAstroType().equals(BAstroType.sunset) )
			{
				setTime(sunSet.add(BRelTime.makeMinutes(getOffset())));								
    	}			
			else if( getAstroType().equals(BAstroType.morning) )
			{
				// Morning, midday and evening store the derived time as is, without the offset.
				setTime(midMorningT);
			}
			else if( getAstroType().equals(BAstroType.midday) )
			{
				setTime(sunNoon);
			}			
			else if( getAstroType().equals(BAstroType.evening) )
			{
				setTime(midEveningT);
			}
	    else
	    {
	    	// Any other astro type, afterSunset included, stores sunset plus the offset.
	    	setTime(ical.getSunset().add(BRelTime.makeMinutes(getOffset())));
	    }
			
		}
	}
	

	//////////////////////////////////////////////////////////////////////////
	// Utiliy Methods
	//////////////////////////////////////////////////////////////////////////	
	public void updateParent() 
	{
		// Tells the parent that the property holding this component changed, so the parent can
		// react to edits inside it. This is skipped while not running or when this component is
		// not held in a parent property.
		Property parentProperty = getPropertyInParent();
		if (isRunning() && null != parentProperty)
		{
			getParent().asComponent().changed(parentProperty, null);
		}
	}
	
	@Override
	public void changed(Property property, Context context) 
	{
		updateParent();
		
		// Any edit to the inputs of the astronomic calculation recomputes time at once; compute
		// itself returns early for fixed times.
		if( property == astroType || property == offset || property == timeType ) 
		{
			invoke(compute, null);
		}
		
		if( property == timeType )
		{
			// Astronomic types make time read-only, since compute overwrites it, and unlock
			// astroType and offset; fixed types do the reverse.
			boolean readOnly = (getTimeType() == BTimeType.astronomic);
			slotReadOnly("time", readOnly);
			slotReadOnly("astroType", !readOnly);
			slotReadOnly("offset", !readOnly);
		}
		
		super.changed(property, context);
	}	
	
	
	/**
	 * Sets or clears only the READONLY bit of the named slot's flags, keeping its other flags.
	 */
	private void slotReadOnly(String name, boolean readOnly)
  {
    Slot slot = getSlot(name);
    int flags = getFlags(slot);
    if(readOnly)
      setFlags(slot,flags | Flags.READONLY);
    else
      setFlags(slot, flags & ~Flags.READONLY);
  }
	
	
	/**
	 * timeType and time are always written; astroType and offset are written only for astronomic
	 * times, where time holds the last computed value.
	 */
	public JSONObject toJSON() 
	{
		JSONObject out = new JSONObject();
		out.put("timeType", getTimeType().toString(null));
		if( getTimeType() == BTimeType.astronomic )
		{
			out.put("astroType", getAstroType().toString(null));
			out.put("offset", getOffset());
		}
		out.put("time", getTime().toString(null));
		return out;		

	}
	
}
