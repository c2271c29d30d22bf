/*
 * Defines a frozen Niagara enum with three fixed members, each a singleton built once from its int
 * ordinal by the private constructor. Code either uses the static members directly or calls one of
 * the two make factories. Those factories resolve an ordinal or a tag through the range shared by
 * every member of the type.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSceneMomentaryModeType
  extends BFrozenEnum
{

////////////////////////////////////////////////////////////////
// Range
////////////////////////////////////////////////////////////////

  public static final int RECALL_SCENE = 1;
  /**
   * RECALL_OFF_TOGGLE holds ordinal 0 even though RECALL_SCENE is declared first with 1, so
   * identity follows the ordinal values, not the order of the declarations.
   */
  public static final int RECALL_OFF_TOGGLE = 0;
  public static final int SCENE_OFF = 2;

  public final static BSceneMomentaryModeType recallScene = new BSceneMomentaryModeType(RECALL_SCENE);
  public final static BSceneMomentaryModeType recallOffToggle = new BSceneMomentaryModeType(RECALL_OFF_TOGGLE);
  public final static BSceneMomentaryModeType sceneOff = new BSceneMomentaryModeType(SCENE_OFF);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  public final Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Factory Methods
////////////////////////////////////////////////////////////////
  public static final BSceneMomentaryModeType make (int ordinal)
  {
      // The range belongs to the type, so recallScene is only the handle used to reach it; make(0)
      // resolves to recallOffToggle.
      return (BSceneMomentaryModeType)recallScene.getRange().get(ordinal, false);
  }

  public static final BSceneMomentaryModeType make (String tag)
  {
      return (BSceneMomentaryModeType)recallScene.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Meta-info
////////////////////////////////////////////////////////////////
  public final static Type TYPE = Sys.loadType(BSceneMomentaryModeType.class);

////////////////////////////////////////////////////////////////
// Private Constructor
////////////////////////////////////////////////////////////////
  private BSceneMomentaryModeType(int ordinal)
  {
    super(ordinal);
  }

}
