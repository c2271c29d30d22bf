package com.belvanor.schedule;

import com.belvanor.schedule.recur.BRecur;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BWeekdays represents a days of the week that can be assigned to a schedule object.
 * All days can be on (selected) or off (unselected), and there is property associated
 * with each day that reflects the on/off state.  Set of actions allow for setting of
 * more defined sets.
 */
public class BWeekdays extends BComponent {
  public static final Property Sunday = newProperty(0, false, null);

  public boolean getSunday() {
    return getBoolean(Sunday);
  }

  public void setSunday(boolean sunday) {
    setBoolean(Sunday, sunday, null);
  }

  public static final Property Monday = newProperty(0, false, null);

  public boolean getMonday() {
    return getBoolean(Monday);
  }

  public void setMonday(boolean monday) {
    setBoolean(Monday, monday, null);
  }

  public static final Property Tuesday = newProperty(0, false, null);

  public boolean getTuesday() {
    return getBoolean(Tuesday);
  }

  public void setTuesday(boolean tuesday) {
    setBoolean(Tuesday, tuesday, null);
  }

  public static final Property Wednesday = newProperty(0, false, null);

  public boolean getWednesday() {
    return getBoolean(Wednesday);
  }

  public void setWednesday(boolean wednesday) {
    setBoolean(Wednesday, wednesday, null);
  }

  public static final Property Thursday = newProperty(0, false, null);

  public boolean getThursday() {
    return getBoolean(Thursday);
  }

  public void setThursday(boolean thursday) {
    setBoolean(Thursday, thursday, null);
  }

  public static final Property Friday = newProperty(0, false, null);

  public boolean getFriday() {
    return getBoolean(Friday);
  }

  public void setFriday(boolean friday) {
    setBoolean(Friday, friday, null);
  }

  public static final Property Saturday = newProperty(0, false, null);

  public boolean getSaturday() {
    return getBoolean(Saturday);
  }

  public void setSaturday(boolean saturday) {
    setBoolean(Saturday, saturday, null);
  }

  public static final Action setWeekdays = newAction(0, null);

  public void setWeekdays() {
    invoke(setWeekdays, null, null);
  }

  public static final Action setWeekends = newAction(0, null);

  public void setWeekends() {
    invoke(setWeekends, null, null);
  }

  @SuppressWarnings("unused")
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BWeekdays.class);

  /**
   * BWeekday factory method.  This returns a day of the week object based on the
   * supplied BDate day of the week with that day of the week turned on.
   *
   * @param date
   * @return date factory
   */
  public static BWeekdays make(BDate date) {
    BWeekdays weekdays = new BWeekdays();
    weekdays.setWeekday(date.getWeekday(), true);
    return weekdays;
  }

  /**
   * BWeekday factory method.  This returns a day of the week object with every
   * day turned on except for saturday and sunday.
   *
   * @return Weekday factory weekdays
   */
  public static BWeekdays makeWeekdays() {
    return make(false, true, true, true, true, true, false);
  }

  /**
   * BWeekday factory method.  This returns a day of the week object with only
   * saturday and sunday turned on.
   *
   * @return Weekday factory weekends
   */
  public static BWeekdays makeWeekends() {
    return make(true, false, false, false, false, false, true);
  }

  /**
   * BWeekday factory method.  Converts web JSON data representing days of the
   * week into a working BWeekDays object.
   *
   * @param obj
   * @return Weekday factory json
   */
  public static BWeekdays make(JSONObject obj) {
    boolean sunday = false;
    boolean monday = false;
    boolean tuesday = false;
    boolean wednesday = false;
    boolean thursday = false;
    boolean friday = false;
    boolean saturday = false;
    try {
      if (obj.getBoolean("sunday"))
        sunday = true;
    } catch (JSONException e1) {
    }

    try {
      if (obj.getBoolean("monday"))
        monday = true;
    } catch (JSONException e1) {
    }

    try {
      if (obj.getBoolean("tuesday"))
        tuesday = true;
    } catch (JSONException e1) {
    }

    try {
      if (obj.getBoolean("wednesday"))
        wednesday = true;
    } catch (JSONException e1) {
    }

    try {
      if (obj.getBoolean("thursday"))
        thursday = true;
    } catch (JSONException e1) {
    }

    try {
      if (obj.getBoolean("friday"))
        friday = true;
    } catch (JSONException e1) {
    }

    try {
      if (obj.getBoolean("saturday"))
        saturday = true;
    } catch (JSONException e1) {
    }

    return make(sunday, monday, tuesday, wednesday, thursday, friday, saturday);
  }

  /**
   * BWeekday factory method.  Converts XML data representing days of the
   * week into a working BWeekDays object.
   *
   * @param xe
   * @return Weekday factory xml
   */
  public static BWeekdays make(XElem xe) {
    boolean sunday = false;
    boolean monday = false;
    boolean tuesday = false;
    boolean wednesday = false;
    boolean thursday = false;
    boolean friday = false;
    boolean saturday = false;
    XElem elem = null;

    elem = xe.elem("Sunday");
    if (elem != null && elem.text() != null) {
      String temp1;

      temp1 = elem.text().toString();
      sunday = temp1.equalsIgnoreCase("true");
    }

    elem = xe.elem("Monday");
    if (elem != null && elem.text() != null) {
      String temp1;

      temp1 = elem.text().toString();
      monday = temp1.equalsIgnoreCase("true");
    }

    elem = xe.elem("Tuesday");
    if (elem != null && elem.text() != null) {
      String temp1;

      temp1 = elem.text().toString();
      tuesday = temp1.equalsIgnoreCase("true");
    }

    elem = xe.elem("Wednesday");
    if (elem != null && elem.text() != null) {
      String temp1;

      temp1 = elem.text().toString();
      wednesday = temp1.equalsIgnoreCase("true");
    }

    elem = xe.elem("Thursday");
    if (elem != null && elem.text() != null) {
      String temp1;

      temp1 = elem.text().toString();
      thursday = temp1.equalsIgnoreCase("true");
    }

    elem = xe.elem("Friday");
    if (elem != null && elem.text() != null) {
      String temp1;

      temp1 = elem.text().toString();
      friday = temp1.equalsIgnoreCase("true");
    }

    elem = xe.elem("Saturday");
    if (elem != null && elem.text() != null) {
      String temp1;

      temp1 = elem.text().toString();
      saturday = temp1.equalsIgnoreCase("true");
    }

    return make(sunday, monday, tuesday, wednesday, thursday, friday, saturday);
  }

  /**
   * This method converts a BWeekday day of the week object into web ready JSON data.
   *
   * @return to json
   */
  public JSONObject toJSON() {
    JSONObject obj = new JSONObject();

    obj.put("monday", getMonday());
    obj.put("tuesday", getTuesday());
    obj.put("wednesday", getWednesday());
    obj.put("thursday", getThursday());
    obj.put("friday", getFriday());
    obj.put("saturday", getSaturday());
    obj.put("sunday", getSunday());

    return obj;
  }

  @Override
  public String toString(Context context) {
    StringBuffer buffer = new StringBuffer();

    if (getSunday()) {
      buffer.append("Sun");
    }

    if (getMonday()) {
      if (buffer.length() > 0)
        buffer.append(",");
      buffer.append("Mon");
    }

    if (getTuesday()) {
      if (buffer.length() > 0)
        buffer.append(",");
      buffer.append("Tue");
    }

    if (getWednesday()) {
      if (buffer.length() > 0)
        buffer.append(",");
      buffer.append("Wed");
    }

    if (getThursday()) {
      if (buffer.length() > 0)
        buffer.append(",");
      buffer.append("Thu");
    }

    if (getFriday()) {
      if (buffer.length() > 0)
        buffer.append(",");
      buffer.append("Fri");
    }

    if (getSaturday()) {
      if (buffer.length() > 0)
        buffer.append(",");
      buffer.append("Sat");
    }

    return buffer.toString();
  }

  /**
   * Factory method for weekdays.
   *
   * @param sunday
   * @param monday
   * @param tuesday
   * @param wednesday
   * @param thursday
   * @param friday
   * @param saturday
   * @return make
   */
  public static BWeekdays make(boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday,
      boolean friday, boolean saturday) {
    BWeekdays days = new BWeekdays();
    days.setSunday(sunday);
    days.setMonday(monday);
    days.setTuesday(tuesday);
    days.setWednesday(wednesday);
    days.setThursday(thursday);
    days.setFriday(friday);
    days.setSaturday(saturday);
    return days;
  }

  /**
   * Set the selected day of the week based on the BWeekday enum to true/false
   * based on boolean parameter.
   *
   * @param day
   * @param state
   */
  public void setWeekday(BWeekday day, boolean state) {
    switch (day.getOrdinal()) {
    case BWeekday.SUNDAY:
      setSunday(state);
      break;
    case BWeekday.MONDAY:
      setMonday(state);
      break;
    case BWeekday.TUESDAY:
      setTuesday(state);
      break;
    case BWeekday.WEDNESDAY:
      setWednesday(state);
      break;
    case BWeekday.THURSDAY:
      setThursday(state);
      break;
    case BWeekday.FRIDAY:
      setFriday(state);
      break;
    case BWeekday.SATURDAY:
      setSaturday(state);
      break;
    }
  }

  /**
   * Set Weekdays action has been requested.  Set all days to their default
   * weekdays configuration.
   */
  public void doSetWeekdays() {
    setSunday(false);
    setMonday(true);
    setTuesday(true);
    setWednesday(true);
    setThursday(true);
    setFriday(true);
    setSaturday(false);
  }

  /**
   * Set Weekends action has been requested.  Set all days to their default
   * weekends configuration.
   */
  public void doSetWeekends() {
    setSunday(true);
    setMonday(false);
    setTuesday(false);
    setWednesday(false);
    setThursday(false);
    setFriday(false);
    setSaturday(true);
  }

  /**
   * This method is used to determine if a BAbsTime falls within the
   * days of the week as it was passed in.
   *
   * @param datetime baja absolute time
   * @return state same of
   */
  public boolean sameAs(BAbsTime datetime) {
    switch (datetime.getWeekday().getOrdinal()) {

    case BWeekday.SUNDAY:
      if (getSunday())
        return (true);
      break;

    case BWeekday.MONDAY:
      if (getMonday())
        return (true);
      break;

    case BWeekday.TUESDAY:
      if (getTuesday())
        return (true);
      break;

    case BWeekday.WEDNESDAY:
      if (getWednesday())
        return (true);
      break;

    case BWeekday.THURSDAY:
      if (getThursday())
        return (true);
      break;

    case BWeekday.FRIDAY:
      if (getFriday())
        return (true);
      break;

    case BWeekday.SATURDAY:
      if (getSaturday())
        return (true);
      break;
    }
    return (false);
  }

  /**
   * This method is used to determine if a Joda LocalDate falls within the
   * days of the week as it was passed in.
   *
   * @param joda joda local date
   * @return state same of
   */
  public boolean sameAs(LocalDate joda) {
    switch (joda.getDayOfWeek() % 7) {

    case BWeekday.SUNDAY:
      if (getSunday())
        return (true);
      break;

    case BWeekday.MONDAY:
      if (getMonday())
        return (true);
      break;

    case BWeekday.TUESDAY:
      if (getTuesday())
        return (true);
      break;

    case BWeekday.WEDNESDAY:
      if (getWednesday())
        return (true);
      break;

    case BWeekday.THURSDAY:
      if (getThursday())
        return (true);
      break;

    case BWeekday.FRIDAY:
      if (getFriday())
        return (true);
      break;

    case BWeekday.SATURDAY:
      if (getSaturday())
        return (true);
      break;
    }
    return (false);
  }

  public boolean hasWeekday(BDate date) {
    return (hasWeekday(date.getWeekday()));
  }

  /**
   * This method is used to determine if the specific day of week is
   * on/matched as part of this weekdays object.
   *
   * @param weekday day of the week
   * @return has weekday
   */
  public boolean hasWeekday(BWeekday weekday) {
    switch (weekday.getOrdinal()) {

    case BWeekday.SUNDAY:
      if (getSunday())
        return (true);
      break;

    case BWeekday.MONDAY:
      if (getMonday())
        return (true);
      break;

    case BWeekday.TUESDAY:
      if (getTuesday())
        return (true);
      break;

    case BWeekday.WEDNESDAY:
      if (getWednesday())
        return (true);
      break;

    case BWeekday.THURSDAY:
      if (getThursday())
        return (true);
      break;

    case BWeekday.FRIDAY:
      if (getFriday())
        return (true);
      break;

    case BWeekday.SATURDAY:
      if (getSaturday())
        return (true);
      break;
    }

    return (false);
  }

  /**
   * Counts the number of days selected
   *
   * @return count
   */
  public int count() {
    int count = 0;

    if (getSunday())
      count++;
    if (getMonday())
      count++;
    if (getTuesday())
      count++;
    if (getWednesday())
      count++;
    if (getThursday())
      count++;
    if (getFriday())
      count++;
    if (getSaturday())
      count++;

    return (count);
  }

  /**
   * If the Weekday change is used within a schedule, force the entire schedule
   * to re-evaluate.
   */
  public void changed(Property property, Context context) {
    if (getParent() instanceof BRecur && getParent().getParent() instanceof BSchedule)
      ((BSchedule) getParent().getParent()).forceEvaluate();

    super.changed(property, context);
  }

  /**
   * Returns cloned 7 day of week object.
   */
  @Override
  public Object clone() {
    return (make(getSunday(), getMonday(), getTuesday(), getWednesday(), getThursday(), getFriday(), getSaturday()));
  }
}
