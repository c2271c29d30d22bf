package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BNormalAfter describes if a rooms schedule is normal or after hours
 */
public final class BNormalAfter
    extends BFrozenEnum
{
    //BNormalAfter {normalHours = 0, afterHours = 1}
  /** NORMAL_HOURS - The room should use the Normal Hours schedule */
  public static final int NORMAL_HOURS = 0;
  /** AFTER_HOURS - The room should use the After Hours schedule */
  public static final int AFTER_HOURS = 1;

  public static final BNormalAfter normalHours  = new BNormalAfter(NORMAL_HOURS); 
  public static final BNormalAfter afterHours   = new BNormalAfter(AFTER_HOURS);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNormalAfter.class);

  public static BNormalAfter make(int ordinal)
  {
    return (BNormalAfter)normalHours.getRange().get(ordinal, false);
  }
  
  public static BNormalAfter make(String name)
  {
    return (BNormalAfter)normalHours.getRange().get(name);
  }

  private BNormalAfter(int ordinal) { super(ordinal); }  
}
