package com.belvanor.schedule.actions;

import com.belvanor.schedule.triggers.BTrigger;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class acts as the home for actions (BControlAction's) that run when a trigger has fired.  The trigger will have
 * relational slots to this component.
 *
 * HOME of: action list
 * CHILD of: trigger
 */
public class BActionList extends BComponent {
  public static final Action fireActions = newAction(16, null);

  public void fireActions() {
    invoke(fireActions, null, null);
  }

  @SuppressWarnings("unused")
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BActionList.class);

  /**
   * An action list can only be a child of a trigger.
   */
  public boolean isParentLegal(BComponent entity) {
    return entity instanceof BTrigger;
  }

  /**
   * An action list can only be a parent of control actions.
   */
  @Override
  public boolean isChildLegal(BComponent entity) {
    return entity instanceof BControlAction;
  }

  /**
   * The doFireActions slot will be run from a trigger slot and simply finds
   * all the children of the action list, and runs their doFire slots.
   */
  public void doFireActions() {
    for (BControlAction action : (BControlAction[]) getChildren(BControlAction.class)) {
      action.doFire();
    }
  }

  /**
   * Checks to see if a 'to' ord is already contained in a list of 'from' ords.
   *
   * @param froms
   * @param to
   * @return has ord
   */
  private boolean hasOrd(BOrd[] froms, BOrd to) {
    for (BOrd from : froms) {
      // Unfilled slots of the array are null.
      if (from != null && from.equals(to))
        return (true);
    }
    return (false);
  }

  /**
   * Returns all BControlAction's under this action list as an array.
   *
   * @return array of actions
   */
  public final BControlAction[] asArray() {
    return (BControlAction[]) getChildren(BControlAction.class);
  }

  /**
   * Gets all of the unique ords associated with the ord lists of each of the control actions of this action list.
   *
   * @return ords
   */
  public BOrd[] getOrds() {
    // Start with a max of all possible ords.
    BOrd[] ords;
    int size = 0;
    int index = 0;

    // Get all of the actions.
    BControlAction[] actions = asArray();

    for (BControlAction action : actions) {
      size += action.getOrdList().size();
    }

    ords = new BOrd[size];

    // Enumerate the actions again
    for (BControlAction action : actions) {
      BOrdList ordList = action.getOrdList();
      // Iterate over the ords in the action.
      for (int i = 0; i < ordList.size(); i++) {
        // If we haven't already added this ord
        if (!hasOrd(ords, ordList.get(i))) {
          // Add this to the ords array and increment the array index.
          ords[index] = ordList.get(i);
          index++;
        }
      }
    }

    // Remove any empty item at the end of the ords array.
    if (ords.length > index) {
      BOrd[] myOrds = new BOrd[index];

      for (int i = 0; i < index; i++) {
        myOrds[i] = ords[i];
      }
      ords = myOrds;
    }

    return (ords);
  }
}
