/*
 * Frozen enum of five recurrence kinds, none, daily, weekly, monthly and yearly, at ordinals 0 to
 * 4, with none as DEFAULT. Values are fetched by ordinal or by name through the range shared by
 * the constants.
 */
package com.belvanor.schedule.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BRecurType
   extends BFrozenEnum
{

///////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////

  public static final int NONE       = 0;
  /**
   * These int constants equal the ordinals given to the instances below, so code can compare
   * getOrdinal results against them without holding the objects.
   */
  public static final int DAILY     = 1;
  public static final int WEEKLY      = 2;
  public static final int MONTHLY       = 3;
  public static final int YEARLY   = 4; 

  public static final BRecurType none     = new BRecurType(NONE);
  public static final BRecurType daily    = new BRecurType(DAILY);
  public static final BRecurType weekly   = new BRecurType(WEEKLY);
  public static final BRecurType monthly  = new BRecurType(MONTHLY);
  public static final BRecurType yearly   = new BRecurType(YEARLY);
///////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////  

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRecurType.class);

///////////////////////////////////////////////////////////////
// Factories
///////////////////////////////////////////////////////////////  

  /**
   * Get a BRecurType by ordinal (0-4).
   */
  public static BRecurType make(int ordinal)
  { 
    // none is used only as a handle to the enum's range, and the lookup covers all five values.
    return (BRecurType) none.getRange().get(ordinal, false);
  }

  /**
   * Get a BRecurType by name.
   */
  public static BRecurType make(String name) 
  { 
    // Looks up the name through the same range as make(int).
    return (BRecurType) none.getRange().get(name); 
  }

///////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////

  private BRecurType(int ordinal) { super(ordinal); }
  
  public static final BRecurType DEFAULT = none;
}
