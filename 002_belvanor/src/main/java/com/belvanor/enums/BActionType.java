/*
 * Defines a fixed Niagara enum of four action choices with contiguous ordinals 0 to 3. Each choice
 * is one shared instance, and the two make methods look it up in the type's range.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BActionType
  extends BFrozenEnum
{

  public static final int NORMAL_AFTER_HOURS = 0;
  public static final int GO_TO_LEVEL = 1;
  public static final int SCENE_RECALL = 2;
  public static final int FORCE_ON = 3;

  public static final BActionType normalAfterHours = new BActionType( NORMAL_AFTER_HOURS );
  public static final BActionType goToLevel = new BActionType( GO_TO_LEVEL );
  public static final BActionType sceneRecall = new BActionType( SCENE_RECALL );
  public static final BActionType forceOn = new BActionType( FORCE_ON );

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BActionType.class );

  /**
   * Resolves an ordinal to the matching shared instance through the range, so valid ordinals here
   * are 0 to 3; for example, make(2) yields sceneRecall.
   */
  public static BActionType make( int ordinal ) { return (BActionType)normalAfterHours.getRange().get( ordinal, false ); }
  public static BActionType make( String tag ) { return (BActionType)normalAfterHours.getRange().get( tag ); }

  private BActionType( int ordinal ) { super( ordinal ); }
}
