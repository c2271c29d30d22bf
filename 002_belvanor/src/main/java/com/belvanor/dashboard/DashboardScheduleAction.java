/*
 * A schedule action that reports its affected groups and its JSON form.
 */
package com.belvanor.dashboard;

import java.util.List;

import org.json.JSONObject;

public interface DashboardScheduleAction
{
	List<DashboardGroup> getDashboardGroups();
	JSONObject toJSON();
}
