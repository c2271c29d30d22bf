package com.belvanor.device;

import javax.baja.bacnet.config.BBacnetConfigDeviceExt;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Config device extension holding a {@link BWSBacnetDeviceObject}.
 */
public class BWSBacnetConfigDeviceExt
	extends BBacnetConfigDeviceExt
{ 

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//region Property "deviceObject"

/**
 * Slot for the {@code deviceObject} property.
 * @see #getDeviceObject
 * @see #setDeviceObject
 */
public static final Property deviceObject = newProperty(0, new BWSBacnetDeviceObject(), null);

/**
 * Get the {@code deviceObject} property.
 * @see #deviceObject
 */
@Override
public BWSBacnetDeviceObject getDeviceObject() { return (BWSBacnetDeviceObject)get(deviceObject); }

/**
 * Set the {@code deviceObject} property.
 * @see #deviceObject
 */
public void setDeviceObject(BWSBacnetDeviceObject v) { set(deviceObject, v, null); }

//endregion Property "deviceObject"

//region Type

@Override
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BWSBacnetConfigDeviceExt.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
