package com.belvanor.schedule.actions;

import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.DashboardScheduleAction;
import com.belvanor.schedule.BSchedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents the abstract base class for all control actions.
 * Every action will have a list of groups and have a fire action.
 */
public abstract class BControlAction
    extends BComponent 
    implements DashboardScheduleAction
{
  public static final Property groups = newProperty(0,BWSOrdList.make(),null);
  
  public BWSOrdList getGroups() { return (BWSOrdList)get(groups); }
  public void setGroups(BWSOrdList v) { set(groups,v,null); }
  
  public static final Action fire = newAction(16, null);

  public void fire() {
    invoke(fire, null, null);
  }

  @SuppressWarnings("unused")
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BControlAction.class);

  public static final Log log = Log.getLog("Action");

  /**
   * The derived classes will do the bulk of the firing.  This action
   * fires them off based on the groups selected for control.
   */
  public void doFire() {
    for (BOrd ord : getGroups().list.toArray()) {
      BComponent group = null;

      try {
        group = (BComponent) ord.resolve(Sys.getStation()).get();
      } catch (Exception e) {
        log.message("Unable to resolve ord: " + ord.toString());
      }

      if (group != null && group instanceof DashboardGroup)
        _doFire((DashboardGroup) group);
    }
  }

  public abstract void _doFire(DashboardGroup dg);

  /**
   * Returns the ords of the groups controlled by this action.
   *
   * @return ord list
   */
  public final BOrdList getOrdList() {
    return getGroups().list;
  }

  /**
   * Returns null as specific control actions will override this bases
   * response action and respond appropriately.
   *
   * @return
   */
  public String getResponseAction() {
    return null;
  }

  /**
   * Returns null as specific control actions will override this bases
   * response action value and respond appropriately.
   *
   * @return
   */
  public String getResponseActionValue() {
    return (null);
  }

  public List<DashboardGroup> getDashboardGroups() {
    List<DashboardGroup> groups = new ArrayList<>();
    BOrdList ords = getOrdList();

    for (int i = 0; i < ords.size(); i++) {
      DashboardGroup dg = null;

      try {
        dg = (DashboardGroup) ords.get(i).resolve(Sys.getStation()).get();
      } catch (Exception e) {
        log.message("Unable to resolve ord: " + ords.get(i).toString());
      }

      if (dg != null)
        groups.add(dg);
    }

    return (groups);
  }

  /**
   * Gets the parent schedule this action belongs to.
   *
   * @return
   */
  public final BSchedule getSchedule() {
    BComplex p = getParent();

    // Walk up the parent/child tree until the END of the parent/child tree has been reached or
    // the schedule object has been found.
    while (p != null && !(p instanceof BSchedule))
      p = p.getParent();

    return ((BSchedule) p);
  }

  /**
   * Converts the groups controlled by a schedule to JSON, for presenting
   * on the schedules list presented in the front end.  Also will adjust the
   * ord list for missing entries and set the correct ord list after the call.
   *
   * @return to json groups controlled
   */
  public JSONArray toJSONGroupsControlled() {
    JSONArray array = new JSONArray();
    BOrd[] ords = getOrdList().toArray();
    List<BOrd> failedOrds = null;

    for (BOrd ord : ords) {
      BComponent group = null;

      try {
        group = (BComponent) ord.resolve(Sys.getStation()).get();
      } catch (Exception e) {
        if (failedOrds == null) {
          failedOrds = new ArrayList<>(Arrays.asList(ords));
        }

        if (!failedOrds.remove(ord)) {
          log.message("Failed to remove: " + ord.toString());
        }
      }

      if (group != null && group instanceof DashboardGroup) {
        array.put(DashboardGroupHelper.toJSONMiniGroup((DashboardGroup) group));
      }
    }

    if (failedOrds != null) {
      if (failedOrds.size() > 0) {
        setGroups(BWSOrdList.make(BOrdList.make(failedOrds.toArray(new BOrd[]{}))));
      } else {
        setGroups(BWSOrdList.make());
      }
    }

    return (array);
  }

  /**
   * This method converts a control action into a JSONObject with its
   * controlled groups and a summary.  The derived control action classes
   * will override this method and add their specific data.
   *
   * @return to json
   */
  public JSONObject toJSON() {
    JSONObject obj = new JSONObject();

    obj.put("groups", toJSONGroupsControlled());
    obj.put("actionSummary", toString(null));

    return (obj);
  }
}
