package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BEnableType describes the general state of an item 
 */
public final class BEnableType
    extends BFrozenEnum
{
    //BEnableType = {DISABLED, ENABLED}
  /** DISABLED - this item is disabled */
  public static final int DISABLED        = 0;
  /** ENABLED - this item is enabled */
  public static final int ENABLED         = 1;

  public static final BEnableType disabled = 
      new BEnableType(DISABLED);
  public static final BEnableType enabled = 
      new BEnableType(ENABLED);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnableType.class);

  public static BEnableType make(int ordinal)
  {
    return (BEnableType)disabled.getRange().get(ordinal, false);
  }
  
  public static BEnableType make(String name)
  {
    return (BEnableType)disabled.getRange().get(name);
  }

  private BEnableType(int ordinal) { super(ordinal);  }
}
