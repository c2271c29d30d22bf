package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BNetworkMomentaryModeType describes NetworkBtnSelector momentary mode types
 * <ul> 
 * <li> ON_OFF = 3 </li> 
 * <li> ON_ONLY = 1</li> 
 * <li> OFF_ONLY = 2</li> 
 * </ul>
 */
public final class BNetworkMomentaryModeType
    extends BFrozenEnum
{
  /** NetworkBtnSelector momentary mode type */
  public static final int ON_OFF  = 3;

  /** NetworkBtnSelector momentary mode type */
  public static final int ON_ONLY = 1;

  /** NetworkBtnSelector momentary mode type */
  public static final int OFF_ONLY = 2;


  public static final BNetworkMomentaryModeType onOff      = new BNetworkMomentaryModeType(ON_OFF);
  public static final BNetworkMomentaryModeType onOnly     = new BNetworkMomentaryModeType(ON_ONLY);
  public static final BNetworkMomentaryModeType offOnly     = new BNetworkMomentaryModeType(OFF_ONLY);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNetworkMomentaryModeType.class);

  public static BNetworkMomentaryModeType make(int ordinal)
  {
    return (BNetworkMomentaryModeType)onOff.getRange().get(ordinal, false);
  }

  public static BNetworkMomentaryModeType make(String name)
  {
    return (BNetworkMomentaryModeType)onOff.getRange().get(name);
  }

  private BNetworkMomentaryModeType(int ordinal) { super(ordinal); }
}
