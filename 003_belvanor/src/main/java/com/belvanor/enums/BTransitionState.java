/*
 * Defines a frozen Niagara enum with three members whose ordinals are the sparse values 254, 240
 * and 255 rather than a run from 0. Each is a singleton made by the private constructor. The make
 * factories resolve an ordinal or a tag to a member through the range common to the type.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTransitionState
  extends BFrozenEnum
{

////////////////////////////////////////////////////////////////
// Range
////////////////////////////////////////////////////////////////

  public static final int DO_NOTHING = 254;
  /**
   * Declaration order does not follow ordinal order: AUTO_ON at 240 is the lowest and RELENQUISH
   * at 255 the highest, so make(240) returns autoOn.
   */
  public static final int AUTO_ON = 240;
  public static final int RELENQUISH = 255;

  public final static BTransitionState doNothing = new BTransitionState(DO_NOTHING);
  public final static BTransitionState autoOn = new BTransitionState(AUTO_ON);
  public final static BTransitionState relenquish = new BTransitionState(RELENQUISH);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  public final Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Factory Methods
////////////////////////////////////////////////////////////////
  public static final BTransitionState make (int ordinal)
  {
      // doNothing only supplies access to the shared range; only 240, 254 and 255 match declared
      // members.
      return (BTransitionState)doNothing.getRange().get(ordinal, false);
  }

  public static final BTransitionState make (String tag)
  {
      return (BTransitionState)doNothing.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Meta-info
////////////////////////////////////////////////////////////////
  public final static Type TYPE = Sys.loadType(BTransitionState.class);

////////////////////////////////////////////////////////////////
// Private Constructor
////////////////////////////////////////////////////////////////
  private BTransitionState(int ordinal)
  {
    super(ordinal);
  }

}
