/*
 * Describes one sensor model on top of BLMSensor. Both constructors run the base constructor and
 * then init, which sets the name and model code and marks the inherited ultrasonicSensitivity slot
 * with the flag the existing comment calls hidden. The icon methods return fixed paths for the
 * LMPX100 image.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSLMPX100
 */
public class BWSLMPX100
  extends BLMSensor
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMPX100.class);

////////////////////////////////////////////////////////////////
// Defaults
////////////////////////////////////////////////////////////////

  private final void init()
  {
    setDeviceName("Wal Mount PIR Sensor");
    setDeviceType("LMPX_100");
    // OR-ing keeps every flag already set on the slot and adds this one. Because init runs in each
    // constructor, every instance carries the flag from construction on.
    setFlags(ultrasonicSensitivity, getFlags(ultrasonicSensitivity) | 4);  // add the hidden flag
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////
  private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMPX100.png");
  public BIcon getIcon()
  {
    return icon;
  }

  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/LMPX100.png";
  }

  public String getIconName()
  {
    return "LMPX100.png";
  }

  public BWSLMPX100(int handle, int parent, int target)
  {
    super(handle, parent, target);
    init();
  }

  public BWSLMPX100()
  {
    super();
    init();
  }

}
