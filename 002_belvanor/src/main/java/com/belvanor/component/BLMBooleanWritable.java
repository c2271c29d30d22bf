/*
 * Boolean writable control point that adds one free-text description slot and registers its own
 * Type with the framework.
 */
package com.belvanor.component;

import javax.baja.control.BBooleanWritable;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLMBooleanWritable extends BBooleanWritable
{
	/**
	 * Starts as an empty string; the setter passes a null context.
	 */
	public static final Property description = newProperty(0, "", null);
	public String getDescription() { return getString(description); }
	public void setDescription(String v) { setString(description, v, null); }

	public static final Type TYPE = Sys.loadType(BLMBooleanWritable.class);

	public Type getType() { return TYPE; }
}
