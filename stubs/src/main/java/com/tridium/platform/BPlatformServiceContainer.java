/* Stand-in for Niagara's com.tridium.platform.BPlatformServiceContainer: the station's platform
   services; the system platform service is its child named "SystemService". */
package com.tridium.platform;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPlatformServiceContainer extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BPlatformServiceContainer.class);
  public Type getType() { return TYPE; }
}
