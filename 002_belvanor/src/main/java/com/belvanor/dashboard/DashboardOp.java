/*
 * Fetches a user's tile permissions from its "tilePermissions" property, creating and adding a
 * default one when absent.
 */
package com.belvanor.dashboard;

import com.belvanor.service.BTilePermissions;

import javax.baja.user.BUser;

public abstract class DashboardOp {

	public static BTilePermissions getUserPermissions(BUser user) {
		BTilePermissions res = (BTilePermissions) user.get("tilePermissions");
		// Adding the new object to the user lets later calls return this same instance.
		if (res == null) {
			res = new BTilePermissions();
			user.add("tilePermissions", res);
		}
		return res;
	}

}
