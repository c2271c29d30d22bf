/*
 * Manages BNetworkGroup components that sit directly under the "NetworkGroups" root folder,
 * matched by their group ID. The static methods look up or create a group, remove groups that have
 * no buttons, invoke makeLoadButton on the buttons of a group, and push a button state into a
 * group, creating it if needed. Each method searches the root folder's current children again, so
 * no state is kept between calls.
 */
package com.belvanor.util;

import com.belvanor.component.BNetworkGroup;
import com.belvanor.device.BLMButton;
import com.belvanor.service.BSegManBacnet;

import javax.baja.collection.TableCursor;
import javax.baja.log.Log;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BComponent;

/**
 * Static helpers for network group actions.
 */
public class NetworkGroups
{

  /**
   * Returns null for IDs of zero or below. Otherwise it returns the first child with a matching
   * ID, or creates one and adds it. Example: ID 5 becomes a group described and named
   * "NetworkID5".
   */
  public static BNetworkGroup getNetworkGroup(int networkID)
  {
    if (networkID <= 0)
    {
      return null;
    }

    BNetworkGroup grp = null;
    BComponent root = BSegManBacnet.getRootFolder("NetworkGroups");
    BNetworkGroup groups[] = (BNetworkGroup[]) root.getChildren(BNetworkGroup.class);
    for (int g = 0; g < groups.length; g++)
    {
      if (groups[g].getGroupID() == networkID)
      {
        grp = groups[g];
        break;
      }
    }

    if (grp == null)
    {
      // create network group
      grp = new BNetworkGroup(networkID);
      grp.setDescription("NetworkID" + networkID);
      root.add("NetworkID" + networkID, grp);
    }

    return grp;
  }
  
  
  
  
  
  
  
  
  /**
   * Removes the matching group only when its button count is zero; a missing group is a no-op. The
   * log line is written whenever the group exists, even when it is kept.
   */
  public static void verifyNetworkGroup(int networkID)
  {
    if (networkID <= 0)
    {
      return;
    }

    BNetworkGroup grp = null;
    BComponent root = BSegManBacnet.getRootFolder("NetworkGroups");
    BNetworkGroup groups[] = (BNetworkGroup[]) root.getChildren(BNetworkGroup.class);
    for (int g = 0; g < groups.length; g++)
    {
      if (groups[g].getGroupID() == networkID)
      {
        grp = groups[g];
        break;
      }
    }

    if (grp != null)
    {
      log.message("removeNetworkID " + networkID);
      // if there are no buttons left
      if ( grp.getButtonCount() == 0 ) {
        root.remove(grp); // remove the group
      }
    }
  }




  /**
   * The same zero-button rule as verifyNetworkGroup, applied to every group, with no logging.
   */
  public static void verifyAllNetworkGroups()
  {
    BNetworkGroup grp = null;
    BComponent root = BSegManBacnet.getRootFolder("NetworkGroups");
    BNetworkGroup groups[] = (BNetworkGroup[]) root.getChildren(BNetworkGroup.class);

    for (int i = 0; i < groups.length; i++)
    {
      grp = groups[i];
      if ( grp.getButtonCount() == 0 ) {
        root.remove(grp); // remove the group
      }
    }
  }



  /**
   * Does not remove the group. It invokes makeLoadButton on each row of the group's button table
   * that is a BLMButton and skips the other rows.
   */
  public static void removeNetworkGroup(int networkID)
  {
    if (networkID <= 0)
    {
      return;
    }

    BNetworkGroup grp = null;
    BComponent root = BSegManBacnet.getRootFolder("NetworkGroups");
    BNetworkGroup groups[] = (BNetworkGroup[]) root.getChildren(BNetworkGroup.class);
    for (int g = 0; g < groups.length; g++)
    {
      if (groups[g].getGroupID() == networkID)
      {
        grp = groups[g];
        break;
      }
    }

    if (grp != null)
    {
      TableCursor cursor = (TableCursor) grp.getButtons().cursor();
      while (cursor.next())
      {
        BComponent comp = cursor.get().asObject().asComponent();
        if (comp instanceof BLMButton)
        {
          ((BLMButton) comp).invoke(BLMButton.makeLoadButton, null);
        }
      }
    }
  }


  /**
   * Because getNetworkGroup creates missing groups, grp is null only for IDs of zero or below. A
   * stale incoming state is ignored, so the group keeps its last non-stale value; otherwise, a new
   * BStatusBoolean carrying the same value and status is set.
   */
  public static void changeGroupState(int groupID, BStatusBoolean state)
  {
    BNetworkGroup grp;
    grp = getNetworkGroup(groupID);
    if (grp == null)
    {
      log.error("Unable to create group for networkID:" + groupID);
      return;
    }
    if (!state.getStatus().isStale()) {
      grp.setState(new BStatusBoolean(state.getBoolean(), state.getStatus()));
    }
  }
  

  private static Log log = Log.getLog("com.belvanor.util");
}
