/*
 * Holds a schedule's list of special days as child components: single dates, holidays and date
 * ranges. The add actions copy their argument into a new child named after its date, but only when
 * hasDate finds no child already covering the date it checks. Each successful add, each removal
 * and each change notifies the parent, and the component may only sit under a BSchedule.
 */
package com.belvanor.schedule;

import com.belvanor.util.TC;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.LocalDate;

public class BDateList
  extends BComponent
{

///////////////////////////////////////////////////////////
// Actions
///////////////////////////////////////////////////////////
	
	//	///////////////////////////////////////////////////////////
	// addHoliday Action
	//	///////////////////////////////////////////////////////////
	
  /**
   * Slot for the <code>addHoliday</code> action.
   * addHoliday Action
   */
  public static final Action addHoliday = newAction(16,  new com.belvanor.schedule.BHoliday(), null);


  /**
   * Invoke the <code>addHoliday</code> action.
   * addHoliday Action
   * @see #addHoliday
   */
  public void addHoliday(BHoliday p)
  {
  	this.invoke(addHoliday, p, null);
  }
	

	
	
	
	//////////////////////////////////////////////////////////////////////////
	// addDateRange Action
	//////////////////////////////////////////////////////////////////////////
	
		/**
		 * Slot for the <code>addDateRange</code> action.
		 * addDateRange Action
		 */
	  public static final Action addDateRange = newAction(16,  new BDateRange(), null);

	
	  /**
	   * Invoke the <code>addDateRange</code> action.
	   * addDateRange Action
	   * @see #addDateRange
	   */
	  public void addDateRange(BDateRange p)
	  {
	  	this.invoke(addDateRange, p, null);
	  }

	  //////////////////////////////////////////////////////////////////////////
		// addDate Action
		//////////////////////////////////////////////////////////////////////////
		
			/**
			 * Slot for the <code>addDate</code> action.
			 * addDate Action
			 */
		  public static final Action addDate = newAction(16,  BAbsTime.make(BAbsTime.make(), BTime.make(0,0,0) ), BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE));

		
		  /**
		   * Invoke the <code>addDate</code> action.
		   * addDate Action
		   * @see #addDate
		   */
		  public void addDate(BAbsTime p)
		  {
		  	this.invoke(addDate, p, null);
		  }	
	
  ///////////////////////////////////////////////////////////
  // Type
  ///////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDateList.class);

  ///////////////////////////////////////////////////////////
  // Property Methods
  ///////////////////////////////////////////////////////////

  
  public int num() { return getChildComponents().length; }
  
  /**
   * Names the child day_ plus year, zero-based month ordinal and day, the same scheme
   * doAddDate(LocalDate) uses, so one day gets one name from either overload.
   */
  public void doAddDate(BAbsTime p)
  {
  	if(!hasDate(p) )
  	{
  		BFacets f = BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE);
      BAbsDate h = BAbsDate.make(p);
      add("day_" + p.getYear() + "_" + p.getMonth().getOrdinal() + "_" + p.getDay(),h,0,f,null);
      updateParent();
  	}
  }
  
  /**
   * A holiday is checked and named by the date inside its own date value.
   */
  public void doAddHoliday(BHoliday p)
  {
  	if(!hasDate(p) )
  	{
  		BFacets f = BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE);
      BHoliday h = BHoliday.make(p);
      add("day_" + p.getDate().getYear() + "_" + p.getDate().getMonth().getOrdinal() + "_" + p.getDate().getDay(),h,0,f,null);
      updateParent();
  	}
  }

  /**
   * A range is named by both ends, from_ start date _to_ end date; only its start day is checked
   * against existing children.
   */
  public void doAddDateRange(BDateRange p)
  {
  	if(!hasDate(p) )
  	{
  		BFacets f = BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE);
      BDateRange h = BDateRange.make(p);
      add("from_" + p.getStart().getYear()+ "_" + p.getStart().getMonth().getOrdinal()+ "_" + p.getStart().getDay()+ "_to_" + p.getEnd().getYear()+ "_" + p.getEnd().getMonth().getOrdinal()+ "_" + p.getEnd().getDay(),h,0,f,null);
      updateParent();
  	}
  }  
  
  /**
   * getMonthOfYear counts from 1, so subtracting 1 matches the zero-based month ordinal used for
   * BAbsTime dates.
   */
  public void doAddDate(LocalDate p) 
  {
  	if(!hasDate(p) )
  	{
  		BFacets f = BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE);
      BAbsDate h = BAbsDate.make(p);
      add("day_" + p.getYear() + "_" + (p.getMonthOfYear() - 1) + "_" + p.getDayOfMonth(), h,0,f,null);
      updateParent();
  	}
  }

	/**
	 * Each public hasDate passes the same day as both bounds of _HasDate, so it tests a single
	 * day.
	 */
	public boolean hasDate(BAbsTime p)
	{
		BDate bd = p.getDate();
		return _HasDate(bd,bd);
	}
	

	public boolean hasDate(BHoliday p)
	{
		BDate bd = p.getDate().getDate();
		return _HasDate(bd,bd);
	}
	
	/**
	 * Only the range's start date is used for the test.
	 */
	public boolean hasDate(BDateRange p)
	{
		return _HasDate(p.getStart().getDate(),p.getStart().getDate());
	}
	
	public boolean hasDate(LocalDate ld) 
	{
		BDate d = TC.ld2d(ld);
		return _HasDate(d,d);
	}
	
	/**
	 * Returns true as soon as any child covers the day. A date child matches when it equals either
	 * bound or lies strictly between them. A date range matches when p lies within start S and end
	 * E, both ends included, so p equal to E matches. A holiday child triggers a scan of all
	 * holiday children against p2, repeated for each holiday met.
	 */
	private boolean _HasDate(BDate p,BDate p2)
	{
		BComponent[] cs = this.getChildren(BComponent.class);
		
		for( BComponent c : cs )
		{
			if( c instanceof BAbsDate)
			{
				BDate bd = ((BAbsDate) c).getOut().getDate();
				if( bd.equals(p) || bd.equals(p2) || (bd.isAfter(p) && bd.isBefore(p2)  ) )
				{
					return true;
				}
			}
			else if( c instanceof BHoliday )
			{			
				BHoliday[] hols = this.getChildren(BHoliday.class);

				for( BHoliday h : hols )
				{
					BDate sd = h.getDate().getDate();
					if( sd.equals(p2) )
					{
						return true;
					}		
				}
			}
			else if( c instanceof BDateRange  )
			{
				BDate sd = ((BDateRange) c).getStart().getDate();
				BDate ed = ((BDateRange) c).getEnd().getDate();
				if( p.equals(sd) || p.equals(ed) || ( p.isAfter(sd) && p.isBefore(ed) ) )
				{
					return true;
				}
			}

		}
		
		
		return false;
	}
	

	/**
	 * Removing a child also notifies the parent so it sees the changed list.
	 */
	@Override
	public void removed(Property property, BValue value, Context context) 
	{
		updateParent();
		super.removed(property, value, context);
	}

	@Override
	public void changed(Property property, Context context) 
	{
		updateParent();
		super.changed(property, context);		
	}

	/**
	 * Skipped while not running or when this list is not held in a parent property.
	 */
	public void updateParent() 
	{
		Property parentProperty = getPropertyInParent();
		if (isRunning() && null != parentProperty)
		{
			getParent().asComponent().changed(parentProperty, null);
		}
	}
	/**
	 * Restricts placement to BSchedule parents and to the three child types _HasDate knows how to
	 * test.
	 */
	public boolean isParentLegal(BComponent c) { return c instanceof BSchedule;}
	public boolean isChildLegal(BComponent c) 
	{ 
		return 	(c instanceof BHoliday ) ||
						(c instanceof BDateRange ) ||
						(c instanceof BAbsDate );	
	}  

}
