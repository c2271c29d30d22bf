/*
 * Defines one device model that keeps all room-controller behaviour from BWSLMRC and changes only
 * its defaults and icons. Both constructors run the base constructor first and then init, which
 * sets the display name, the model code and a load count of two. The icon methods return fixed
 * module paths, and the 16x16 icon is built once and shared by every instance.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSLMPL202DK
 */
public class BWSLMPL202DK
  extends BWSLMRC
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMPL202DK.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BWSLMPL202DK()
  {
    init();
  }

  public BWSLMPL202DK(int handle, int parent, int target)
  {
    super(handle, parent, target);
    // init runs after super, so these defaults are applied on top of the state the base
    // constructor leaves.
    init();
  }

  private final void init()
  {
    setDeviceName("One Relay Plug Load Controller");
    setDeviceType("LMPL_202DK");
    setLoadCount(2);
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////
  public BIcon getIcon()
  {
    return icon;
  }


  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/Unknown.png";
  }

  public String getIconName()
  {
    return "Unknown.png";
  }

  private static final BIcon icon =BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/Unknown.png");
}
