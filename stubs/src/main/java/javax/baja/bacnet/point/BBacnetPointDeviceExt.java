/* Stand-in for Niagara's javax.baja.bacnet.point.BBacnetPointDeviceExt: a device's "points", the proxy
   points (and point folders) of its BACnet objects. */
package javax.baja.bacnet.point;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BIBacnetObjectContainer;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetPointDeviceExt extends BComponent implements BIBacnetObjectContainer
{
  public BBacnetDevice getDevice() { return getParent() instanceof BBacnetDevice ? (BBacnetDevice)getParent() : null; }

  public static final Type TYPE = Sys.loadType(BBacnetPointDeviceExt.class);
  public Type getType() { return TYPE; }
}
