package com.belvanor.util;

import com.belvanor.component.BWSGroupRoomLink;
import com.belvanor.component.BWSGroupRoomLinkCustomRoot;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.service.BSegManBacnet;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

/**
 * Station level helpers: the root folders under the station, the base groups and the module version.
 */
public class StationTool
{
	/** Slot name of the root group made in the "Groups" folder when it has none. */
	private static final String ROOT_GROUP_NAME = "Root";

	private static final Log log = Log.getLog("com.belvanor.util");

	/**
	 * Find a root folder under the station, creating it if missing.
	 */
	public static BComponent getRootFolder(String slotName)
	{
		return BSegManBacnet.getRootFolder(slotName);
	}

	/**
	 * Make the group root folders and the root groups that are missing: the location root group in
	 * "Groups" and the custom groups root in "GroupsCustom".  Called again after the groups were removed.
	 */
	public static void setupGroups()
	{
		BComponent groups = getRootFolder(BSegManBacnet.GROUP_FOLDER_NAME);
		getRootFolder(BSegManBacnet.CUSTOM_GROUP_FOLDER_NAME);
		getRootFolder(BSegManBacnet.REMOTE_GROUP_FOLDER_NAME);
		getRootFolder(BSegManBacnet.GLOBAL_PANEL_GROUP_FOLDER_NAME);
		getRootFolder("NetworkGroups");

		if (groups.getChildren(DashboardGroup.class).length == 0)
		{
			log.message("Creating the root group in " + BSegManBacnet.GROUP_FOLDER_NAME);
			groups.add(ROOT_GROUP_NAME, new BWSGroupRoomLink());
		}

		BWSGroupRoomLinkCustomRoot.getInstance();
	}

	/**
	 * The version of this module (lmxm) as the registry knows it.
	 */
	public static String getModuleVersion()
	{
		try
		{
			return Sys.getRegistry().getModule(BSegManBacnet.MODULE_NAME).getVendorVersion();
		}
		catch (Exception e)
		{
			log.error("Unable to read the module version", e);
			return "unknown";
		}
	}
}
