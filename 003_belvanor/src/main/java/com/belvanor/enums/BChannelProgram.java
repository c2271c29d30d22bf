/*
 * Defines the channel program choices as a Niagara frozen enum: none is ordinal 0, and channels
 * one through eight take ordinals 1 to 8. The make methods look up one of these shared instances
 * by its ordinal or its tag, through the range that every constant shares.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BChannelProgram
    extends
      BFrozenEnum
{  
          
  /**
   * The ordinals are consecutive, so channel N has ordinal N; for example, make(3) returns
   * channel3.
   */
  public static final int NONE = 0;
  public static final int CHANNEL_1 = 1;
  public static final int CHANNEL_2 = 2;
  public static final int CHANNEL_3 = 3;
  public static final int CAHNNEL_4 = 4;
  public static final int CAHNNEL_5 = 5;
  public static final int CHANNEL_6 = 6;
  public static final int CHANNEL_7 = 7;
  public static final int CHANNEL_8 = 8;

  public static final BChannelProgram none = new BChannelProgram(NONE);
  public static final BChannelProgram channel1 = new BChannelProgram(CHANNEL_1);
  public static final BChannelProgram channel2 = new BChannelProgram(CHANNEL_2);
  public static final BChannelProgram channel3 = new BChannelProgram(CHANNEL_3);
  /**
   * The ordinals of these two constants match their numbers, 4 and 5, just as the other channels
   * do.
   */
  public static final BChannelProgram cahnnel4 = new BChannelProgram(CAHNNEL_4);
  public static final BChannelProgram cahnnel5 = new BChannelProgram(CAHNNEL_5);
  public static final BChannelProgram channel6 = new BChannelProgram(CHANNEL_6);
  public static final BChannelProgram channel7 = new BChannelProgram(CHANNEL_7);
  public static final BChannelProgram channel8 = new BChannelProgram(CHANNEL_8);


  public static final Type TYPE = Sys.loadType(BChannelProgram.class);
  @Override
  public final Type getType() { return TYPE; } 

  public static final BChannelProgram make(int ordinal)
  {
    // Looks up by ordinal value through the shared range, starting from none. The cast narrows the
    // general enum result to this class.
    return (BChannelProgram)none.getRange().get(ordinal, false);
  }

  public static final BChannelProgram make(String tag)
  {
    return (BChannelProgram)none.getRange().get(tag);
  }
  
  private BChannelProgram(int ordinal) { super(ordinal); }

}
