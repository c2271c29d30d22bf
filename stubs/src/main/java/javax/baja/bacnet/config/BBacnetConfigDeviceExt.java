/* Stand-in for Niagara's javax.baja.bacnet.config.BBacnetConfigDeviceExt: a device's configuration,
   its Device object. */
package javax.baja.bacnet.config;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetConfigDeviceExt extends BComponent
{
  public static final Property deviceObject = newProperty(0, new BBacnetDeviceObject(), null);

  public BBacnetDeviceObject getDeviceObject() { return (BBacnetDeviceObject)get(deviceObject); }

  /** The id of the device object. */
  public BBacnetObjectIdentifier getObjectId() { return getDeviceObject().getObjectId(); }

  public static final Type TYPE = Sys.loadType(BBacnetConfigDeviceExt.class);
  public Type getType() { return TYPE; }
}
