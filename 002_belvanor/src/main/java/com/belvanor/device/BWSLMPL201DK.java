/*
 * Models the LMPL-201DK plug load controller as a BWSLMRC whose init sets its name, type and a
 * load count of 1. All three icon overrides return the Unknown.png image.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * LMPL-201DK Plug Load Controller
 */
public class BWSLMPL201DK
  extends BWSLMRC
{
  
  public static final Type TYPE = Sys.loadType(BWSLMPL201DK.class);
  
  @Override
  public Type getType() { return TYPE; }
  
  public BWSLMPL201DK()
  {
    init();
  }
  
  public BWSLMPL201DK(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    // Both constructors end in init, so a device built from a serial number and one built empty
    // get the same name, type and load count.
    init();
  }
  
  private void init()
  {
    setDeviceName("One Relay Plug Load Controller");
    setDeviceType("LMPL_201DK");
    setLoadCount(1);
  }

  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/Unknown.png");
  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  @Override
  public String getIconURL() {
    return "/module/lmxm/com/belvanor/icons/default/Unknown.png";
  }
  
  @Override
  public String getIconName() {
    return "Unknown.png";
  }
}
