/*
 * Builds and holds a map from handle ord to dashboard device for remote group rooms, filled by
 * walking the station tree. Every method synchronizes on the instance, so a lookup waits while a
 * build is running.
 */
package com.belvanor.dashboard;

import com.belvanor.component.BWSGroupRoomRemote;
import com.belvanor.component.WSComponentTreeIterator;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

public class RemoteDeviceCache
{
	private Map<BOrd, DashboardDevice> remoteDevices = new LinkedHashMap<BOrd, DashboardDevice>();
	private static Log log = Log.getLog("com.belvanor.dashboard");

	public synchronized void addItem(BOrd ord, DashboardDevice dd)
	{
		remoteDevices.put(ord, dd);
	}

	public synchronized DashboardDevice getItem(BOrd ord)
	{
		return remoteDevices.get(ord);
	}

	public synchronized void build()
	{

		long t1 = System.currentTimeMillis();

		// The walk starts at the station root slot and visits every component.
		BComponent root = ((BComponent) BOrd.make("station:|slot:/").resolve(Sys.getStation()).get());
		WSComponentTreeIterator i = new WSComponentTreeIterator(root);
		while (i.hasNext())
		{
			Object obj = i.next();
			if (obj instanceof BWSGroupRoomRemote)
			{
				BWSGroupRoomRemote remote = (BWSGroupRoomRemote) obj;
				// The remote's device list is built first, before its devices are read.
				remote.buildDevices();
				for (DashboardDevice dd : remote.getDevices())
				{
					// Existing entries are never cleared; a device with the same handle ord
					// replaces the earlier one.
					remoteDevices.put(dd.getHandleOrd(), dd);
				}
			}
		}

		long t2 = System.currentTimeMillis();
		// The elapsed rebuild time is logged in milliseconds.
		log.message("Remote Device Cache re-built in " + (t2 - t1) + "ms");
	}
}
