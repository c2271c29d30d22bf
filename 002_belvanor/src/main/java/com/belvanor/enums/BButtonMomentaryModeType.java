/*
 * Defines a fixed Niagara enum of four momentary modes at ordinals 0 to 3, which
 * BButtonOperationModeType uses for every operation mode that is neither a scene nor the network
 * group.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BButtonMomentaryModeType
  extends BFrozenEnum
{

  public static final int ON_OFF = 0;
  public static final int ON_ONLY = 1;
  public static final int OFF_ONLY = 2;
  public static final int NON_TRACKING = 3;

  public static final BButtonMomentaryModeType onOff = new BButtonMomentaryModeType( ON_OFF );
  public static final BButtonMomentaryModeType onOnly = new BButtonMomentaryModeType( ON_ONLY );
  public static final BButtonMomentaryModeType offOnly = new BButtonMomentaryModeType( OFF_ONLY );
  public static final BButtonMomentaryModeType nonTracking = new BButtonMomentaryModeType( NON_TRACKING );

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BButtonMomentaryModeType.class );

  /**
   * Maps the raw value straight to an instance, so make(1) returns onOnly; unlike the scene and
   * network group variants, this enum declares no DEFAULT.
   */
  public static BButtonMomentaryModeType make( int ordinal ) { return (BButtonMomentaryModeType)onOff.getRange().get( ordinal, false ); }
  public static BButtonMomentaryModeType make( String tag ) { return (BButtonMomentaryModeType)onOff.getRange().get( tag ); }

  private BButtonMomentaryModeType( int ordinal ) { super( ordinal ); }
}
