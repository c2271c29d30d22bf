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
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

/**
 * Drives out and levelOut from sunrise and sunset times supplied by the BSun service, shifted by
 * the offsets. Evaluation runs on a periodic timer and on every property change.
 */
public class BSunPoint
  extends BComponent
{

  ////////////////////////////////////////////////////////////////
  // Property "out"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>out</code> property.
   * Indicates current on status
   * @see javax.baja.status.BIStatusBoolean
   */
  public static final Property out = newProperty(11, new BStatusBoolean(false,BStatus.ok), BFacets.makeBoolean("On","Off"));

  /**
   * Get the <code>out</code> property.
   * Indicates current on status
   * @see javax.baja.status.BIStatusBoolean
   */
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }

  /**
   * Set the <code>out</code> property.
   * Indicates current on status
   * @see javax.baja.status.BIStatusBoolean
   */
  public void setOut(BStatusBoolean v) { set(out, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "levelOut"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>levelOut</code> property.
   * Indicates level control value
   */
  public static final Property levelOut = newProperty(11, new BStatusNumeric(0.0,BStatus.ok), BFacets.makeNumeric(UnitDatabase.getUnit("percent"),0,0.0,100.0));

  /**
   * Get the <code>levelOut</code> property.
   * Indicates level control value
   */
  public BStatusNumeric getLevelOut() { return (BStatusNumeric)get(levelOut); }

  /**
   * Set the <code>levelOut</code> property.
   * Indicates level control value
   */
  public void setLevelOut(BStatusNumeric v) { set(levelOut, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "controlLevel"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>controlLevel</code> property.
   * Default level to act as sun on
   */
  public static final Property controlLevel = newProperty(0, 100, BFacets.makeNumeric(UnitDatabase.getUnit("percent"),0,0.0,100.0));

  /**
   * Get the <code>controlLevel</code> property.
   * Default level to act as sun on
   */
  public int getControlLevel() { return getInt(controlLevel); }

  /**
   * Set the <code>controlLevel</code> property.
   * Default level to act as sun on
   */
  public void setControlLevel(int v) { setInt(controlLevel, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "description"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>description</code> property.
   * Description for device
   */
  public static final Property description = newProperty(0, "", null);

  /**
   * Get the <code>description</code> property.
   * Description for device
   */
  public String getDescription() { return getString(description); }

  /**
   * Set the <code>description</code> property.
   * Description for device
   */
  public void setDescription(String v) { setString(description, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "updateInterval"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>updateInterval</code> property.
   * Period between updates
   */
  public static final Property updateInterval = newProperty(4, BRelTime.make(60L*500L), null);

  /**
   * Get the <code>updateInterval</code> property.
   * Period between updates
   */
  public BRelTime getUpdateInterval() { return (BRelTime)get(updateInterval); }

  /**
   * Set the <code>updateInterval</code> property.
   * Period between updates
   */
  public void setUpdateInterval(BRelTime v) { set(updateInterval, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "sunriseScheduleOn"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>sunriseScheduleOn</code> property.
   * Time after which lights can turn on due to sunrise time
   */
  public static final Property sunriseScheduleOn = newProperty(8, BTime.make(0,0,0), null);

  /**
   * Get the <code>sunriseScheduleOn</code> property.
   * Time after which lights can turn on due to sunrise time
   */
  public BTime getSunriseScheduleOn() { return (BTime)get(sunriseScheduleOn); }

  /**
   * Set the <code>sunriseScheduleOn</code> property.
   * Time after which lights can turn on due to sunrise time
   */
  public void setSunriseScheduleOn(BTime v) { set(sunriseScheduleOn, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "sunriseOffset"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>sunriseOffset</code> property.
   * Offset for sunrise time
   * @see javax.baja.sys.BRelTime
   */
  public static final Property sunriseOffset = newProperty(0, BRelTime.make(0L), BFacets.make("showSeconds",BBoolean.make(false),"max",BRelTime.make(1000L*60L*120L),"min",BRelTime.make(-1000L*60L*120L)));

  /**
   * Get the <code>sunriseOffset</code> property.
   * Offset for sunrise time
   * @see javax.baja.sys.BRelTime
   */
  public BRelTime getSunriseOffset() { return (BRelTime)get(sunriseOffset); }

  /**
   * Set the <code>sunriseOffset</code> property.
   * Offset for sunrise time
   * @see javax.baja.sys.BRelTime
   */
  public void setSunriseOffset(BRelTime v) { set(sunriseOffset, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "morningOff"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>morningOff</code> property.
   * Time at which lights should be turned off, i.e. sunrise time
   */
  public static final Property morningOff = newProperty(11, BTime.make(0,0,0), null);

  /**
   * Get the <code>morningOff</code> property.
   * Time at which lights should be turned off, i.e. sunrise time
   */
  public BTime getMorningOff() { return (BTime)get(morningOff); }

  /**
   * Set the <code>morningOff</code> property.
   * Time at which lights should be turned off, i.e. sunrise time
   */
  public void setMorningOff(BTime v) { set(morningOff, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "eveningOn"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>eveningOn</code> property.
   * Time at which lights should be turned on, i.e. sunset time
   */
  public static final Property eveningOn = newProperty(11, BTime.make(0,0,0), null);

  /**
   * Get the <code>eveningOn</code> property.
   * Time at which lights should be turned on, i.e. sunset time
   */
  public BTime getEveningOn() { return (BTime)get(eveningOn); }

  /**
   * Set the <code>eveningOn</code> property.
   * Time at which lights should be turned on, i.e. sunset time
   */
  public void setEveningOn(BTime v) { set(eveningOn, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "sunsetOffset"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>sunsetOffset</code> property.
   * Offset for sunset time
   * @see javax.baja.sys.BRelTime
   */
  public static final Property sunsetOffset = newProperty(0, BRelTime.make(0L), BFacets.make("showSeconds",BBoolean.make(false),"max",BRelTime.make(1000L*60L*120L),"min",BRelTime.make(-1000L*60L*120L)));

  /**
   * Get the <code>sunsetOffset</code> property.
   * Offset for sunset time
   * @see javax.baja.sys.BRelTime
   */
  public BRelTime getSunsetOffset() { return (BRelTime)get(sunsetOffset); }

  /**
   * Set the <code>sunsetOffset</code> property.
   * Offset for sunset time
   * @see javax.baja.sys.BRelTime
   */
  public void setSunsetOffset(BRelTime v) { set(sunsetOffset, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "sunsetScheduleOff"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>sunsetScheduleOff</code> property.
   * Time after whcih lights should turn off due to sunset time
   */
  public static final Property sunsetScheduleOff = newProperty(8, BTime.make(0,0,0), null);

  /**
   * Get the <code>sunsetScheduleOff</code> property.
   * Time after whcih lights should turn off due to sunset time
   */
  public BTime getSunsetScheduleOff() { return (BTime)get(sunsetScheduleOff); }

  /**
   * Set the <code>sunsetScheduleOff</code> property.
   * Time after whcih lights should turn off due to sunset time
   */
  public void setSunsetScheduleOff(BTime v) { set(sunsetScheduleOff, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "evaluate"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>evaluate</code> action.
   * Re-evaluates calcuations
   */
  public static final Action evaluate = newAction(16, null);

  /**
   * Invoke the <code>evaluate</code> action.
   * Re-evaluates calcuations
   */
  public void evaluate() { invoke(evaluate, null, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSunPoint.class);

  /**
   * @return the <code>Type</code> for this object.
   */
  public Type getType() { return TYPE; }

  //////////////////////////////////////////////////////////////////////////
  // Evaluation
  //////////////////////////////////////////////////////////////////////////

  public void doEvaluate()
  {    
    // changed() calls this for every property change, including while the component is not
    // running. Nothing is computed or written until it is running.
    if(!isRunning())
    {
      return; //quick failure if not running
    }
    
    boolean useLevel = false;    
    
    BSun sun = BSun.findSun();
    
    // With no sun service, only the status of levelOut is marked fault. out and the level value
    // keep their last values.
    if(sun == null)
    {
      //failure condition if no sun service is found
      getLevelOut().setStatus(BStatus.fault);
      return; //failure condition
    }
    
    // a fault is reported through the status of levelOut
    
    BAbsTime now = Clock.time(); 
    // Only hour, minute and second are compared; the date is dropped.
    BTime nowTime = BTime.make(now.getHour(), now.getMinute(),now.getSecond());
    BTime noon = BTime.make(12,0,0);
    
    
    BTime offtime = getSunriseScheduleOn();
    BTime ontime = getSunsetScheduleOff();
    
    // A sunset schedule before noon, including the default 00:00:00, is treated as end of day. The
    // evening window then runs from sunset to 23:59:59.999 and never wraps past midnight.
    if(ontime.isBefore(noon))
    {
      ontime = BTime.make(23,59,59,999); //can't be before the noon
    }
    
    // Offsets are limited by their facets to plus or minus 1000*60*120 ms, which is 2 hours.
    // Adding one can move the result across midnight.
    BTime morning = sun.getSunrise().add(getSunriseOffset());
    BTime evening = sun.getSunset().add(getSunsetOffset());

    //update the displayed sunrise and sunset times
    
    if(!getMorningOff().equivalent(morning))
    {
      setMorningOff(morning);
    }
    
    if(!getEveningOn().equivalent(evening))
    {
      setEveningOn(evening);
    }
    
    //on between the sunrise schedule time and morning
    if(offtime.isBefore(morning) && 
       (nowTime.equivalent(offtime) || nowTime.isAfter(offtime)) &&
       (nowTime.equivalent(morning) || nowTime.isBefore(morning)))
    {
      useLevel = true;
    }
        
    //on between evening and the sunset schedule time
    if(ontime.isAfter(evening) &&
       (nowTime.equivalent(evening) || nowTime.isAfter(evening)) &&
       (nowTime.equivalent(ontime) || nowTime.isBefore(ontime)))
    {
      useLevel = true;
    }
    
    // Same guard as above: out and levelOut are written only when the on/off decision flips, or
    // when the group is on and controlLevel no longer matches levelOut. Repeated evaluations
    // therefore cause no further change events.
    if(useLevel != getOut().getValue() || (useLevel && getLevelOut().getValue() != getControlLevel()))
    { 
      //out reflects the schedule, not the actual state of the lights
      getOut().setValue(useLevel);
      if(useLevel)
      {
        getLevelOut().setValue(getControlLevel());
      }
      else
      {
        getLevelOut().setValue(0.0);        
      }
    }
    
    //calculation completed successfully
    getLevelOut().setStatus(BStatus.ok);
  }


  private final void initTimer()
  {    
    //since we are running, now we can initialize the timer
    if(ticket != null)ticket.cancel();
    
    // The period is rounded to whole seconds. The default of 60*500 ms is 30000 ms, which gives a
    // 30 s period. Any part of an interval below one second is dropped.
    ticket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(getUpdateInterval().getSeconds()), evaluate, null);
  }
  
  
  //////////////////////////////////////////////////////////////////////////
  // Events
  //////////////////////////////////////////////////////////////////////////

  public void changed(Property property, Context context)
  {
    if(property == updateInterval)
    {
      // A new interval takes effect at once by replacing the running timer.
      initTimer(); //reinit the timer
    }
    
    //changed the property so evaluate
   
    doEvaluate();
    
    super.changed(property,context);
  }

  public void stopped()
    throws Exception
  {
    // Stop periodic evaluate calls while stopped. started() schedules a fresh ticket.
    if(ticket != null)
    {
      ticket.cancel();
    }
  }
  
  public void started()
    throws Exception
  {
    // Evaluate once before scheduling, so outputs are current at start instead of after the first
    // interval.
    doEvaluate();
    initTimer();
  }

  public BIcon getIcon()
  {
    return icon;
  }

  /** the ticket instance variable */
  private Clock.Ticket ticket;

  
  //////////////////////////////////////////////////////////////////////////
  //  Static Fields
  //////////////////////////////////////////////////////////////////////////
  
  public static final Log log = Log.getLog("SunPoint");
  private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/sunpoint.png");
  
}
