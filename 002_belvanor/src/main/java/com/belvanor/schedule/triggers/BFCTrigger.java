/*
 * Photocell light-level trigger: a numeric in, linked from a device's levelIn point, is compared
 * against an integer footcandle setpoint, with the condition flag choosing an at-or-above or
 * at-or-below test. While running, each valid change to in calls evaluateTrigger. setPhotocellLink
 * wires in to a device, and getTriggerDevice walks back from that link to the owning BWSLMIO301.
 * top202JSON uses that device to list the trigger device beside the comparison and value.
 */
package com.belvanor.schedule.triggers;

import com.belvanor.device.BWSLMIO301;

import javax.baja.control.BNumericPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * BFCTrigger will listen to in and compare to the condition settings.
 */
public class BFCTrigger extends BPointTrigger
{
  @Override
  public Type getType()
  {
    return TYPE;
  }// getType

  @Override
  public void changed(final Property p, final Context c)
  {
    if (isRunning())
    {
      if (p == in)
      {
        if (getIn().getStatus().isValid())
        {
          evaluateTrigger();
        }
      }
    }
    super.changed(p, c);
  }// changed

  @Override
  protected boolean meetsCondition()
  {
    boolean rc = false;
    final double i = getIn().getNumeric();
    // condition true tests in >= setpoint and false tests in <= setpoint, so equality matches
    // either way. With setpoint 50, a reading of 50.0 matches both, while 49.9 with condition true
    // does not; the int setpoint is widened to double for the comparison.
    if (getCondition())
    {
      if (i >= getSetpoint())
      {
        rc = true;
      }
    } else
    {
      if (i <= getSetpoint())
      {
        rc = true;
      }
    }
    return rc;
  }// meetsCondition

  /**
   * @see BTrigger#toJSON()
   */
  @Override
  public JSONObject toJSON()
  {
    final JSONObject result = super.toJSON();
    // The condition is written as its facet text, GreaterThan or LessThan, rather than as a
    // boolean.
    result.put("condition", BBoolean.make(getCondition()).toString(condition.getFacets()));
    result.put("setpoint", getSetpoint());
    result.put("Device", linksToJSON(this, in));
    return result;
  }// toJSON

  /**
   * @see BTrigger#getIdentifier()
   */
  @Override
  public String getIdentifier()
  {
    return "Photocell";
  }

  @Override
  public JSONObject top202JSON()
  {
    final JSONObject result = super.top202JSON();
    // Relies on the base JSON already holding a trigger object, since org.json's getJSONObject
    // throws when the key is absent; the comparison is written as > or <.
    final JSONObject currentTrigger = result.getJSONObject("trigger");
    currentTrigger.put("comparison", getCondition() ? ">" : "<");
    currentTrigger.put("value", getSetpoint());
    result.put("trigger", currentTrigger);
    // The cast holds because getTriggerDevice yields either a BWSLMIO301 or null; with no device
    // the triggerDevices array stays empty.
    final BWSLMIO301 device = (BWSLMIO301) getTriggerDevice();
    final JSONArray devices = new JSONArray();
    if (device != null)
    {
      devices.put(device.toJSONMiniDevice());
    }
    result.put("triggerDevices", devices);
    return result;
  }

  //
  // Persistence Section
  //

  // In

  public static final Property in = newProperty(10, new BStatusNumeric(0.0, BStatus.stale),
      BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 0.0, 6000.0));

  public BStatusNumeric getIn()
  {
    return (BStatusNumeric) get(in);
  }

  public void setIn(final BStatusNumeric v)
  {
    set(in, v, null);
  }

  // Condition

  public static final Property condition = newProperty(0, true, BFacets.makeBoolean("GreaterThan", "LessThan"));

  public boolean getCondition()
  {
    return getBoolean(condition);
  }

  public void setCondition(final boolean v)
  {
    setBoolean(condition, v, null);
  }

  // Setpoint

  public static final Property setpoint = newProperty(0, 0, BFacets.makeInt(UnitDatabase.getUnit("footcandle"), 0, 6000));

  public int getSetpoint()
  {
    return getInt(setpoint);
  }

  public void setSetpoint(final int v)
  {
    setInt(setpoint, v, null);
  }

  @Override
  public String toString(final Context cx)
  {
    final StringBuffer sb = new StringBuffer();
    sb.append("When photocell (");
    final BLink l = getFirstLink(this, in);
    if (l == null)
    {
      sb.append("Unknown) is");
    } else if (l.getSourceComponent() != null)
    {
      sb.append(l.getSourceComponent().getParent().getName() + "/" + l.getSourceComponent().getName() + ") is");
    } else
    {
      sb.append(l.getSourceOrd().toString() + "/" + l.getSourceSlotName() + ") is");
    }
    sb.append(this.getCondition() ? " > " : " < ");
    sb.append(this.getSetpoint());
    return sb.toString();
  }

  //
  // TYPE section
  //

  public static final Type TYPE = Sys.loadType(com.belvanor.schedule.triggers.BFCTrigger.class);

  /**
   * Builds a trigger from its schedule window, comparison, setpoint and delay, with no link; in
   * receives readings only after setPhotocellLink or another link is made.
   */
  public static BFCTrigger make(final BTime activeStart, final BTime activeEnd, final boolean condition, final int setpoint,
      final int delay)
  {
    final BFCTrigger rc = new BFCTrigger();
    rc.setActiveStart(activeStart);
    rc.setActiveEnd(activeEnd);
    rc.setCondition(condition);
    rc.setSetpoint(setpoint);
    rc.setDelay(delay);
    return rc;
  }

  /*
   * Finds the BWSLMIO301 device the input is linked from, walking up from the link source.
   */
  public BComponent getTriggerDevice()
  {
    // Only the first link into in is followed. The walk starts at the source's parent, not the
    // source itself, and returns the first BWSLMIO301 ancestor; if the root is passed, parent
    // becomes null and null is returned.
    final BLink[] links = this.getLinks(in);
    if (links.length > 0)
    {
      BComponent parent = links[0].getSourceComponent();
      while (parent != null)
      {
        parent = (BComponent) parent.getParent();
        if (parent instanceof BWSLMIO301)
        {
          return parent;
        }
      }
      return parent;
    }
    return null;
  }

  public void setPhotocellLink(final BComponent device)
  {
    // The device must expose a levelIn slot holding a BNumericPoint, or the cast below fails.
    final BValue driver = device.get("levelIn");
    if (driver != null)
    {
      final BNumericPoint driverNumericPoint = (BNumericPoint) driver;
      // Every existing link into in is removed before the new one is added, so this device's point
      // out becomes the only source.
      final BLink[] links = this.getLinks(in);
      //remove links now
      for (int j = links.length - 1; j >= 0; j--)
      {
        this.remove(links[j]);
      }
      final BLink l = makeLink(driverNumericPoint, BNumericPoint.out, in, null);
      add(null, l);
      if (l == null)
      {
        log.message("Failed to link photocell");
      }
    } else
    {
      log.message("Cannot find levelIn");
    }
  }

}// BFCTrigger
