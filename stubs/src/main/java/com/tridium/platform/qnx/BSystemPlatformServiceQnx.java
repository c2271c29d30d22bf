/* Stand-in for Niagara's com.tridium.platform.qnx.BSystemPlatformServiceQnx: the system platform
   service of a QNX controller, which also knows the controller's serial number. */
package com.tridium.platform.qnx;

import com.tridium.platform.BSystemPlatformService;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSystemPlatformServiceQnx extends BSystemPlatformService
{
  /** The controller's serial number: the system property niagara.serialNumber, else "". */
  public String getSerialNumber() { return System.getProperty("niagara.serialNumber", ""); }

  public static final Type TYPE = Sys.loadType(BSystemPlatformServiceQnx.class);
  public Type getType() { return TYPE; }
}
