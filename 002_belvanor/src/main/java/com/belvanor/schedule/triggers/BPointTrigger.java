/*
 * An abstract base for triggers that watch a point and fire their action list when a subclass's
 * meetsCondition becomes true. evaluateTrigger acts as an edge detector on the triggered flag. It
 * latches when the condition is met while the schedule is active and the current local time lies
 * in the active window. It then fires either at once, by posting fireTrigger, or after the delay
 * in minutes through a Clock ticket. When the condition turns false, the latch clears and any
 * pending ticket is cancelled, so each false-to-true transition fires at most once. toJSON and
 * top202JSON add the window and delay to the parent's output.
 */
package com.belvanor.schedule.triggers;

import com.belvanor.schedule.actions.BActionList;
import com.belvanor.util.TC;

import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.Clock;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

import org.joda.time.LocalTime;
import org.json.JSONObject;

/**
 * BPointTrigger
 *
 */
public abstract class BPointTrigger extends BTrigger
{
  @Override
  public Type getType()
  {
    return TYPE;
  }// getType

  //
  // Persistence Section
  //

  // Active Start

  public static final Property activeStart = newProperty(8, BTime.make(0, 0, 0), null);

  public BTime getActiveStart()
  {
    return (BTime) get(activeStart);
  }

  public void setActiveStart(final BTime v)
  {
    set(activeStart, v, null);
  }

  // Active End

  public static final Property activeEnd = newProperty(8, BTime.make(0, 0, 0), null);

  public BTime getActiveEnd()
  {
    return (BTime) get(activeEnd);
  }

  public void setActiveEnd(final BTime v)
  {
    set(activeEnd, v, null);
  }

  // Delay

  public static final Property delay = newProperty(8, 0, BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0, 120.0));

  /**
   * Delay in minutes; its facets bound it to 0 through 120.
   */
  public int getDelay()
  {
    return getInt(delay);
  }

  public void setDelay(final int v)
  {
    setInt(delay, v, null);
  }

  @Override
  public void doFireTrigger()
  {
    // The fire time is recorded before the action list is asked to run its actions.
    setLastFire(Clock.time());
    getAction().post(BActionList.fireActions, null, null);
  }// doFireTrigger

  protected abstract boolean meetsCondition();

  /**
   * @see BTrigger#toJSON()
   */
  @Override
  public JSONObject toJSON()
  {
    final JSONObject result = super.toJSON();
    result.put("activeStart", getActiveStart().toString(null));
    result.put("activeEnd", getActiveEnd().toString(null));
    result.put("delay", getDelay());
    return result;
  }// toJSON

  @Override
  public JSONObject top202JSON()
  {
    final JSONObject result = super.top202JSON();
    final org.json.JSONObject subTrigger = new org.json.JSONObject();
    subTrigger.put("delay_value", this.getDelay());
    subTrigger.put("activeStartMinute", getActiveStart().getMinute());
    subTrigger.put("activeStartHour", getActiveStart().getHour());
    subTrigger.put("activeEndMinute", getActiveEnd().getMinute());
    subTrigger.put("activeEndHour", getActiveEnd().getHour());
    result.put("trigger", subTrigger);
    return result;
  }

  protected void evaluateTrigger()
  {
    // A disabled trigger returns without touching the latch or any pending ticket.
    if (getEnabled() == false)
    {
      return;
    }
    if (triggered == true)
    {
      if (meetsCondition() == false)
      { //Reset condition to false
        triggered = false;
        // Cancelling here means a condition that drops before the delay expires never fires; with
        // delay 5, turning false after 3 minutes discards the scheduled fire.
        if (delayTicket != null)
        {
          delayTicket.cancel();
          delayTicket = null;
        }
      }
    } else
    { // If the condition is met, but hasn't been set, set triggered and start the action
      if (meetsCondition() == true)
      {
        // A met condition outside the schedule or window leaves triggered false, so a later
        // evaluation inside the window can still latch and fire.
        if ((getSchedule().getActive())
            && (TC.inRange(LocalTime.now(), TC.bt2lt(getActiveStart()), TC.bt2lt(getActiveEnd()))))
        {
          triggered = true;
          if (getDelay() > 0)
          {
            delayTicket = Clock.schedule(this, BRelTime.makeMinutes(getDelay()), fireTrigger, null);
          } else
          {
            post(fireTrigger, null, null);
          }
        }
      }
    }
  }

  /**
   * The latch shared by evaluateTrigger's two branches; it stays true until meetsCondition returns
   * false.
   */
  protected boolean triggered = false;

  private Clock.Ticket delayTicket = null;

  public static final Type TYPE = Sys.loadType(com.belvanor.schedule.triggers.BPointTrigger.class);

}// BPointTrigger
