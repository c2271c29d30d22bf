/*
 * Writes incoming values into properties of Baja components, converting a String, int, double,
 * boolean or BValue to whatever type the property currently holds. The updateValue and
 * updateValueForce entry points look the property up by name and pass it to one of four
 * setPropertyValue overloads. Only the non-force String, Boolean, Double and int versions refuse a
 * slot whose lowest flag bit is set. Each overload inspects the current value and does one of
 * three things: replaces a status value, sets a primitive slot, or hands a writable point to a
 * per-type helper. The helpers choose between the point's fallback, a direct BACnet write through
 * BacnetWrite, or set() on the point. getValueOnly works the other way, reducing a property to a
 * plain string.
 */
package com.belvanor.util;

import com.belvanor.component.BSimpleEnumWritable;
import com.belvanor.component.BSimpleNumericWritable;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.irb.BIRBBooleanWritable;
import com.belvanor.irb.BIRBEnumWritable;
import com.belvanor.irb.BIRBNumericWritable;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BNumber;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/**
 * Has only static members; the single shared field is the log.
 */
public class CompTool
{
	/**
	 * Returns a new, unparented enum point whose facets take their range from BLoadShedState. Its
	 * fallback is Disabled with ok status, so it reads Disabled until something else drives it.
	 */
	public static BEnumWritable makeDemandResponsePoint()
	{
		BEnumWritable ret = new BEnumWritable();
		ret.setFacets(BFacets.makeEnum(BEnumRange.make(BLoadShedState.TYPE)));
		ret.setFallback(new BStatusEnum(BLoadShedState.Disabled, BStatus.ok));
		return ret;
	}

	/**
	 * Returns true only for a BBacnetProxyExt whose property ordinal is 85 and whose object type
	 * is not in the ignore list. A null proxy or any other proxy kind yields false, which sends
	 * the writable helpers to set() instead.
	 */
	private static boolean isBacnetPriority(BAbstractProxyExt b)
	{
		if(b == null) return(false);

		// BACnet object types that are not written through the priority array
		int[] ignore = new int[]{ 1, 2, 4, 5, 19 };

		if(b instanceof BBacnetProxyExt)
		{
			int propertyID = ((BBacnetProxyExt)b).getPropertyId().getOrdinal();
			if(propertyID == 85) // present-value
			{
				// Example: object type 3 passes the loop and returns true, while object type 4
				// matches the list and returns false.
				int objectType = ((BBacnetProxyExt)b).getObjectId().getObjectType();
				for(int type : ignore)
					if(type == objectType) return(false);
				return(true);
			}
		}

		return(false);
	}

	/**
	 * Climbs the parent chain until it reaches a BBacnetDevice and returns that device's address.
	 * If no ancestor is a device the loop ends with bc null, and getAddress on null throws, so it
	 * is only called after isBacnetPriority has matched.
	 */
	private static BBacnetAddress getDeviceAddress(BComponent bc)
	{
		while(bc != null && !(bc instanceof BBacnetDevice))
			bc = (BComponent)bc.getParent();
		return(((BBacnetDevice)bc).getAddress());
	}

	/**
	 * The first of several writable helpers sharing one three-way choice: fallback when there is
	 * no proxy, a direct BACnet write for priority-array points, otherwise set() on the point.
	 */
	private static void setBooleanWritablePropertyValue(BBooleanWritable writable, Boolean input)
	{
		if(writable.getProxyExt().isNull())
		{ // No proxy, so set the fallback
			writable.setFallback(new BStatusBoolean(input));
		}
		else
		if(isBacnetPriority(writable.getProxyExt()))
		{
			BBacnetProxyExt pointext = (BBacnetProxyExt)writable.getProxyExt();
			// Writes straight to the remote device, using its address, the proxy's object id and
			// the property ordinal, and passes 8 as the fourth argument. The local point itself is
			// not set on this path.
			BacnetWrite.writeBACnetBoolean(getDeviceAddress(writable), pointext.getObjectId(), pointext.getPropertyId().getOrdinal(), 8, input);
		}
		else
		{
			// Reached for a non-BACnet proxy, or a BACnet proxy on another property or an ignored
			// object type.
			writable.set(BBoolean.make(input));
		}
	}

	/**
	 * Always sets the fallback, whatever proxy the point has.
	 */
	private static void setIRBBooleanWritablePropertyValue(BIRBBooleanWritable writable, Boolean input)
	{
		writable.setFallback(new BStatusBoolean(input));
	}

	private static void setStringWritablePropertyValue(BStringWritable writable, String input)
	{
		if(writable.getProxyExt().isNull())
		{ // No proxy, so set the fallback
			writable.setFallback(new BStatusString(input, BStatus.ok));
		}
		else
		if(isBacnetPriority(writable.getProxyExt()))
		{
			BBacnetProxyExt pointext = (BBacnetProxyExt)writable.getProxyExt();
			BacnetWrite.writeBACnetString(getDeviceAddress(writable), pointext.getObjectId(), pointext.getPropertyId().getOrdinal(), 8, input);
		}
		else
		{
			writable.set(BString.make(input));
		}
	}

	private static void setNumericWritablePropertyValue(BNumericWritable writable, Double input)
	{
		if(writable.getProxyExt().isNull())
		{ // No proxy, so set the fallback
			writable.setFallback(new BStatusNumeric(input, BStatus.ok));
		}
		else
		if(isBacnetPriority(writable.getProxyExt()))
		{
			BBacnetProxyExt pointext = (BBacnetProxyExt)writable.getProxyExt();
			BacnetWrite.writeBACnetReal(getDeviceAddress(writable), pointext.getObjectId(), pointext.getPropertyId().getOrdinal(), 8, input);
		}
		else
		{
			writable.set(BDouble.make(input));
		}
	}

	/**
	 * Always writes the point's in slot with ok status; its proxy is never consulted.
	 */
	private static void setSimpleNumericWritablePropertyValue(BSimpleNumericWritable writable, Double input)
	{
		writable.setIn(new BStatusNumeric(input, BStatus.ok));
	}

	private static void setIRBNumericWritablePropertyValue(BIRBNumericWritable writable, Double input)
	{
		writable.setFallback(new BStatusNumeric(input, BStatus.ok));
	}

	private static void setEnumWritablePropertyValue(BEnumWritable writable, int input)
	{
		if(writable.getProxyExt().isNull())
		{ // No proxy, so set the fallback
			writable.setFallback(new BStatusEnum(BDynamicEnum.make(input)));
		}
		else
		if(isBacnetPriority(writable.getProxyExt()))
		{
			BBacnetProxyExt pointext = (BBacnetProxyExt)writable.getProxyExt();
			// Sends the enum ordinal as an unsigned value.
			BacnetWrite.writeBACnetUnsigned(getDeviceAddress(writable), pointext.getObjectId(), pointext.getPropertyId().getOrdinal(), 8, input);
		}
		else
		{
			writable.set(BDynamicEnum.make(input));
		}
	}

	/**
	 * Feeds the ordinal into the point's in slot rather than its fallback.
	 */
	private static void setSimpleEnumWritablePropertyValue(BSimpleEnumWritable writable, int input)
	{
		writable.setIn(new BStatusEnum(BDynamicEnum.make(input)));
	}

	private static void setIRBEnumWritablePropertyValue(BIRBEnumWritable writable, int input)
	{
		writable.setFallback(new BStatusEnum(BDynamicEnum.make(input)));
	}

	/**
	 * Parses the text according to the current value's type. Malformed numbers throw
	 * NumberFormatException from the parse calls rather than returning false. A property holding
	 * null matches no instanceof test and ends in the unsupported branch.
	 */
	public static boolean setPropertyValue(BComponent base, Property property, String value, Context cx)
	{
		BValue current = base.get(property);
		// Status values are replaced whole, always with ok status, so any previous fault status on
		// the slot is dropped.
		if(current instanceof BStatusValue)
		{
			if(current instanceof BStatusEnum)
				base.set(property, new BStatusEnum(BDynamicEnum.make(Integer.parseInt(value)), BStatus.ok), cx);
			else
			if(current instanceof BStatusNumeric)
				base.set(property, new BStatusNumeric(Double.parseDouble(value), BStatus.ok), cx);
			else
			if(current instanceof BStatusString)
				base.set(property, new BStatusString(value, BStatus.ok), cx);
			else
			if(current instanceof BStatusBoolean)
				base.set(property, new BStatusBoolean(value.equalsIgnoreCase("true"), BStatus.ok), cx);
			else
			{ // unsupported type
				log.message("Cannot handle update");
				return(false);
			}
		}
		else
		{
			// The first matching instanceof wins. BSimpleNumericWritable and BSimpleEnumWritable
			// are tested before BNumericWritable and BEnumWritable, so if they are subtypes they
			// reach setIn instead of the proxy logic.
			if(current instanceof BStringWritable) setStringWritablePropertyValue((BStringWritable)current, value);
			else
			if(current instanceof BSimpleNumericWritable) setSimpleNumericWritablePropertyValue((BSimpleNumericWritable)current, Double.parseDouble(value));
			else
			if(current instanceof BNumericWritable) setNumericWritablePropertyValue((BNumericWritable)current, Double.parseDouble(value));
			else
			if(current instanceof BIRBNumericWritable) setIRBNumericWritablePropertyValue((BIRBNumericWritable)current, Double.parseDouble(value));
			else
			if(current instanceof BSimpleEnumWritable) setSimpleEnumWritablePropertyValue((BSimpleEnumWritable)current, Integer.parseInt(value));
			else
			if(current instanceof BEnumWritable) setEnumWritablePropertyValue((BEnumWritable)current, Integer.parseInt(value));
			else
			if(current instanceof BIRBEnumWritable) setIRBEnumWritablePropertyValue((BIRBEnumWritable)current, Integer.parseInt(value));
			else
			if(current instanceof BBooleanWritable) setBooleanWritablePropertyValue((BBooleanWritable)current, value.equalsIgnoreCase("true"));
			else
			if(current instanceof BIRBBooleanWritable) setIRBBooleanWritablePropertyValue((BIRBBooleanWritable)current, value.equalsIgnoreCase("true"));
			else
			if(current instanceof BInteger) base.setInt(property, Integer.parseInt(value), cx);
			else
			if(current instanceof BDouble) base.setDouble(property, Double.parseDouble(value), cx);
			else
			if(current instanceof BFloat) base.setFloat(property, Float.parseFloat(value), cx);
			else
			if(current instanceof BString) base.setString(property, value, cx);
			else
			if(current instanceof BBoolean) base.setBoolean(property, value.equalsIgnoreCase("true"), cx);
			else
			{ // unsupported type
				log.message("Cannot handle update");
				return(false);
			}
		}
		return(true);
	}

	/**
	 * Integer overload with the same dispatch and no parsing. Unsupported types return false
	 * without logging, and a plain BBoolean slot is not handled here, so it returns false.
	 */
	public static boolean setPropertyValue(BComponent base, Property property, int value, Context cx)
	{
		BValue current = base.get(property);
		if(current instanceof BStatusValue)
		{
			if(current instanceof BStatusEnum)
				base.set(property, new BStatusEnum(BDynamicEnum.make(value), BStatus.ok), cx);
			else
			if(current instanceof BStatusNumeric)
				base.set(property, new BStatusNumeric(value, BStatus.ok), cx);
			else
			if(current instanceof BStatusString)
				base.set(property, new BStatusString(value + "", BStatus.ok), cx);
			else
			if(current instanceof BStatusBoolean)
				base.set(property, new BStatusBoolean(value > 0, BStatus.ok), cx);
			else
			{ // unsupported type
				return(false);
			}
		}
		else
		{
			if(current instanceof BStringWritable) setStringWritablePropertyValue((BStringWritable)current, value + "");
			else
			if(current instanceof BSimpleNumericWritable) setSimpleNumericWritablePropertyValue((BSimpleNumericWritable)current, (double)value);
			else
			if(current instanceof BNumericWritable) setNumericWritablePropertyValue((BNumericWritable)current, (double)value);
			else
			if(current instanceof BIRBNumericWritable) setIRBNumericWritablePropertyValue((BIRBNumericWritable)current, (double)value);
			else
			if(current instanceof BSimpleEnumWritable) setSimpleEnumWritablePropertyValue((BSimpleEnumWritable)current, value);
			else
			if(current instanceof BEnumWritable) setEnumWritablePropertyValue((BEnumWritable)current, value);
			else
			if(current instanceof BIRBEnumWritable) setIRBEnumWritablePropertyValue((BIRBEnumWritable)current, value);
			else
			if(current instanceof BBooleanWritable) setBooleanWritablePropertyValue((BBooleanWritable)current, value != 0);
			else
			if(current instanceof BIRBBooleanWritable) setIRBBooleanWritablePropertyValue((BIRBBooleanWritable)current, value != 0);
			else
			if(current instanceof BInteger) base.setInt(property, value, cx);
			else
			if(current instanceof BDouble) base.setDouble(property, value, cx);
			else
			if(current instanceof BFloat) base.setFloat(property, value, cx);
			else
			if(current instanceof BString) base.setString(property, value + "", cx);
			else
			{ // unsupported type
				return(false);
			}
		}
		return(true);
	}

	/**
	 * Double overload. BStatusBoolean and plain BBoolean slots are not matched, so they return
	 * false.
	 */
	public static boolean setPropertyValue(BComponent base, Property property, double value, Context cx)
	{
		BValue current = base.get(property);
		if(current instanceof BStatusValue)
		{
			if(current instanceof BStatusEnum)
				base.set(property, new BStatusEnum(BDynamicEnum.make((int)value), BStatus.ok), cx);
			else
			if(current instanceof BStatusNumeric)
				base.set(property, new BStatusNumeric(value, BStatus.ok), cx);
			else
			if(current instanceof BStatusString)
				base.set(property, new BStatusString(value + "", BStatus.ok), cx);
			else
			{ // unsupported type
				return(false);
			}
		}
		else
		{
			if(current instanceof BStringWritable) setStringWritablePropertyValue((BStringWritable)current, value + "");
			else
			if(current instanceof BSimpleNumericWritable) setSimpleNumericWritablePropertyValue((BSimpleNumericWritable)current, value);
			else
			if(current instanceof BNumericWritable) setNumericWritablePropertyValue((BNumericWritable)current, value);
			else
			if(current instanceof BIRBNumericWritable) setIRBNumericWritablePropertyValue((BIRBNumericWritable)current, value);
			else
			if(current instanceof BSimpleEnumWritable) setSimpleEnumWritablePropertyValue((BSimpleEnumWritable)current, (int)value);
			else
			if(current instanceof BEnumWritable) setEnumWritablePropertyValue((BEnumWritable)current, (int)value);
			else
			if(current instanceof BIRBEnumWritable) setIRBEnumWritablePropertyValue((BIRBEnumWritable)current, (int)value);
			else
			if(current instanceof BBooleanWritable) setBooleanWritablePropertyValue((BBooleanWritable)current, value != 0d);
			else
			if(current instanceof BIRBBooleanWritable) setIRBBooleanWritablePropertyValue((BIRBBooleanWritable)current, value != 0d);
			else
			if(current instanceof BInteger) base.setInt(property, (int)value, cx);
			else
			if(current instanceof BDouble) base.setDouble(property, value, cx);
			else
			if(current instanceof BFloat) base.setFloat(property, (float)value, cx);
			else
			if(current instanceof BString) base.setString(property, value + "", cx);
			else
			{ // unsupported type
				return(false);
			}
		}
		return(true);
	}

	/**
	 * Boolean overload: numeric and enum targets receive 1 for true and 0 for false. Strings
	 * receive "true" or "false".
	 */
	public static boolean setPropertyValue(BComponent base, Property property, boolean value, Context cx)
	{
		BValue current = base.get(property);
		if(current instanceof BStatusValue)
		{
			if(current instanceof BStatusBoolean)
				base.set(property, new BStatusBoolean(value, BStatus.ok), cx);
			else
			if(current instanceof BStatusEnum)
				base.set(property, new BStatusEnum(BDynamicEnum.make(value ? 1 : 0), BStatus.ok), cx);
			else
			if(current instanceof BStatusNumeric)
				base.set(property, new BStatusNumeric(value ? 1d : 0d, BStatus.ok), cx);
			else
			if(current instanceof BStatusString)
				base.set(property, new BStatusString(value + "", BStatus.ok), cx);
			else
			{ // unsupported type
				return(false);
			}
		}
		else
		{
			if(current instanceof BStringWritable) setStringWritablePropertyValue((BStringWritable)current, value + "");
			else
			if(current instanceof BSimpleNumericWritable) setSimpleNumericWritablePropertyValue((BSimpleNumericWritable)current, value ? 1d : 0d);
			else
			if(current instanceof BNumericWritable) setNumericWritablePropertyValue((BNumericWritable)current, value ? 1d : 0d);
			else
			if(current instanceof BIRBNumericWritable) setIRBNumericWritablePropertyValue((BIRBNumericWritable)current, value ? 1d : 0d);
			else
			if(current instanceof BSimpleEnumWritable) setSimpleEnumWritablePropertyValue((BSimpleEnumWritable)current, value ? 1 : 0);
			else
			if(current instanceof BEnumWritable) setEnumWritablePropertyValue((BEnumWritable)current, value ? 1 : 0);
			else
			if(current instanceof BIRBEnumWritable) setIRBEnumWritablePropertyValue((BIRBEnumWritable)current, value ? 1 : 0);
			else
			if(current instanceof BBooleanWritable) setBooleanWritablePropertyValue((BBooleanWritable)current, value);
			else
			if(current instanceof BIRBBooleanWritable) setIRBBooleanWritablePropertyValue((BIRBBooleanWritable)current, value);
			else
			if(current instanceof BBoolean) base.setBoolean(property, value, cx);
			else
			if(current instanceof BInteger) base.setInt(property, value ? 1 : 0, cx);
			else
			if(current instanceof BDouble) base.setDouble(property, value ? 1d : 0d, cx);
			else
			if(current instanceof BFloat) base.setFloat(property, value ? 1f : 0f, cx);
			else
			if(current instanceof BString) base.setString(property, value + "", cx);
			else
			{ // unsupported type
				return(false);
			}
		}
		return(true);
	}

	/**
	 * Returns false for an unknown property name or for a slot whose lowest flag bit is set,
	 * without writing. Otherwise the result comes from setPropertyValue.
	 */
	public static boolean updateValue(BComponent base, String property, String value, Context cx)
	{
		Property p = base.getProperty(property);
		if(p != null)
		{
			int flags = base.getFlags(base.getSlot(property));
			boolean complete = (flags & 1) > 0; // read-only flag
			if(complete) return(false);
			return(setPropertyValue(base, p, value, cx));
		}
		return(false);
	}

	/**
	 * Same lookup as updateValue but skips the flag test, so it also writes slots that updateValue
	 * refuses.
	 */
	public static boolean updateValueForce(BComponent base, String property, String value, Context cx)
	{
		Property p = base.getProperty(property);
		if(p != null) return(setPropertyValue(base, p, value, cx));
		return(false);
	}

	/**
	 * The boxed value is unboxed, so a null value throws NullPointerException. This holds for the
	 * Double overloads too.
	 */
	public static boolean updateValue(BComponent base, String property, Boolean value, Context cx)
	{
		Property p = base.getProperty(property);
		if(p != null)
		{
			int flags = base.getFlags(base.getSlot(property));
			boolean complete = (flags & 1) > 0; // read-only flag
			if(complete) return(false);
			return(setPropertyValue(base, p, value.booleanValue(), cx));
		}
		return(false);
	}

	public static boolean updateValueForce(BComponent base, String property, Boolean value, Context cx)
	{
		Property p = base.getProperty(property);
		if(p != null) return(setPropertyValue(base, p, value.booleanValue(), cx));
		return(false);
	}

	public static boolean updateValue(BComponent base, String property, Double value, Context cx)
	{
		Property p = base.getProperty(property);
		if(p != null)
		{
			int flags = base.getFlags(base.getSlot(property));
			boolean complete = (flags & 1) > 0; // read-only flag
			if(complete) return(false);
			return(setPropertyValue(base, p, value.doubleValue(), cx));
		}
		return(false);
	}

	public static boolean updateValueForce(BComponent base, String property, Double value, Context cx)
	{
		Property p = base.getProperty(property);
		if(p != null) return(setPropertyValue(base, p, value.doubleValue(), cx));
		return(false);
	}

	public static boolean updateValue(BComponent base, String property, int value, Context cx)
	{
		Property p = base.getProperty(property);
		if(p != null)
		{
			int flags = base.getFlags(base.getSlot(property));
			boolean complete = (flags & 1) > 0; // read-only flag
			if(complete) return(false);
			return(setPropertyValue(base, p, value, cx));
		}
		return(false);
	}

	public static boolean updateValueForce(BComponent base, String property, int value, Context cx)
	{
		Property p = base.getProperty(property);
		if(p != null) return(setPropertyValue(base, p, value, cx));
		return(false);
	}

	/**
	 * Shared by the String overload of setPropertyValue and by updateValue(BValue). It is a static
	 * initializer, so it is set before any of these static methods can run.
	 */
	public static final Log log = Log.getLog("CompTool");

	/**
	 * Returns the property's value as text. Ordinals are used for enums, out values for points
	 * held as property values, and toString(null) for anything else.
	 */
	public static String getValueOnly(BComponent comp, Property p)
	{
		BValue v = comp.get(p);
		// Unwraps a status value to its inner value.
		if(v instanceof BStatusValue) v = ((BStatusValue)v).getValueValue();
		if(v instanceof BStatusValue) v = ((BStatusValue)v).getValueValue();
		else
		if(v instanceof BDynamicEnum) return(((BDynamicEnum)v).getOrdinal() + "");
		else
		if(v instanceof BFrozenEnum) return(((BFrozenEnum)v).getOrdinal() + "");
		else
		if(v instanceof BNumber) if(p.getName().equals("serialNumber")) return(((BNumber)v).getLong() + "");
			else return(((BNumber)v).getDouble() + "");
		else
		if(v instanceof BBooleanWritable) return(((BBooleanWritable)v).getOut().getBoolean() ? "true" : "false");
		else
		if(v instanceof BBooleanPoint) return(((BBooleanPoint)v).getOut().getBoolean() ? "true" : "false");
		else
		if(v instanceof BStringWritable) return(((BStringWritable)v).getOut().getValue());
		else
		if(v instanceof BStringPoint) return(((BStringPoint)v).getOut().getValue());
		else
		if(v instanceof BNumericWritable) return(((BNumericWritable)v).getOut().getNumeric() + "");
		else
		if(v instanceof BNumericPoint) return(((BNumericPoint)v).getOut().getNumeric() + "");
		else
		if(v instanceof BEnumWritable) return(((BEnumWritable)v).getOut().getEnum().getOrdinal() + "");
		else
		if(v instanceof BEnumPoint) return(((BEnumPoint)v).getOut().getEnum().getOrdinal() + "");
		else
		{
			return(v.toString(null));
		}
		return(v.toString(null));
	}

	/**
	 * The component that holds the property: a BACnet device's points container when the property lives there.
	 */
	public static BComponent getPropertyBase(BComponent base, String property)
	{
		if(base instanceof BBacnetDevice)
		{ // Use the device's points container when the property lives there
			BComponent deviceHack = ((BBacnetDevice)base).getPoints();
			if(deviceHack.get(property) != null) return deviceHack;
		}
		return base;
	}

	/**
	 * Resolves the holding component, strips any status wrapper, and routes the inner value to the
	 * matching non-force updateValue with a null context. The read-only flag is therefore
	 * honoured.
	 */
	public static boolean updateValue(BComponent base, String property, BValue value)
	{
		base = getPropertyBase(base, property);

		if(value instanceof BStatusValue)
		{
			value = ((BStatusValue)value).getValueValue();
		}

		if(value instanceof BString) return(updateValue(base, property, ((BString)value).getString(), null));
		else
		if(value instanceof BInteger) return(updateValue(base, property, ((BInteger)value).getInt(), null));
		else
		if(value instanceof BFloat) return(updateValue(base, property, Double.valueOf(((BFloat)value).getFloat()), null));
		else
		if(value instanceof BDouble) return(updateValue(base, property, Double.valueOf(((BDouble)value).getDouble()), null));
		else
		if(value instanceof BEnum) return(updateValue(base, property, ((BEnum)value).getOrdinal(), null));
		else
		if(value instanceof BBoolean) return(updateValue(base, property, Boolean.valueOf(((BBoolean)value).getBoolean()), null));
		// Reached only when no branch above matched, since each branch returns. The value's class
		// is logged and false is returned.
		log.error("Unable to update value:" + value.toString(null) + " " + value.getClass());
		return(false);
	}
}
