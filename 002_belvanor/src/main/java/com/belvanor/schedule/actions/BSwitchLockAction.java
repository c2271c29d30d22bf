/*
 * Schedule control action that applies a boolean switch-lock state to a dashboard group. Firing
 * goes through the framework action invocation. _doFire writes the stored state to the group's
 * components, records it as the group's value with ok status, and writes a medium-severity audit
 * entry naming the schedule. toString, toJSON and the response methods render the same boolean as
 * text for display and serialization.
 */
package com.belvanor.schedule.actions;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.util.AuditLogger;
import com.belvanor.util.CompTool;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

public class BSwitchLockAction extends BControlAction
{
////////////////////////////////////////////////////////////////
// Property "switchLock"
////////////////////////////////////////////////////////////////

  public boolean getSwitchLock() { return getBoolean(switchLock); }

  public void setSwitchLock(boolean v) { setBoolean(switchLock, v, null); }

  /**
   * Defaults to false. The facets label true as "Locked" and false as "Unlocked", and toJSON
   * reuses these labels.
   */
  public static final Property switchLock =
    newProperty(8, BBoolean.make(false).getBoolean(), BFacets.makeBoolean("Locked","Unlocked"));
////////////////////////////////////////////////////////////////
// Action "fire"
////////////////////////////////////////////////////////////////

  @Override
  public void fire()
  {
    invoke(fire, null, null);
  }
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSwitchLockAction.class);

  /**
   * For example, make(true) gives an action whose toString reads "set Switch Lock Enabled".
   */
  public static BSwitchLockAction make(boolean value)
  {
	  BSwitchLockAction action = new BSwitchLockAction();
	  action.setSwitchLock(value);
	  return action;
  }

  @Override
  public void _doFire(DashboardGroup group)
  {
    // For a BACnet device the update targets its points container instead of the device component
    // itself.
    if(group instanceof BBacnetDevice)
    	CompTool.updateValue(((BBacnetDevice) group).getPoints(), "switchLock", getSwitchLock(),null);
    else
    	CompTool.updateValue((BComponent)group, "switchLock", getSwitchLock(),null);

    group.setGroupValue("switchLock", new BStatusBoolean(getSwitchLock(), BStatus.ok));
    AuditLogger.logAuditEvent(BAuditLogSeverity.medium, "schedule " + getSchedule().getName() + " controlling switch lock: "+ (getSwitchLock()?"Enabled":"Disabled"), group.getGUIDisplayName(), "switchLock");
  }

  @Override
  public String toString(Context cx)
  {
    return "set Switch Lock " + (getSwitchLock()?"Enabled":"Disabled");
  }
  
  @Override
  public JSONObject toJSON()
  {
	  JSONObject obj = super.toJSON();
	  obj.put("type", "SwitchLock");
	  // Formatting through the property facets makes the value text follow the Locked/Unlocked
	  // labels instead of true/false.
	  obj.put("value", BBoolean.make(getSwitchLock()).toString(switchLock.getFacets()));
	  return obj;
  }
  
  @Override
  public String getResponseAction()
  {
	  return "SwitchLock";
  }
  
  @Override
  public String getResponseActionValue()
  {
	  // This wording ("On"/"Off") differs from the Enabled/Disabled text used by toString and the
	  // audit log.
	  return getSwitchLock()?"Switch Lock On":"Switch Lock Off";
  }
}
