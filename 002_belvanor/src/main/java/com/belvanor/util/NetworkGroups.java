/*
 * Static helpers that look up, prune and act on the BNetworkGroup children of the "NetworkGroups"
 * root folder obtained from BSegManBacnet. Each lookup scans that folder's children and compares
 * getGroupID, and IDs of zero or below are treated as no group. Groups are pruned when
 * getButtonCount is zero. removeNetworkGroup invokes the makeLoadButton action on each BLMButton
 * in a group, and changeGroupState copies a non-stale status into a group's state.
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
 *
 * This class provides utility functions for managing BNetworkGroups
 *
 *
 */
public class NetworkGroups {

	/**
	 * Get valid NetworkGroup by groupID
	 *
	 * @param groupID
	 * @return the matching group, or null if none exists
	 */
	public static BNetworkGroup getNetworkGroup(int groupID)
	{
		BNetworkGroup result = null;
		// For example, ID 0 or -3 returns null without reading the folder.
		if(groupID<=0) return result;

		BComponent root = BSegManBacnet.getRootFolder("NetworkGroups");

		BNetworkGroup[] net = (BNetworkGroup[])root.getChildren(BNetworkGroup.class);
		// The scan is linear and stops at the first match, so if two groups share an ID the later
		// ones are never returned.
		for(int i=0; i<net.length; i++)
			if(net[i].getGroupID() == groupID)
			{
				result = net[i];
				break;
			}

		return result;
	}

	/* Verify that a Network Group is valid (has buttons) */
	public static void verifyNetworkGroup(int groupID)
	{
		BNetworkGroup result = null;
		if(groupID<=0) return;

		BComponent root = BSegManBacnet.getRootFolder("NetworkGroups");

		BNetworkGroup[] net = (BNetworkGroup[])root.getChildren(BNetworkGroup.class);
		for(int i=0; i<net.length; i++)
			if(net[i].getGroupID() == groupID)
			{
				result = net[i];
				break;
			}

		if(result!=null)
		{
			log.message("removeNetworkID "+groupID);
			// Only an empty group is removed; the message is logged whenever the group exists,
			// whether or not it is removed.
			if(result.getButtonCount()==0)
			{
				root.remove(result);
			}
		}
	}

	/** Verifies that all networkGroups are valid **/
	public static void verifyAllNetworkGroups()
	{
		BNetworkGroup result = null;


		BComponent root = BSegManBacnet.getRootFolder("NetworkGroups");

		BNetworkGroup[] net = (BNetworkGroup[])root.getChildren(BNetworkGroup.class);
		// The loop walks the array fetched before any removal, and it drops empty groups of every
		// ID, including zero or negative ones.
		for(int i=0; i<net.length; i++)
		{
			result = net[i];
			if(result.getButtonCount()==0)
			{
				root.remove(result);
			}
		}

	}

	/**
	 * Invokes makeLoadButton on every button of the group.
	 *
	 * @param groupID
	 */
	public static void removeNetworkGroup(int groupID)
	{
		BNetworkGroup result = null;
		if(groupID<=0) return;


		BComponent root = BSegManBacnet.getRootFolder("NetworkGroups");

		BNetworkGroup[] net = (BNetworkGroup[])root.getChildren(BNetworkGroup.class);
		for(int i=0; i<net.length; i++)
			if(net[i].getGroupID() == groupID)
			{
				result = net[i];
				break;
			}

		// The group itself stays in the folder; only its buttons are acted on.
		if(result!=null)
		{
			TableCursor tc = (TableCursor)result.getButtons().cursor();
			while(tc.next())
			{
				BComponent bta = tc.get().asObject().asComponent();
				// Entries that are not BLMButton components are skipped.
				if(bta instanceof BLMButton)
				{

					((BLMButton)bta).invoke(BLMButton.makeLoadButton, null);
				}
			}
		}
	}

	/**
	 *
	 * @param groupID
	 * @param state
	 */
	public static void changeGroupState(int groupID, BStatusBoolean state)
	{
		// Uses the shared lookup, so an ID of zero or below also ends here with the error logged.
		BNetworkGroup	ng = getNetworkGroup(groupID);
		if (ng == null)
		{
			log.error("Unable to create group for networkID:" + groupID);
			return;
		}

		// A stale input leaves the group's state unchanged; otherwise a new value with the same
		// boolean and status is set.
		if (!state.getStatus().isStale())
			ng.setState(new BStatusBoolean(state.getBoolean(), state.getStatus()));

	}

	private static Log log = Log.getLog("com.belvanor.util");

}
