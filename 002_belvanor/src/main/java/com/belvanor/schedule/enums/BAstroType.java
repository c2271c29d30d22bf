/*
 * Frozen enum of astronomical reference points for scheduling, with ordinals 0 to 8, plus a helper
 * that turns a name into a time of day. getAstroTime locates the sun component and reads that
 * day's sunrise and sunset. From those two times it derives midday, morning and evening. It
 * matches only the five names sunrise, sunset, morning, midday and evening.
 */
package com.belvanor.schedule.enums;

import com.belvanor.ical.BAstroRec;
import com.belvanor.service.BSun;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BAstroType
   extends BFrozenEnum
{

///////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////

  public static final int BEFORE_SUNRISE     = 0;
  public static final int AFTER_SUNRISE      = 1;
  public static final int BEFORE_SUNSET      = 2;
  public static final int AFTER_SUNSET       = 3;
  
  public static final int SUNRISE       = 4;
  public static final int SUNSET      = 5;
  public static final int MORNING      = 6;
  public static final int MIDDAY       = 7;
  public static final int EVENING       = 8;
  
  public static final BAstroType beforeSunrise     = new BAstroType(BEFORE_SUNRISE);
  public static final BAstroType afterSunrise      = new BAstroType(AFTER_SUNRISE);
  public static final BAstroType beforeSunset      = new BAstroType(BEFORE_SUNSET);
  public static final BAstroType afterSunset       = new BAstroType(AFTER_SUNSET);
	
  public static final BAstroType sunrise       = new BAstroType(SUNRISE);
  public static final BAstroType sunset      = new BAstroType(SUNSET);
  public static final BAstroType morning      = new BAstroType(MORNING);
  public static final BAstroType midday       = new BAstroType(MIDDAY);
  public static final BAstroType evening = new BAstroType(EVENING);

///////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////  

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BAstroType.class);

///////////////////////////////////////////////////////////////
// Factories
///////////////////////////////////////////////////////////////  

  /**
   * Get a BAstroType by ordinal (0-8).
   */
  public static BAstroType make(int ordinal)
  { 
    // Ordinal lookup through the range shared by all the constants. Valid ordinals are 0 to 8.
    return (BAstroType) beforeSunrise.getRange().get(ordinal, false);
  }

  /**
   * Get a BAstroType by name.
   */
  public static BAstroType make(String name) 
  { 
    return (BAstroType) beforeSunrise.getRange().get(name); 
  }

///////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////

  private BAstroType(int ordinal) { super(ordinal); }
  
  public static final BAstroType DEFAULT = sunrise;
  
  /**
   * Names are compared ignoring case, and any unmatched name falls back to sunrise. If no sun
   * component is found, BTime.DEFAULT is returned whatever the name. When a sun is found,
   * astroHours must not be null, because equalsIgnoreCase is called on it.
   */
  public static BTime getAstroTime(String astroHours)
  {
	  BAstroRec record = BAstroRec.make();
		BSun obj = BSun.findSun();
		BTime time = null;

		if(obj != null)
		{
			// Times are computed into the fresh record before sunrise and sunset are read below.
			obj.computeTimes(record);
			BTime sunrise = obj.getSunrise();
			BTime sunset = obj.getSunset();
			long riseTime = sunrise.getTimeOfDayMillis();
			long setTime = sunset.getTimeOfDayMillis();
			// Midday lies halfway between sunrise and sunset. With sunrise 06:00 and sunset 18:00
			// the span is 43,200,000 ms, and adding half of it to sunrise gives 12:00.
			BTime midDayTime = sunrise.add(BRelTime.make((setTime - riseTime) / 2));
			long midTime = midDayTime.getTimeOfDayMillis();
			// Morning is one third of the way from sunrise to midday, and evening is two thirds of
			// that same span past midday. For 06:00 and 12:00 the third is 7,200,000 ms, which
			// gives morning 08:00 and evening 16:00. Integer division drops any leftover
			// milliseconds.
			BTime morningTime = sunrise.add(BRelTime.make((midTime - riseTime) / 3));
			BTime eveningTime = midDayTime.add(BRelTime.make(((midTime - riseTime) / 3)*2));
			
			if(astroHours.equalsIgnoreCase("sunrise"))
				time = sunrise;
			else if(astroHours.equalsIgnoreCase("sunset"))
				time = sunset;
			else if(astroHours.equalsIgnoreCase("morning"))
				time = morningTime;
			else if(astroHours.equalsIgnoreCase("midday"))
				time = midDayTime;
			else if(astroHours.equalsIgnoreCase("evening"))
				time = eveningTime;
			else
				time = sunrise; // just a failsafe if other comes in we default to sunrise 
		}
		else // Obj is null couldn't find sun for some reason
		{
			time = BTime.DEFAULT;
		}

		return time;
  }
}
