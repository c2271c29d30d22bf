/* Stand-in for Niagara's com.tridium.bacnet.job.BDiscoveryDevice: one device found by a device discovery job (a child of the job). */
package com.tridium.bacnet.job;

import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDiscoveryDevice extends BComponent
{
  public static final Property address = newProperty(0, new BBacnetAddress(), null);
  public BBacnetAddress getAddress() { return (BBacnetAddress)get(address); }
  public void setAddress(BBacnetAddress v) { set(address, v, null); }

  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.make(8, 4194303), null);
  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }

  public static final Property vendorId = newProperty(0, -1, null);
  public int getVendorId() { return getInt(vendorId); }
  public void setVendorId(int v) { setInt(vendorId, v, null); }

  public static final Property modelName = newProperty(0, "", null);
  public String getModelName() { return getString(modelName); }
  public void setModelName(String v) { setString(modelName, v, null); }

  public static final Property deviceName = newProperty(0, "", null);
  public String getDeviceName() { return getString(deviceName); }
  public void setDeviceName(String v) { setString(deviceName, v, null); }

  public static final Property servicesSupported = newProperty(0, BBacnetBitString.make(new boolean[0]), null);
  public BBacnetBitString getServicesSupported() { return (BBacnetBitString)get(servicesSupported); }
  public void setServicesSupported(BBacnetBitString v) { set(servicesSupported, v, null); }

  public String toString() { return getDeviceName() + " " + getObjectId() + " at " + getAddress(); }

  public static final Type TYPE = Sys.loadType(BDiscoveryDevice.class);
  public Type getType() { return TYPE; }
}
