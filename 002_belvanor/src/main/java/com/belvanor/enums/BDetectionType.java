package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BDetectionType describes the type of detection in a room
 */
public final class BDetectionType
    extends BFrozenEnum
{
    //BDetectionType = {none, passiveInfrared, ultrasonic, both}
  /** NONE - No detection is used */
  public static final int NONE                = 0;
  /** PASSIVE_INFRARED - Detection is based on a passive infrared sensor only */
  public static final int PASSIVE_INFRARED    = 1;
  /** ULTRASONIC - Detection is based on an ultrasonic sensor only */
  public static final int ULTRASONIC          = 2;
  /** BOTH - Detection is based on both passive infrared and ultrasonic sensors only */
  public static final int BOTH                = 3;
  

  public static final BDetectionType none              = new BDetectionType(NONE); 
  public static final BDetectionType passiveInfrared    = new BDetectionType(PASSIVE_INFRARED);
  public static final BDetectionType ultrasonic          = new BDetectionType(ULTRASONIC);
  public static final BDetectionType both              = new BDetectionType(BOTH);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDetectionType.class);

  public static BDetectionType make(int ordinal)
  {
    return (BDetectionType)none.getRange().get(ordinal, false);
  }
  
  public static BDetectionType make(String name)
  {
    return (BDetectionType)none.getRange().get(name);
  }

  private BDetectionType(int ordinal) { super(ordinal); }
}
