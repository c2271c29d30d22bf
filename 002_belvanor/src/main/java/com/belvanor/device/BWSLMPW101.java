/*
 * Models the LMPW-101 one-button PIR wall sensor as a BLMWallSensor. init, run by both
 * constructors, sets its name and type and selects the PIR point set. The icon overrides return
 * the LMPW101 image in its 16x16, default and file-name forms.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * LMPW-101, ONE Button Wall PIR Sensor
 */
public class BWSLMPW101
  extends BLMWallSensor
{

  public static final Type TYPE = Sys.loadType(BWSLMPW101.class);
  
  @Override
  public Type getType() { return TYPE; }
  
  public BWSLMPW101(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }

  public BWSLMPW101()
  {
    init();
  }

  private void init()
  {
    setDeviceName("One Button PIR Sensor Switch");
    setDeviceType("LMPW_101");
    // This runs after the superclass constructor, so it replaces whatever point set _points held
    // before.
    _points = _pir_points;
  }


  /*
   ****************************************
   * Base Class Method Overrides
   ****************************************
   */
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMPW101.png");
  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  @Override
  public String getIconURL() {
    return "/module/lmxm/com/belvanor/icons/default/LMPW101.png";
  }
  
  @Override
  public String getIconName() {
    return "LMPW101.png";
  }

}
