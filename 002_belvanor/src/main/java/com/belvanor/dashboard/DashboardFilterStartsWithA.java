/*
 * Keeps the groups whose display name begins with "a" or "A", since the name is lowercased before
 * the test.
 */
package com.belvanor.dashboard;

import java.util.LinkedHashSet;
import java.util.Set;

class DashboardFilterStartsWithA extends DashboardFilter {

	public DashboardFilterStartsWithA(String name, String filterId) {
		super(name, filterId);
	}

	@Override
	public Set<DashboardGroup> filter(Set<DashboardGroup> input) {
		// Insertion order follows the input's iteration order, and the input set itself is left
		// unchanged.
		Set<DashboardGroup> toRet = new LinkedHashSet<DashboardGroup>();
		
		for ( DashboardGroup g : input ) {
			// keep groups whose display name starts with "a"
			
			if ( g.getGUIDisplayName().toLowerCase().startsWith("a") ) {
				toRet.add(g);
			}
			
		}
		
		return toRet;
	}
}
