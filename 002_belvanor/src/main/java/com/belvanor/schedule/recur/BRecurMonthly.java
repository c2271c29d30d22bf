/*
 * Works out the monthly repeat dates for a schedule, in one of two modes. In the first mode the
 * event falls on the same day of the month as the schedule start. In the second it falls on an nth
 * or last weekday, such as the second Tuesday. The monthlyType property picks the mode, and the
 * actions show or hide the day and position slots to match. nextDate uses the chosen mode to step
 * from one occurrence to the next. toJSON, addToJSON and toString describe the same settings for
 * output.
 */
package com.belvanor.schedule.recur;

import com.belvanor.schedule.enums.BRecurMonthlyType;
import com.belvanor.schedule.enums.BRecurType;
import com.belvanor.schedule.enums.BWeekNum;

import javax.baja.sys.Action;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.LocalDate;
import org.json.JSONObject;

public class BRecurMonthly
    extends BRecur
{

    /**
     * Slot for the <code>monthlyType</code> property.
     *
     * @see com.belvanor.schedule.recur.BRecurMonthly#getMonthlyType()
     * @see com.belvanor.schedule.recur.BRecurMonthly#setMonthlyType(com.belvanor.schedule.enums.BRecurMonthlyType v)
     */
    public static final Property monthlyType = newProperty(1, BRecurMonthlyType.sameDay, null);

    /**
     * The recur monthly type.
     *
     * @return the value of the monthlyType property.
     */
    public BRecurMonthlyType getMonthlyType() {
        return ((BRecurMonthlyType) get(monthlyType));
    }

    /**
     * The recur monthly type.
     *
     * @param v the new value of the monthlyType property.
     */
    public void setMonthlyType(BRecurMonthlyType v) {
        set(monthlyType, v, null);
    }

    /**
     * Slot for the <code>day</code> property.
     *
     * @see com.belvanor.schedule.recur.BRecurMonthly#getDay()
     * @see com.belvanor.schedule.recur.BRecurMonthly#setDay(javax.baja.sys.BWeekday v)
     */
    public static final Property day = newProperty(9, BWeekday.monday, null);

    /**
     * The recur weekday type.
     *
     * @return the value of the day property.
     */
    public BWeekday getDay() {
        return ((BWeekday) get(day));
    }

    /**
     * The recur weekday type.
     *
     * @param v the new value of the day property.
     */
    public void setDay(BWeekday v) {
        set(day, v, null);
    }

    /*
     * WeekdayPosition
     */
    public static final Property position = newProperty(9, BWeekNum.first, null);

    public BWeekNum getPosition() {
        return ((BWeekNum) get(position));
    }

    public void setPosition(BWeekNum v) {
        set(position, v, null);
    }


    /**
     * Slot for the <code>changeRecurType</code> action.
     *
     * @see com.belvanor.schedule.recur.BRecurMonthly#changeRecurType(BRecurMonthlyType)
     */
    public static final Action changeRecurType = newAction(16, BRecurMonthlyType.sameDay, null);

    /**
     * Switching to sameDay hides day and position, because only the start's day of month is used
     * then. Any other type first derives day and position from the start date through
     * updateWeekday, then shows them. Passing the current type returns early, so nothing is
     * re-derived.
     */
    public void doChangeRecurType(BRecurMonthlyType recurType) {

        if (getMonthlyType().equals(recurType))
            return;

        setMonthlyType(recurType);

        if (recurType.equals(BRecurMonthlyType.sameDay)) {
            hideSlot(day.getName());
            hideSlot(position.getName());
        }
        else {
            updateWeekday();
            showSlot(day.getName());
            showSlot(position.getName());
        }

        setMonthlyType(recurType);
    }


    /**
     * Invoke the <code>changeRecurType</code> action.
     *
     * @see com.belvanor.schedule.recur.BRecurMonthly#changeRecurType(BRecurMonthlyType)
     * @see com.belvanor.schedule.recur.BRecurMonthly#changeRecurType
     */
    public void changeRecurType(BRecurMonthlyType arg) {
        invoke(changeRecurType, arg, null);
    }

    /**
     * byDay and byWeekDay only change slot visibility, and byWeekDay also re-derives day and
     * position. Neither one writes monthlyType, so nextDate and the JSON output still follow
     * monthlyType.
     */
    public static final Action byDay = newAction(16, null);

    public void doByDay() {
        hideSlot(day.getName());
        hideSlot(position.getName());
    }

    public void byDay() {
        invoke(byDay, null, null);
    }


    public static final Action byWeekDay = newAction(16, null);

    public void doByWeekDay() {
        updateWeekday();
        showSlot(day.getName());
        showSlot(position.getName());
    }

    public void byWeekDay() {
        invoke(byWeekDay, null, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BRecurMonthly.class);

    /**
     * Frequency is set here, so even a bare instance reports itself as monthly before any factory
     * call.
     */
    public BRecurMonthly() {
        setFrequency(BRecurType.monthly);
    }


    /**
     * The overloads that take no count store 0. An interval below 1 throws before any property is
     * written.
     */
    public static BRecurMonthly make(int interval, BWeekday day, BWeekNum position) {
        BRecurMonthly monthly = new BRecurMonthly();
        monthly.set(interval, 0, day, position);
        return (monthly);
    }

    public static BRecurMonthly make(int interval, int count, BWeekday day, BWeekNum position) {
        BRecurMonthly monthly = new BRecurMonthly();
        monthly.set(interval, count, day, position);
        return (monthly);
    }

    public static BRecurMonthly make(int interval) {
        BRecurMonthly monthly = new BRecurMonthly();
        monthly.set(interval, 0);
        return (monthly);
    }

    public static BRecurMonthly make(int interval, int count) {
        BRecurMonthly monthly = new BRecurMonthly();
        monthly.set(interval, count);
        return (monthly);
    }

    private final void set(int interval, int count, BWeekday day, BWeekNum position) {
        if (interval < 1)
            throw new RuntimeException("BCalDate: Invalid Interval");

        // The interval check runs before this call, so a bad interval leaves every property
        // untouched.
        this.set(interval, count);

        // The day and position are stored, but doByWeekDay then calls updateWeekday. If a start
        // date exists, it replaces them with values derived from that start. A null day ignores
        // position and hides both slots instead.
        if (day != null) {
            setDay(day);
            setPosition(position);
            doByWeekDay();
        }
        else
            doByDay();
    }

    private final void set(int interval, int count) {
        if (interval < 1)
            throw new RuntimeException("BCalDate: Invalid Interval");

        // Sets frequency again, so objects built through the factories are monthly whatever
        // happened before.
        setFrequency(BRecurType.monthly);
        setInterval(interval);
        setCount(count);
    }


    ////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////
    public void updateWeekday() {
        // With no start date, the day and position keep their current values.
        if (getStart() == null)
            return;

        int weekNum = 0;
        int day = getStart().getDay();
        BWeekday weekday = getStart().getWeekday();

        // This is a ceiling of day/7, which gives the day's week-of-month position. Day 14 gives 2
        // with no remainder, so 2. Day 15 gives 2 plus 1, so 3. Days 29 to 31 give 5.
        weekNum = day / 7;
        if (day % 7 > 0)
            weekNum++;

        BWeekNum wn = BWeekNum.make(weekNum);

        setDay(weekday);
        setPosition(wn);
    }

    @Override
    public void addToJSON(JSONObject map) {
        super.addToJSON(map);

        JSONObject month = new JSONObject();
        // Both fields depend only on monthlyType: sameDay writes "day" and "first", and every
        // other type writes "weekday" and "second".
        month.put("dateType", getMonthlyType() == BRecurMonthlyType.sameDay ? "day" : "weekday");
        month.put("occurrenceOption", getMonthlyType() == BRecurMonthlyType.sameDay ? "first" : "second");
        month.put("weekDay", getDay().toString());
        month.put("dayOfWeek", getPosition().toString());
        month.put("dayOfMonth", getStart().getDay());

        map.put("month", month);
    }


    @Override
    public JSONObject toJSON()
    {
        JSONObject map = super.toJSON();

        // The sameDay form writes just the day of month of the schedule start. The weekday form
        // writes the weekday name and the position ordinal as "week".
        if(getMonthlyType() == BRecurMonthlyType.sameDay)
        {
            map.put("monthType", "byDay");
            map.put("day", getSchedule().getStart().getDay());

        }
        else
        {
            map.put("monthType", "byWeekday");
            map.put("dayOfWeek", (getDay().toString()));
            map.put("week", getPosition().getOrdinal());
        }


        return(map);
    }

    @Override
    public String toString(Context c) {

        StringBuffer buf = new StringBuffer();

        if (getInterval() > 1) {
            buf.append("Repeat every " + getInterval() + " months");
        }
        else {
            buf.append("Repeat every month");
        }


        // end ordinals: 1 = count, 2 = date
        switch (getSchedule().getRecur().getEnd().getOrdinal()) {
            // Count 1 reads " once". Any other count, for example 3, gives " for 3 times".
            case 1:
                if (getCount() == 1)
                    buf.append(" once");
                else
                    buf.append(" for " + getCount() + " times");
                break;
            case 2:
                buf.append(" until " + getUntil().toString() + "");
                break;
            // Any other end ordinal adds no end clause, so the text stops after the interval.
            default:
                break;
        }
        return (buf.toString());
    }


    /**
     * Returns the occurrence that lies interval months after the month of the given day. The given
     * day's own day of month is ignored, and the result comes only from the schedule start or from
     * day and position.
     */
    @Override
    protected final LocalDate nextDate(LocalDate day) {
        LocalDate curDate;
        LocalDate recurDate;

        // Move to the first day of the month, then advance by the interval.
        curDate = new LocalDate(day.getYear(), day.getMonthOfYear(), 1);
        // The date is first reset to the 1st, so the month step lands exactly on the target month.
        // The day within that month is then chosen below.
        curDate = curDate.plusMonths(getInterval());


        // now that we know it's the correct month lets get the date.
        if (getMonthlyType().equals(BRecurMonthlyType.sameDay)) {

            int schedDay = getSchedule().getStart().getDay();

            LocalDate lastDayOfMonth = curDate.dayOfMonth().withMaximumValue();

            // A start day past the month's end is clamped to the last day. A start on the 31st
            // gives the 30th in a 30-day month and the 28th in a non-leap February.
            if (schedDay > lastDayOfMonth.getDayOfMonth())
                schedDay = lastDayOfMonth.getDayOfMonth();

            recurDate = new LocalDate(curDate.getYear(), curDate.getMonthOfYear(), schedDay);
        }
        else {  // handle weekdays, as opposed to sameDay which is just the day of the month

            // This converts the weekday ordinal to the ISO numbering that Joda's dayOfWeek uses.
            // Ordinal 0 becomes 7, and ordinal 1 becomes 1.
            int weekday = (getDay().getOrdinal() + 6) % 7 + 1;  // Monday 1 .. Sunday 7
            if (getPosition() != BWeekNum.last) {
                // setCopy moves to the target weekday within the Monday-to-Sunday week that holds
                // the 1st. Take a month whose 1st is a Wednesday. For Monday, setCopy gives the
                // Monday two days before the 1st, and one added week gives the 6th. For Friday,
                // setCopy gives the 3rd and one week gives the 10th. The check below then steps
                // back to the 3rd.
                LocalDate maybeThisOneDate = curDate.dayOfWeek().setCopy(weekday).plusWeeks(getPosition().getOrdinal());

                // Setting the weekday may land in the week before this month. If it
                // lands in this month, that is already the first one: step back a week.
                if (!maybeThisOneDate.minusWeeks(getPosition().getOrdinal()).isBefore(curDate))
                    maybeThisOneDate = maybeThisOneDate.minusWeeks(1);

                recurDate = maybeThisOneDate;
            }
            else {
                // The weekday is set within the week of the month's last day. If that overshoots
                // into the next month, one week is taken off. For a month ending on Wednesday the
                // 31st, Friday first lands on the next month's 2nd, then becomes the 26th.
                recurDate = curDate.dayOfMonth().withMaximumValue().
                        dayOfWeek().setCopy(weekday);
                if (recurDate.getMonthOfYear() != curDate.getMonthOfYear())
                    recurDate = recurDate.minusWeeks(1);
            }
        }

        return (recurDate);
    }

}
