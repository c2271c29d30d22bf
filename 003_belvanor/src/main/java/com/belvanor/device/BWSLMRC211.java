/*
 * Defines one room-controller model that keeps all behaviour from BWSLMRC and changes only its
 * defaults and icons. Both constructors run the base constructor first and then init, which sets
 * the display name, the model code and a load count of one. The icon methods return fixed module
 * paths for the LMRC211 image, and the 16x16 icon is shared by every instance.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSLMRC211
 */
public class BWSLMRC211
  extends BWSLMRC
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMRC211.class);

////////////////////////////////////////////////////////////////
// Defaults
////////////////////////////////////////////////////////////////

  private final void init()
  {
    setDeviceName("One Relay Room Controller");
    setDeviceType("LMRC_211");
    setLoadCount(1);
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////
  private static final BIcon icon =BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMRC211.png");
  public BIcon getIcon()
  {
    return icon;
  }


  /**
   * Returns the default-size image path, while getIcon uses the 16x16 variant.
   */
  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/LMRC211.png";
  }

  public String getIconName()
  {
    return "LMRC211.png";
  }

  public BWSLMRC211(int handle, int parent, int target)
  {
    super(handle, parent, target);
    init();
  }

  public BWSLMRC211()
  {
    super();
    init();
  }
}
