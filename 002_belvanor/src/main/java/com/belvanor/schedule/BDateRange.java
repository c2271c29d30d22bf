/*
 * A Niagara component holding a pair of date-only BAbsTime values, start and end. Both slots show
 * only the date. Their defaults join the current date with 00:00:00 and are built once, when the
 * class loads. One factory takes the two bounds directly, and the other copies them from an
 * existing range. Neither factory compares start with end, so the values are stored as given.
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

public class BDateRange
  extends BComponent
{

  /**
   * Slot for the <code>start</code> property.
   * start
   */
  public static final Property start = newProperty(0, BAbsTime.make(BAbsTime.make(), BTime.make(0,0,0) ), BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE));

  /**
   * Get the <code>start</code> property.
   * start
   */
  public BAbsTime getStart() { return (BAbsTime)get(start); }

  /**
   * Set the <code>start</code> property.
   * start
   */
  public void setStart(BAbsTime v) { set(start,v,null); }
	
  //////////////////////////////////////////////////////////////////////////
	// End Property
  //////////////////////////////////////////////////////////////////////////
  /**
   * Slot for the <code>end</code> property.
   * end
   */
  public static final Property end = newProperty(0, BAbsTime.make(BAbsTime.make(), BTime.make(0,0,0) ), BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE));

  /**
   * Get the <code>end</code> property.
   * end
   */
  public BAbsTime getEnd() { return (BAbsTime)get(end); }

  /**
   * Set the <code>end</code> property.
   * end
   */
  public void setEnd(BAbsTime v) { set(end,v,null); }  
  

  ///////////////////////////////////////////////////////////
  // Type
  ///////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDateRange.class);

  /**
   * p becomes start and t becomes end. A null or reversed pair is not checked here.
   */
  public static BDateRange make( BAbsTime p, BAbsTime t)
  {
  	BDateRange h = new BDateRange();
  	h.setStart(p);
  	h.setEnd(t);
  	return h;
  }
  
  /**
   * Builds a new, unparented component with q's current start and end, and leaves q unchanged.
   */
  public static BDateRange make(BDateRange q)
  {
  	BDateRange h = new BDateRange();
  	h.setStart(q.getStart());
  	h.setEnd(q.getEnd());
  	return h;
  }
}
