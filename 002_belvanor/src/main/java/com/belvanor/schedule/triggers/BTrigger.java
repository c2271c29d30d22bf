/*
 * Abstract base component for schedule triggers, holding an enabled flag, a list of control
 * actions and the time the trigger last fired, plus a fireTrigger action whose handler
 * doFireTrigger does nothing here. recentGroups compares the last fire time with a poll time and,
 * when the trigger fired later, resolves each control action's ords to dashboard groups through
 * getGroups. toJSON and top202JSON turn the trigger and its control actions into two differently
 * shaped JSON objects. linksToJSON, getSchedule and the two parent helpers walk the component tree
 * upward to find the enclosing device, group or schedule.
 */
package com.belvanor.schedule.triggers;

import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.dashboard.DashboardScheduleAction;
import com.belvanor.dashboard.DashboardScheduleTrigger;
import com.belvanor.schedule.BSchedule;
import com.belvanor.schedule.RecentGroupObj;
import com.belvanor.schedule.actions.BActionList;
import com.belvanor.schedule.actions.BControlAction;
import com.belvanor.util.TC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base component for all triggers.
 * 
 *
 */
public abstract class BTrigger extends BComponent implements DashboardScheduleTrigger
{

  /**
   * Returns a new array with first's elements followed by second's, so lengths 2 and 3 give 5;
   * copyOf(first, 0) supplies a zero-length array of first's runtime component type, so toArray
   * allocates the right array type.
   */
  public static <T> T[] concat(T[] first, T[] second) 
  {
	  List<T> both = new ArrayList<T>(Arrays.asList(first));
	  both.addAll(Arrays.asList(second));
	  return both.toArray(Arrays.copyOf(first, 0));
  }

  /**
   * Subclasses supply the trigger's type label; toJSON writes it as "type" and top202JSON writes
   * it lowercased as "triggerType".
   */
  public abstract String getIdentifier();

  /**
   * Checks p itself first, then each ancestor, and returns the nearest DashboardGroup, or null
   * once the top of the tree is passed; the cast in the loop assumes every ancestor is a
   * BComponent.
   */
  protected DashboardGroup getParentDashboardGroup(BComponent p)
  {
    BComponent parent = p;
    while (parent != null)
    {
      if (parent instanceof DashboardGroup)
      {
        break;
      }
      parent = (BComponent) parent.getParent();
    }
    return (DashboardGroup) parent;
  }

  /**
   * Same upward walk as getParentDashboardGroup but stops at the nearest DashboardDevice,
   * including p itself, or returns null.
   */
  protected DashboardDevice getParentDashboardDevice(BComponent p)
  {
    BComponent parent = p;
    while (parent != null)
    {
      if (parent instanceof DashboardDevice)
      {
        break;
      }
      parent = (BComponent) parent.getParent();
    }
    return (DashboardDevice) parent;
  }

  /**
   * Returns null, not an empty array, when the trigger has never fired, did not fire after
   * lastPoll, or no control action yields any groups.
   */
  public RecentGroupObj[] recentGroups(DateTime lastPoll)
  {
	  RecentGroupObj[] objs = null;
		    
	  BAbsTime last = getLastFire();
	  if (last.equals(BAbsTime.NULL)){
	      return objs;
	  }
	  // isBefore is strict, so a fire time equal to lastPoll is not reported.
	  boolean addGroup = lastPoll.isBefore(TC.a2j(last));
	   
	  if (addGroup)
	  {
	    BControlAction[] actList = getAction().asArray();
	    for (BControlAction act : actList) 
	    {
	    	DashboardGroup[] orgs = getGroups(act.getOrdList().toArray());
	    	// temp has one slot per ord of this action; slots whose ord failed to resolve stay
	    	// null because getGroups leaves them null.
	    	RecentGroupObj[] temp = new RecentGroupObj[orgs.length];
	        if (orgs.length > 0)
	        {
	        	for(int i = 0; i < orgs.length; i++)
	        	{
	        		// Each entry is stamped with lastPoll, not with the trigger's fire time.
	        		temp[i] = new RecentGroupObj(lastPoll, orgs[i]);
	        	}

	        	// The first non-empty batch is used as is and later batches are appended, so two
	        	// actions with 2 and 1 ords give 3 entries.
	        	if (objs == null){
	        		objs = temp;
	        	}else{
	        		objs = concat(objs, temp);
	        	}
	        }
	    }
	  }
	  
	return objs;
  }

  /**
   * The result is parallel to ords and always has ords.length entries; index i holds null when
   * resolution throws, yields null, or yields something that is not a DashboardGroup, since the
   * ClassCastException is caught here and logged.
   */
  public final DashboardGroup[] getGroups(BOrd[] ords)
  {
    DashboardGroup[] groups = new DashboardGroup[ords.length];
    for (int i = 0; i < ords.length; i++)
    {
      DashboardGroup g = null;
      try
      {
        g = (DashboardGroup) ords[i].resolve(Sys.getStation()).get();
      }
      catch (Exception ex)
      {
        log.message("Unable to resolve ord: " + ords[i]);
      }
      if (g != null)
      {
        groups[i] = g;
      }
    }
    return groups;
  }

  /**
   * Describes the source of every link into the given slot: the nearest enclosing DashboardDevice,
   * written as a mini group when it is also a DashboardGroup, otherwise the nearest enclosing
   * DashboardGroup; sources with neither ancestor are skipped, and entries whose JSON building
   * fails are dropped without logging.
   */
  protected JSONArray linksToJSON(BComponent prop, Slot link)
  {
    JSONArray jaFrom = new JSONArray();
    BLink[] links = prop.getLinks(link);
    for (BLink l : links)
    {
      BComponent srcComp = l.getSourceComponent();
      DashboardDevice device = getParentDashboardDevice(srcComp);
      if (device != null)
      {
        // group ?
        try
        {
          if (device instanceof DashboardGroup)
          {
            jaFrom.put(DashboardGroupHelper.toJSONMiniGroup((DashboardGroup) device));
          }
          else
          {
            jaFrom.put(device.toJSONMiniDevice());
          }
        }
        catch (JSONException e)
        {
        }
        catch (IOException e)
        {
        }
      }
      else
      {
        DashboardGroup g = getParentDashboardGroup(srcComp);
        if (g != null)
        {
          try
          {
            JSONObject js = DashboardGroupHelper.toJSONMiniGroup(g);
            jaFrom.put(js);
          }
          catch (JSONException e)
          {
          }
        }
      }
    }
    return jaFrom;
  }

  /**
   * Only children of the action list that are BControlAction instances are returned, in child
   * order.
   */
  public final BControlAction[] getControlActions()
  {
    return (BControlAction[]) getAction().getChildren(BControlAction.class);
  }

  /**
   * Produces one entry per control action under "actions", in the same order as getControlActions.
   */
  public JSONObject toJSON()
  {
    JSONObject json = new JSONObject();
    json.put("id", DashboardOpStation.createUniqueId(this));
    json.put("type", getIdentifier());
    json.put("lastFire", getLastFire().toString(null));
    json.put("enabled", getEnabled());
    json.put("triggerSummary", this.toString(null));

    // get actions
    JSONArray actions = new JSONArray();

    BControlAction[] caList = getControlActions();
    JSONObject json2;
    for (BControlAction ca : caList)
    {
      json2 = ca.toJSON();
      actions.put(json2);
    }

    json.put("actions", actions);
    return json;
  }
  
	public JSONObject top202JSON() {
		JSONObject json = new JSONObject();
		
		json.put("id", DashboardOpStation.createUniqueId(this));
		json.put("triggerType", getIdentifier().toLowerCase());
		json.put("lastFire", getLastFire().toString(null));
		json.put("enabled", getEnabled());
		json.put("triggerSummary", this.toString(null));
		
		// Only the first control action is described; any further ones are left out of this shape.
		BControlAction[] caList = (BControlAction[]) getAction().getChildren(BControlAction.class);
		if (caList != null && caList.length > 0) {
			json.put("responseActionValue", caList[0].getResponseActionValue());
			json.put("responseAction", caList[0].getResponseAction());
			json.put("targetDevices", caList[0].toJSONGroupsControlled());
		}  else {
			// With no control actions, the keys are still written with empty values so readers
			// always find them.
			json.put("responseActionValue", "");
			json.put("responseAction", "");
			json.put("targetDevices", new JSONArray());
		}
		
		return json;
	}

  /**
   * Returns the first link into the slot, or null when there are none.
   */
  public BLink getFirstLink(BComponent prop, Slot link)
  {
    BLink l = null;
    BLink[] links = prop.getLinks(link);
    if (links.length > 0)
    {
      l = links[0];
      return l;
    }
    return l;
  }

  public final BOrd[] getOrds()
  {
    return getAction().getOrds();
  }

  public List<DashboardScheduleAction> getAllActions()
  {
    List<DashboardScheduleAction> actions = new ArrayList<DashboardScheduleAction>();
    BControlAction[] acts = getControlActions();
    for (BControlAction a : acts)
    {
      actions.add(a);
    }
    return actions;
  }

  /**
   * Starts from the parent, not from this trigger, and returns null when no BSchedule is an
   * ancestor.
   */
  public final BSchedule getSchedule()
  {
    BComplex parent = getParent();
    while ((parent != null) && !(parent instanceof BSchedule))
    {
      parent = parent.getParent();
    }
    return (BSchedule) parent;
  }

  /**
   * The framework calls this when the fireTrigger action is invoked; here it does nothing, so
   * subclasses must override it to react.
   */
  public void doFireTrigger()
  {
  }

  ////////////////////////////////////////////////////////////////
  // Property "enabled"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code enabled} property.
   * 
   * @see #getEnabled
   * @see #setEnabled
   */
  public static final Property enabled = newProperty(0, BBoolean.TRUE.getBoolean(), null);
  
  /**
   * Get the {@code enabled} property.
   * 
   * @see #enabled
   */
  public boolean getEnabled() {
    return getBoolean(enabled);
  }
  
  /**
   * Set the {@code enabled} property.
   * 
   * @see #enabled
   */
  public void setEnabled(boolean v) {
    setBoolean(enabled, v, null);
  }
  
  ////////////////////////////////////////////////////////////////
  // Property "action"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code action} property.
   * 
   * @see #getAction
   * @see #setAction
   */
  public static final Property action = newProperty(0, new BActionList(), null);
  
  /**
   * Get the {@code action} property.
   * 
   * @see #action
   */
  public BActionList getAction() {
    return (BActionList) get(action);
  }
  
  /**
   * Set the {@code action} property.
   * 
   * @see #action
   */
  public void setAction(BActionList v) {
    set(action, v, null);
  }
  
  ////////////////////////////////////////////////////////////////
  // Property "lastFire"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code lastFire} property.
   * 
   * @see #getLastFire
   * @see #setLastFire
   */
  public static final Property lastFire = newProperty(1, BAbsTime.NULL,
      BFacets.make("showTime", BBoolean.TRUE, "showDate", BBoolean.TRUE, "showTimeZone", BBoolean.FALSE));
  
  /**
   * Get the {@code lastFire} property.
   * 
   * @see #lastFire
   */
  public BAbsTime getLastFire() {
    // Holds BAbsTime.NULL until a fire time is set, which recentGroups reads as never fired.
    return (BAbsTime) get(lastFire);
  }
  
  /**
   * Set the {@code lastFire} property.
   * 
   * @see #lastFire
   */
  public void setLastFire(BAbsTime v) {
    set(lastFire, v, null);
  }
  
  ////////////////////////////////////////////////////////////////
  // Action "fireTrigger"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code fireTrigger} action.
   * 
   * @see #fireTrigger()
   */
  public static final Action fireTrigger = newAction(16, null);
  
  /**
   * Invoke the {@code fireTrigger} action.
   * 
   * @see #fireTrigger
   */
  public void fireTrigger() {
    // Routes through the component's action machinery, which ends in doFireTrigger.
    invoke(fireTrigger, null, null);
  }
  
  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BTrigger.class);

  /**
   * Shared by all triggers; getGroups logs ords it cannot resolve here.
   */
  public static final Log log = Log.getLog("Trigger");

}
