/*
 * Describes a single-load fixture controller built on BWSLMRC. Both constructors end in init,
 * which sets its name, its device type and a load count of one. The icon methods return fixed
 * images from the lmxm module.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMFC011 extends BWSLMRC
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMFC011.class);

  public BWSLMFC011()
  {
    init();
  }
  
  public BWSLMFC011(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  private void init()
  {
    setDeviceName("Fixture Controller");
    setDeviceType("LMFC_011");
    // Set after the superclass constructor, so this count of one overrides any count the base
    // class assigned.
    setLoadCount(1);
  }

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMFC011x64.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMFC011x64.png";
  }

  @Override
  public String getIconName()
  {
    return "LMFC011x64.png";
  }

}
