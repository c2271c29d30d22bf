/*
 * Frozen Niagara enum with three values, none (0), fixed (1) and astronomic (2), each held as a
 * singleton constant. Both make factories resolve an ordinal or a tag through the range of none,
 * so they return those same instances.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTimeType
  extends BFrozenEnum
{
  /**
   * Private, so the three constants below are the only instances; each passes the ordinal that
   * matches its int constant.
   */
  private BTimeType(int ordinal) { super(ordinal); }
  public Type getType() { return TYPE; }

  public static final int NONE         = 0; 
  public static final int FIXED        = 1; 
  public static final int ASTRONOMIC   = 2; 

  public static final BTimeType none      = new BTimeType(0);
  public static final BTimeType fixed     = new BTimeType(1);
  public static final BTimeType astronomic= new BTimeType(2);


  /** Factory method with ordinal. */
  public static BTimeType make(int ordinal)
  {
    return (BTimeType)none.getRange().get(ordinal, false);
  }

  /** Factory method with tag. */
  public static BTimeType make(String tag)
  {
    return (BTimeType)none.getRange().get(tag);
  }

  /** Type for BTimeType. */
  public static final Type TYPE = Sys.loadType(BTimeType.class);
}
