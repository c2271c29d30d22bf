package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BDaylightOperationMode describes the global Daylight operation mode
 */
public final class BDaylightOperationMode
    extends BFrozenEnum
{
  /** ONOFF - Daylight operation mode is On/Off */
  public static final int ON_OFF        = 1;
  /** BILEVEL - Daylight operation mode is Bi-Level */
  public static final int BI_LEVEL      = 2;
  /** TRILEVEL - Daylight operation mode is Tri-Level */
  public static final int TRI_LEVEL     = 3;
  /** DIMMING - Daylight operation mode is Dimming */
  public static final int DIMMING       = 4;

  public static final BDaylightOperationMode onOff      = new BDaylightOperationMode(ON_OFF); 
  public static final BDaylightOperationMode biLevel    = new BDaylightOperationMode(BI_LEVEL);
  public static final BDaylightOperationMode triLevel   = new BDaylightOperationMode(TRI_LEVEL);
  public static final BDaylightOperationMode dimming    = new BDaylightOperationMode(DIMMING);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaylightOperationMode.class);

  public static BDaylightOperationMode make(int ordinal)
  {
    return (BDaylightOperationMode)onOff.getRange().get(ordinal, false);
  }
  
  public static BDaylightOperationMode make(String name)
  {
    return (BDaylightOperationMode)onOff.getRange().get(name);
  }

  private BDaylightOperationMode(int ordinal) { super(ordinal); }
}
