/*
 * Defines a fixed two-value occupancy enum on the Baja frozen-enum base, where each int ordinal is
 * paired with one shared instance and the make factories map an ordinal or a name back to that
 * instance.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BOccupancyState describes if the room is occupied or vacant
 */
public final class BOccupancyState
    extends BFrozenEnum
{
  /** VACANT - Room is vacant */
  public static final int VACANT      = 0;
  /** OCCUPIED - Room is occupied */
  public static final int OCCUPIED    = 1;

  public static final BOccupancyState vacant    = new BOccupancyState(VACANT); 
  public static final BOccupancyState occupied   = new BOccupancyState(OCCUPIED);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOccupancyState.class);

  public static BOccupancyState make(int ordinal)
  {
    // The lookup goes through vacant's range, which every instance shares, so make(1) returns
    // occupied.
    return (BOccupancyState)vacant.getRange().get(ordinal, false);
  }
  
  public static BOccupancyState make(String name)
  {
    return (BOccupancyState)vacant.getRange().get(name);
  }

  private BOccupancyState(int ordinal) { super(ordinal); }
}
