/*
 * Defines a fixed Niagara enum of button operation modes whose ordinals are byte codes. Scenes 1
 * to 16 sit at 0x01 to 0x10; network group, normal after hours and key lock sit at 0x1D to 0x1F;
 * unknown, rocker, rocker button and load sit high in the byte range. Besides the usual lookups by
 * ordinal or tag, the enum picks which momentary mode enum decodes a button's momentary setting,
 * based on the operation mode. Scene 1 is the default.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BButtonOperationModeType
  extends BFrozenEnum
{

  /**
   * Scene numbering here is one-based, so SCENE_N equals N and every scene sits at or below 0x10;
   * getCorrectMomentaryMode relies on this by testing the ordinal against SCENE_16.
   */
  public static final int SCENE_1 = 0x01;
  public static final int SCENE_2 = 0x02;
  public static final int SCENE_3 = 0x03;
  public static final int SCENE_4 = 0x04;
  public static final int SCENE_5 = 0x05;
  public static final int SCENE_6 = 0x06;
  public static final int SCENE_7 = 0x07;
  public static final int SCENE_8 = 0x08;
  public static final int SCENE_9 = 0x09;
  public static final int SCENE_10 = 0x0A;
  public static final int SCENE_11 = 0x0B;
  public static final int SCENE_12 = 0x0C;
  public static final int SCENE_13 = 0x0D;
  public static final int SCENE_14 = 0x0E;
  public static final int SCENE_15 = 0x0F;
  public static final int SCENE_16 = 0x10;
  public static final int NETWORK_GROUP = 0x1D;
  public static final int NORMAL_AFTER_HOURS = 0x1E;
  public static final int KEY_LOCK = 0x1F;
  public static final int UNKNOWN = 0xAA;
  public static final int ROCKER = 0xEE;
  public static final int ROCKER_BTN = 0xEF;
  public static final int LOAD = 0xFF;

  public static final BButtonOperationModeType scene1 = new BButtonOperationModeType( SCENE_1 );
  public static final BButtonOperationModeType scene2 = new BButtonOperationModeType( SCENE_2 );
  public static final BButtonOperationModeType scene3 = new BButtonOperationModeType( SCENE_3 );
  public static final BButtonOperationModeType scene4 = new BButtonOperationModeType( SCENE_4 );
  public static final BButtonOperationModeType scene5 = new BButtonOperationModeType( SCENE_5 );
  public static final BButtonOperationModeType scene6 = new BButtonOperationModeType( SCENE_6 );
  public static final BButtonOperationModeType scene7 = new BButtonOperationModeType( SCENE_7 );
  public static final BButtonOperationModeType scene8 = new BButtonOperationModeType( SCENE_8 );
  public static final BButtonOperationModeType scene9 = new BButtonOperationModeType( SCENE_9 );
  public static final BButtonOperationModeType scene10 = new BButtonOperationModeType( SCENE_10 );
  public static final BButtonOperationModeType scene11 = new BButtonOperationModeType( SCENE_11 );
  public static final BButtonOperationModeType scene12 = new BButtonOperationModeType( SCENE_12 );
  public static final BButtonOperationModeType scene13 = new BButtonOperationModeType( SCENE_13 );
  public static final BButtonOperationModeType scene14 = new BButtonOperationModeType( SCENE_14 );
  public static final BButtonOperationModeType scene15 = new BButtonOperationModeType( SCENE_15 );
  public static final BButtonOperationModeType scene16 = new BButtonOperationModeType( SCENE_16 );
  public static final BButtonOperationModeType networkGroup = new BButtonOperationModeType( NETWORK_GROUP );
  public static final BButtonOperationModeType normalAfterHours = new BButtonOperationModeType( NORMAL_AFTER_HOURS );
  public static final BButtonOperationModeType keyLock = new BButtonOperationModeType( KEY_LOCK );
  public static final BButtonOperationModeType unknown = new BButtonOperationModeType( UNKNOWN );
  public static final BButtonOperationModeType rocker = new BButtonOperationModeType( ROCKER );
  public static final BButtonOperationModeType rockerBtn = new BButtonOperationModeType( ROCKER_BTN );
  public static final BButtonOperationModeType load = new BButtonOperationModeType( LOAD );

  @Override
  public Type getType() { return TYPE; }

  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BButtonOperationModeType.class );

  /**
   * The argument is the byte code, so make(0x1D) returns networkGroup.
   */
  public static BButtonOperationModeType make( int ordinal ) { return (BButtonOperationModeType)scene1.getRange().get( ordinal, false ); }

  public static BButtonOperationModeType make( String tag ) { return (BButtonOperationModeType)scene1.getRange().get( tag ); }

  private BButtonOperationModeType(int ordinal ) { super( ordinal ); }

  public static final BButtonOperationModeType DEFAULT = scene1;

  /* scene modes, the network group and all other modes each use their own momentary mode enum */
  public BFrozenEnum getCorrectMomentaryMode(int tag)
  {
    // The int argument goes to make(int), so it is a momentary-mode ordinal, and the same value
    // decodes differently per branch. For 1, scene1 yields recallScene, networkGroup yields onOnly
    // of the network group enum, and rocker yields onOnly of the generic enum.
    BFrozenEnum e = null;

    // Scenes are the only constants at or below 0x10, so this one comparison covers all sixteen;
    // any new non-scene mode placed in that range would be routed to the scene enum.
    if ( this.getOrdinal() <= SCENE_16 )
    {
      e = BButtonMomentaryModeSceneType.make( tag );
    }
    else
    {
      // Comparing with the shared networkGroup instance, ordinal 0x1D, is enough because each mode
      // exists only once.
      if ( this.equals( BButtonOperationModeType.networkGroup ) )
      {
        e = BButtonMomentaryModeNIDType.make( tag );
      }
      else
      {
        // This branch takes normalAfterHours, keyLock, unknown, rocker, rockerBtn and load; for
        // example, load (0xFF) with 2 gives offOnly.
        e = BButtonMomentaryModeType.make( tag );
      }
    }

    return e;
  }

}
