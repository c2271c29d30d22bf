/*
 * Defines a fixed Niagara enum of button event priorities whose ordinals are sparse byte codes
 * (0x00, 0x02, 0x03, 0x05, 0x06, 0x08, 0x0A, 0x0D, 0x1D) rather than consecutive positions, with
 * override as the default. Each priority is a single shared instance looked up by ordinal or tag
 * through the type's range.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BButtonEventPriorityType
    extends BFrozenEnum
{

  /**
   * The gaps are part of the numbering: values such as 0x01, 0x04 or 0x07 have no constant, so any
   * computed priority has to land on one of the listed codes.
   */
  public static final int OVERRIDE = 0x00;
  public static final int FORCE_ON = 0x02;
  public static final int FORCE_OFF = 0x03;
  public static final int SHED = 0x05;
  public static final int BLINK_GRACE = 0x06;
  public static final int LOAD = 0x08;
  public static final int COMMON = 0x0A;
  public static final int CLEAN = 0x0D;
  public static final int NETWORK_GROUP = 0x1D;

  public static final BButtonEventPriorityType override = new BButtonEventPriorityType( OVERRIDE );
  public static final BButtonEventPriorityType forceOn = new BButtonEventPriorityType( FORCE_ON );
  public static final BButtonEventPriorityType forceOff = new BButtonEventPriorityType( FORCE_OFF );
  public static final BButtonEventPriorityType shed = new BButtonEventPriorityType( SHED );
  public static final BButtonEventPriorityType blinkGrace = new BButtonEventPriorityType( BLINK_GRACE );
  public static final BButtonEventPriorityType load = new BButtonEventPriorityType( LOAD );
  public static final BButtonEventPriorityType common = new BButtonEventPriorityType( COMMON );
  public static final BButtonEventPriorityType clean = new BButtonEventPriorityType( CLEAN );
  public static final BButtonEventPriorityType networkGroup = new BButtonEventPriorityType( NETWORK_GROUP );

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BButtonEventPriorityType.class );

  /**
   * The argument is the code itself, so make(0x0A) returns common.
   */
  public static BButtonEventPriorityType make( int ordinal ) { return (BButtonEventPriorityType)override.getRange().get( ordinal, false ); }
  public static BButtonEventPriorityType make( String tag ) { return (BButtonEventPriorityType)override.getRange().get( tag ); }

  private BButtonEventPriorityType( int ordinal ) { super( ordinal ); }

  public static final BButtonEventPriorityType DEFAULT = override;
}
