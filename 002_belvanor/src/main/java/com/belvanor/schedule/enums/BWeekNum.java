/*
 * Frozen enum of five week positions within a month, first through last, at ordinals 1 to 5, with
 * first as DEFAULT. Both factories resolve values through the range reached from the first
 * constant.
 */
package com.belvanor.schedule.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BWeekNum
   extends BFrozenEnum
{

///////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////

  public static final int FIRST       = 1;
  /**
   * Ordinals start at 1 rather than 0, so each number equals the position it names. last takes 5,
   * the slot after fourth.
   */
  public static final int SECOND     = 2;
  public static final int THIRD      = 3;  
  public static final int FOURTH      = 4;  
  public static final int LAST      = 5;  

  public static final BWeekNum first     = new BWeekNum(FIRST);
  public static final BWeekNum second     = new BWeekNum(SECOND);
  public static final BWeekNum third     = new BWeekNum(THIRD);
  public static final BWeekNum fourth     = new BWeekNum(FOURTH);
  public static final BWeekNum last     = new BWeekNum(LAST);
///////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////  

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BWeekNum.class);

///////////////////////////////////////////////////////////////
// Factories
///////////////////////////////////////////////////////////////  

  /**
   * Get a BWeekNum by ordinal (1-5).
   */
  public static BWeekNum make(int ordinal)
  { 
    // Valid ordinals are 1 to 5, and no constant is declared for 0.
    return (BWeekNum) first.getRange().get(ordinal, false);
  }

  /**
   * Get a BWeekNum by name.
   */
  public static BWeekNum make(String name) 
  { 
    // Name lookup through the same range, returning one of the same five constants.
    return (BWeekNum) first.getRange().get(name); 
  }

///////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////

  private BWeekNum(int ordinal) { super(ordinal); }
  
  public static final BWeekNum DEFAULT = first;
}
