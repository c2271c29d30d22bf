/*
 * Defines a fixed Niagara enum of four momentary behaviours for scene buttons at ordinals 0 to 3,
 * with recallAndOff at 0 as the default.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BButtonMomentaryModeSceneType
    extends BFrozenEnum
{

  public static final int RECALL_AND_OFF = 0;
  public static final int RECALL_SCENE = 1;
  public static final int SCENE_OFF = 2;
  public static final int TOGGLE_NON_TRACKING = 3;

  public static final BButtonMomentaryModeSceneType recallAndOff = new BButtonMomentaryModeSceneType(RECALL_AND_OFF);
  public static final BButtonMomentaryModeSceneType recallScene = new BButtonMomentaryModeSceneType(RECALL_SCENE);
  public static final BButtonMomentaryModeSceneType sceneOff = new BButtonMomentaryModeSceneType(SCENE_OFF);
  public static final BButtonMomentaryModeSceneType toggleNonTracking = new BButtonMomentaryModeSceneType(TOGGLE_NON_TRACKING);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButtonMomentaryModeSceneType.class);

  /**
   * BButtonOperationModeType.getCorrectMomentaryMode reaches this for scene1 through scene16. Here
   * make(3) returns toggleNonTracking, whereas the same 3 means nonTracking in
   * BButtonMomentaryModeType and onOff in BButtonMomentaryModeNIDType.
   */
  public static BButtonMomentaryModeSceneType make( int ordinal ) { return (BButtonMomentaryModeSceneType)recallAndOff.getRange().get( ordinal, false ); }
  public static BButtonMomentaryModeSceneType make( String tag ) { return (BButtonMomentaryModeSceneType)recallAndOff.getRange().get( tag ); }

  private BButtonMomentaryModeSceneType( int ordinal ) { super( ordinal ); }

  /**
   * The default is the ordinal-0 entry, the same one make(0) returns.
   */
  public static final BButtonMomentaryModeSceneType DEFAULT = recallAndOff;
}
