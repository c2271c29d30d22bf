/*
 * Frozen Niagara enum whose three ordinals are not contiguous: autoOn is 240, doNothing 254 and
 * relenquish 255. Each value is a singleton constant, and both make factories resolve an ordinal
 * or a tag through the range of doNothing, so they return those existing instances.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTransitionState
  extends BFrozenEnum
{
  /**
   * Private, so the three constants below are the only instances.
   */
  private BTransitionState(int ordinal) { super(ordinal); }
  public Type getType() { return TYPE; }

  public static final int DO_NOTHING     = 254; 
  public static final int AUTO_ON        = 240; 
  public static final int RELENQUISH     = 255; 

  public static final BTransitionState doNothing      = new BTransitionState(254);
  public static final BTransitionState autoOn         = new BTransitionState(240);
  public static final BTransitionState relenquish= new BTransitionState(255);


  /** Factory method with ordinal. */
  public static BTransitionState make(int ordinal)
  {
    return (BTransitionState)doNothing.getRange().get(ordinal, false);
  }

  /** Factory method with tag. */
  public static BTransitionState make(String tag)
  {
    return (BTransitionState)doNothing.getRange().get(tag);
  }

  /** Type for BTransitionState. */
  public static final Type TYPE = Sys.loadType(BTransitionState.class);
}
