/*
 * Describes one wall-sensor model on top of BLMWallSensor without changing any of its behaviour.
 * Both constructors run the base constructor and then init, which stamps the display name and
 * model code. The icon methods return fixed module paths for the LMPW102 image, and the 16x16 icon
 * is built once and shared by all instances.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSLMPW102
 */
public class BWSLMPW102
  extends BLMWallSensor
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMPW102.class);

////////////////////////////////////////////////////////////////
// Defaults
////////////////////////////////////////////////////////////////

  private final void init()
  {
    setDeviceName("Two Button PIR Wall Sensor");
    setDeviceType("LMPW_102");
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////
  private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMPW102.png");
  public BIcon getIcon()
  {
    return icon;
  }


  /**
   * Returns the default-size image path, while getIcon uses the 16x16 variant of the same image.
   */
  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/LMPW102.png";
  }

  public String getIconName()
  {
    return "LMPW102.png";
  }

  public BWSLMPW102(int handle, int parent, int target)
  {
    super(handle, parent, target);
    init();
  }

  public BWSLMPW102()
  {
    super();
    init();
  }
}
