/*
 * Defines a fixed Niagara enum of button channel modes whose ordinals are byte values rather than
 * positions. Sixteen scene modes sit at 0x00 to 0x0F, and rocker, rocker specialty, load control
 * and load-control-and-specialty are packed at the top of the byte range. The gap between 0x0F and
 * 0xEE means the ordinals cannot serve as array indexes or be walked as a counter. Each mode is a
 * single shared instance that the two make methods resolve through the type's range.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BButtonChannelModeType
  extends BFrozenEnum
{

  /**
   * Scene ordinals are zero-based, so scene N has ordinal N minus one; for example, SCENE_16 is
   * 0x0F, one lower than the same scene in BButtonOperationModeType.
   */
  public static final int SCENE_1 = 0x00;
  public static final int SCENE_2 = 0x01;
  public static final int SCENE_3 = 0x02;
  public static final int SCENE_4 = 0x03;
  public static final int SCENE_5 = 0x04;
  public static final int SCENE_6 = 0x05;
  public static final int SCENE_7 = 0x06;
  public static final int SCENE_8 = 0x07;
  public static final int SCENE_9 = 0x08;
  public static final int SCENE_10 = 0x09;
  public static final int SCENE_11 = 0x0A;
  public static final int SCENE_12 = 0x0B;
  public static final int SCENE_13 = 0x0C;
  public static final int SCENE_14 = 0x0D;
  public static final int SCENE_15 = 0x0E;
  public static final int SCENE_16 = 0x0F;
  /**
   * These four values take 0xEE, 0xEF, 0xFE and 0xFF, so every ordinal still fits in one unsigned
   * byte.
   */
  public static final int ROCKER = 0xEE;
  public static final int ROCKER_SPECIALTY = 0xEF;
  public static final int LOAD_CONTROL = 0xFE;
  public static final int LOAD_CONTROLAND_SPECIALTY = 0xFF;

  /**
   * scene1 is also the instance whose range both make methods consult.
   */
  public static final BButtonChannelModeType scene1 = new BButtonChannelModeType( SCENE_1 );
  public static final BButtonChannelModeType scene2 = new BButtonChannelModeType( SCENE_2 );
  public static final BButtonChannelModeType scene3 = new BButtonChannelModeType( SCENE_3 );
  public static final BButtonChannelModeType scene4 = new BButtonChannelModeType( SCENE_4 );
  public static final BButtonChannelModeType scene5 = new BButtonChannelModeType( SCENE_5 );
  public static final BButtonChannelModeType scene6 = new BButtonChannelModeType( SCENE_6 );
  public static final BButtonChannelModeType scene7 = new BButtonChannelModeType( SCENE_7 );
  public static final BButtonChannelModeType scene8 = new BButtonChannelModeType( SCENE_8 );
  public static final BButtonChannelModeType scene9 = new BButtonChannelModeType( SCENE_9 );
  public static final BButtonChannelModeType scene10 = new BButtonChannelModeType( SCENE_10 );
  public static final BButtonChannelModeType scene11 = new BButtonChannelModeType( SCENE_11 );
  public static final BButtonChannelModeType scene12 = new BButtonChannelModeType( SCENE_12 );
  public static final BButtonChannelModeType scene13 = new BButtonChannelModeType( SCENE_13 );
  public static final BButtonChannelModeType scene14 = new BButtonChannelModeType( SCENE_14 );
  public static final BButtonChannelModeType scene15 = new BButtonChannelModeType( SCENE_15 );
  public static final BButtonChannelModeType scene16 = new BButtonChannelModeType( SCENE_16 );
  public static final BButtonChannelModeType rocker = new BButtonChannelModeType( ROCKER );
  public static final BButtonChannelModeType rockerSpecialty = new BButtonChannelModeType( ROCKER_SPECIALTY );
  public static final BButtonChannelModeType loadControl = new BButtonChannelModeType( LOAD_CONTROL );
  public static final BButtonChannelModeType loadControlandSpecialty = new BButtonChannelModeType( LOAD_CONTROLAND_SPECIALTY );

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BButtonChannelModeType.class );

  /**
   * Takes the byte value itself, not a list position: make(0xEE) returns rocker, while 16 matches
   * no declared constant.
   */
  public static BButtonChannelModeType make( int ordinal ) { return (BButtonChannelModeType)scene1.getRange().get( ordinal, false ); }
  public static BButtonChannelModeType make( String tag ) { return (BButtonChannelModeType)scene1.getRange().get( tag ); }

  private BButtonChannelModeType( int ordinal ) { super( ordinal ); }
}
