/*
 * Describes a sensor model as a BLMSensor subtype. Both constructors run the base constructor and
 * then init, which sets the displayed name and device type. The icon methods return fixed images
 * from the lmxm module.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMDC100 extends BLMSensor
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMDC100.class);

  public BWSLMDC100(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  public BWSLMDC100()
  {
    super();
    init();
  }
  
  /**
   * Runs after the superclass constructor in both constructors, so the name and type set here
   * override any the base class assigned.
   */
  private void init()
  {
    setDeviceName("Ceiling Mount Dual Tech Sensor");
    setDeviceType("LMDC_100");
  }
  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMDC100.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMDC100.png";
  }

  @Override
  public String getIconName()
  {
    return "LMDC100.png";
  }

}
