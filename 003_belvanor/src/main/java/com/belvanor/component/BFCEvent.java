/*
 * Watches a light level in footcandles against a setpoint and, when the chosen greater-than or
 * less-than condition holds, drives a set of referenced components on or off. The state slot moves
 * from inactive to delayed, then to active, either at once or after a delay in minutes kept by a
 * clock ticket in timer. Changes to level, setpoint, action or condition re-run this check in
 * changed. Target references are BStringWritable children holding ord strings: make and
 * setGroupReferences build them from XML, and getTargets resolves them for doFireEvent and toXML.
 * The display methods delegate to BLMDevice.
 */
package com.belvanor.component;

import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.enums.BFCEventState;

import java.util.ArrayList;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.xml.XElem;

public class BFCEvent extends BComponent implements Displayable
{
	/**
	 * Ordinals as tested below: 0 inactive, 1 delayed, 2 active.
	 */
	public static final Property state = newProperty(
		11, 
		new BStatusEnum(BFCEventState.inactive, BStatus.ok),
		BFacets.makeEnum(BEnumRange.make(BFCEventState.TYPE)));
	public BStatusEnum getState() { return (BStatusEnum)get(state); }
	public void setState(BStatusEnum v) { set(state, v, null); }

	/**
	 * Starts stale, and changed ignores every property change until this status is ok.
	 */
	public static final Property level = newProperty(
		10, 
		new BStatusNumeric(0D, BStatus.stale), 
		BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 0D, 6000D));
	public BStatusNumeric getLevel() { return (BStatusNumeric)get(level); }
	public void setLevel(BStatusNumeric v) { set(level, v, null); }

	/**
	 * True commands targets on (boolean true, numeric 100); false commands them off (boolean
	 * false, numeric 0).
	 */
	public static final Property action = newProperty(
		0, 
		false,
		BFacets.makeBoolean("On", "Off"));
	public boolean getAction() { return getBoolean(action); }
	public void setAction(boolean v) { setBoolean(action, v, null); }

	/**
	 * True fires when level is above setpoint, false when it is below; equal values never fire.
	 */
	public static final Property condition = newProperty(
		0, 
		true,
		BFacets.makeBoolean("GreaterThan", "LessThan"));
	public boolean getCondition() { return getBoolean(condition); }
	public void setCondition(boolean v) { setBoolean(condition, v, null); }

	public static final Property setpoint = newProperty(
		0, 
		0,
		BFacets.makeInt(UnitDatabase.getUnit("footcandle"), 0, 6000));
	public int getSetpoint() { return getInt(setpoint); }
	public void setSetpoint(int v) { setInt(setpoint, v, null); }

	/**
	 * Zero makes doActivate fire at once; any other value schedules fireEvent that many minutes
	 * later.
	 */
	public static final Property delay = newProperty(
		0, 
		0,
		BFacets.makeInt(UnitDatabase.getUnit("minute"), 0, 30));
	public int getDelay() { return getInt(delay); }
	public void setDelay(int v) { setInt(delay, v, null); }

	/**
	 * Scheduled by initTicket; by the Baja action convention it runs doFireEvent.
	 */
	public static final Action fireEvent = newAction(20, null);
	public void fireEvent() { invoke(fireEvent, null, null); }

	public static final Type TYPE = Sys.loadType(BFCEvent.class);
	
	/**
	 * Pending delay ticket, null when none is scheduled; initTicket replaces it and cancel clears
	 * it.
	 */
	Clock.Ticket timer;

	private static Log log = Log.getLog("FCEvent");

	public Type getType() { return TYPE; }

	/**
	 * Action becomes on only for the exact text "On"; condition is true only for "Greater" or
	 * "Greater Than", so a missing element gives LessThan. A setpoint or delay that is missing or
	 * fails to parse leaves the current value as it is.
	 */
	public static BFCEvent make(XElem elem, String fieldName, BFCEvent existing)
	{
		BFCEvent fce = existing != null ? existing : new BFCEvent();

		fce.setAction("On".equals(getSubElementText(elem, "action")));
		fce.setCondition("Greater".equals(getSubElementText(elem, "condition")) || "Greater Than".equals(getSubElementText(elem, "condition")));

		XElem subelement = elem.elem("setpoint");
		if (subelement != null)
		{
			try
			{
				fce.setSetpoint(Integer.parseInt(subelement.text().toString()));
			}
			catch (Exception e)
			{
			}
		}

		subelement = elem.elem("delay");
		if (subelement != null)
		{
			try
			{
				fce.setDelay(Integer.parseInt(subelement.text().toString()));
			}
			catch (Exception e)
			{
			}
		}
		
		// Without a groups element, no references are added and existing children are kept.
		if (elem.elem("groups") == null)
		{
			return fce;
		}

		XElem[] items = elem.elem("groups").elems("group");		
		
		for (int i = 0; i < items.length; i++)
		{
			String item = (items[i].text() != null ? items[i].text().toString() : null);
			if (item == null)
			{
				continue;
			}
			BOrd ord = BOrd.make(item);
			BComponent target = null;
			try
			{
				// On a resolve failure target stays null, so the else branch below logs the
				// removal message too.
				target = (BComponent)ord.resolve(Sys.getStation()).get();
			}
			catch (Exception e)
			{
				log.error("Unable to parse ord(1): " + item);
			}

			if (target != null)
			{
				// Components of any other type are skipped without a log entry.
				if ((target instanceof BBooleanWritable) || (target instanceof BNumericWritable) || (target instanceof BNetworkGroup))
				{
					// The ord string goes in the fallback, which is where getTargets reads it
					// back.
					BStringWritable currentPoint = new BStringWritable();
					currentPoint.getFallback().setValue(item);
					String slotName = target.getName();
					if (fce.getSlot(fieldName) != null)
					{
						continue;
					}
					fce.add(slotName, currentPoint);

				}
			}
			else
			{
				log.message("Removed invalid string reference from FCEvent");
			}
		}
		return fce;
	}

	/**
	 * The level is cut to an int before it is compared. Example: condition true, setpoint 50. A
	 * level of 50.9 gives 50, which is not above 50, so an active event returns to inactive. A
	 * level of 51.2 gives 51, so an inactive event activates. Going back to inactive writes
	 * nothing to the targets.
	 */
	public void changed(Property prop, Context cxt)
	{
		if (isRunning() && getLevel().getStatus().isOk())
		{
			if ((prop == level) || (prop == setpoint) || (prop == action) || (prop == condition))
			{
				if (getCondition() && (int)getLevel().getValue() > getSetpoint() || !getCondition() && (int)getLevel().getValue() < getSetpoint())
				{
					// Only an inactive event activates, so repeated level updates while delayed do
					// not restart the delay.
					if (getState().getEnum().getOrdinal() == 0) // inactive
					{
						doActivate();
					}
				}
				else //not activating
				{
					if (getState().getEnum().getOrdinal() == 2) // active
					{
						setState(new BStatusEnum(BFCEventState.inactive));
					}
					else if (getState().getEnum().getOrdinal() == 1) // delayed
					{
						// The pending ticket is cancelled so that fireEvent cannot run after the
						// condition has cleared.
						cancel();
						setState(new BStatusEnum(BFCEventState.inactive));
					}
				}
			}
		}

		// Always called, including when not running or when the level is not ok.
		super.changed(prop, cxt);
	}

	/**
	 * Enters delayed first, so with a zero delay the state passes through delayed on its way to
	 * active.
	 */
	public void doActivate()
	{
		if (!isRunning()) { return; }
		setState(new BStatusEnum(BFCEventState.delayed)); // delayed

		if (getDelay() == 0)
		{
			doFireEvent();
		}
		else
		{
			initTicket();
		}
	}

	/**
	 * Returns early only when already active. An inactive event invoked directly still fires.
	 */
	public void doFireEvent()
	{
		if (!isRunning()) { return; }
		// already active
		if (getState().getEnum().getOrdinal() == 2) { return; }

		setState(new BStatusEnum(BFCEventState.active));
		Object[] targets = getTargets();
		for (int i = 0; i < targets.length; i++)
		{
			if (targets[i] instanceof BBooleanWritable)
			{
				BBooleanWritable target = (BBooleanWritable)targets[i];
				// An off command is written with status 64. An on command keeps the status that
				// make gives it.
				BStatusBoolean append = (BStatusBoolean)BStatusBoolean.make(BBoolean.make(getAction()));
				if (!getAction())
				{
					append.setStatus(64);
				}
				// Writes the priority-10 input of the writable.
				target.setIn10(append);
			}
			else if (targets[i] instanceof BNumericWritable)
			{
				BNumericWritable target = (BNumericWritable)targets[i];
				if (getAction())
				{
					target.setIn10((BStatusNumeric)BStatusNumeric.make((BFloat.make(100F))));
				}
				else
				{
					BStatusNumeric append = (BStatusNumeric)BStatusNumeric.make(BFloat.make(0F));
					append.setStatus(64);
					target.setIn10(append);
				}
			}
			else if (targets[i] instanceof BNetworkGroup)
			{
				BNetworkGroup target = (BNetworkGroup)targets[i];
				BStatusBoolean append = (BStatusBoolean)BStatusBoolean.make(BBoolean.make(getAction()));
				if (!getAction())
				{
					append.setStatus(64);
				}
				// Network groups take the command through setState rather than an in10 input.
				target.setState(append);
			}
		}

	}

	/**
	 * All BStringWritable children are removed first, so the XML fully replaces the references.
	 * The group's text is only checked for presence; the handle attribute supplies the ord. When
	 * two targets share a name, the first one is kept.
	 */
	public void setGroupReferences(XElem elem)
	{
		BStringWritable[] targets = (BStringWritable[])getChildren(BStringWritable.class);
		for (int i = 0; i < targets.length; ++i)
		{
			remove(targets[i]);
		}

		XElem subelement = elem.elem("groups");
		if (subelement == null)
		{
			return;
		}

		XElem[] items = subelement.elems("group");		
		
		for (int i = 0; i < items.length; i++)
		{
			String item = (items[i].text() != null ? items[i].text().toString() : null);
			if (item == null)
			{
				continue;
			}
			item = items[i].get("handle");

			BOrd ord = BOrd.make(item);
			BComponent target = null;
			try
			{
				target = (BComponent)ord.resolve(Sys.getStation()).get();
			}
			catch (Exception e)
			{
				log.error("Unable to parse ord(2): " + item);
			}

			if (target != null)
			{
				if ((target instanceof BBooleanWritable) || (target instanceof BNumericWritable) || (target instanceof BNetworkGroup))
				{
					BStringWritable currentPoint = new BStringWritable();
					currentPoint.set(BString.make(item));
					String slotName = target.getName();
					if (getSlot(slotName) != null)
					{
						continue;
					}
					add(slotName, currentPoint);
				}
			}
			else
			{
				log.message("Removed invalid string reference from FCEvent");
			}
		}
	}

	/**
	 * Returns the text of the named child element, or null when the element or its text is
	 * missing.
	 */
	public static String getSubElementText(XElem elem, String subelementName)
	{
		String value = null;
		Object indexedValue = null;

		XElem subelement = elem.elem(subelementName);
		if(subelement != null && subelement.text() != null)
		{
			value = subelement.text().toString();
		}
		return value;
	}

	/**
	 * Writes the element names and texts that make reads: "Greater Than" and "Less Than" map back
	 * to the condition, and "On" and "Off" map back to the action. Each group carries a handle
	 * attribute, which setGroupReferences reads. Because it calls getTargets, references that no
	 * longer resolve are removed as a side effect.
	 */
	public String toXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<event handle=\"" + getHandleOrd().toString() + "\">\n");
		sb.append("\t<name><![CDATA[" + getDisplayName(null) + "]]></name>\n");
		sb.append("\t<action>" + (getAction() ? "On" : "Off") + "</action>\n");
		sb.append("\t<condition>" + (getCondition() ? "Greater Than" : "Less Than") + "</condition>\n");
		sb.append("\t<setpoint>" + getSetpoint() + "</setpoint>\n");
		sb.append("\t<delay>" + getDelay() + "</delay>\n");
		sb.append("\t<groups>\n");
		
		Object[] targets = getTargets();
		for (int i = 0; i < targets.length; i++)
		{
			BComponent target = (BComponent)targets[i];
			sb.append("\t\t<group handle=\"" + target.getHandleOrd().toString() + "\"><![CDATA[" + target.getDisplayName(null) + "]]></group>\n");
		}
		sb.append("\t</groups>\n");
		
		sb.append("</event>");
		return sb.toString();
	}

	// Resolves the referenced targets and removes references that no longer resolve
	public Object[] getTargets()
	{
		// Results follow child order. References that resolve to some other component type are
		// neither returned nor removed.
		ArrayList<Object> temp = new ArrayList<Object>();
		BStringWritable[] targets = (BStringWritable[])getChildren(BStringWritable.class);
		for (int i = 0; i < targets.length; i++)
		{
			BOrd ord = BOrd.make((String)targets[i].getFallback().getValue());
			BComponent target = null;
			try
			{
				target = (BComponent)ord.resolve(Sys.getStation()).get();
			}
			catch (Exception e)
			{
				log.error("Unable to parse ord(3): " + (String)targets[i].getOut().getValue());
			}

			if (target != null)
			{
				if ((target instanceof BBooleanWritable) || (target instanceof BNumericWritable) || (target instanceof BNetworkGroup))
				{
					temp.add(target);
				}
			}
			else
			{
				// A failed removal is swallowed and logged as a message.
				try
				{
					remove(targets[i]);
				}
				catch (Exception e)
				{
					log.message("Removed invalid string reference from FCEvent");
				}
			}
		}
		return temp.toArray();
	}

	/**
	 * Cancelling any earlier ticket keeps at most one delay pending. Example: with a delay of 5,
	 * fireEvent runs 5 minutes after the last activation unless changed cancels it first.
	 */
	public void initTicket()
	{
		if (!isRunning()) { return; }

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		timer = Clock.schedule(this, BRelTime.makeMinutes(getDelay()), fireEvent, null);
	}

	/**
	 * Changes only the timer; the caller sets the state.
	 */
	public void cancel()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	public String getDisplayValue(Property p)
	{
		return BLMDevice.getDisplayValue(this, p);
	}
	
	public String getStatus(Property p)
	{
		return BLMDevice.getStatus(this, p);
	}
	
	public String getValueOnly(Property p)
	{
		return BLMDevice.getValueOnly(this, p);
	}

	/**
	 * The type and name strings are fixed, and both icon methods return null.
	 */
	public String getDeviceType()
	{
		return "FCEvent";
	}

	public String getDeviceName()
	{
		return "FCEvent";
	}

	public String getIconName()
	{
		return null;
	}

	public String getIconURL()
	{
		return null;
	}
	
	/**
	 * Uses the component's display name as its description.
	 */
	public String getDescription()
	{
		return this.getDisplayName(null);
	}

	public BWSNetworkBridge getBC()
	{
		return BLMDevice.getBC(this);
	}

	public BBacnetDevice getBacnetDevice()
	{
		return BLMDevice.getBacnetDevice(this);
	}

}
