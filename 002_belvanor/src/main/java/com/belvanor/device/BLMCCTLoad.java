package com.belvanor.device;

import javax.baja.control.BBooleanWritable;
import javax.baja.control.BNumericWritable;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLMCCTLoad is a load with a colour temperature: its "kelvin" and "CCTOverride" points follow
 * the ones of its room (they are linked to their fallbacks when the room is loaded).
 */
public class BLMCCTLoad extends BLMLoad
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//region Property "kelvin"

	/**
	 * Slot for the {@code kelvin} property.
	 * @see #getKelvin
	 * @see #setKelvin
	 */
	public static final Property kelvin = newProperty(0, new BNumericWritable(), null);

	/**
	 * Get the {@code kelvin} property.
	 * @see #kelvin
	 */
	public BNumericWritable getKelvin() { return (BNumericWritable)get(kelvin); }

	/**
	 * Set the {@code kelvin} property.
	 * @see #kelvin
	 */
	public void setKelvin(BNumericWritable v) { set(kelvin, v, null); }

	//endregion Property "kelvin"

	//region Property "CCTOverride"

	/**
	 * Slot for the {@code CCTOverride} property.
	 * @see #getCCTOverride
	 * @see #setCCTOverride
	 */
	public static final Property CCTOverride = newProperty(0, new BBooleanWritable(), null);

	/**
	 * Get the {@code CCTOverride} property.
	 * @see #CCTOverride
	 */
	public BBooleanWritable getCCTOverride() { return (BBooleanWritable)get(CCTOverride); }

	/**
	 * Set the {@code CCTOverride} property.
	 * @see #CCTOverride
	 */
	public void setCCTOverride(BBooleanWritable v) { set(CCTOverride, v, null); }

	//endregion Property "CCTOverride"

	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLMCCTLoad.class);

	//endregion Type

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public BLMCCTLoad()
	{
	}
}
