package com.belvanor.util;

import com.belvanor.component.LocationMarker;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.service.BSegManBacnet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.driver.loadable.BUploadParameters;
import javax.baja.log.Log;

public class EnableThread
		implements Runnable
{

	boolean keepRunning = true;

	public EnableThread()
	{

	}

	/**
	 * Stops enabling any further devices.
	 */
	public void stop() {
		keepRunning = false;
	}
	public void run()
	{
		// Find the Driver
		BSegManBacnet driver = BSegManBacnet.findService();

		if (driver == null)
		{
			return;
		}

		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException ie)
		{

		}
		// Do not enter if we're discovering or booting devices
		if (driver.isDiscovering())
		{
			return;
		}
		// Do not enter if we're discovering or booting devices
		if (driver.isBootloading())
		{
			return;
		}
		if (BSegManBacnet.findService().getDebugMode())
		{
			log.message("Enabled Devices: Started");

		}

		// Get the root of the BACnet Network
		BBacnetNetwork bacnet = BSegManBacnet.findBACnetService();

		// Add all devices into an ArrayList
		final List<LocationMarker> devices = new ArrayList<LocationMarker>();
		final LocationMarker[] all_devices = (LocationMarker[])bacnet.getChildren(LocationMarker.class);
		devices.addAll(Arrays.asList(all_devices));

		// ////////////////////////////////////////////////////////////////////////////////////////////////
		//
		// Go though each device and enable it if it is disabled
		//
		for (final LocationMarker device : devices)
		{
			// bridges and control panels are only enabled once their firmware is readable and not in bootloader mode
			if (device instanceof BWSNetworkBridge || device instanceof BLMCP)
			{
				BBacnetDevice bridge = (BBacnetDevice)device;

				String t  = BacnetWrite.readBACnetString(bridge.getAddress(), bridge.getObjectId(), 12);
				if (t.equals(""))
				{
					log.warning("Cannot Read firmware version. Unable to enable room(" + ((Displayable) bridge).getDescription() + ")");
					continue;
				}
				if (t.equals("BOOTLOADER"))
				{
					log.message("Cannot enable room(" + ((Displayable) bridge).getDescription() + "), still in bootloader mode");
					continue;
				}
				if (keepRunning && ! bridge.getEnabled())
				{
					bridge.setEnabled(true);
					try
					{
						bridge.doUpload(new BUploadParameters(false), null);
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException ie)
						{
						}

					}
					catch (Exception e)
					{
					}
					if (BSegManBacnet.findService().getDebugMode())
					{
						log.message("Enabled Device: " + ((Displayable) bridge).getDescription());
					}
				}
				continue;
			}
			if (device instanceof BBacnetDevice)
			{
				BBacnetDevice bnd = (BBacnetDevice) device;

				// Enable the device if it is disabled
				if (keepRunning && bnd.getEnabled() == false)
				{
					bnd.setEnabled(true);
					try
					{
						bnd.doUpload(new BUploadParameters(false), null);
						// Sleep between uploads
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException ie)
						{
						}
						if (BSegManBacnet.findService().getDebugMode())
						{
							log.message("Enabled Device: " + bnd.getName());
						}

					}
					catch (Exception e)
					{
					}
				}
			}
		}

		if (BSegManBacnet.findService().getDebugMode())
		{
			log.message("Enabled Devices: Complete");
		}

	}


	private static Log log = Log.getLog("belvanor.EnableThread");
}
