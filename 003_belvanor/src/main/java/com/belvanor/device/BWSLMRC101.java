/*
 * Defines one room-controller model that keeps all behaviour from BWSLMRC and changes only its
 * defaults and icons. Both constructors run the base constructor first and then init, which sets
 * the display name, the model code and a load count of one. The icon methods return fixed module
 * paths for the LMRC101 image, and the 16x16 icon is shared by every instance.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSLMRC101
 */
public class BWSLMRC101
  extends BWSLMRC
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMRC101.class);

////////////////////////////////////////////////////////////////
// Defaults
////////////////////////////////////////////////////////////////

  private final void init()
  {
    setDeviceName("One Relay Room Controller");
    setDeviceType("LMRC_101");
    setLoadCount(1);
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////
  private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMRC101.png");
  public BIcon getIcon()
  {
    return icon;
  }


  /**
   * Returns the default-size image path, while getIcon uses the 16x16 variant.
   */
  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/LMRC101.png";
  }

  public String getIconName()
  {
    return "LMRC101.png";
  }

  public BWSLMRC101(int handle, int parent, int target)
  {
    super(handle, parent, target);
    init();
  }

  public BWSLMRC101()
  {
    super();
    init();
  }
}
