package com.belvanor.util;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;

public class LinkTool
{



	public static void deleteLinks(BComponent comp, String slot)
	{
		BComponent dev = comp;
		while(dev!=null && !(dev instanceof BBacnetDevice))
			dev = (BComponent)dev.getParent();

		if((dev)==null) return;
		BBacnetPointDeviceExt pd = ((BBacnetDevice)dev).getPoints();

		Slot i = comp.getSlot(slot);
		if (i == null) return;
		BLink[] links = comp.getLinks(i);
		if (links == null) return;
		for (int l = links.length; l > 0; l--)
		{
			BLink link = links[l - 1];
			if (!link.isActive())
			{
				BComponent c = resolveOrd(link.getSourceOrd());
				if (c != null)
				{
					if (c.getParent() == pd)
					{
						comp.remove(link);
					}
				}
			}
			else
				try
				{
					if (link.getSourceComponent().getParent() == pd)
					{

						comp.remove(link);
					}
				}
				catch (UnresolvedException e)
				{
				}
		}
	}

	public static BComponent resolveOrdString(String ords)
	{
		if(ords==null) return null;
		return resolveOrd(BOrd.make(ords));
	}

	/**
	 * Get Component associated with BOrd
	 *
	 * @param ord
	 * @return the resolved component, or null if it cannot be resolved
	 */
	public static BComponent resolveOrd(BOrd ord)
	{
		if(ord==null) return null;
		BComponent ret = null;
		try
		{
			ret = (BComponent) (ord).resolve(Sys.getStation()).get();
		}
		catch (Exception e)
		{
			ret = null;
		}
		return ret;
	}

	/**
	 * Restores a deleted link. Return true if link was
	 * previously there.
	 *
	 * @param fromRoom
	 * @param fromSlot
	 * @param toComponent
	 * @param toSlot
	 * @return true if the link already existed
	 */
	public static boolean verifyLink(BComponent fromRoom, String fromSlot, BComponent toComponent, String toSlot)
	{


		BLink[] links = toComponent.getLinks();

		// patch to use fallback if "in" is requested for toSlot
		if ((toComponent.getSlot(toSlot) == null) && toSlot.equalsIgnoreCase("in"))
			toSlot = "fallback";

		// only create link if both target slot & source slot exist
		if ((toComponent.getSlot(toSlot) == null) || (fromRoom.getSlot(fromSlot) == null))
			return false;

		boolean exist = false;

		for (BLink link : links)
		{
			if (link.getTargetSlotName().equalsIgnoreCase(toSlot) && link.getSourceComponent() != null && link.getSourceComponent().equals(fromRoom)
					&& link.getSourceSlotName().equalsIgnoreCase(fromSlot))
				exist = true;
		}

		if (!exist)
			toComponent.add(null, toComponent.makeLink(fromRoom, fromRoom.getSlot(fromSlot), toComponent.getSlot(toSlot), null));

		return exist;
	}
}
