/*
 * Frozen enum with two monthly recurrence values, sameDay at ordinal 0 and relative at ordinal 1,
 * with sameDay as DEFAULT. Both factories resolve values through the range reached from the
 * sameDay constant, either by ordinal or by name.
 */
package com.belvanor.schedule.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BRecurMonthlyType
   extends BFrozenEnum
{

///////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////

  public static final int SAME_DAY       = 0;
  public static final int RELATIVE     = 1;  

  public static final BRecurMonthlyType sameDay     = new BRecurMonthlyType(SAME_DAY);
  public static final BRecurMonthlyType relative      = new BRecurMonthlyType(RELATIVE);

///////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////  

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRecurMonthlyType.class);

///////////////////////////////////////////////////////////////
// Factories
///////////////////////////////////////////////////////////////  

  /**
   * Get a BRecurMonthlyType by ordinal (0-1).
   */
  public static BRecurMonthlyType make(int ordinal)
  { 
    // Any constant's range covers the whole enum, so sameDay serves only as a handle to reach it.
    // Valid ordinals are 0 and 1.
    return (BRecurMonthlyType) sameDay.getRange().get(ordinal, false);
  }

  /**
   * Get a BRecurMonthlyType by name.
   */
  public static BRecurMonthlyType make(String name) 
  { 
    // Name lookup uses the same range, so names and ordinals resolve to the same two constants.
    return (BRecurMonthlyType) sameDay.getRange().get(name); 
  }

///////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////

  private BRecurMonthlyType(int ordinal) { super(ordinal); }
  
  public static final BRecurMonthlyType DEFAULT = sameDay;
}
