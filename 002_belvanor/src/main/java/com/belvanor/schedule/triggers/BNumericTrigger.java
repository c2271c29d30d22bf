/*
 * Generic numeric trigger: while running, a valid change to in calls evaluateTrigger, and
 * meetsCondition compares in with an integer setpoint. The comparison is an inclusive at-or-above
 * or at-or-below test, chosen by condition. Unlike the photocell variant, in and setpoint carry no
 * unit or range facets. toJSON and toString report the condition, the setpoint and the linked
 * source.
 */
package com.belvanor.schedule.triggers;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * 
 * BNumericTrigger will listen to in and compare to the condition settings.
 */
public class BNumericTrigger extends BPointTrigger
{
  @Override
  public Type getType()
  {
    return TYPE;
  }// getType

  @Override
  public void changed(final Property p, final Context c)
  {
    // Only valid-status updates to in start an evaluation; super.changed is reached for every
    // property either way.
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
    // Example with setpoint 20: condition true matches in values of 20.0 or 25.5, and condition
    // false matches 20.0 or 3.0, so equality passes both.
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
    // The condition is written as its facet label, GreaterThan or LessThan.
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
    return "Numeric";
  }

  //
  // Persistence Section
  //

  // In

  public static final Property in = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), null);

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

  public static final Property setpoint = newProperty(0, 0, null);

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
    sb.append("When value of (");
    final BLink l = getFirstLink(this, in);
    // Source label: Unknown without a link, parent/name when the source component resolves,
    // otherwise the ord and slot name taken from the link.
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

  public static final Type TYPE = Sys.loadType(com.belvanor.schedule.triggers.BNumericTrigger.class);

}// BNumericTrigger
