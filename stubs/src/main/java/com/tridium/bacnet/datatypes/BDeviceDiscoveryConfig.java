/* Stand-in for Niagara's com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig: what a device discovery looks for (instance range, networks, wait time). */
package com.tridium.bacnet.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceDiscoveryConfig extends BStruct
{
  public static final Property deviceLowLimit = newProperty(0, 0, null);
  public int getDeviceLowLimit() { return getInt(deviceLowLimit); }
  public void setDeviceLowLimit(int v) { setInt(deviceLowLimit, v, null); }

  public static final Property deviceHighLimit = newProperty(0, 4194302, null);
  public int getDeviceHighLimit() { return getInt(deviceHighLimit); }
  public void setDeviceHighLimit(int v) { setInt(deviceHighLimit, v, null); }

  public static final Property networks = newProperty(0, BDiscoveryNetworks.DEFAULT, null);
  public BDiscoveryNetworks getNetworks() { return (BDiscoveryNetworks)get(networks); }
  public void setNetworks(BDiscoveryNetworks v) { set(networks, v, null); }

  /** Seconds to wait for the I-Am answers. */
  public static final Property waitResponseTime = newProperty(0, 22, null);
  public int getWaitResponseTime() { return getInt(waitResponseTime); }
  public void setWaitResponseTime(int v) { setInt(waitResponseTime, v, null); }

  public static final Type TYPE = Sys.loadType(BDeviceDiscoveryConfig.class);
  public Type getType() { return TYPE; }
}
