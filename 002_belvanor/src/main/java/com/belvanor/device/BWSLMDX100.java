/*
 * Describes a wall-mount sensor model as a BLMSensor subtype. Both constructors finish with init,
 * which sets its displayed name and device type. The icon methods return fixed images from the
 * lmxm module.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMDX100 extends BLMSensor
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMDX100.class);
  
  public BWSLMDX100(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();

  }

  public BWSLMDX100()
  {
    super();
    init();
  }

  /**
   * Runs after the superclass constructor in both constructors, so the name and type here override
   * any values the base class assigned.
   */
  private void init()
  {
    setDeviceName("Wall Mount Dual Tech Sensor");
    setDeviceType("LMDX_100");
  }
  

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMDX100.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMDX100.png";
  }

  @Override
  public String getIconName()
  {
    return "LMDX100.png";
  }

  
}
