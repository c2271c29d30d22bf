/*
 * Niagara component that selects days either by a weekly pattern (a BWSWeekdays child named
 * "Weekdays") or by specific dates (BWSDate children). The setWeekdays and addDate actions each
 * clear the other kind of child, so changes made through them keep only one mode at a time.
 * Instances come from the make factories, including one that reads XML. isDayGood tests a time
 * against the children, and toXML writes them back out.
 */
package com.belvanor.schedule;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class BWSDaySelector extends BComponent {
/**
* Slot for the setWeekdays action.
* @see com.belvanor.schedule.BWSDaySelector#setWeekdays(com.belvanor.schedule.BWSWeekdays arg)
*/
public static final Action setWeekdays = newAction((0x0100), new BWSWeekdays(),null);

//Methods for setWeekdays action.
public void setWeekdays(BWSWeekdays arg) { invoke(setWeekdays, arg, null); }


/**
* Slot for the addDate action.
* @see com.belvanor.schedule.BWSDaySelector#addDate(com.belvanor.schedule.BWSDate arg)
*/
public static final Action addDate = newAction((0x0100), BWSDate.make(true),null);

//Methods for addDate action.
public void addDate(BWSDate arg) { invoke(addDate, arg, null); }

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BWSDaySelector.class);
 

 public static BWSDaySelector make(BWSWeekdays bwsweekdays)
 {
  BWSDaySelector bwsdayselector = new BWSDaySelector();
  // setWeekdays goes through invoke, so the work happens in doSetWeekdays, which clones the value
  // again before adding it.
  bwsdayselector.setWeekdays((BWSWeekdays)bwsweekdays.clone());
  return bwsdayselector;
 }
 
 public static BWSDaySelector make(BWSDate abwsdate[]) {
   BWSDaySelector bwsdayselector = new BWSDaySelector();
   // Calls doAddDate directly rather than through the action. Dates whose slot names collide
   // overwrite one another, so the last one wins.
   for (int i = 0; i < abwsdate.length; i++)
     bwsdayselector.doAddDate((BWSDate) abwsdate[i].clone());
   return bwsdayselector;
 }

 public boolean isChildLegal(BComponent component) {
   return super.isChildLegal(component);
 }
 
 public static BWSDaySelector make(XElem xelem)
 {
   BWSDaySelector bwsdayselector = new BWSDaySelector();

   // Without a "t" attribute the element is ignored and an empty selector is returned.
   if (xelem.attrIndex("t") != -1) {
     // A Weekdays child takes precedence. Only when it is absent are the dated children scanned.
     XElem xElem1 = xelem.elem("Weekdays");
     if (xElem1 == null) {
       XElem[] axelem = xelem.elems();
       for (int i = 0; i < axelem.length; i++) {
         String s = axelem[i].get("t");
         // Children whose "t" attribute is missing or different are skipped silently, as are dates
         // that BWSDate.make returns as null.
         if ((s != null) && (s.equals("segman:WSDate"))) {
           BWSDate bwsdate = BWSDate.make(axelem[i]);
           if (bwsdate != null)
             bwsdayselector.addDate(bwsdate);
         }
       }

     } else {
       BWSWeekdays bwsweekdays = BWSWeekdays.make(xElem1);
       if (bwsweekdays != null)
         bwsdayselector.setWeekdays(bwsweekdays);
     }

   }
   return bwsdayselector;
 }
 
 /**
  * Reports "Weekly" only when a BWSWeekdays child exists. An empty selector, like one holding only
  * dates, reports "Holiday".
  */
 public String getDayType() {
   BComponent[] abcomponent = (BComponent[]) getChildren(BWSWeekdays.class);
   if (abcomponent.length > 0)
     return "Weekly";
   else
     return "Holiday";
 }
 
 
  //slot addDate()
 public void doAddDate(BWSDate bwsdate)
 {
   // Adding a date switches the selector into date mode by dropping any weekly pattern first.
   BComponent acomponent[] = (BComponent[]) getChildren(BWSWeekdays.class);
   int i = acomponent.length;
   while(i > 0) 
   {
     i--; remove(acomponent[i]);
   }

   bwsdate.toString(null);
   // The slot name is derived from the date: year Y, month ordinal M and day D give "DayY_M_D".
   // This makes the same date map to the same slot.
   String s1 = new StringBuffer("Day").append(bwsdate.getDate().getYear()).append('_').append(bwsdate.getDate().getMonth().getOrdinal()).append('_').append(bwsdate.getDate().getDay()).toString();
  
   // Replacing an existing slot instead of adding a second one keeps each date unique and avoids a
   // duplicate-name failure in add.
   if(getSlot(s1) != null) remove(s1);
   add(s1, bwsdate);
 }
 
 /**
  * Returns true whenever no dates are present, including when the selector is empty.
  */
 public boolean isWeekdays()
 {
   BComponent acomponent[] = (BComponent[]) getChildren(BWSDate.class);
   if (acomponent.length > 0)
     return false;
   else
     return true;
 }
 
 public void doSetWeekdays(BWSWeekdays bwsweekdays) {
   Object aobj[] = getChildren(BWSDate.class);
   int i = aobj.length;
   while (i > 0) {
     i--;
     remove(((BComponent) aobj[i]));
   }
   aobj = getChildren(BWSWeekdays.class);
   i = aobj.length;
   while (i > 0) {
     i--;
     remove(((BComponent) aobj[i]));
   }
   // Earlier weekdays are removed first so that "Weekdays" is free. The stored value is a copy,
   // not the caller's object.
   add("Weekdays", (BWSWeekdays) bwsweekdays.clone());
 }

 
 public String toXML()
 {
   String compName = getName();
   StringBuffer sBuffer = new StringBuffer();
   sBuffer.append(new StringBuffer("\t<").append(compName).append(" t=\"segman:WSDaySelector\">\n").toString());
   sBuffer.append(new StringBuffer("\t\t<dayType>").append(getDayType()).append("</dayType>").toString());

   BComponent abcomponent[] = (BComponent[]) getChildren(BWSDate.class);
   for (int i = 0; i < abcomponent.length; i++) {
     sBuffer.append(((BWSDate) abcomponent[i]).toXML());
   }

   abcomponent = (BComponent[]) getChildren(BWSWeekdays.class);
   // Only the first BWSWeekdays child is written.
   if (abcomponent.length > 0)
     sBuffer.append(((BWSWeekdays) abcomponent[0]).toXML());

   sBuffer.append(new StringBuffer("\t</").append(compName).append(">\n").toString());

   return sBuffer.toString();
 }
 
 /**
  * Dates are checked before weekly patterns, and any match returns true. With no children the
  * result is false.
  */
 public boolean isDayGood(BAbsTime basabstime) {
   Object aobj[] = getChildren(BWSDate.class);
   for (int i = 0; i < aobj.length; i++) {
     if (((BWSDate) aobj[i]).sameAs(basabstime))
       return true;
   }

   aobj = getChildren(BWSWeekdays.class);
   for (int i = 0; i < aobj.length; i++) {
     if (((BWSWeekdays) aobj[i]).sameAs(basabstime))
       return true;
   }

   return false;
 }
 
 public Object clone()
 {
   BComponent abcomponent[] = (BComponent[]) getChildren(BWSWeekdays.class);
   // Rebuilds through the make factories, so the copy gets freshly cloned children in whichever
   // mode is present.
   if (abcomponent.length > 0) {
     return make((BWSWeekdays) abcomponent[0]);
   } else {
     BComponent abcomponent1[] = (BComponent[]) getChildren(BWSDate.class);
     return make((BWSDate[]) abcomponent1);
   }
 }

}
