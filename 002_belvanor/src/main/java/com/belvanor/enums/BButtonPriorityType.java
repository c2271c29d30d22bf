/*
 * Defines a fixed Niagara enum of button priorities, with ordinals 0x00 to 0x10 for priorities 0
 * to 16, then group, nANHControl and keyLock at 0x1D, 0x1E and 0x1F. The ordinals are codes with a
 * gap from 0x11 to 0x1C, so they are not list positions. Each value is one shared instance that
 * the make methods find through the type's range, and the enum declares no default.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BButtonPriorityType
  extends BFrozenEnum
{

  /**
   * Priority N has ordinal N, so seventeen levels are counted from zero, unlike the one-based
   * scene codes in BButtonOperationModeType that stop at the same 0x10.
   */
  public static final int PRIORITY_0 = 0x00;
  public static final int PRIORITY_1 = 0x01;
  public static final int PRIORITY_2 = 0x02;
  public static final int PRIORITY_3 = 0x03;
  public static final int PRIORITY_4 = 0x04;
  public static final int PRIORITY_5 = 0x05;
  public static final int PRIORITY_6 = 0x06;
  public static final int PRIORITY_7 = 0x07;
  public static final int PRIORITY_8 = 0x08;
  public static final int PRIORITY_9 = 0x09;
  public static final int PRIORITY_10 = 0x0A;
  public static final int PRIORITY_11 = 0x0B;
  public static final int PRIORITY_12 = 0x0C;
  public static final int PRIORITY_13 = 0x0D;
  public static final int PRIORITY_14 = 0x0E;
  public static final int PRIORITY_15 = 0x0F;
  public static final int PRIORITY_16 = 0x10;
  /**
   * These three reuse the codes of networkGroup, normalAfterHours and keyLock in
   * BButtonOperationModeType, so a byte from 0x1D to 0x1F decodes to a constant in either enum,
   * and renumbering one enum would break that match.
   */
  public static final int GROUP = 0x1D;
  public static final int N_ANHCONTROL = 0x1E;
  public static final int KEY_LOCK = 0x1F;

  public static final BButtonPriorityType priority0 = new BButtonPriorityType( PRIORITY_0 );
  public static final BButtonPriorityType priority1 = new BButtonPriorityType( PRIORITY_1 );
  public static final BButtonPriorityType priority2 = new BButtonPriorityType( PRIORITY_2 );
  public static final BButtonPriorityType priority3 = new BButtonPriorityType( PRIORITY_3 );
  public static final BButtonPriorityType priority4 = new BButtonPriorityType( PRIORITY_4 );
  public static final BButtonPriorityType priority5 = new BButtonPriorityType( PRIORITY_5 );
  public static final BButtonPriorityType priority6 = new BButtonPriorityType( PRIORITY_6 );
  public static final BButtonPriorityType priority7 = new BButtonPriorityType( PRIORITY_7 );
  public static final BButtonPriorityType priority8 = new BButtonPriorityType( PRIORITY_8 );
  public static final BButtonPriorityType priority9 = new BButtonPriorityType( PRIORITY_9 );
  public static final BButtonPriorityType priority10 = new BButtonPriorityType( PRIORITY_10 );
  public static final BButtonPriorityType priority11 = new BButtonPriorityType( PRIORITY_11 );
  public static final BButtonPriorityType priority12 = new BButtonPriorityType( PRIORITY_12 );
  public static final BButtonPriorityType priority13 = new BButtonPriorityType( PRIORITY_13 );
  public static final BButtonPriorityType priority14 = new BButtonPriorityType( PRIORITY_14 );
  public static final BButtonPriorityType priority15 = new BButtonPriorityType( PRIORITY_15 );
  public static final BButtonPriorityType priority16 = new BButtonPriorityType( PRIORITY_16 );
  public static final BButtonPriorityType group = new BButtonPriorityType( GROUP );
  public static final BButtonPriorityType nANHControl = new BButtonPriorityType( N_ANHCONTROL );
  public static final BButtonPriorityType keyLock = new BButtonPriorityType( KEY_LOCK );

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BButtonPriorityType.class );

  /**
   * The argument is the code itself: make(0x0A) returns priority10 and make(0x1F) returns keyLock.
   */
  public static BButtonPriorityType make( int ordinal ) { return (BButtonPriorityType)priority0.getRange().get( ordinal, false ); }
  public static BButtonPriorityType make( String tag ) { return (BButtonPriorityType)priority0.getRange().get( tag ); }

  private BButtonPriorityType( int ordinal ) { super( ordinal ); }
}
