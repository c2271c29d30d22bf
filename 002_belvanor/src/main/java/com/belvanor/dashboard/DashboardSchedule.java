/*
 * Contract for a schedule that renders itself as full, mini and list-item JSON and exposes its
 * ords.
 */
package com.belvanor.dashboard;

import javax.baja.naming.BOrd;

import org.json.JSONObject;

public interface DashboardSchedule
{
	JSONObject toJSONSchedule();
	JSONObject toJSONMiniSchedule();
	JSONObject toJSONScheduleListItem();
	BOrd getHandleOrd();
	BOrd getSlotPathOrd();
	String getGUIDisplayName();
	void setDescription(String description);
}
