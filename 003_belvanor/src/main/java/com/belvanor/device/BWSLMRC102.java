/*
 * Defines one room-controller model that keeps all behaviour from BWSLMRC and changes only its
 * defaults and icons. Both constructors run the base constructor first and then init, which sets
 * the display name, the model code and a load count of two. The icon methods return fixed module
 * paths for the LMRC102 image, and the 16x16 icon is shared by every instance.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSLMRC102
 */
public class BWSLMRC102
  extends BWSLMRC
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMRC102.class);

////////////////////////////////////////////////////////////////
// Defaults
////////////////////////////////////////////////////////////////

  private final void init()
  {
    setDeviceName("Two Relay Room Controller");
    setDeviceType("LMRC_102");
    setLoadCount(2);
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////
  private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMRC102.png");
  public BIcon getIcon()
  {
    return icon;
  }


  /**
   * Returns the default-size image path, while getIcon uses the 16x16 variant.
   */
  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/LMRC102.png";
  }

  public String getIconName()
  {
    return "LMRC102.png";
  }

  public BWSLMRC102(int handle, int parent, int target)
  {
    super(handle, parent, target);
    init();
  }

  public BWSLMRC102()
  {
    super();
    init();
  }

}
