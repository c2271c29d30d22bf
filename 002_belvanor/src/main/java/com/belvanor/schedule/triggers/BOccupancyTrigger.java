/*
 * Occupancy trigger fed by the occupancy points of devices or network bridges linked into in.
 * While running, a valid change to in first passes through stickyBooleanProperty, which forces it
 * to true if any enabled link source is true and ok, so several sensors act as a logical OR.
 * evaluateTrigger then runs only if the value differs from lastValue, which each evaluateTrigger
 * call records. meetsCondition matches when in equals the occupied or unoccupied setpoint. Linked
 * sources are reported by the dashboard groups they sit under, both in display text and in JSON.
 */
package com.belvanor.schedule.triggers;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.device.BWSNetworkBridge;

import java.util.ArrayList;

import javax.baja.control.BBooleanPoint;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * BOccupancyTrigger will listen to in and compare to the condition settings.
 */
public class BOccupancyTrigger extends BPointTrigger
{
  @Override
  public Type getType()
  {
    return TYPE;
  }// getType

  public static BOccupancyTrigger make(final BTime activeStart, final BTime activeEnd, final boolean setpoint, final int delay)
  {
    final BOccupancyTrigger rc = new BOccupancyTrigger();
    rc.setActiveStart(activeStart);
    rc.setActiveEnd(activeEnd);
    rc.setSetpoint(setpoint);
    rc.setDelay(delay);
    return rc;
  }

  /**
   * Minimal factory: only the setpoint is set, and the schedule window and delay keep their
   * defaults.
   */
  public static BOccupancyTrigger make(final boolean setpoint)
  {
    final BOccupancyTrigger rc = new BOccupancyTrigger();
    rc.setSetpoint(setpoint);
    return rc;
  }

  @Override
  protected boolean meetsCondition()
  {
    boolean rc = false;
    final boolean s = getSetpoint();
    final boolean i = getIn().getBoolean();

    if (s == i)
    {
      rc = true;
    }
    return rc;
  }// meetsCondition

  /**
   * Holds the last in value seen by evaluateTrigger. As a plain field rather than a property it
   * starts false on each new instance, so a first valid false input does not cause an evaluation
   * in changed.
   */
  boolean lastValue = false;

  /*
   * If the property is false or null but any enabled link source is true and ok,
   * force it to true with ok status.
   */
  public void stickyBooleanProperty(final Property booleanProperty)
  {
    // Does nothing unless running and the property holds a BStatusBoolean.
    if (this.isRunning() != true)
    {
      return;
    }
    if ((get(booleanProperty) instanceof BStatusBoolean) == false)
    {
      return;
    }

    final BStatusBoolean lockup = (BStatusBoolean) get(booleanProperty);
    // Only a false or null value is examined, and a true value is kept as is. Example: two sensors
    // are linked and the last write was false, but the other sensor's out is true and ok, so the
    // value is set back to true with ok status.
    if ((lockup.getValue() == false) || (lockup.isNull()))
    {

      boolean anyTrue = false;
      final BLink[] links = getLinks(booleanProperty);
      for (int i = 0; i < links.length; i++)
      {
        if (links[i].isEnabled())
        {
          try
          {
            final Slot sourceSlot = links[i].getSourceSlot();

            final BComponent sourceComp = links[i].getSourceComponent();

            BValue retVal = null;

            // The source value is read by slot name from the source component; a source that is
            // not a BStatusBoolean, is false or has a non-ok status does not count.
            retVal = sourceComp.get(sourceSlot.getName());

            if (retVal instanceof BStatusBoolean)
            {
              final BStatusBoolean check = (BStatusBoolean) retVal;
              if ((check.getValue() == true) && (check.getStatus().isOk()))
              {
                anyTrue = true;
              }

            }
          } catch (final UnresolvedException ex)
          {

          } //If link/component gone, just continue.

        }// if (isEnabled())

      }// for
      if (anyTrue == true)
      {
        // The BStatusBoolean already held in the property is modified directly instead of being
        // replaced through set.
        lockup.setValue(true);
        if (lockup.getStatus() != BStatus.ok)
        {
          lockup.setStatus(BStatus.ok);
        }
      }
    }

  }

  public String getLinkString()
  {
    final StringBuffer sb = new StringBuffer();
    int count = 0;
    final BLink[] groupLinks = this.getLinks(in);
    for (final BLink dg : groupLinks)
    {
      // Walk up the tree.
      BComponent group = dg.getSourceComponent();
      while (group != null)
      {
        // The source component itself is tested first, then its ancestors. The first
        // DashboardGroup found ends the walk for this link, and a link with no such ancestor adds
        // nothing.
        if (group instanceof DashboardGroup)
        {
          count += 1;
          // At most two group names are listed; finding a third appends ,... and returns, so
          // groups A, B and C give A,B,...
          if (count > 2)
          {
            sb.append(",...");
            return sb.toString();
          }

          if (sb.length() > 0)
          {
            sb.append(',');
          }
          sb.append(((DashboardGroup) group).getGUIDisplayName());
          group = null;
        } else
        {
          group = (BComponent) group.getParent();
        }
      }

    }
    // Unknown is returned when no link led to a group.
    if (sb.length() == 0)
    {
      return "Unknown";
    } else
    {
      return sb.toString();
    }
  }

  public JSONArray getOccupancyLinks()
  {
    final JSONArray linkedGroups = new JSONArray();
    final BLink[] groupLinks = this.getLinks(in);
    for (final BLink dg : groupLinks)
    {
      // Walk up the tree.
      BComponent group = dg.getSourceComponent();
      while (group != null)
      {
        if (group instanceof DashboardGroup)
        {
          final DashboardGroup newGroup = (DashboardGroup) group;
          // Unlike getLinkString there is no limit, and two links under the same group give two
          // entries.
          linkedGroups.put(DashboardGroupHelper.toJSONMiniGroup(newGroup));
          group = null;
        } else
        {
          group = (BComponent) group.getParent();
        }
      }
    }
    return linkedGroups;
  }

  public void removeLinks()
  {
    final BLink[] links = this.getLinks(in);

    for (int j = links.length - 1; j >= 0; j--)
    {
      remove(links[j]);
    }
  }

  public void setOccupancyLinks(final ArrayList<BComponent> occfree)
  {
    // Existing links into in are cleared first, so the list passed in fully replaces the current
    // sources, and an empty list leaves in unlinked.
    this.removeLinks();
    for (final BComponent component : occfree)
    {
      final String compName = component.getName();
      BBooleanPoint driver = null;
      final BValue driverVal;
      // Network bridges expose occupancy as roomOccupancy among their points, and other components
      // as an occ slot; either value must be a BBooleanPoint or the cast fails.
      if (component instanceof BWSNetworkBridge)
      {
        final BWSNetworkBridge networkBridge = (BWSNetworkBridge) component;
        driverVal = networkBridge.getPoints().get("roomOccupancy");
      } else
      {
        driverVal = component.get("occ");
      }
      if (driverVal != null)
      {
        driver = (BBooleanPoint) driverVal;
      }
      if (driver != null)
      {
        final BLink l = makeLink(driver, BBooleanPoint.out, in, null);
        log.message("set occupancy link from " + compName);
        if (l == null)
        {
          log.message("Failed to link occupancy");
        }
        if (l != null)
        {
          this.add(null, l);
        }
      } else
      {
        log.message("Cannot find occ");
      }
    }
  }

  @Override
  public void evaluateTrigger()
  {
    // Recorded before delegating, so the next changed call can skip an in value equal to this one.
    lastValue = getIn().getBoolean();
    super.evaluateTrigger();
  }

  @Override
  public void changed(final Property p, final Context c)
  {
    if (isRunning())
    {
      if (p == in)
      {
        if (getIn().getStatus().isValid())
        {
          // Runs before the lastValue check, so a value forced to true is the one compared and
          // evaluated.
          stickyBooleanProperty(in);
          if (lastValue != getIn().getBoolean())
          {
            evaluateTrigger();
          }
        }
      }
    }
    super.changed(p, c);
  }// changed

  /**
   * @see BPointTrigger#toJSON()
   */
  @Override
  public JSONObject toJSON()
  {
    final JSONObject result = super.toJSON();
    // The setpoint is written as its facet label, Occupied or Unoccupied, instead of as a boolean.
    result.put("setpoint", BBoolean.make(getSetpoint()).toString(setpoint.getFacets()));
    result.put("Device", linksToJSON(this, in));
    return result;
  }// toJSON

  @Override
  public JSONObject top202JSON()
  {
    final JSONObject result = super.top202JSON();
    final JSONObject currentTrigger = result.getJSONObject("trigger");
    // The comparison is written as Occupied or Unoccupied, and triggerDevices lists the linked
    // dashboard groups rather than the devices themselves.
    currentTrigger.put("comparison", getSetpoint() ? "Occupied" : "Unoccupied");
    result.put("trigger", currentTrigger);
    result.put("triggerDevices", getOccupancyLinks());
    return result;
  }

  /**
   * @see BTrigger#getIdentifier()
   */
  @Override
  public String getIdentifier()
  {
    return "Occupancy";
  }

  //
  // Persistence Section
  //

  // In

  public static final Property in = newProperty(1032, new BStatusBoolean(false, BStatus.stale),
      BFacets.makeBoolean("Occupied", "Unoccupied"));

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
      BFacets.makeBoolean("Occupied", "Unoccupied"));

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
    sb.append("When occupancy of (");
    sb.append(getLinkString());
    sb.append(") is ");
    sb.append(this.getSetpoint() ? "occupied" : "unoccupied");
    return sb.toString();
  }

  //
  // TYPE section
  //
  public static final Type TYPE = Sys.loadType(com.belvanor.schedule.triggers.BOccupancyTrigger.class);

}// BOccupancyTrigger
