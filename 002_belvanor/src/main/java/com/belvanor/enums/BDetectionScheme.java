package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BDetectionScheme describes how the sensors will be used
 */
public final class BDetectionScheme
    extends BFrozenEnum
{
    //BDetectionScheme = {passiveInfrared, ultrasonic, either, both}
  /** PASSIVE_INFRARED - Detection is based on a passive infrared sensor */
  public static final int PASSIVE_INFRARED    = 0;
  /** ULTRASONIC - Detection is based on an ultrasonic sensor */
  public static final int ULTRASONIC          = 1;
  /** EITHER - Detection is based on either passive infrared or ultrasonic sensors */
  public static final int EITHER              = 2;
   /** BOTH - Detection is based on both passive infrared and ultrasonic sensors */
  public static final int BOTH                = 3;
  

  public static final BDetectionScheme passiveInfrared    = new BDetectionScheme(PASSIVE_INFRARED); 
  public static final BDetectionScheme ultrasonic          = new BDetectionScheme(ULTRASONIC);
  public static final BDetectionScheme either            = new BDetectionScheme(EITHER);
  public static final BDetectionScheme both              = new BDetectionScheme(BOTH);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDetectionScheme.class);

  public static BDetectionScheme make(int ordinal)
  {
    return (BDetectionScheme)passiveInfrared.getRange().get(ordinal, false);
  }
  
  public static BDetectionScheme make(String name)
  {
    return (BDetectionScheme)passiveInfrared.getRange().get(name);
  }

  private BDetectionScheme(int ordinal) { super(ordinal); }
}
