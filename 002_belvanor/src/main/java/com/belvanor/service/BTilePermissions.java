package com.belvanor.service;

import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.enums.BTilePermission;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The dashboard settings of a user, kept in the user's "tilePermissions" slot: the access level,
 * the groups the user may see (none: all of them), the default filter and view.
 */
public class BTilePermissions extends BStruct
{
////////////////////////////////////////////////////////////////
// Property "defaultFilter"
////////////////////////////////////////////////////////////////

	public static final Property defaultFilter = newProperty(0, "", null);

	public String getDefaultFilter() { return getString(defaultFilter); }

	public void setDefaultFilter(String v) { setString(defaultFilter, v, null); }

////////////////////////////////////////////////////////////////
// Property "defaultView"
////////////////////////////////////////////////////////////////

	public static final Property defaultView = newProperty(0, "", null);

	public String getDefaultView() { return getString(defaultView); }

	public void setDefaultView(String v) { setString(defaultView, v, null); }

////////////////////////////////////////////////////////////////
// Property "permission"
////////////////////////////////////////////////////////////////

	public static final Property permission = newProperty(0, BTilePermission.DEFAULT, null);

	public BTilePermission getPermission() { return (BTilePermission) get(permission); }

	public void setPermission(BTilePermission v) { set(permission, v, null); }

////////////////////////////////////////////////////////////////
// Property "groups"
////////////////////////////////////////////////////////////////

	public static final Property groups = newProperty(0, BWSOrdList.make(), null);

	public BWSOrdList getGroups() { return (BWSOrdList) get(groups); }

	public void setGroups(BWSOrdList v) { set(groups, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

	@Override
	public Type getType() { return TYPE; }

	public static final Type TYPE = Sys.loadType(BTilePermissions.class);

	private static final Log log = Log.getLog("com.belvanor.service");

	public BTilePermissions() {}

////////////////////////////////////////////////////////////////
// Permissions
////////////////////////////////////////////////////////////////

	/**
	 * The groups that the ords of this user resolve to; ords that no longer resolve
	 * to a group are left out.
	 */
	public Set<DashboardGroup> getDashboardGroups()
	{
		Set<DashboardGroup> result = new LinkedHashSet<DashboardGroup>();
		BWSOrdList list = getGroups();
		if (list == null || list.list == null) return result;
		for (BOrd ord : list.list.toArray())
		{
			try
			{
				BObject obj = ord.resolve(Sys.getStation()).get();
				if (obj instanceof DashboardGroup) result.add((DashboardGroup) obj);
			}
			catch (Exception e)
			{
				log.message("Unable to resolve the group " + ord + " of a user");
			}
		}
		return result;
	}

	/**
	 * A user with no groups may see every group; else the group must be one of the user's
	 * groups or lie below one of them (as a child group or in the component tree).
	 */
	public boolean hasPermissionToView(DashboardGroup group)
	{
		if (group == null) return false;
		BWSOrdList list = getGroups();
		if (list == null || list.list == null || list.list.size() == 0) return true;
		return isWithin(group, getDashboardGroups(), new LinkedHashSet<DashboardGroup>());
	}

	private static boolean isWithin(DashboardGroup group, Set<DashboardGroup> allowed, Set<DashboardGroup> visited)
	{
		if (allowed.contains(group)) return true;
		if (!visited.add(group)) return false;
		for (DashboardGroup parent : group.getParentGroups())
		{
			if (parent != null && isWithin(parent, allowed, visited)) return true;
		}
		BComplex up = group instanceof BComplex ? ((BComplex) group).getParent() : null;
		while (up != null && !(up instanceof DashboardGroup)) up = up.getParent();
		return up != null && isWithin((DashboardGroup) up, allowed, visited);
	}
}
