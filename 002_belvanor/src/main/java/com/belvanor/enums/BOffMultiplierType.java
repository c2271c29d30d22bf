/*
 * Defines a fixed four-value enum of off multipliers on the Baja frozen-enum base, where each int
 * constant is the ordinal of one shared instance and the make factories resolve an ordinal or a
 * name back to that instance through the enum's range.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BOffMultiplierType describes the off multiplier
 */
public final class BOffMultiplierType
    extends BFrozenEnum
{
    //MULT_125, MULT_150, MULT_175, MULT_200
  /** MULT_125 - 1.25 Multiplier */
  public static final int MULT_125   = 1;
    /** MULT_150 - 1.5 Multiplier */
  public static final int MULT_150        = 2;
    /** MULT_175 - 1.75 Multiplier */
  public static final int MULT_175       = 3;
  /** MULT_200 - 2.0 Multiplier */
  public static final int MULT_200    = 4;

  /**
   * Instances use ordinals 1 to 4, so no value has ordinal 0, and an ordinal is a position rather
   * than the multiplier: ordinal 3 means 1.75.
   */
  public static final BOffMultiplierType mult125   = 
      new BOffMultiplierType(MULT_125);
  public static final BOffMultiplierType mult150        = 
      new BOffMultiplierType(MULT_150);
  public static final BOffMultiplierType mult175       = 
      new BOffMultiplierType(MULT_175);
  public static final BOffMultiplierType mult200    = 
      new BOffMultiplierType(MULT_200);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOffMultiplierType.class);

  public static BOffMultiplierType make(int ordinal)
  {
    // Uses mult125's range, which holds all four values, so make(3) returns mult175.
    return (BOffMultiplierType)mult125.getRange().get(ordinal, false);
  }
  
  public static BOffMultiplierType make(String name)
  {
    return (BOffMultiplierType)mult125.getRange().get(name);
  }

  private BOffMultiplierType(int ordinal) { super(ordinal); }
}
