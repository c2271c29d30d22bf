/*
 * Computes the day's sunrise and sunset from latitude, longitude and a chosen light level (a solar
 * altitude threshold), publishes them as times and as decimal hours, and flags whether the sun is
 * down. Started runs schedule the execute action on a periodic timer, and doExecute calls
 * computeTimes(), which reads the system time from the platform service. Changing light type,
 * latitude or longitude also recomputes at once. The private computeTimes(BAbsTime) holds the
 * astronomy and is shared with the public overload that fills a BAstroRec for any date.
 */
package com.belvanor.service;

import com.tridium.platform.BSystemPlatformService;
import com.belvanor.enums.BSunType;
import com.belvanor.ical.BAstroRec;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BDate;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSun provides a method of determining sunrise, sunset
 * and setting the 'sunDown' property when the sun is down.
 */
public class BSun extends BAbstractService 
{
	public BRelTime getUpdateInterval() { return (BRelTime)get(updateInterval); }
	public void setUpdateInterval(BRelTime v) { set(updateInterval, v, null); }
	/**
	 * Defaults to 60000 ms, one minute; it is read only in initTimer, so a new value takes effect
	 * on the next start.
	 */
	public static final Property updateInterval = newProperty(4, BRelTime.make(60000L), null);
	
	public float getLatitude()	{ return getFloat( latitude); }
	public void setLatitude(float latitude)	{ 	setFloat( BSun.latitude, latitude, null); }
	public static final Property latitude = newProperty( 0, 33.45f,null);
	
	public float getLongitude()	{ return getFloat( longitude); }
	public void setLongitude(float longitude)	{ 	setFloat( BSun.longitude, longitude, null); }
	/**
	 * Longitude in degrees, west negative; divided by 15 it gives the hour offset from UT, e.g.
	 * -86.73 gives -5.78 h.
	 */
	public static final Property longitude = newProperty( 0, -86.73f,null);
	
	public BStatusBoolean getSunDown(){return (BStatusBoolean)get(sunDown);}
	public void setSunDown(BStatusBoolean sunDown){set(BSun.sunDown,sunDown,null);}
	/**
	 * True while the system's time of day is after sunset or before sunrise, false otherwise.
	 */
	public static final Property sunDown=newProperty(11,new BStatusBoolean(false, BStatus.ok),null);
	
	public BTime getSunrise(){return (BTime)get(sunrise);}
	public void setSunrise(BTime sunrise){set(BSun.sunrise,sunrise,null);}
	public static final Property sunrise=newProperty(11,BTime.make(0,0,0),null);
	
	public BTime getSunset(){return (BTime)get(sunset);}
	public void setSunset(BTime sunset){set(BSun.sunset,sunset,null);}
	public static final Property sunset=newProperty(11,BTime.make(0,0,0),null);
	
	public BStatusNumeric getSunriseValue(){return (BStatusNumeric)get(sunriseValue);}
	public void setSunriseValue(BStatusNumeric sunriseValue){set(BSun.sunriseValue,sunriseValue,null);}
	/**
	 * Sunrise as decimal hours, e.g. 06:45 becomes 6.75; sunsetValue below is the same for sunset.
	 */
	public static final Property sunriseValue=newProperty(3,new BStatusNumeric(0.0,BStatus.ok),null);
	
	public BStatusNumeric getSunsetValue(){return (BStatusNumeric)get(sunsetValue);}
	public void setSunsetValue(BStatusNumeric sunsetValue){set(BSun.sunsetValue,sunsetValue,null);}
	public static final Property sunsetValue=newProperty(3,new BStatusNumeric(0.0,BStatus.ok),null);
	
	public BSunType getLightType() {return (BSunType)get(lightType);}
	public void setLightType(BSunType lightType) {set(BSun.lightType, lightType, null);}
	/**
	 * Its ordinal, 0 to 3, picks one of the four constants in getLightConstant.
	 */
	public static final Property lightType = newProperty(4, BSunType.make(0), null);
	
	public static final Action execute = newAction(16, null);
	public void execute() { invoke(execute, null, null); }
	
	public static final Type TYPE = Sys.loadType(BSun.class);
	/**
	 * Each constant is the sine of the altitude in its comment, e.g. sin(-6°) = -0.104528, and
	 * serves as the cosine of the zenith in the hour-angle formula.
	 */
	private static final float ACTUAL=-0.0145439f; //-0.83 degrees
	private static final float CIVIL=-0.104528f;	//-6.0 degrees
	private static final float NAUTICAL=-0.207912f;	//-12.0 degrees
	private static final float ASTRONOMICAL=-0.309017f;//-18.0 degrees
	
	/**
	 * Holds the first instance to start; any stop clears it.
	 */
	private static BSun sunService = null;
	private static Type[] serviceTypes = { TYPE };
	private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/sun.png");
	
	public Type getType() { return TYPE;}
	/**
	 * Registers under its own TYPE, which is the type findSun asks Sys for.
	 */
	public Type[] getServiceTypes() { return serviceTypes; }
	
	public final void serviceStarted()
	{
		if (sunService == null)
			sunService = this;		
	}
	
	public final void serviceStopped()
	{
		sunService = null;		
	}
	

	// Action Implementations
	// ==========================================================
	// doExecute()
	// ==========================================================
	public void doExecute()
	{			
		computeTimes();
	}

	// ==========================================================
	// changed()
	// ==========================================================
	public void changed( Property property, Context context)
	{
		// Only these three inputs trigger a recompute; the base class is notified afterwards.
		if( property==lightType || 
				property == longitude || property == latitude )
		{
			doExecute();
		}
		super.changed(property,context);
		
	}

	//determine the light constant used in determining sunrise and sunset
	public float getLightConstant()
	{
		switch(getLightType().getOrdinal())
		{
			case 0:
				return ACTUAL;
				
			case 1:
				return CIVIL;
				
			case 2:
				return NAUTICAL;
				
			case 3:
				return ASTRONOMICAL;
		
		}
		// Any other ordinal yields 0, the geometric horizon.
		return (float)0.0;
	}
	
	public void computeTimes()
	{
		// changed() may call this before the service runs, so nothing is computed until it is
		// running.
		if( !isRunning())
			return;
		BOrd serviceOrd = BOrd.make("service:platform:SystemPlatformService"); 
		
		BSystemPlatformService platform=(BSystemPlatformService)serviceOrd.get();
	
		// If the platform service cannot be resolved, the earlier outputs are kept and a message
		// is logged.
		if(platform==null)
		{
			log.message("Cannot get system");
			return;
		}
		
		BAbsTime systemTime=platform.getSystemTime();
		
		BTime[] times = computeTimes(systemTime);
		setSunrise(times[0]);
		// Seconds are always zero, so only hour plus minute/60 is needed.
		getSunriseValue().setValue(getSunrise().getHour()+(float)getSunrise().getMinute()/(float)60.0);
		setSunset(times[1]);
		getSunsetValue().setValue(getSunset().getHour()+(float)getSunset().getMinute()/(float)60.0);
		
		// Only time of day is compared; a time exactly at sunrise or sunset counts as sun up.
		if( BTime.make(systemTime).isAfter(getSunset())) 
		{
			getSunDown().setValue(true);
		}
		else if (BTime.make(systemTime).isBefore(getSunrise()) )
		{
			getSunDown().setValue(true);
		}
		else
			getSunDown().setValue(false);
	
	}
	
	/**
	 * Fill the record's sunrise and sunset for the record's date (at this service's place).
	 */
	public void computeTimes(BAstroRec record)
	{
		BDate date = record.getDate();
		// Noon on the record's date supplies the year, month and day the calculation uses.
		BTime[] times = computeTimes(BAbsTime.make(date.getYear(), date.getMonth(), date.getDay(), 12, 0));
		record.setSunrise(times[0]);
		record.setSunset(times[1]);
	}
	
	/**
	 * The sunrise and sunset, in local time, of the day of the given time.
	 */
	private BTime[] computeTimes(BAbsTime systemTime)
	{
		// Milliseconds to hours, e.g. -18000000 becomes -5.0.
		float offset=systemTime.getTimeZoneOffset()/3600000f;
		
		// The month ordinal starts at 0, so 1 is added to get 1 to 12.
		float month = systemTime.getMonth().getOrdinal()+1;
		float day = systemTime.getDay();

		float year = systemTime.getYear();
		
		// Day of year: floor(275m/9) minus floor((m+9)/12) times (1 + floor((y mod 4 + 2)/3)),
		// plus day minus 30. For March 1 in a year with y mod 4 = 3: 91 - 1*2 + 1 - 30 = 60; with
		// y mod 4 = 0 the factor is 1, giving 61.
		float d=(float)Math.floor((275*month)/9)-((float)Math.floor((month+9)/12)*(float)(1+Math.floor((year-(4*Math.floor(year/4))+2)/3)))+day-30;
		float lnghour = getLongitude() / 15;
		// Approximate time as a day-of-year fraction at 06:00 local solar time for rising and
		// 18:00 for setting.
		float rising=d + ((6 - lnghour) / 24);
		float setting=d + ((18- lnghour) / 24);
		//compute the sun's mean anomoly
		float mr=((float)0.9856*rising)-(float)3.289;
		float ms=((float)0.9856*setting)-(float)3.289;
		
		//compute the suns true longitude
		float lr=mr + (float)((float)1.916* Math.sin( (Math.PI/180)*mr) + (float)0.020* Math.sin(2*((Math.PI/180)*mr)) + (float)282.634) - 360;
		// True longitude: L = M + 1.916 sin M + 0.020 sin 2M + 282.634, with a single 360 taken
		// off and no further wrapping.
		float ls=ms + (float)((float)1.916* Math.sin( (Math.PI/180)*ms) + 0.020* Math.sin(2*((Math.PI/180)*ms)) + (float)282.634) - 360;
		
		//compute the suns right ascension
		float rar=(float)((float)Math.atan((float)0.91764*Math.tan((Math.PI/180)*lr))*180/Math.PI);
		// atan returns -90 to 90 degrees, so the result may be in the wrong quadrant for L.
		float ras=(float)((float)Math.atan((float)0.91764*Math.tan((Math.PI/180)*ls))*180/Math.PI);
		
		//right assenion value must be in the same quadrant as 'l'
		float lquadrantr=(float)90* (float)Math.floor(lr/90);
		// Shifts right ascension into the quadrant of L. E.g. L = 100 gives atan(0.91764 tan 100°)
		// ≈ -79.1, whose quadrant is -90, so RA = -79.1 + (90 + 90) = 100.9.
		float raquadrantr=(float)90* (float)Math.floor(rar/90);
		rar = rar + (lquadrantr-raquadrantr);
		float quadrants=(float)90* (float)Math.floor(ls/90);
		float raquadrants=(float)90* (float)Math.floor(ras/90);
		ras = ras + (quadrants-raquadrants);
		// Degrees to hours.
		float rarh=rar/15;
		float rash=ras/15;
		
		//calculate the sun's declination
		float sindr=(float)((float)0.39782* Math.sin((Math.PI/180)*lr));
		// sin(declination) = 0.39782 sin L; the cosine is obtained through asin.
		float cosdr=(float)Math.cos(Math.asin(sindr));
		
		float sinds=(float)((float)0.39782* Math.sin((Math.PI/180)*ls));
		float cosds=(float)Math.cos(Math.asin(sinds));
		
		//setting the light constant choose the level of light
		//determine the on/off values asociated with that level of light
		float cosHr=(float)((getLightConstant()-(sindr*Math.sin((Math.PI/180)*getLatitude())))/(cosdr*Math.cos((Math.PI/180)*getLatitude())));
		// cos H = (constant - sinDec sinLat)/(cosDec cosLat); outside -1 to 1 the sun never
		// reaches that altitude that day, acos gives NaN, and the int casts below turn NaN into 0.
		float cosHs=(float)((getLightConstant()-(sinds*Math.sin((Math.PI/180)*getLatitude())))/(cosds*Math.cos((Math.PI/180)*getLatitude())));
		
		// Rising uses 360 minus the hour angle, setting uses it directly.
		float hr=(float)(360-( Math.acos(cosHr)*180/Math.PI));
		float hs=(float)( Math.acos(cosHs)*180/Math.PI);
		
		float hrh=hr/15;
		float hsh=hs/15;
		
		
		// Local mean time: T = H + RA - 0.06571t - 6.622.
		float tr=hrh+rarh-((float)0.06571*rising)-(float)6.622;
		float ts=hsh+rash-((float)0.06571*setting)-(float)6.622;
		
		// Subtracting the longitude hours converts to UT.
		float utr=tr-lnghour;
		float uts=ts-lnghour;
		
		// Java's % keeps the sign of the dividend, so a negative result needs 24 added. E.g. UT
		// 11.5 with offset -5 gives 6.5.
		float localtr=(utr+offset)%24;
		if (localtr < 0)
			localtr=localtr+24;
		if (localtr >= 24)
			localtr=localtr-24;
		// Hour is the integer part and minute is the truncated fraction times 60, e.g. 6.758
		// becomes 06:45.
		BTime riseTime=BTime.make( (int)Math.abs(localtr), (int)((localtr-Math.floor(localtr))*60),0);
		
		// Adds 24 and then takes off at most one 24, with no modulo, so this lands in 0 to 24 only
		// when uts plus offset lies between -24 and 24.
		float localts=uts+24+offset;
		if (localts >= 24)
			localts=localts-24;
		BTime setTime = BTime.make( (int)Math.abs(localts), (int)((localts-Math.floor(localts))*60),0);
		return new BTime[] { riseTime, setTime };
	}
	
	/**
	 * The periodic schedule is cancelled before a new one is made and when the service stops.
	 */
	private Clock.Ticket ticket;
	
	//---------------------------------------------------------------------------
	// Timer Initialization
	//---------------------------------------------------------------------------
	private final void initTimer()
	{
		// Cancelling first keeps a restart from leaving two timers firing execute.
		if( ticket != null )
			ticket.cancel();
		ticket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(getUpdateInterval().getSeconds()), BSun.execute, null);
	}

	public void started() throws Exception
	{
		// Computing at once makes values available without waiting one interval.
		initTimer();
		computeTimes();

	}

	public void stopped() throws Exception
	{
		if (ticket != null)
			ticket.cancel();
	}
	
	public static BSun findSun()
	{	
		// Before the station has started this returns null without asking Sys.
		if( Sys.isStationStarted())
			return (BSun)Sys.getService( BSun.TYPE);
		return null;
	}

	public BIcon getIcon() { return icon; }

	/**
	 * Shared by all instances; written when the platform service cannot be found.
	 */
	public static final Log log=Log.getLog("com.belvanor.service");
}
