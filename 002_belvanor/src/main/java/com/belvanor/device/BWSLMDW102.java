/*
 * Describes a two-button wall sensor model as a BLMWallSensor subtype. Both constructors finish
 * with init, which sets its name and device type. The icon methods return fixed lmxm images.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMDW102 extends BLMWallSensor
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMDW102.class);
  
  public BWSLMDW102(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  public BWSLMDW102()
  {
    super();
    init();
  }
  
  private void init()
  {
    setDeviceName("Two Button Dual Sensor Switch");
    setDeviceType("LMDW_102");
  }
  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  /**
   * Created once at class load; getIcon hands back this shared 16x16 image, while getIconURL
   * points to the default-size file under /module/.
   */
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMDW102.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMDW102.png";
  }

  @Override
  public String getIconName()
  {
    return "LMDW102.png";
  }
}
