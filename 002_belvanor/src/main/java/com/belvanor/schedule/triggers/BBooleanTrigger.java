/*
 * Boolean trigger: while the component is running, each valid value arriving on in re-evaluates
 * through the inherited evaluateTrigger. meetsCondition reports a match when in equals the
 * setpoint. toJSON and toString describe the setpoint and the linked source of in.
 */
package com.belvanor.schedule.triggers;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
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
 * BBooleanTrigger will listen to in and compare to the condition settings.
 */
public class BBooleanTrigger extends BPointTrigger
{
  @Override
  public Type getType()
  {
    return TYPE;
  }// getType

  @Override
  public void changed(final Property p, final Context c)
  {
    // Evaluation happens only while running, and only for changes to in whose status is valid, so
    // stale or faulted inputs never start it; super.changed still runs for every property.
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
    final boolean s = getSetpoint();
    final boolean i = getIn().getBoolean();

    // Plain equality: setpoint true matches only an in value of true, and setpoint false matches
    // only false.
    if (s == i)
    {
      rc = true;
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
    return "Boolean";
  }

  //
  // Persistence Section
  //

  // In

  public static final Property in = newProperty(8, new BStatusBoolean(false, BStatus.stale),
      BFacets.makeBoolean("True", "False"));

  public BStatusBoolean getIn()
  {
    return (BStatusBoolean) get(in);
  }

  public void setIn(final BStatusBoolean v)
  {
    set(in, v, null);
  }

  // Setpoint

  public static final Property setpoint = newProperty(8, BBoolean.FALSE.getBoolean(),
      BFacets.makeBoolean("True", "False"));

  public boolean getSetpoint()
  {
    return getBoolean(setpoint);
  }

  public void setSetpoint(final boolean v)
  {
    setBoolean(setpoint, v, null);
  }

  @Override
  public String toString(final Context cx)
  {
    final StringBuffer sb = new StringBuffer();
    sb.append("When value of (");
    final BLink l = getFirstLink(this, in);
    // Labels the source of in: Unknown with no link, parent/name when the link's source component
    // resolves, otherwise the link's source ord and slot name.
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
    sb.append(this.getSetpoint() ? " True" : " False");
    return sb.toString();
  }

  //
  // TYPE section
  //

  public static final Type TYPE = Sys.loadType(com.belvanor.schedule.triggers.BBooleanTrigger.class);

}// BBooleanTrigger
