/*
 * Models the LMPL-202 two-relay plug load controller. init sets its name, type and a load count of
 * 2, and the icon overrides reuse the LMPL201 image files.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * LMPL-202 Two Relay Plug Load Controller
 */
public class BWSLMPL202
  extends BWSLMRC
{

  public static final Type TYPE = Sys.loadType(BWSLMPL202.class);
  
  @Override
  public Type getType() { return TYPE; }
  
  public BWSLMPL202()
  {
    init();
  }
  
  public BWSLMPL202(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  private void init()
  {
    setDeviceName("Two Relay Plug Load Controller");
    setDeviceType("LMPL_202");
    // With a load count of 2, getLoadSection in BWSLMRC looks up the loads at relay indices 0 and
    // 1.
    setLoadCount(2);
  }

  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMPL201.png");
  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  @Override
  public String getIconURL() {
    return "/module/lmxm/com/belvanor/icons/default/LMPL201.png";
  }
  
  @Override
  public String getIconName() {
    return "LMPL201.png";
  }
}
