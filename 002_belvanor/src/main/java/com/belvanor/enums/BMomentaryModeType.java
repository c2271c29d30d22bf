package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BMomentaryModeType describes the mode of buttons
 */
public final class BMomentaryModeType
    extends BFrozenEnum
{
    //TOGGLE, ON_ONLY, OFF_ONLY, TOGGLE_NON_TRACKING
  /** TOGGLE - Alternating between on and off states on button press */
  public static final int TOGGLE            = 0;
  /** ON_ONLY - On state regardless of button state */
  public static final int ON_ONLY           = 1;
  /** OFF_ONLY - Off state regardless of button state */
  public static final int OFF_ONLY          = 2;
   /** TOGGLE_NON_TRACKING - Alternating between on and off states with the button states */
  public static final int TOGGLE_NON_TRACKING = 3;
  

  public static final BMomentaryModeType toggle             = 
      new BMomentaryModeType(TOGGLE); 
  public static final BMomentaryModeType onOnly             = 
      new BMomentaryModeType(ON_ONLY);
  public static final BMomentaryModeType offOnly            = 
      new BMomentaryModeType(OFF_ONLY);
  public static final BMomentaryModeType toggleNonTracking  = 
      new BMomentaryModeType(TOGGLE_NON_TRACKING);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMomentaryModeType.class);

  public static BMomentaryModeType make(int ordinal)
  {
    return (BMomentaryModeType)toggle.getRange().get(ordinal, false);
  }
  
  public static BMomentaryModeType make(String name)
  {
    return (BMomentaryModeType)toggle.getRange().get(name);
  }

  private BMomentaryModeType(int ordinal) { super(ordinal); }
}
