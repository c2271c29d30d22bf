/*
 * Describes a dimmer switch model as a BLMSwitch subtype. Both constructors finish with init,
 * which sets its displayed name and device type. The icon methods return fixed images from the
 * lmxm module.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMDM101 extends BLMSwitch
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMDM101.class);
  
  public BWSLMDM101(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  public BWSLMDM101()
  {
    super();
    init();
  }
  
  private void init()
  {
    setDeviceName("One Button Dimmer Switch");
    setDeviceType("LMDM_101");
  }

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  /**
   * Built once when the class loads and shared by all instances; getIconURL names a separate
   * default-size file rather than this 16x16 image.
   */
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMDM101.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMDM101.png";
  }

  @Override
  public String getIconName()
  {
    return "LMDM101.png";
  }

}
