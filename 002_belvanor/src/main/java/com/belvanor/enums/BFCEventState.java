package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BFCEventState describes the state of an event
 */
public final class BFCEventState
    extends BFrozenEnum
{
    //BFCEventState = {INACTIVE, DELAYED, ACTIVE}
  /** INACTIVE - The event has been inactive for a while */
  public static final int INACTIVE      = 0;
  /** DELAYED - The event has been inactive for a short time */
  public static final int DELAYED       = 1;
  /** ACTIVE - The event is currently active */
  public static final int ACTIVE        = 2;

  public static final BFCEventState inactive    = new BFCEventState(INACTIVE); 
  public static final BFCEventState delayed     = new BFCEventState(DELAYED);
  public static final BFCEventState active      = new BFCEventState(ACTIVE);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFCEventState.class);

  public static BFCEventState make(int ordinal)
  {
    return (BFCEventState)inactive.getRange().get(ordinal, false);
  }
  
  public static BFCEventState make(String name)
  {
    return (BFCEventState)inactive.getRange().get(name);
  }

  private BFCEventState(int ordinal) { super(ordinal); }
}
