/*
 * Defines four daylight operation modes as a Niagara frozen enum with ordinals 1 to 4. The make
 * methods resolve an ordinal or a tag to one of these shared instances.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDaylightOperationMode
    extends
      BFrozenEnum
{  
          
  /**
   * The numbering starts at 1, so ordinal 0 matches no mode, and DIMMING is the highest value at
   * 4.
   */
  public static final int ON_OFF = 1;
  public static final int BI_LEVEL = 2;
  public static final int TRI_LEVEL = 3;
  public static final int DIMMING = 4;
  
  public static final BDaylightOperationMode onOff = new BDaylightOperationMode(ON_OFF);
  public static final BDaylightOperationMode biLevel = new BDaylightOperationMode(BI_LEVEL);
  public static final BDaylightOperationMode triLevel = new BDaylightOperationMode(TRI_LEVEL);
  public static final BDaylightOperationMode dimming = new BDaylightOperationMode(DIMMING);

  public static final Type TYPE = Sys.loadType(BDaylightOperationMode.class);
  @Override
  public final Type getType() { return TYPE; } 

  public static final BDaylightOperationMode make(int ordinal)
  {
    return (BDaylightOperationMode)onOff.getRange().get(ordinal, false);
  }

  public static final BDaylightOperationMode make(String tag)
  {
    // Tag lookup uses the same range as the ordinal overload, reached through onOff.
    return (BDaylightOperationMode)onOff.getRange().get(tag);
  }
  
  private BDaylightOperationMode(int ordinal) { super(ordinal); }

}
