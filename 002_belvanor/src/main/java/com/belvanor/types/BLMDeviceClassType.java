/*
 * Defines a fixed set of device-class values as a platform frozen enum: each int constant is the
 * ordinal of the matching instance, and the two make methods resolve an ordinal or a tag to that
 * shared instance through the type's enum range.
 */
package com.belvanor.types;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BLMDeviceClassType
  extends BFrozenEnum
{
  /**
   * Ordinals are not contiguous: 4 and 7 have no member here, so code must not assume every value
   * from 1 to 11 maps to a class.
   */
  public static final int SWITCH_DEVICE = 1;
  public static final int OCCUPANCY_SENSOR = 2;
  public static final int DAYLIGHT_CONTROLLER = 3;

  public static final int ROOM_CONTROLLER_PLUG_LOAD = 5;
  public static final int ROOM_CONTROLLER = 6;

  public static final int IR_TRANSCEIVER = 8;
  public static final int EXTERIOR_PHOTOCELL = 9;
  public static final int BACNET_MODULE = 10;
  public static final int PARTITION = 11;

  public static final BLMDeviceClassType switch_device = new BLMDeviceClassType(SWITCH_DEVICE);
  public static final BLMDeviceClassType occupancy_sensor = new BLMDeviceClassType(OCCUPANCY_SENSOR);
  public static final BLMDeviceClassType daylight_controller = new BLMDeviceClassType(DAYLIGHT_CONTROLLER);

  public static final BLMDeviceClassType room_controller_plug_load = new BLMDeviceClassType(ROOM_CONTROLLER_PLUG_LOAD);
  public static final BLMDeviceClassType room_controller = new BLMDeviceClassType(ROOM_CONTROLLER);

  public static final BLMDeviceClassType ir_transceiver = new BLMDeviceClassType(IR_TRANSCEIVER);
  public static final BLMDeviceClassType exterior_photocell = new BLMDeviceClassType(EXTERIOR_PHOTOCELL);
  public static final BLMDeviceClassType bacnet_module = new BLMDeviceClassType(BACNET_MODULE);
  public static final BLMDeviceClassType partition = new BLMDeviceClassType(PARTITION);
  
  public static final Type TYPE = Sys.loadType(BLMDeviceClassType.class);
  
  public Type getType() { return TYPE; }
  
  public static BLMDeviceClassType make(int ordinal)
  {
    // Any instance reaches the same range, and switch_device serves only as that handle, so
    // make(6) returns room_controller and make(11) returns partition.
    return (BLMDeviceClassType)switch_device.getRange().get(ordinal, false);
  }
  
  public static BLMDeviceClassType make(String tag)
  {
    return (BLMDeviceClassType)switch_device.getRange().get(tag);
  }
  
  private BLMDeviceClassType(int ordinal)
  {
    super(ordinal);
  }
}
