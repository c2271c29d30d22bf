/*
 * A Niagara component that holds seven boolean day flags, Sunday to Saturday, with no time of day.
 * Instances come from the boolean factory, from an XML element whose day children read "true" in
 * any letter case, or from clone. toXML writes child elements with the same names that make(XElem)
 * looks up, so the two round-trip. sameAs checks whether a timestamp falls on a selected day.
 * toString lists the selected days by short name, and the setWeekdays and setWeekends actions
 * overwrite all seven flags at once.
 */
package com.belvanor.schedule;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class BWSWeekdays extends BComponent 
{
	/**
	 * Each day has a getter and setter over its own property slot; the setters pass a null
	 * context, and every slot defaults to false, so a fresh instance selects no day.
	 */
	public boolean     getSunday()     { return getBoolean(Sunday); }
	public void        setSunday(boolean v) { setBoolean(Sunday,v,null); }
	/** Slot for the <code>sunday</code> property. */
	public static final Property Sunday = newProperty(0,false, null);

	public boolean     getMonday()     { return getBoolean(Monday); }
	public void        setMonday(boolean v) { setBoolean(Monday,v,null); }
	/** Slot for the <code>monday</code> property. */
	public static final Property Monday = newProperty(0,false, null);

	public boolean     getTuesday()     { return getBoolean(Tuesday); }
	public void        setTuesday(boolean v) { setBoolean(Tuesday,v,null); }
	/** Slot for the <code>tuesday</code> property. */
	public static final Property Tuesday = newProperty(0,false, null);

	public boolean     getWednesday()     { return getBoolean(Wednesday); }
	public void        setWednesday(boolean v) { setBoolean(Wednesday,v,null); }
	/** Slot for the <code>wednesday</code> property. */
	public static final Property Wednesday = newProperty(0,false,null);

	public boolean     getThursday()     { return getBoolean(Thursday); }
	public void        setThursday(boolean v) { setBoolean(Thursday,v,null); }
	/** Slot for the <code>thursday</code> property. */
	public static final Property Thursday = newProperty(0,false, null);

	public boolean     getFriday()     { return getBoolean(Friday); }
	public void        setFriday(boolean v) { setBoolean(Friday,v,null); }
	/** Slot for the <code>friday</code> property. */
	public static final Property Friday = newProperty(0,false, null);

	public boolean     getSaturday()     { return getBoolean(Saturday); }
	public void        setSaturday(boolean v) { setBoolean(Saturday,v,null); }
	/** Slot for the <code>saturday</code> property. */
	public static final Property Saturday = newProperty(0,false, null);

	/** Slot for the <code>setWeekdays</code> action. */
	public static final Action setWeekdays = newAction(0, null);
	/**
	 * Invoking the action slot goes through the framework, which runs doSetWeekdays on this
	 * component.
	 */
	public void setWeekdays() { invoke(setWeekdays, null, null); }

	/** Slot for the <code>setWeekends</code> action. */
	public static final Action setWeekends = newAction(0,null);
	public void setWeekends() { invoke(setWeekends, null, null); }

	/**
	 * TYPE registers the class with the Niagara type system and is what getType reports.
	 */
	public static final Type TYPE = Sys.loadType(BWSWeekdays.class);
	public Type getType() { return TYPE; }
	  
	/**
	 * Reads each day from a direct child element named after the capitalised day. If the child is
	 * absent or has null text, that day stays false. Any text other than "true" in some letter
	 * case, such as "yes" or "1", also gives false. A null element throws NullPointerException at
	 * the first lookup.
	 */
	public static BWSWeekdays make(XElem elememnt)
  {
    // init members
    BWSWeekdays _Weekdays = null;
    boolean _isSunday = false;
    boolean _isMonday = false;
    boolean _isTuesday = false;
    boolean _isWednesday = false;
    boolean _isThursday = false;
    boolean _isFriday = false;
    boolean _isSaturday = false;

    // One cursor is reused for all seven lookups, so each test must come right after its own elem
    // call.
    XElem _xe;

    _xe = elememnt.elem("Sunday");
    if( _xe != null && _xe.text() != null )
      _isSunday = _xe.text().toString().equalsIgnoreCase("true");
    _xe = elememnt.elem("Monday");
    if( _xe != null && _xe.text() != null )
      _isMonday = _xe.text().toString().equalsIgnoreCase("true");
    _xe = elememnt.elem("Tuesday");
    if( _xe != null && _xe.text() != null )
      _isTuesday = _xe.text().toString().equalsIgnoreCase("true");
    _xe = elememnt.elem("Wednesday");
    if( _xe != null && _xe.text() != null )
      _isWednesday = _xe.text().toString().equalsIgnoreCase("true");
    _xe = elememnt.elem("Thursday");
    if( _xe != null && _xe.text() != null )
      _isThursday = _xe.text().toString().equalsIgnoreCase("true");
    _xe = elememnt.elem("Friday");
    if( _xe != null && _xe.text() != null )
      _isFriday = _xe.text().toString().equalsIgnoreCase("true");
    _xe = elememnt.elem("Saturday");
    if( _xe != null && _xe.text() != null )
      _isSaturday = _xe.text().toString().equalsIgnoreCase("true");

    // create object; missing elements default to false
    _Weekdays = BWSWeekdays.make(
      _isSunday,
      _isMonday,
      _isTuesday,
      _isWednesday,
      _isThursday,
      _isFriday,
      _isSaturday
      );

    // return object
    return _Weekdays;
  }

	/**
	 * Builds a comma-separated list from Sunday to Saturday. With Monday and Friday set the result
	 * is "Mon,Fri", and with no day set it is an empty string. A comma is written only when the
	 * buffer already holds a name, so there is never a leading or trailing comma.
	 */
	public String toString(Context cx) 
	{
		StringBuffer buffer = new StringBuffer();
		
		// Sunday is always first, so it needs no separator check.
		if(getSunday())
			buffer.append("Sun");
		
		if(getMonday())
		{
			if(buffer.length() > 0)
				buffer.append(",");
			
			buffer.append("Mon");
		}
		
		if(getTuesday())
		{
			if(buffer.length() > 0)
				buffer.append(",");
			
			buffer.append("Tue");
		}

		if(getWednesday())
		{
			if(buffer.length() > 0)
				buffer.append(",");
		
			buffer.append("Wed");
		}
		
		if(getThursday())
		{
			if(buffer.length() > 0)
				buffer.append(",");
			
			buffer.append("Thu");
		}
		
		if(getFriday())
		{
			if(buffer.length() > 0)
				buffer.append(",");
			
			buffer.append("Fri");
		}
		
		if(getSaturday())
		{
			if(buffer.length() > 0)
				buffer.append(",");
			
			buffer.append("Sat");
		}
		
	    return buffer.toString();
	}
	 
	
	/**
	 * Arguments run in week order from Sunday; th and sa tell Thursday and Saturday apart from t
	 * and s. The result is a new component with no parent.
	 */
	public static BWSWeekdays make(boolean s, boolean m, boolean t, boolean w,
																 boolean th, boolean f, boolean sa)
	{
		BWSWeekdays weekdays = new BWSWeekdays();
		weekdays.setSunday(s);
		weekdays.setMonday(m);
		weekdays.setTuesday(t);   
		weekdays.setWednesday(w);
		weekdays.setThursday(th);
		weekdays.setFriday(f);
		weekdays.setSaturday(sa);
		
		return weekdays;
	}
	
	/**
	 * All seven flags are written, so no earlier selection survives: Monday to Friday become true
	 * and the two weekend days become false.
	 */
	public void doSetWeekdays()
	{
		setSunday(false);
		setMonday(true);
		setTuesday(true);
		setWednesday(true);
		setThursday(true);
		setFriday(true);
		setSaturday(false);
	}

	/**
	 * The inverse of doSetWeekdays: only Sunday and Saturday end up true.
	 */
	public void doSetWeekends()
	{
		setSunday(true);
		setMonday(false);
		setTuesday(false);
		setWednesday(false);
		setThursday(false);
		setFriday(false);
		setSaturday(true);
	}

	/**
	 * Returns the flag of the timestamp's weekday. For a Wednesday the ordinal is 3, so the result
	 * equals getWednesday(). An ordinal outside 0 to 6 matches no case and gives false.
	 */
	public boolean sameAs(BAbsTime time)
	{
		// weekday ordinals run from Sunday (0) to Saturday (6)
		switch(time.getWeekday().getOrdinal())
		{
			case 0:
				if(getSunday())
					return true;
					
				// Each case breaks rather than falling through, so a false flag cannot pick up the
				// next day's result.
				break;
				
			case 1:
				if(getMonday())
					return true;
					
				break;
				
			case 2:
				if(getTuesday())
					return true;
					
				break;
				
			case 3:
				if(getWednesday())
					return true;
					
				break;

			case 4:
				if(getThursday())
					return true;
					
				break;
				
			case 5:
				if(getFriday())
					return true;
					
				break;
				
			case 6:
				if(getSaturday())
					return true;
					
				break;
		}		
			
		return false;
	}
	
	/**
	 * The wrapper element takes this component's slot name and a type attribute. Each day is
	 * written as the literal "true" or "false", which make(XElem) reads back unchanged. The
	 * wrapper is indented one tab and the children two.
	 */
	public String toXML()
	{
		String name = this.getName();
		StringBuffer buffer = new StringBuffer();
		buffer.append("\t<" + name + " t=\"segman:WSWeekdays\">\n");
  	buffer.append("\t\t<Sunday>" + (getSunday() == true ? "true" : "false") + "</Sunday>\n");
  	buffer.append("\t\t<Monday>" + (getMonday() == true ? "true" : "false") + "</Monday>\n");
  	buffer.append("\t\t<Tuesday>" + (getTuesday() == true ? "true" : "false") + "</Tuesday>\n");
  	buffer.append("\t\t<Wednesday>" + (getWednesday() == true ? "true" : "false") + "</Wednesday>\n");
  	buffer.append("\t\t<Thursday>" + (getThursday() == true ? "true" : "false") + "</Thursday>\n");
  	buffer.append("\t\t<Friday>" + (getFriday() == true ? "true" : "false") + "</Friday>\n");
  	buffer.append("\t\t<Saturday>" + (getSaturday() == true ? "true" : "false") + "</Saturday>\n");
		buffer.append("\t</" + name + ">\n");
		return buffer.toString();
	}
  	
	/**
	 * Copies only the seven flags, through the boolean factory. The copy is a new component with
	 * no parent, so it has no slot name.
	 */
	public Object clone()
	{
		return BWSWeekdays.make(this.getSunday(), 
		                        this.getMonday(),
		                        this.getTuesday(),
		                        this.getWednesday(),
		                        this.getThursday(),
		                        this.getFriday(),
		                        this.getSaturday());
	}



}
