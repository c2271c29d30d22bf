/*
 * Schedule action that selects a scene on a group. The scene property holds a BSceneType. _doFire
 * writes that scene's ordinal to the group's "scene" slot, or to a BACnet device's points, and
 * then logs a medium audit event naming the schedule. toString, toJSON and the response methods
 * present the same scene as text for display, JSON and responses.
 */
package com.belvanor.schedule.actions;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.enums.BSceneType;
import com.belvanor.util.AuditLogger;
import com.belvanor.util.CompTool;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Scene selection action
 */
public class BSceneAction extends BControlAction
{
////////////////////////////////////////////////////////////////
// Property "scene"
////////////////////////////////////////////////////////////////

  public BSceneType getScene() { return (BSceneType)get(scene); }

  public void setScene(BSceneType v) { set(scene, v, null); }

  public static final Property scene =
    newProperty(8, BSceneType.sceneNone, BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE)));
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSceneAction.class);

  /**
   * Builds an action from a scene ordinal. make(String) below does the same from the scene's name.
   */
  public static BSceneAction make(int value)
  {
    BSceneAction action = new BSceneAction();
    action.setScene(BSceneType.make(value));
    return action;
  }
  public static BSceneAction make(String name)
  {
	  BSceneAction action = new BSceneAction();
	  action.setScene(BSceneType.make(name));
	  return action;
  }

  @Override
  public void _doFire(DashboardGroup group)
  {
	  // The ordinal, not the enum object, is written, so the target slot receives a plain number.
	  // Non-BACnet groups are cast directly to BComponent.
	  if(group instanceof BBacnetDevice)
	    	CompTool.updateValue(((BBacnetDevice) group).getPoints(), "scene", getScene().getOrdinal(),null);
	    else
	    	CompTool.updateValue((BComponent)group, "scene", getScene().getOrdinal(),null);
    
    AuditLogger.logAuditEvent(BAuditLogSeverity.medium, "schedule " + getSchedule().getName() + " " + toString(null), group.getGUIDisplayName(), "Scene");
  }

  @Override
  public String toString(Context cx)
  {
    return "set scene:" + getScene().toString(null);
  }
  
  @Override
  public JSONObject toJSON()
  {
	  JSONObject obj = super.toJSON();
	  obj.put("type", "Scene");
	  // Wraps the scene in a dynamic enum so it can be formatted with the enum-range facets of the
	  // scene property.
	  obj.put("value", BDynamicEnum.make(getScene()).toString(scene.getFacets()));
	  return obj;
  }
  
  @Override
  public String getResponseAction()
  {
	  return "Scene";
  }
  
  @Override
  public String getResponseActionValue()
  {
	  // Labels are picked by scene ordinal, e.g. ordinal 3 gives "Scene 3" and ordinal 0 gives
	  // "Unknown". The ordinal must fall within these 18 entries.
	  String[] sceneSplit = {"Unknown","Scene 1","Scene 2","Scene 3","Scene 4","Scene 5","Scene 6","Scene 7","Scene 8","Scene 9","Scene 10","Scene 11","Scene 12","Scene 13","Scene 14","Scene 15","Scene 16","Scene None"};
	  return sceneSplit[getScene().getOrdinal()];
  }
}
