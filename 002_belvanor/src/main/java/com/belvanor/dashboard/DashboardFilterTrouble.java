/*
 * Picks the groups in trouble: those whose current usage exceeds the goal usage in their leader
 * info, or whose current or past alarm state is alarming. Null input gives an empty set, and the
 * result keeps the input's iteration order.
 */
package com.belvanor.dashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class DashboardFilterTrouble extends DashboardFilter {
	
	public DashboardFilterTrouble(String name, String filterId) {
		super(name, filterId);
	}


	@Override
	public Set<DashboardGroup> filter(Set<DashboardGroup> input) {
		if (input == null) {
    		return Collections.emptySet();
    	}

		List<DashboardGroup> trouble = new ArrayList<DashboardGroup>(input);
        List<DashboardGroup> troubleOutput = new ArrayList<DashboardGroup>();

        for (DashboardGroup dg : trouble) {
            JSONObject json = dg.toJSONLeaderInfo();

            // usage above the goal counts as trouble
            JSONObject currUsage = json.getJSONObject("usage");
            JSONObject setPoint = json.getJSONObject("goalUsage");

            // With usage 120 and a goal of 100, the group is added here.
            if (currUsage.getDouble("value") > setPoint.getDouble("value")) {
                troubleOutput.add(dg);
            }
            // A group that matches both tests is added twice to the list; building the
            // LinkedHashSet at the end collapses that to one entry.
            if (dg.getAlarmState().isAlarming() || dg.getPastAlarmState().isAlarming()){
                troubleOutput.add(dg);
            }
        }

        return new LinkedHashSet<DashboardGroup>(troubleOutput);
    }
}
