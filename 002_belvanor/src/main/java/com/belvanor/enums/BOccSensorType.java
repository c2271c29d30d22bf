package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BOccSensorType describes the type of occupancy sensor
 */
public final class BOccSensorType
    extends BFrozenEnum
{
    //PASSIVE_INFRARED, ULTRASONIC, OTHER_TYPE, DUAL_TECH
  /** PASSIVE_INFRARED - Sensor is a Passive Infrared type */
  public static final int PASSIVE_INFRARED   = 0;
    /** ULTRASONIC - Sensor is an Ultrasonic type */
  public static final int ULTRASONIC        = 1;
    /** OTHER_TYPE - Sensor is other type */
  public static final int OTHER_TYPE       = 2;
  /** DUAL_TECH - Sensor is dual technology */
  public static final int DUAL_TECH    = 3;

  public static final BOccSensorType passiveInfrared   = 
      new BOccSensorType(PASSIVE_INFRARED);
  public static final BOccSensorType ultrasonic        = 
      new BOccSensorType(ULTRASONIC);
  public static final BOccSensorType otherType       = 
      new BOccSensorType(OTHER_TYPE);
  public static final BOccSensorType dualTech    = 
      new BOccSensorType(DUAL_TECH);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOccSensorType.class);

  public static BOccSensorType make(int ordinal)
  {
    return (BOccSensorType)passiveInfrared.getRange().get(ordinal, false);
  }
  
  public static BOccSensorType make(String name)
  {
    return (BOccSensorType)passiveInfrared.getRange().get(name);
  }

  private BOccSensorType(int ordinal) { super(ordinal); }

  /** The default value */
  public static final BOccSensorType DEFAULT = passiveInfrared;
}
