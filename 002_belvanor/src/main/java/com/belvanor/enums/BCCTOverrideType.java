/*
 * Defines a fixed Niagara enum of eight CCT override durations at ordinals 0 to 7, with one hour
 * as the default. It also converts a choice into the RoomCCTOverrideType helper by ordinal.
 */
package com.belvanor.enums;

import com.belvanor.util.RoomCCTOverrideType;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BCCTOverrideType
  extends BFrozenEnum
{

  public static final int ONE_HOUR = 0;
  public static final int TWO_HOURS = 1;
  public static final int THREE_HOURS = 2;
  public static final int FOUR_HOURS = 3;
  public static final int NEXT_SCHEDULE = 4;
  public static final int END_OF_DAY = 5;
  /**
   * Ordinal order is not duration order: oneMinute (6) and fiveMinutes (7) come after the hour and
   * schedule choices, so ordinals cannot be compared to rank durations.
   */
  public static final int ONE_MINUTE = 6;
  public static final int FIVE_MINUTES = 7;

  public static final BCCTOverrideType oneHour = new BCCTOverrideType( ONE_HOUR );
  public static final BCCTOverrideType twoHours = new BCCTOverrideType( TWO_HOURS );
  public static final BCCTOverrideType threeHours = new BCCTOverrideType( THREE_HOURS );
  public static final BCCTOverrideType fourHours = new BCCTOverrideType( FOUR_HOURS );
  public static final BCCTOverrideType nextSchedule = new BCCTOverrideType( NEXT_SCHEDULE );
  public static final BCCTOverrideType endOfDay = new BCCTOverrideType( END_OF_DAY );
  public static final BCCTOverrideType oneMinute = new BCCTOverrideType( ONE_MINUTE );
  public static final BCCTOverrideType fiveMinutes = new BCCTOverrideType( FIVE_MINUTES );

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BCCTOverrideType.class );

  public static BCCTOverrideType make( int ordinal ) { return (BCCTOverrideType)oneHour.getRange().get( ordinal, false ); }
  public static BCCTOverrideType make( String tag ) { return (BCCTOverrideType)oneHour.getRange().get( tag ); }

  private BCCTOverrideType( int ordinal ) { super( ordinal ); }

  public static final BCCTOverrideType DEFAULT = oneHour;

  /**
   * Relies on RoomCCTOverrideType.find using the same numbering, so endOfDay passes 5; reordering
   * the constants here changes which value is found, and a null type throws NullPointerException
   * at getOrdinal.
   */
  public static RoomCCTOverrideType convert( BCCTOverrideType type )
  {
    return RoomCCTOverrideType.find( type.getOrdinal() );
  }
}
