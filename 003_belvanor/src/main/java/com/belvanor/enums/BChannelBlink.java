/*
 * Defines the three channel blink settings, with ordinals 0, 5 and 240, as a Niagara frozen enum
 * that can be looked up by ordinal or by tag.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BChannelBlink
    extends
      BFrozenEnum
{  
          
  public static final int NONE = 0;
  /**
   * The ordinals are not consecutive, so make(1) does not give blink; only 0, 5 and 240 match
   * constants.
   */
  public static final int BLINK = 5;
  public static final int AS_100 = 240;

  public static final BChannelBlink none = new BChannelBlink(NONE);
  public static final BChannelBlink blink = new BChannelBlink(BLINK);
  public static final BChannelBlink as100 = new BChannelBlink(AS_100);



  public static final Type TYPE = Sys.loadType(BChannelBlink.class);
  @Override
  public final Type getType() { return TYPE; } 

  public static final BChannelBlink make(int ordinal)
  {
    // The range reached through none is shared by all three constants.
    return (BChannelBlink)none.getRange().get(ordinal, false);
  }

  public static final BChannelBlink make(String tag)
  {
    return (BChannelBlink)none.getRange().get(tag);
  }
  
  private BChannelBlink(int ordinal) { super(ordinal); }

}
