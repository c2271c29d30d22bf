/*
 * Defines four channel states as a Niagara frozen enum with ordinals 1 to 4, and resolves ordinals
 * or tags to the shared instances.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BChannelState
    extends
      BFrozenEnum
{  
          
  /**
   * The numbering starts at 1, so no constant has ordinal 0.
   */
  public static final int OFF = 1;
  public static final int BLINKING = 2;
  public static final int MIXED = 3;
  public static final int ON = 4;

  public static final BChannelState off = new BChannelState(OFF);
  public static final BChannelState blinking = new BChannelState(BLINKING);
  public static final BChannelState mixed = new BChannelState(MIXED);
  public static final BChannelState on = new BChannelState(ON);


  public static final Type TYPE = Sys.loadType(BChannelState.class);
  @Override
  public final Type getType() { return TYPE; } 

  public static final BChannelState make(int ordinal)
  {
    // Any constant would reach the same range; off is just the first one declared.
    return (BChannelState)off.getRange().get(ordinal, false);
  }

  public static final BChannelState make(String tag)
  {
    return (BChannelState)off.getRange().get(tag);
  }
  
  private BChannelState(int ordinal) { super(ordinal); }

}
