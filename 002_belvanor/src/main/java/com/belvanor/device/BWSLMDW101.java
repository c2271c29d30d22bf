/*
 * Describes a wall sensor model as a BLMWallSensor subtype. Both constructors finish with init,
 * which sets its displayed name and device type. The icon methods return fixed images from the
 * lmxm module.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMDW101 extends BLMWallSensor
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMDW101.class);
  
  public BWSLMDW101(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  public BWSLMDW101()
  {
    super();
    init();
  }
  
  /**
   * Called only after the superclass constructor returns, so these values override any name or
   * type the base class set.
   */
  private void init()
  {
    setDeviceName("One Button Dual Wall Sensor");
    setDeviceType("LMDW_101");
  }
  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMDW101.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMDW101.png";
  }

  @Override
  public String getIconName()
  {
    return "LMDW101.png";
  }

}
