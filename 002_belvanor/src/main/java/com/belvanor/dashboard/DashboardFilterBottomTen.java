/*
 * Selects roughly the lowest-usage tenth of the given groups, ranked by the usage value in each
 * group's leader info. The groups are sorted from highest to lowest usage and a tail slice is
 * returned, with its iteration order kept from highest to lowest.
 */
package com.belvanor.dashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class DashboardFilterBottomTen extends DashboardFilter {

    public DashboardFilterBottomTen(String name, String filterId) {
        super(name, filterId);
    }

    @Override
    public Set<DashboardGroup> filter(Set<DashboardGroup> input) {
        List<DashboardGroup> groupsList = new ArrayList<DashboardGroup>(input);

        // Sorting in descending usage puts the lowest users at the tail, and any failure to read
        // usage counts as a tie.
        Collections.sort(groupsList, new Comparator<DashboardGroup>() {
            @Override
            public int compare(DashboardGroup dg1, DashboardGroup dg2) {
                try {
                    double dg1Usage = dg1.toJSONLeaderInfo().getJSONObject("usage").getDouble("value");
                    double dg2Usage = dg2.toJSONLeaderInfo().getJSONObject("usage").getDouble("value");
                    return (dg1Usage > dg2Usage) ? -1 : ( (dg1Usage < dg2Usage) ? 1 : 0 );
                } catch (Exception e) {
                    return 0;
                }
            }
        });

        // Empty input would give a start index of ceil(0) - 1 = -1, so it returns an empty set
        // instead.
        if (groupsList.size() > 0) {
            // The start index is ceil(n - 0.1n) - 1: for 20 groups that is 17, keeping 3 groups,
            // and for 1 group it is 0, keeping that one.
            return new LinkedHashSet<DashboardGroup>(groupsList.subList((int)Math.ceil(input.size() - (input.size() * 0.1)) - 1, input.size()));
        } else {
            return new LinkedHashSet<DashboardGroup>();
        }
   }

}
