/*
 * Models the LMPW-102 two-button PIR wall sensor the same way as the one-button model. It is a
 * BLMWallSensor whose init sets its name and type and switches _points to the PIR set, and its
 * icon overrides all name LMPW102.png.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * LMPW-102 Two Button Wall PIR Sensor
 */
public class BWSLMPW102
  extends BLMWallSensor
{
  public static final Type TYPE = Sys.loadType(BWSLMPW102.class);
  
  @Override
  public Type getType() { return TYPE; }
  
  public BWSLMPW102(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }

  public BWSLMPW102()
  {
    init();
  }
  
  private void init()
  {
    setDeviceName("Two Button PIR Wall Sensor");
    setDeviceType("LMPW_102");
    // init runs after the superclass constructor, so this assignment replaces any point set the
    // superclass chose.
    _points = _pir_points;
  }

  /*
   ****************************************
   * Base Class Method Overrides
   ****************************************
   */
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMPW102.png");

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  @Override
  public String getIconURL() {
    return "/module/lmxm/com/belvanor/icons/default/LMPW102.png";
  }
  
  @Override
  public String getIconName() {
    return "LMPW102.png";
  }
}
