/*
 * Defines a fixed Niagara enum of three channel blink settings with sparse byte ordinals 0x00,
 * 0x05 and 0xF0.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BChannelBlink
  extends BFrozenEnum
{

  public static final int NONE = 0x00;
  public static final int BLINK = 0x05;
  public static final int AS_100 = 0xF0;

  public static final BChannelBlink none = new BChannelBlink( NONE );
  public static final BChannelBlink blink = new BChannelBlink( BLINK );
  public static final BChannelBlink as100 = new BChannelBlink( AS_100 );

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType( BChannelBlink.class );

  /**
   * make takes the byte code, so make(0x05) returns blink and make(0xF0) returns as100; other
   * bytes match no constant.
   */
  public static BChannelBlink make( int ordinal ) { return (BChannelBlink)none.getRange().get( ordinal, false ); }
  public static BChannelBlink make( String tag ) { return (BChannelBlink)none.getRange().get( tag ); }

  private BChannelBlink( int ordinal ) { super( ordinal ); }
}
