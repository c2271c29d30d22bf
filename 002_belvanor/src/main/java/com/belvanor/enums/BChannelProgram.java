/*
 * Defines a fixed Niagara enum of channel programs at ordinals 0x00 to 0x08, where none is 0 and
 * each channel constant, including cahnnel4 and cahnnel5, has the ordinal of its number.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BChannelProgram
  extends BFrozenEnum
{

  public static final int NONE = 0x00;
  public static final int CHANNEL_1 = 0x01;
  public static final int CHANNEL_2 = 0x02;
  public static final int CHANNEL_3 = 0x03;
  /**
   * Ordinals 4 and 5 follow the same number-to-ordinal rule as the other channels whatever their
   * names, so make(4) returns cahnnel4.
   */
  public static final int CAHNNEL_4 = 0x04;
  public static final int CAHNNEL_5 = 0x05;
  public static final int CHANNEL_6 = 0x06;
  public static final int CHANNEL_7 = 0x07;
  public static final int CHANNEL_8 = 0x08;

  public static final BChannelProgram none = new BChannelProgram( NONE );
  public static final BChannelProgram channel1 = new BChannelProgram( CHANNEL_1 );
  public static final BChannelProgram channel2 = new BChannelProgram( CHANNEL_2 );
  public static final BChannelProgram channel3 = new BChannelProgram( CHANNEL_3 );
  public static final BChannelProgram cahnnel4 = new BChannelProgram( CAHNNEL_4 );
  public static final BChannelProgram cahnnel5 = new BChannelProgram( CAHNNEL_5 );
  public static final BChannelProgram channel6 = new BChannelProgram( CHANNEL_6 );
  public static final BChannelProgram channel7 = new BChannelProgram( CHANNEL_7 );
  public static final BChannelProgram channel8 = new BChannelProgram( CHANNEL_8 );

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BChannelProgram.class );

  /**
   * make(0) returns none and make(8) returns channel8; no default is declared, and none is the
   * first constant and the instance whose range both lookups use.
   */
  public static BChannelProgram make( int ordinal ) { return (BChannelProgram)none.getRange().get( ordinal, false ); }
  public static BChannelProgram make( String tag ) { return (BChannelProgram)none.getRange().get( tag ); }

  private BChannelProgram( int ordinal ) { super( ordinal ); }
}
