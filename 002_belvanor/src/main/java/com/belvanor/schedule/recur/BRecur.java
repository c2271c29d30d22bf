package com.belvanor.schedule.recur;

import com.belvanor.schedule.BDateList;
import com.belvanor.schedule.BSchedule;
import com.belvanor.schedule.enums.BRecurType;
import com.belvanor.schedule.enums.BRecurUntilType;
import com.belvanor.util.TC;

import java.util.Set;
import java.util.TreeSet;

import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Represents a pattern by which a BSchedule
 * can take place over time.
 * It supports basic recurrence patterns
 * such as "every day" or "every third week."<p>
 *
 */
public abstract class BRecur
        extends BComponent {

    /**
     * How many times to repeat this pattern.
     */
    public int getCount() {
        // Read through the count slot. Only meaningful when end is BRecurUntilType.count.
        return getInt(count);
    }

    /**
     * How many times to repeat this pattern.
     */
    public void setCount(int v) {
        setInt(count, v, null);
    }

    @Override
    public boolean isParentLegal(javax.baja.sys.BComponent component) {
        return (getParent() instanceof BSchedule);
    }

    /**
     * Default 1; the facets limit the value to 1..1000.
     */
    public static final Property count = newProperty(0, 1
                , BFacets.makeInt(1, 1000));

    public BSchedule getSchedule() {
        return ((BSchedule) getParent());
    }

    /**
     * Null while the recur is not running, so callers must check before reading the day or
     * weekday.
     */
    protected BDate getStart() {
        if (!isRunning())
            return null;

        return getSchedule().getStart().getDate();
    }

    protected LocalDate getStartLD() {
        return (TC.d2ld(getSchedule().getStart().getDate()));
    }

    /**
     * Null unless the recur is running and ends by date. Callers that compare against it must
     * first check getEnd().
     */
    protected LocalDate getUntilLD() {
        if (!isRunning())
            return null;

        if (!getEnd().equals(BRecurUntilType.date))
            return null;

        return (TC.d2ld(getUntil().getDate()));
    }


    /**
     * Count-limited recurrences read the schedule's future date list. All others run a single-day
     * getDates query, which leaves out exception dates.
     */
    public boolean isActiveOnDay(LocalDate day) {

        if (getEnd().equals(BRecurUntilType.count)) {
            /* Count-limited recurrences use the schedule's future date list */
            if (getSchedule().getFuture().hasDate(day))
                return (true);

            return (false);
        }

        if (getDates(day, day).size() > 0)
            return (true);

        return (false);
    }

    /**
     * Returns the occurrences within [begin, end], inclusive and sorted, with schedule exceptions
     * left out. Throws on a null bound or when begin is after end.
     */
    public Set<LocalDate> getDates(LocalDate begin, LocalDate end)
            throws RuntimeException {

        if (begin == null)
            throw new RuntimeException("LocalDate: Begin is null");
        if (end == null)
            throw new RuntimeException("LocalDate: End is null");

        Set<LocalDate> dates = new TreeSet<LocalDate>();
        BDateList exceptions = getSchedule().getExceptions();

        if (begin.isAfter(end))
            throw new RuntimeException("BRecur.getDates: Invalid Date Range. (" + begin + "," + end + ")");

        LocalDate start = getStartLD();
        LocalDate until = getUntilLD();
        // The schedule start is always the first occurrence. Every later one comes from repeated
        // nextDate calls.
        LocalDate current = start;

        // Counts the steps taken before reaching begin. The count branch uses it to tell whether
        // begin lies past the last occurrence.
        int count = 0;

        /* If the range begins after the until date, there is nothing to return */
        if (getEnd().equals(BRecurUntilType.date) && until.isBefore(begin))
            return (dates);

        // Advances to the first occurrence on or after begin. A null from nextDate means the
        // pattern has no more dates.
        while (current.isBefore(begin)) {
            current = nextDate(current);
            if (current == null)
                break;

            count++;
        }

        /* The first occurrence on or after begin is already past the until date */
        if (getEnd().equals(BRecurUntilType.date) && until.isBefore(current))
            return (dates);

        /* If Count, settle it here */
        if (getEnd().equals(BRecurUntilType.count)) {
            // More steps before begin than allowed occurrences means the whole range is past the
            // end.
            if (count > getCount())
                return (dates);

            // Walks again from the start because exceptions do not use up the count. With daily,
            // count 3, start Monday and Tuesday excepted, the dates are Monday, Wednesday and
            // Thursday.
            current = getStartLD();
            int i = 0;
            while (i < getCount()) {
                if (!exceptions.hasDate(current)) {
                    if (!current.isBefore(begin) && !current.isAfter(end))
                        dates.add(current);
                    i++;
                }
                current = nextDate(current);
            }

            return (dates);
        }

        /* Clip the range to the until date */
        if (getEnd().equals(BRecurUntilType.date) && until.isBefore(end))
            end = getUntilLD();

        /* Get the Inclusive days */
        for (; current != null && !current.isAfter(end); current = nextDate(current)) {
            if (exceptions.hasDate(current))
                continue;

            dates.add(current);
        }
        return (dates);
    }

    /**
     * True when date is itself a non-excepted occurrence.
     */
    protected boolean isValid(LocalDate date) {
        if (getDates(date, date).size() > 0)
            return (true);
        else
            return (false);
    }

    @Override
    public void changed(Property property, Context context) {
        // Any slot change makes the parent schedule re-evaluate. The parent is null until the
        // recur is attached.
        if (getParent() != null)
            ((BSchedule) getParent()).forceEvaluate();

        super.changed(property, context);
    }

    /**
     * Returns the next LocalDate after this one for
     * this recur has run (including this one).
     */
    public LocalDate nextDateOnOrAfter(LocalDate day, LocalDate end) {

        // Returns the first occurrence in [day, end], or null. The day-by-day scan calls getDates
        // for each day, which walks again from the start each time.
        LocalDate startDate = getStartLD();

        // A window that closes before the start cannot hold an occurrence.
        if (end.isBefore(startDate))
            return (null);

        /* Check if it is the first instance */
        if (day.equals(startDate) && end.equals(startDate))
            return (day);

        /* The first date of the recurrence from day on (exceptions left out), up to end */
        while (!day.isAfter(end) && !isValid(day))
            day = day.plusDays(1);

        return (day.isAfter(end) ? null : day);
    }


    ///////////////////////////////////////////////////////////
// Abstract Methods
///////////////////////////////////////////////////////////

    /**
     * Determines the occurrence that follows the given date.
     *
     * @param date - date from which to start looking.
     * @return - the next LocalDate, or null if there is none.
     */
    protected abstract LocalDate nextDate(LocalDate date);

    protected void hideSlot(String slotName) {
        Slot slot = getSlot(slotName);
        setFlags(slot, getFlags(slot)|Flags.HIDDEN);
    }

    /**
     * XOR flips the hidden bit, so this reveals only a slot that is currently hidden. Calling it
     * on a visible slot hides it.
     */
    protected void showSlot(String slotName) {
        Slot slot = getSlot(slotName);
        setFlags(slot, getFlags(slot) ^ Flags.HIDDEN);
    }

    public void addToJSON(JSONObject map) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy");

        // Lowercases the frequency, maps "daily" to "day", then strips "ly": "weekly" becomes
        // "week" and "yearly" becomes "year". The daily replacement must come first, or stripping
        // would leave "dai".
        map.put("repeat", getFrequency().toString().toLowerCase().replace("daily", "day").replace("ly", ""));
        map.put("recurEvery", getInterval());
        if (getEnd() == BRecurUntilType.count)
            map.put("end", "after");
        else if (getEnd() == BRecurUntilType.date)
            map.put("end", "by");
        else
            map.put("end", "never");

        // Always written in MM/dd/yyyy, even when the recurrence does not end by date.
        map.put("endDate", TC.a2j(getUntil()).toLocalDate().toString(fmt));
        map.put("endAfter", getCount());
    }

    /**
     * Returns the RecurType of this recur instance.
     */
    public BRecurType getFrequency() {
        return ((BRecurType) get(frequency));
    }

    public void setFrequency(BRecurType v) {
        set(frequency, v, null);
    }

    /**
     * Slot for the <code>frequency</code> property.
     */
    public static final Property frequency = newProperty(9, BRecurType.daily, null);


    /**
     * Convenience method to return a JSON representation of the schedule.
     */
    public JSONObject toJSON() {
        JSONObject map = new JSONObject();

        // Unlike addToJSON, this writes the raw enum names.
        map.put("frequency", getFrequency().toString());
        map.put("interval", getInterval());
        map.put("end", getEnd().toString());
        map.put("until", getUntil().toString());
        map.put("count", getCount());

        return map;
    }

    /**
     * The number of days, weeks, months, years between occurrence.
     *
     * @return the value of the interval property.
     */
    public int getInterval() {
        return getInt(interval);
    }

    /**
     * @see com.belvanor.schedule.recur.BRecur#getInterval()
     */
    public void setInterval(int v) {
        setInt(interval, v, null);
    }

    /*
     * Interval
     */

    public static final Property interval = newProperty(8, 1, null);

    /**
     * How this recurrence ends.
     *
     * @return the value of the end property.
     */
    public BRecurUntilType getEnd() {
        return ((BRecurUntilType) get(end));
    }

    public void setEnd(BRecurUntilType v) {
        set(end, v, null);
    }

    /**
     * End property.
     */
    public static final Property end = newProperty(0, BRecurUntilType.never, null);

    public BAbsTime getUntil() {
        return ((BAbsTime) get(until));
    }

    public void setUntil(BAbsTime v) {
        set(until, v, null);
    }

    /**
     * The default is computed once, when the class loads. The facets show only the date part.
     */
    public static final Property until = newProperty(0, BAbsTime.make(BAbsTime.make(), BTime.make(0, 0, 0)), BFacets.make("showTime", BBoolean.FALSE, "showDate", BBoolean.TRUE, "showTimeZone", BBoolean.FALSE));

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BRecur.class);

    public static final Log log = Log.getLog("recur");
}
