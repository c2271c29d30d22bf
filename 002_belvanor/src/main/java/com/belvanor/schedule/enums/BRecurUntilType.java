/*
 * Frozen enum of three recurrence end values, never, count and date, at ordinals 0 to 2, with
 * never as DEFAULT. Both factories resolve values through the range reached from the never
 * constant, by ordinal or by name.
 */
package com.belvanor.schedule.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BRecurUntilType
   extends BFrozenEnum
{

///////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////

  public static final int NEVER       = 0;
  /**
   * These int constants mirror the instance ordinals, so ordinals read from stored values can be
   * compared without the objects.
   */
  public static final int COUNT     = 1;
  public static final int DATE      = 2;  

  public static final BRecurUntilType never     = new BRecurUntilType(NEVER);
  public static final BRecurUntilType count     = new BRecurUntilType(COUNT);
  public static final BRecurUntilType date     = new BRecurUntilType(DATE);

///////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////  

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRecurUntilType.class);

///////////////////////////////////////////////////////////////
// Factories
///////////////////////////////////////////////////////////////  

  /**
   * Get a BRecurUntilType by ordinal (0-2).
   */
  public static BRecurUntilType make(int ordinal)
  { 
    // Ordinal lookup in which only 0, 1 and 2 correspond to declared constants.
    return (BRecurUntilType) never.getRange().get(ordinal, false);
  }

  /**
   * Get a BRecurUntilType by name.
   */
  public static BRecurUntilType make(String name) 
  { 
    // Name lookup through the same range, returning one of the same three constants.
    return (BRecurUntilType) never.getRange().get(name); 
  }

///////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////

  private BRecurUntilType(int ordinal) { super(ordinal); }
  
  public static final BRecurUntilType DEFAULT = never;
}
