package com.belvanor.device;

import com.belvanor.component.BStaticNumeric;
import com.belvanor.util.CompTool;

import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringWritable;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * BLMPanelLoad is one load (relay output) of a panel.  Its BACnet points ("baselinePower",
 * "description", "load", "loadShed", "relay" and "state") are added when the panel is discovered;
 * its power and area points feed the network groups (channels) that the load is a member of.
 */
public class BLMPanelLoad extends BBacnetPointFolder
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//region Property "num"

	/**
	 * Slot for the {@code num} property.
	 * The number of the load on its controller.
	 * @see #getNum
	 * @see #setNum
	 */
	public static final Property num = newProperty(1, 0, null);

	/**
	 * Get the {@code num} property.
	 * @see #num
	 */
	public int getNum() { return getInt(num); }

	/**
	 * Set the {@code num} property.
	 * @see #num
	 */
	public void setNum(int v) { setInt(num, v, null); }

	//endregion Property "num"

	//region Property "totalKw"

	/**
	 * Slot for the {@code totalKw} property.
	 * @see #getTotalKw
	 * @see #setTotalKw
	 */
	public static final Property totalKw = newProperty(0, BStaticNumeric.make(), null);

	/**
	 * Get the {@code totalKw} property.
	 * @see #totalKw
	 */
	public BStaticNumeric getTotalKw() { return (BStaticNumeric)get(totalKw); }

	/**
	 * Set the {@code totalKw} property.
	 * @see #totalKw
	 */
	public void setTotalKw(BStaticNumeric v) { set(totalKw, v, null); }

	//endregion Property "totalKw"

	//region Property "lightKw"

	/**
	 * Slot for the {@code lightKw} property.
	 * @see #getLightKw
	 * @see #setLightKw
	 */
	public static final Property lightKw = newProperty(0, BStaticNumeric.make(), null);

	/**
	 * Get the {@code lightKw} property.
	 * @see #lightKw
	 */
	public BStaticNumeric getLightKw() { return (BStaticNumeric)get(lightKw); }

	/**
	 * Set the {@code lightKw} property.
	 * @see #lightKw
	 */
	public void setLightKw(BStaticNumeric v) { set(lightKw, v, null); }

	//endregion Property "lightKw"

	//region Property "plugKw"

	/**
	 * Slot for the {@code plugKw} property.
	 * @see #getPlugKw
	 * @see #setPlugKw
	 */
	public static final Property plugKw = newProperty(0, BStaticNumeric.make(), null);

	/**
	 * Get the {@code plugKw} property.
	 * @see #plugKw
	 */
	public BStaticNumeric getPlugKw() { return (BStaticNumeric)get(plugKw); }

	/**
	 * Set the {@code plugKw} property.
	 * @see #plugKw
	 */
	public void setPlugKw(BStaticNumeric v) { set(plugKw, v, null); }

	//endregion Property "plugKw"

	//region Property "area"

	/**
	 * Slot for the {@code area} property.
	 * @see #getArea
	 * @see #setArea
	 */
	public static final Property area = newProperty(0, BStaticNumeric.make(), null);

	/**
	 * Get the {@code area} property.
	 * @see #area
	 */
	public BStaticNumeric getArea() { return (BStaticNumeric)get(area); }

	/**
	 * Set the {@code area} property.
	 * @see #area
	 */
	public void setArea(BStaticNumeric v) { set(area, v, null); }

	//endregion Property "area"

	//region Property "relayState"

	/**
	 * Slot for the {@code relayState} property.
	 * Follows the "relay" point of the load (linked to its fallback).
	 * @see #getRelayState
	 */
	public static final Property relayState = newProperty(1, new BBooleanWritable(), null);

	/**
	 * Get the {@code relayState} property.
	 * @see #relayState
	 */
	public BBooleanWritable getRelayState() { return (BBooleanWritable)get(relayState); }

	//endregion Property "relayState"

	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLMPanelLoad.class);

	//endregion Type

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	/**
	 * Proprietary BACnet property identifiers of a load object.
	 */
	public static class proprietary
	{
		public static int BASELINE_POWER = 8606;
	}

	public BLMPanelLoad()
	{
	}

	/**
	 * The description lives in the "description" point of the load.
	 */
	public String getDescription()
	{
		BComponent point = (BComponent)get("description");
		if (point instanceof BStringWritable)
			return CompTool.getValueOnly(point, ((BStringWritable)point).getOutProperty());
		return "";
	}

	public void setDescription(String description)
	{
		if (get("description") instanceof BStringWritable)
			CompTool.updateValue(this, "description", description, null);
	}

	/**
	 * The relay point (through its notifyParentExt) and the baseline power tell the load to
	 * work its power out again: the baseline power is drawn while the relay is on.
	 */
	@Override
	public void changed(Property property, Context cx)
	{
		super.changed(property, cx);
		if (!isRunning())
			return;
		String name = property.getName();
		if (name.equals("relay") || name.equals("baselinePower") || property == relayState)
			updatePower();
	}

	public void updatePower()
	{
		BValue relay = get("relay");
		boolean on = (relay instanceof BBooleanPoint) ? ((BBooleanPoint)relay).getBoolean() : getRelayState().getBoolean();
		BValue baseline = get("baselinePower");
		double watts = (baseline instanceof BNumericPoint) ? ((BNumericPoint)baseline).getNumeric() : 0;
		double kw = on ? watts / 1000.0 : 0;
		getLightKw().setFallback(new BStatusNumeric(kw, BStatus.ok));
		getTotalKw().setFallback(new BStatusNumeric(kw + getPlugKw().getOut().getValue(), BStatus.ok));
	}

	public JSONObject toRoomReportJson()
	{
		JSONObject obj = new JSONObject();
		obj.put("name", getName());
		obj.put("num", getNum());
		obj.put("description", getDescription());
		obj.put("lightKw", getLightKw().getOut().getValue());
		obj.put("totalKw", getTotalKw().getOut().getValue());
		obj.put("relay", getRelayState().getBoolean());
		return obj;
	}

	public static final Log log = Log.getLog("BLMPanelLoad");
}
