/*
 * Defines a fixed Niagara enum of four momentary modes at ordinals 0 to 3 for the network group
 * operation mode, with invalid at ordinal 0 as the default.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BButtonMomentaryModeNIDType
  extends BFrozenEnum
{

  public static final int INVALID = 0;
  public static final int ON_ONLY = 1;
  public static final int OFF_ONLY = 2;
  public static final int ON_OFF = 3;

  public static final BButtonMomentaryModeNIDType invalid = new BButtonMomentaryModeNIDType( INVALID );
  public static final BButtonMomentaryModeNIDType onOnly = new BButtonMomentaryModeNIDType( ON_ONLY );
  public static final BButtonMomentaryModeNIDType offOnly = new BButtonMomentaryModeNIDType( OFF_ONLY );
  public static final BButtonMomentaryModeNIDType onOff = new BButtonMomentaryModeNIDType( ON_OFF );

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType( BButtonMomentaryModeNIDType.class );

  /**
   * BButtonOperationModeType.getCorrectMomentaryMode calls this for networkGroup, so a raw value
   * reads differently here than in the other momentary enums: 0 gives invalid here but onOff in
   * BButtonMomentaryModeType.
   */
  public static BButtonMomentaryModeNIDType make( int ordinal ) { return (BButtonMomentaryModeNIDType)invalid.getRange().get( ordinal, false ); }
  public static BButtonMomentaryModeNIDType make( String tag ) { return (BButtonMomentaryModeNIDType)invalid.getRange().get( tag ); }

  private BButtonMomentaryModeNIDType( int ordinal ) { super( ordinal ); }

  public static final BButtonMomentaryModeNIDType DEFAULT = invalid;
}
