/*
 * Defines a fixed Niagara enum of three audit log severities, low, medium and high, at ordinals 0
 * to 2, with low as the default.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Type;

public final class BAuditLogSeverity
    extends BFrozenEnum
{

  public static final int LOW = 0;
  public static final int MEDIUM = 1;
  public static final int HIGH = 2;

  public static final BAuditLogSeverity low = new BAuditLogSeverity( LOW );
  public static final BAuditLogSeverity medium = new BAuditLogSeverity( MEDIUM );
  public static final BAuditLogSeverity high = new BAuditLogSeverity( HIGH );

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType( BAuditLogSeverity.class );

  /**
   * Looks up the shared instance by ordinal, so make(1) returns medium; the constructor is private
   * and the class final, so these three instances are the only ones and can be compared by
   * identity.
   */
  public static BAuditLogSeverity make( int ordinal ) { return (BAuditLogSeverity)low.getRange().get( ordinal, false ); }
  public static BAuditLogSeverity make( String tag ) { return (BAuditLogSeverity)low.getRange().get( tag ); }

  private BAuditLogSeverity( int ordinal ) { super( ordinal ); }

  public static final BAuditLogSeverity DEFAULT = low;
}
