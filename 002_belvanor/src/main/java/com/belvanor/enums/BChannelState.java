package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BChannelState describes the state of a channel
 */
public final class BChannelState
    extends BFrozenEnum
{
    //BChannelState = {OFF, BLINKING, MIXED, ON}
  /** OFF - Channel state is off */
  public static final int OFF        = 1;
  /** BLINKING - Channel state is blinking */
  public static final int BLINKING    = 2;
   /** MIXED - Channel state is mixed */
  public static final int MIXED        = 3;
  /** ON - Channel state is on */
  public static final int ON      = 4;
  

  public static final BChannelState off       = new BChannelState(OFF); 
  public static final BChannelState blinking   = new BChannelState(BLINKING);
  public static final BChannelState mixed       = new BChannelState(MIXED);
  public static final BChannelState on     = new BChannelState(ON);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BChannelState.class);

  public static BChannelState make(int ordinal)
  {
    return (BChannelState)off.getRange().get(ordinal, false);
  }
  
  public static BChannelState make(String name)
  {
    return (BChannelState)off.getRange().get(name);
  }

  private BChannelState(int ordinal) { super(ordinal); }
}
