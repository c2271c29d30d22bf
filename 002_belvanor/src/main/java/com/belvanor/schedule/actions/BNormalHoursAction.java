/*
 * Schedule action that switches a group's operating mode between after hours and normal hours. The
 * afterHours flag holds the target mode. _doFire writes that flag to the group, or to a BACnet
 * device's points, and then records a medium audit event that names the schedule. toString, toJSON
 * and the two response methods render the same flag as text for logs, JSON and responses.
 */
package com.belvanor.schedule.actions;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.util.AuditLogger;
import com.belvanor.util.CompTool;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Operating mode (after hours / normal hours) action
 */
public class BNormalHoursAction extends BControlAction
{
////////////////////////////////////////////////////////////////
// Property "afterHours"
////////////////////////////////////////////////////////////////

  public boolean getAfterHours() { return getBoolean(afterHours); }

  public void setAfterHours(boolean v) { setBoolean(afterHours, v, null); }

  /**
   * True means after hours, and the boolean facet texts supply the labels whenever the flag is
   * formatted.
   */
  public static final Property afterHours =
    newProperty(8, BBoolean.make(false).getBoolean(), BFacets.makeBoolean("After Hours","Normal Hours"));
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BNormalHoursAction.class);

  /**
   * Builds an action with the flag already set, e.g. make(true) gives an action whose toString is
   * "set AfterHours".
   */
  public static BNormalHoursAction make(boolean value)
  {
    BNormalHoursAction action = new BNormalHoursAction();
    action.setAfterHours(value);
    return action;
  }

  @Override
  public void _doFire(DashboardGroup group)
  {
    // A BACnet device receives the value on its points container. Any other group is cast straight
    // to BComponent, so it must be one.
    if(group instanceof BBacnetDevice)
    	CompTool.updateValue(((BBacnetDevice) group).getPoints(), "afterHours", getAfterHours(),null);
    else
    	CompTool.updateValue((BComponent)group, "afterHours", getAfterHours(),null);
    
    AuditLogger.logAuditEvent(BAuditLogSeverity.medium, "schedule " + getSchedule().getName() + " " + toString(null), group.getGUIDisplayName(), "afterHours");
  }

  @Override
  public String toString(Context cx)
  {
    return "set " + (getAfterHours()?"AfterHours":"NormalHours");
  }
  
  @Override
  public JSONObject toJSON()
  {
	  JSONObject obj = super.toJSON();
	  obj.put("type", "AfterHours");
	  // Formats the flag through the property facets, so the JSON value is a facet label rather
	  // than true or false.
	  obj.put("value", BBoolean.make(getAfterHours()).toString(afterHours.getFacets()));
	  return obj;
  }
  
  @Override
  public String getResponseAction()
  {
	  return "Operating Mode";
  }
  
  @Override
  public String getResponseActionValue()
  {
	  return getAfterHours()?"After Hours":"Normal Hours";
  }
}
