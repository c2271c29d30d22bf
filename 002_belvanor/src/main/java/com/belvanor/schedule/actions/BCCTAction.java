/*
 * Builds a scheduled colour temperature action from text and, when it fires for a group, sends the
 * Kelvin target to every network bridge and LMCP that controls that group, then writes an audit
 * entry. make turns the schedule's strings into the integer kelvin and fade properties. _doFire
 * asks getControllers for the controllers, walking the group tree with a shared result set and a
 * shared visited set. toString supplies the audit text, and toJSON and getResponseActionValue
 * describe the action to the dashboard.
 */
package com.belvanor.schedule.actions;

import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.util.AuditLogger;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Colour temperature action: go to a Kelvin value, fading over a number of minutes,
 * on the network bridges and LMCPs of the groups.
 */
public class BCCTAction extends BControlAction
{
////////////////////////////////////////////////////////////////
// Property "kelvin"
////////////////////////////////////////////////////////////////

  public int getKelvin() { return getInt(kelvin); }

  public void setKelvin(int v) { setInt(kelvin, v, null); }

  public static final Property kelvin =
    newProperty(8, 0, null);
////////////////////////////////////////////////////////////////
// Property "fade"
////////////////////////////////////////////////////////////////

  public int getFade() { return getInt(fade); }

  public void setFade(int v) { setInt(fade, v, null); }

  public static final Property fade =
    newProperty(8, 0, null);
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BCCTAction.class);

  /**
   * @param kelvinValue the colour temperature, e.g. "3500"
   * @param fadeMinutes the fade time in minutes, e.g. "10"
   */
  public static BCCTAction make(String kelvinValue, String fadeMinutes)
  {
    BCCTAction action = new BCCTAction();
    // The Kelvin text is parsed as a double and rounded, so "3500.4" gives 3500. A null or
    // non-numeric string throws.
    action.setKelvin((int)Math.round(Double.parseDouble(kelvinValue.trim())));
    String f = fadeMinutes == null ? "" : fadeMinutes.trim();
    // A null or blank fade becomes 0. Otherwise it is rounded, so "2.5" gives 3 minutes.
    action.setFade(f.length() == 0 ? 0 : (int)Math.round(Double.parseDouble(f)));
    return action;
  }

  @Override
  public void _doFire(DashboardGroup group)
  {
    // The LinkedHashSet keeps the order in which controllers were found. A controller reached
    // through several child groups is commanded only once.
    for (Object controller : getControllers(group, new LinkedHashSet<Object>(), new LinkedHashSet<DashboardGroup>()))
    {
      BStatusNumeric target = new BStatusNumeric(getKelvin(), BStatus.ok);
      // getControllers adds only bridges and LMCPs, so anything that is not a bridge is an LMCP.
      // Only the bridges receive the fade; LMCPs are always sent 0.
      if (controller instanceof BWSNetworkBridge)
        ((BWSNetworkBridge) controller).doGoToCCTLevel(target, getFade());
      else
        ((BLMCP) controller).doGoToCCTLevel(target, 0);
    }

    // The audit text comes from toString, for example "schedule Evening set Kelvin 3500 with 10
    // minute fade".
    AuditLogger.logAuditEvent(BAuditLogSeverity.medium, "schedule " + getSchedule().getName() + " " + toString(null), group.getGUIDisplayName(), "kelvin");
  }

  /**
   * The bridges and LMCPs that control the group: the group itself when it is one,
   * else those among its devices and child groups.
   */
  private static Set<Object> getControllers(DashboardGroup group, Set<Object> found, Set<DashboardGroup> visited)
  {
    // A group already visited returns at once, so a loop among child groups cannot recurse
    // forever.
    if (!visited.add(group)) return found;
    // A group that is itself a controller is taken alone; its own devices and child groups are not
    // searched.
    if (group instanceof BWSNetworkBridge || group instanceof BLMCP)
    {
      found.add(group);
      return found;
    }
    for (DashboardDevice device : group.getDevices())
    {
      if (device instanceof BWSNetworkBridge || device instanceof BLMCP)
        found.add(device);
    }
    // Each recursive call adds to the same found and visited sets instead of building new ones.
    for (DashboardGroup child : group.getChildGroups())
      getControllers(child, found, visited);
    return found;
  }

  @Override
  public String toString(Context cx)
  {
    return "set Kelvin " + getKelvin() + " with " + getFade() + " minute fade";
  }

  @Override
  public JSONObject toJSON()
  {
    JSONObject obj = super.toJSON();
    obj.put("type", "Kelvin");
    // The value is the display text, such as "3500 Kelvin", while fade is the bare number of
    // minutes.
    obj.put("value", getResponseActionValue());
    obj.put("fade", getFade());
    return obj;
  }

  @Override
  public String getResponseAction()
  {
    return "Kelvin";
  }

  @Override
  public String getResponseActionValue()
  {
    return getKelvin() + " Kelvin";
  }
}
