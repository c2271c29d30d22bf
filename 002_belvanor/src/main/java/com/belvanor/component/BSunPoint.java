package com.belvanor.component;

import com.belvanor.service.BSun;

import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

/**
 * Drives out on during two daily windows: from sunriseScheduleOn until sunrise plus sunriseOffset,
 * and from sunset plus sunsetOffset until sunsetScheduleOff. Offsets are limited by facets to ±2 h
 * (7,200,000 ms). While on, levelOut carries controlLevel (0–100 %, default 100).
 */
public class BSunPoint extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "out"

  /**
   * Slot for the <code>out</code> property.
   * @see com.belvanor.component.BSunPoint#getOut
   * @see com.belvanor.component.BSunPoint#setOut
   */
  public static final Property out = newProperty(Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY, new BStatusBoolean(false, BStatus.ok), BFacets.makeBoolean("On","Off"));
  
  /**
   * Get the <code>out</code> property.
   * @see com.belvanor.component.BSunPoint#out
   */
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }
  
  /**
   * Set the <code>out</code> property.
   * @see com.belvanor.component.BSunPoint#out
   */
  public void setOut(BStatusBoolean v) { set(out,v,null); }

  //endregion Property "out"

  //region Property "levelOut"

  /**
   * Slot for the <code>levelOut</code> property.
   * @see com.belvanor.component.BSunPoint#getLevelOut
   * @see com.belvanor.component.BSunPoint#setLevelOut
   */
    public static final Property levelOut = newProperty(Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY, new BStatusNumeric(0.0, BStatus.ok), BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0, 100));
  
  /**
   * Get the <code>levelOut</code> property.
   * @see com.belvanor.component.BSunPoint#levelOut
   */
  public BStatusNumeric getLevelOut() { return (BStatusNumeric)get(levelOut); }
  
  /**
   * Set the <code>levelOut</code> property.
   * @see com.belvanor.component.BSunPoint#levelOut
   */
  public void setLevelOut(BStatusNumeric v) { set(levelOut,v,null); }

  //endregion Property "levelOut"

  //region Property "controlLevel"

  /**
   * Slot for the <code>controlLevel</code> property.
   * @see com.belvanor.component.BSunPoint#getControlLevel
   * @see com.belvanor.component.BSunPoint#setControlLevel
   */
    public static final Property controlLevel = newProperty(0, 100, BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0, 100));

  /**
   * Get the <code>controlLevel</code> property.
   * @see com.belvanor.component.BSunPoint#controlLevel
   */
  public int getControlLevel() { return getInt(controlLevel); }
  
  /**
   * Set the <code>controlLevel</code> property.
   * @see com.belvanor.component.BSunPoint#controlLevel
   */
  public void setControlLevel(int v) { setInt(controlLevel,v,null); }

  //endregion Property "controlLevel"

  //region Property "description"

  /**
   * Slot for the <code>description</code> property.
   * @see com.belvanor.component.BSunPoint#getDescription
   * @see com.belvanor.component.BSunPoint#setDescription
   */
  public static final Property description = newProperty(0, "", null);

  /**
   * Get the <code>description</code> property.
   * @see com.belvanor.component.BSunPoint#description
   */
  public String getDescription() { return getString(description); }
  
  /**
   * Set the <code>description</code> property.
   * @see com.belvanor.component.BSunPoint#description
   */
  public void setDescription(String v) { setString(description,v,null); }

  //endregion Property "description"

  //region Property "updateInterval"

  /**
   * Slot for the <code>updateInterval</code> property.
   * @see com.belvanor.component.BSunPoint#getUpdateInterval
   * @see com.belvanor.component.BSunPoint#setUpdateInterval
   */
  public static final Property updateInterval = newProperty(Flags.HIDDEN, BRelTime.make(30000), null);

  /**
   * Get the <code>updateInterval</code> property.
   * @see com.belvanor.component.BSunPoint#updateInterval
   */
  public BRelTime getUpdateInterval() { return (BRelTime)get(updateInterval); }
  
  /**
   * Set the <code>updateInterval</code> property.
   * @see com.belvanor.component.BSunPoint#updateInterval
   */
  public void setUpdateInterval(BRelTime v) { set(updateInterval,v,null); }

  //endregion Property "updateInterval"

  //region Property "sunriseScheduleOn"

  /**
   * Slot for the <code>sunriseScheduleOn</code> property.
   * @see com.belvanor.component.BSunPoint#getSunriseScheduleOn
   * @see com.belvanor.component.BSunPoint#setSunriseScheduleOn
   */
  public static final Property sunriseScheduleOn = newProperty(Flags.SUMMARY, BTime.make(0,0,0), null);
  
  
  /**
   * Get the <code>sunriseScheduleOn</code> property.
   * @see com.belvanor.component.BSunPoint#sunriseScheduleOn
   */
  public BTime getSunriseScheduleOn() { return (BTime)get(sunriseScheduleOn); }
  
  /**
   * Set the <code>sunriseScheduleOn</code> property.
   * @see com.belvanor.component.BSunPoint#sunriseScheduleOn
   */
  public void setSunriseScheduleOn(BTime v) { set(sunriseScheduleOn,v,null); }

  //endregion Property "sunriseScheduleOn"

  //region Property "sunriseOffset"

  /**
   * Slot for the <code>sunriseOffset</code> property.
   * @see com.belvanor.component.BSunPoint#getSunriseOffset
   * @see com.belvanor.component.BSunPoint#setSunriseOffset
   */
  public static final Property sunriseOffset = newProperty(0, BRelTime.make(0L), BFacets.make("showSeconds", BBoolean.make(false), "max", BRelTime.make(2 * 60 *  60 * 1000L), "min", BRelTime.make(-2 * 60 *  60 * 1000L)));
  
  /**
   * Get the <code>sunriseOffset</code> property.
   * @see com.belvanor.component.BSunPoint#sunriseOffset
   */
  public BRelTime getSunriseOffset() { return (BRelTime)get(sunriseOffset); }
  
  /**
   * Set the <code>sunriseOffset</code> property.
   * @see com.belvanor.component.BSunPoint#sunriseOffset
   */
  public void setSunriseOffset(BRelTime v) { set(sunriseOffset,v,null); }

  //endregion Property "sunriseOffset"

  //region Property "morningOff"

  /**
   * Slot for the <code>morningOff</code> property.
   * @see com.belvanor.component.BSunPoint#getMorningOff
   * @see com.belvanor.component.BSunPoint#setMorningOff
   */
  public static final Property morningOff = newProperty(Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY, BTime.make(0,0,0), null);
  
  /**
   * Get the <code>morningOff</code> property.
   * @see com.belvanor.component.BSunPoint#morningOff
   */
  public BTime getMorningOff() { return (BTime)get(morningOff); }
  
  /**
   * Set the <code>morningOff</code> property.
   * @see com.belvanor.component.BSunPoint#morningOff
   */
  public void setMorningOff(BTime v) { set(morningOff,v,null); }

  //endregion Property "morningOff"

  //region Property "eveningOn"

  /**
   * Slot for the <code>eveningOn</code> property.
   * @see com.belvanor.component.BSunPoint#getEveningOn
   * @see com.belvanor.component.BSunPoint#setEveningOn
   */
  public static final Property eveningOn = newProperty(Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY, BTime.make(0,0,0), null);
  
  /**
   * Get the <code>eveningOn</code> property.
   * @see com.belvanor.component.BSunPoint#eveningOn
   */
  public BTime getEveningOn() { return (BTime)get(eveningOn); }
  
  /**
   * Set the <code>eveningOn</code> property.
   * @see com.belvanor.component.BSunPoint#eveningOn
   */
  public void setEveningOn(BTime v) { set(eveningOn,v,null); }

  //endregion Property "eveningOn"

  //region Property "sunsetOffset"

  /**
   * Slot for the <code>sunsetOffset</code> property.
   * @see com.belvanor.component.BSunPoint#getSunsetOffset
   * @see com.belvanor.component.BSunPoint#setSunsetOffset
   */
  public static final Property sunsetOffset = newProperty(0, BRelTime.make(0L), BFacets.make("showSeconds", BBoolean.make(false), "max", BRelTime.make(2 * 60 *  60 * 1000L), "min", BRelTime.make(-2 * 60 *  60 * 1000L)));
  
  /**
   * Get the <code>sunsetOffset</code> property.
   * @see com.belvanor.component.BSunPoint#sunsetOffset
   */
  public BRelTime getSunsetOffset() { return (BRelTime)get(sunsetOffset); }
  
  /**
   * Set the <code>sunsetOffset</code> property.
   * @see com.belvanor.component.BSunPoint#sunsetOffset
   */
  public void setSunsetOffset(BRelTime v) { set(sunsetOffset,v,null); }

  //endregion Property "sunsetOffset"

  //region Property "sunsetScheduleOff"

  /**
   * Slot for the <code>sunsetScheduleOff</code> property.
   * @see com.belvanor.component.BSunPoint#getSunsetScheduleOff
   * @see com.belvanor.component.BSunPoint#setSunsetScheduleOff
   */
  public static final Property sunsetScheduleOff = newProperty(Flags.SUMMARY, BTime.make(0,0,0), null);
  
  /**
   * Get the <code>sunsetScheduleOff</code> property.
   * @see com.belvanor.component.BSunPoint#sunsetScheduleOff
   */
  public BTime getSunsetScheduleOff() { return (BTime)get(sunsetScheduleOff); }
  
  /**
   * Set the <code>sunsetScheduleOff</code> property.
   * @see com.belvanor.component.BSunPoint#sunsetScheduleOff
   */
  public void setSunsetScheduleOff(BTime v) { set(sunsetScheduleOff,v,null); }

  //endregion Property "sunsetScheduleOff"

  //region Action "evaluate"

  /**
   * Slot for the <code>evaluate</code> action.
   * @see com.belvanor.component.BSunPoint#evaluate()
   */
  public static final Action evaluate = newAction(Flags.ASYNC, null);
  
  /** Invoke the <code>evaluate</code> action. */
  public void evaluate() { invoke(evaluate, null, null); }

  //endregion Action "evaluate"

  //region Type

  /** Get current runtime type. */
  public Type getType() { return TYPE; }
  
  /** Type singleton. */
  public static final Type TYPE = Sys.loadType(BSunPoint.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public void doEvaluate()
    {
        if(!isRunning())
            return;

        boolean newOut = false;
        BSun bsun = BSun.findSun();
        BTime now, sunriseS, morningO, eveningO, sunsetO;

        // Without a sun service only levelOut is marked fault; out keeps its previous value.
        if (bsun == null)
        {
            getLevelOut().setStatus(BStatus.fault);
            return;
        }

        BAbsTime abs = Clock.time();
        // The date and milliseconds are dropped, because every comparison below is time of day
        // only.
        now = BTime.make(abs.getHour(), abs.getMinute(), abs.getSecond());

        sunriseS = getSunriseScheduleOn();
        sunsetO = getSunsetScheduleOff();
        // An off time before noon is taken to mean after midnight. Because the comparison cannot
        // cross midnight, the evening window is instead held open to the last millisecond of the
        // day.
        BTime noonTime = BTime.make(12,0,0);

        //Adjust for spanning across the 24:00 mark
        if (sunsetO.isBefore(noonTime))
            sunsetO = BTime.make(23,59,59,999);


        // Example: sunrise 07:10 with offset -00:10 gives morningOff 07:00. With sunriseScheduleOn
        // 06:00, out is on from 06:00 to 07:00, both ends inclusive.
        morningO = bsun.getSunrise().add(getSunriseOffset());
        eveningO = bsun.getSunset().add(getSunsetOffset());

        //Check if there have been any changes to the schedule, offsets, etc.
        if (!getMorningOff().equivalent(morningO))
            setMorningOff(morningO);
        // Both equivalent guards matter. A set fires changed(), which calls doEvaluate() again;
        // writing only on a real difference lets that nested pass find nothing to set, so it
        // stops.
        if (!getEveningOn().equivalent(eveningO))
            setEveningOn(eveningO);

        //Do the schedule composites
        if (sunriseS.isBefore(morningO) &&
            (now.equivalent(sunriseS) || now.isAfter(sunriseS)) &&
            (now.equivalent(morningO) || now.isBefore(morningO)))
            newOut = true;
        // Example: sunset 18:30 with offset +00:15 gives eveningOn 18:45. With sunsetScheduleOff
        // 22:00, out is on from 18:45 to 22:00. Each window applies only when its schedule time
        // lies on the outer side of the sun time.
        if (sunsetO.isAfter(eveningO) &&
            (now.equivalent(eveningO) || now.isAfter(eveningO)) &&
            (now.equivalent(sunsetO) || now.isBefore(sunsetO)))
            newOut = true;

        // Outputs are written only when out flips, or while on when controlLevel no longer matches
        // levelOut. This lets a controlLevel edit take effect without a state change.
        if (newOut != getOut().getValue() || (newOut && getLevelOut().getValue() != getControlLevel()))
        {
            getOut().setValue(newOut);

            if (newOut)
                getLevelOut().setValue(getControlLevel());
            else
                getLevelOut().setValue(0);
        }
        // Runs on every successful pass, clearing a fault left by a pass without a sun service.
        getLevelOut().setStatus(BStatus.ok);
    }

    /**
     * The previous ticket is cancelled first, so only one periodic timer ever drives evaluate.
     */
    private void initTimer()
    {
        if(ticket != null)
            ticket.cancel();
        // The interval is reduced to whole seconds; the default of 30000 ms schedules every 30 s.
        ticket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(getUpdateInterval().getSeconds()), evaluate, null);
    }

    /**
     * Any property edit (schedule times, offsets, controlLevel) is re-evaluated at once instead of
     * waiting for the next tick.
     */
    public void changed(Property prop, Context cx)
    {
        // The timer is rescheduled before evaluating, so the new interval takes effect
        // immediately.
        if(prop == updateInterval)
            initTimer();
        doEvaluate();
        super.changed(prop, cx);
    }

    /**
     * Evaluates once at start so the outputs are valid before the first timer tick.
     */
    public void started() throws Exception
    {
        doEvaluate();
        initTimer();
    }

    /**
     * Cancelling the ticket stops periodic evaluate invocations on a stopped component; doEvaluate
     * also returns early when not running.
     */
    public void stopped() throws Exception
    {
        if(ticket != null)
            ticket.cancel();
    }

    public BIcon getIcon() { return icon; };
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/sunpoint.png");

    private Clock.Ticket ticket;

//Logging
public static final Log log = Log.getLog("SunPoint");

}
