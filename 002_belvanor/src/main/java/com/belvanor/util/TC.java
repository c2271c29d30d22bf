/*
 * Converts between Baja and Joda time types and tests whether a time of day falls within a
 * start-to-end window.
 */
package com.belvanor.util;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDate;
import javax.baja.sys.BMonth;
import javax.baja.sys.BTime;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class TC {

    public static BAbsTime j2a(DateTime date)
    {
        return BAbsTime.make(date.getMillis());
    }

    public static DateTime a2j(BAbsTime time)
    {
        return new DateTime(time.getMillis());
    }

    public static BTime lt2bt(LocalTime time)
    {
        // Milliseconds are not passed on, so they are dropped in the BTime.
        return BTime.make(time.getHourOfDay(), time.getMinuteOfHour(), time.getSecondOfMinute());
    }
    
    public static LocalTime bt2lt(BTime time)
    {
        return new LocalTime(time.getHour(), time.getMinute(), time.getSecond());
    }
    
    public static BDate ld2d(LocalDate date)
    {
        // Joda months run from 1 to 12 and BMonth ordinals from 0 to 11, so March, month 3,
        // becomes BMonth ordinal 2; d2ld adds the 1 back.
        return BDate.make(date.getYear(), BMonth.make(date.getMonthOfYear()-1), date.getDayOfMonth());
    }
    
    public static LocalDate d2ld(BDate date)
    {
        return new LocalDate(date.getYear(), date.getMonth().getOrdinal() + 1, date.getDay());
    }

    /**
     * Both ends are inclusive. An end of 00:00 means the end of the day, so 00:00 to 00:00 matches
     * every time and 22:00 to 00:00 matches from 22:00 on; any other window matches only when
     * start is not after end.
     */
    public static boolean inRange(LocalTime currentTime, LocalTime startTime, LocalTime endTime)
    {
        
        if ( endTime.equals(LocalTime.MIDNIGHT) )
        {   // end-of-day schedule
            if ( startTime.equals(LocalTime.MIDNIGHT) )
            {   // 00:00 -> 00:00 => all day
                return true;
            }
            else if ( currentTime.isBefore(startTime) == false )
            {   // start time to midnight
                return true;
            }
        }
        else if ( currentTime.isBefore(startTime) == false && currentTime.isAfter(endTime) == false )
        {
            return true;
        }
        
        return false;
    }
}
