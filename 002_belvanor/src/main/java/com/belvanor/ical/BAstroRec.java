package com.belvanor.ical;

import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAstroRec holds the sunrise and sunset times for one date.
 */
public class BAstroRec extends BComponent implements Comparable
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "date"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>date</code> property.
   * @see com.belvanor.ical.BAstroRec#getDate
   * @see com.belvanor.ical.BAstroRec#setDate
   */
  public static final Property date = newProperty(8, BDate.NULL, null);

  /**
   * Get the <code>date</code> property.
   * @see com.belvanor.ical.BAstroRec#date
   */
  public BDate getDate() { return (BDate)get(date); }

  /**
   * Set the <code>date</code> property.
   * @see com.belvanor.ical.BAstroRec#date
   */
  public void setDate(BDate v) { set(date,v,null); }

////////////////////////////////////////////////////////////////
// Property "sunrise"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>sunrise</code> property.
   * Sunrise time for this date
   * @see com.belvanor.ical.BAstroRec#getSunrise
   * @see com.belvanor.ical.BAstroRec#setSunrise
   */
  public static final Property sunrise = newProperty(9, BTime.DEFAULT, null);

  /**
   * Get the <code>sunrise</code> property.
   * Sunrise time for this date
   * @see com.belvanor.ical.BAstroRec#sunrise
   */
  public BTime getSunrise() { return (BTime)get(sunrise); }

  /**
   * Set the <code>sunrise</code> property.
   * Sunrise time for this date
   * @see com.belvanor.ical.BAstroRec#sunrise
   */
  public void setSunrise(BTime v) { set(sunrise,v,null); }

////////////////////////////////////////////////////////////////
// Property "sunset"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>sunset</code> property.
   * Sunset time for this date.
   * @see com.belvanor.ical.BAstroRec#getSunset
   * @see com.belvanor.ical.BAstroRec#setSunset
   */
  public static final Property sunset = newProperty(9, BTime.DEFAULT, null);

  /**
   * Get the <code>sunset</code> property.
   * Sunset time for this date.
   * @see com.belvanor.ical.BAstroRec#sunset
   */
  public BTime getSunset() { return (BTime)get(sunset); }

  /**
   * Set the <code>sunset</code> property.
   * Sunset time for this date.
   * @see com.belvanor.ical.BAstroRec#sunset
   */
  public void setSunset(BTime v) { set(sunset,v,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAstroRec.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  public static BAstroRec make()
  {
    BAstroRec ar = new BAstroRec();
    ar.setDate(BDate.make());
    return ar;
  }
  
  public static BAstroRec make(BDate d)
  {
    BAstroRec ar = new BAstroRec();
    ar.setDate(BDate.make(d.getYear(), d.getMonth(), d.getDay()));
    return ar;
  }
  
  @Override
  public int compareTo(Object o)
  {
    // Compare by date: year, then month, then day.
    if (!(o instanceof BAstroRec))
      return -1;  // not the correct type
    BAstroRec oa = (BAstroRec)o;
    BDate od = oa.getDate();
    BDate id = getDate();
    if (id.getYear() < od.getYear())
      return -1;
    if (id.getYear() > od.getYear())
      return  1;
    if (id.getMonth().getOrdinal() < od.getMonth().getOrdinal())
      return -1;
    if (id.getMonth().getOrdinal() > od.getMonth().getOrdinal())
      return  1;
    if (id.getDay() < od.getDay())
      return -1;
    if (id.getDay() > od.getDay())
      return  1;
    return 0;
  }
}
