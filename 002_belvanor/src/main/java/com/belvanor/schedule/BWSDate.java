/*
 * Holds one calendar date with an active switch, as a component that can be built directly, parsed
 * from an XML element or cloned. setDate strips the time to midnight, and the comparison methods
 * look only at year, month and day. toXML writes the child elements that make(XElem) reads back
 * (active, year, month, day), with the month one-based and month and day padded to two digits.
 */
package com.belvanor.schedule;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMonth;
import javax.baja.sys.BTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class BWSDate extends BComponent {
/**
* Slot for the active property.
* @see com.belvanor.schedule.BWSDate#getActive
* @see com.belvanor.schedule.BWSDate#setActive
*/
public static final Property active = newProperty((0x0008), false, null);

//Methods for active property.
public boolean getActive() { return getBoolean(active); }
public void setActive(boolean v) { setBoolean(active, v, null); }


/**
* Slot for the date property.
* @see com.belvanor.schedule.BWSDate#getDate
* @see com.belvanor.schedule.BWSDate#setDate
*/
public static final Property date = newProperty((0x0008), BAbsTime.make(BAbsTime.make(),BTime.make(0,0,0)), BFacets.make("showTime",BBoolean.FALSE,"showDate",BBoolean.TRUE,"showTimeZone",BBoolean.FALSE));

//Methods for date property.
public BAbsTime getDate() { return (BAbsTime)get(date); }
public void setDate(BAbsTime v) { 

	// Dropping the time keeps values taken at different times of the same day equal in sameAs and
	// compare.
	v = BAbsTime.make(v, BTime.make(0,0,0));

   set(date, v, null); 
}


/**
* Slot for the activate action.
* @see com.belvanor.schedule.BWSDate#activate()
*/
public static final Action activate = newAction((0x0000), null);

//Methods for activate action.
public void activate() { invoke(activate, null, null); }


/**
* Slot for the deactivate action.
* @see com.belvanor.schedule.BWSDate#deactivate()
*/
public static final Action deactivate = newAction((0x0000), null);

//Methods for deactivate action.
public void deactivate() { invoke(deactivate, null, null); }

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BWSDate.class);
 
 /**
  * A false flag leaves active at its default of false, so only a true flag is written.
  */
 public static BWSDate make(boolean flag)
 {
  BWSDate bwsdate = new BWSDate();
  if(flag)
   bwsdate.setActive(flag);
  return bwsdate;
 }
 
 /**
  * A date given without a flag is made active.
  */
 public static BWSDate make(BAbsTime basabstime)
  {
   BWSDate bwsdate = new BWSDate();
   bwsdate.setDate(basabstime);
   bwsdate.setActive(true);
 
   
   return bwsdate;
 }

 public static BWSDate make(BAbsTime basabstime, boolean flag)
 {
   BWSDate bwsdate = new BWSDate();
   bwsdate.setDate(basabstime);
   bwsdate.setActive(flag);
   return bwsdate;
 }

 /**
  * Returns null unless the element carries a "t" attribute. Missing child elements fall back to
  * inactive, year 0, January and day 0, and non-numeric year or day text throws
  * NumberFormatException.
  */
 protected static BWSDate make(XElem xelem)
 {
   BWSDate bwsdate = null;

 
   if (xelem.attrIndex("t") != -1) {
     boolean isActive = false;
     int year = 0;
     BMonth month = BMonth.january;
     int day = 0;

     XElem xElem1 = xelem.elem("active");
     if ((xElem1 != null) && (xElem1.text() != null))
       isActive = xElem1.text().toString().equalsIgnoreCase("true");

     xElem1 = xelem.elem("year");
     if ((xElem1 != null) && (xElem1.text() != null)) {
       year = Integer.parseInt(xElem1.text().toString());
     }

     xElem1 = xelem.elem("month");
     if ((xElem1 != null) && (xElem1.text() != null)) {
       try {
         // Numeric months are read as one-based, so "03" becomes ordinal 2 (March); 0 is left as 0
         // and so also means January.
         int m = Integer.parseInt(xElem1.text().toString().toLowerCase());
         if (m > 0) --m;
         month = BMonth.make(m);
       } catch (NumberFormatException e) {
         // Text that is not a number is looked up as a month name after lower-casing.
         month = BMonth.make(xElem1.text().toString().toLowerCase());
       }
     }

     xElem1 = xelem.elem("day");
     if ((xElem1 != null) && (xElem1.text() != null)) {
       day = Integer.parseInt(xElem1.text().toString());
     }

     bwsdate = make(BAbsTime.make(BAbsTime.make(year, month, day), BTime.make(0,0,0)), isActive);
   } 
 
   return bwsdate;
 }
 
 //slot activate()
 public void doActivate()
 {
   // Writes only when the value actually changes; doDeactivate below follows the same rule.
   if (!getActive())
     setActive(true);
 }
 
 //slot deactivate()
 public void doDeactivate()
 {
   if (getActive())
     setActive(false);
 }

 public String toString(Context context)
 {
   // An inactive date displays as "None" whatever date it stores. The passed context is not used;
   // a new BasicContext formats the date.
   if (getActive())
     return getDate().toDateString(new BasicContext());
   else
     return "None";
 }

 //return bool for same date
 public boolean sameAs(BAbsTime d)
 {
 // True when year, month and day all match; the time part of d is ignored.
 if ( d.getYear() == getDate().getYear()
 && d.getMonth() == getDate().getMonth()
 && d.getDay() == getDate().getDay() ) return true;
 else return false;
 }

///compare date with passed date 0 = same -1 < +1 >
public int compare(BAbsTime d)
 {
  // Returns -1 when d falls before the stored date, 1 when after and 0 on the same day, checking
  // year, then month ordinal, then day. For example, with May 10 stored, May 3 gives -1.
  BAbsTime bat = getDate();
  
  if ( d.getYear() == bat.getYear() )
  {
   if ( d.getMonth() == bat.getMonth() )
   {
    if ( d.getDay() == bat.getDay() )
     return 0;
    else if ( d.getDay() < bat.getDay() )
     return -1;
    else return 1;
   }
   else if ( d.getMonth().getOrdinal() < bat.getMonth().getOrdinal() )
    return -1;
   else return 1;
  }
  else if ( d.getYear() < bat.getYear() )
   return -1;
  else return 1; 
 }

///return XML string for the date 
 public String toXML()
 {
   String compName = getName();
   StringBuffer sBuffer = new StringBuffer();
   // Month ordinals are zero-based, so one is added to write the calendar month number, which
   // make(XElem) subtracts again on reading.
   int dispMonth =  getDate().getMonth().getOrdinal() + 1;
   int dispDay = getDate().getDay();

   // The element is named after this component's slot name, and the t attribute is what
   // make(XElem) requires before it parses anything.
   sBuffer.append(new StringBuffer("\t<").append(compName).append(" t=\"segman:WSDate\">\n").toString());
   sBuffer.append(new StringBuffer("\t\t<active>").append(getActive() ? "true" : "false").append("</active>\n").toString());
   sBuffer.append(new StringBuffer("\t\t<year>").append(getDate().getYear()).append("</year>\n").toString());
   // A one-digit month or day gets a leading zero, so March 5 is written as 03 and 05.
   sBuffer.append(new StringBuffer("\t\t<month>").append(dispMonth < 10 ? "0" : "").append(dispMonth).append("</month>\n").toString());
   sBuffer.append(new StringBuffer("\t\t<day>").append(dispDay< 10 ? "0" : "").append(getDate().getDay()).append("</day>\n").toString());
   sBuffer.append(new StringBuffer("\t</").append(compName).append(">\n").toString());

   return sBuffer.toString();
  }

  public Object clone()
  {
   // Builds a new component from the current date and active flag through make.
   return make(getDate(), getActive());
  }
}
