/*
 * A Niagara component holding one date-only BAbsTime, date. Its default is midnight of the day the
 * class loads. It can be built from a given value or copied from another holiday.
 */
package com.belvanor.schedule;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHoliday
  extends BComponent
{

  /**
   * Slot for the <code>date</code> property.
   * date
   */
  public static final Property date = newProperty(0, BAbsTime.make(BAbsTime.make(), BTime.make(0,0,0) ), BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE));

  /**
   * Get the <code>date</code> property.
   * date
   */
  public BAbsTime getDate() { return (BAbsTime)get(date); }

  /**
   * Set the <code>date</code> property.
   * date
   */
  public void setDate(BAbsTime v) { set(date,v,null); }

  ///////////////////////////////////////////////////////////
  // Type
  ///////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHoliday.class);

  /**
   * Stores p as given and does not strip its time of day.
   */
  public static BHoliday make( BAbsTime p )
  {
  	BHoliday h = new BHoliday();
  	h.setDate(p);
  	return h;
  }
  
  /**
   * Builds a new, unparented component with q's current date, and leaves q unchanged.
   */
  public static BHoliday make(BHoliday q)
  {
  	BHoliday h = new BHoliday();
  	h.setDate(q.getDate());
  	return h;
  }
}
