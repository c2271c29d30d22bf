/*
 * A schedule trigger that lists its actions and renders itself as JSON.
 */
package com.belvanor.dashboard;

import java.util.List;

import org.json.JSONObject;

public interface DashboardScheduleTrigger
{
	List<DashboardScheduleAction> getAllActions();
	JSONObject toJSON();
}
