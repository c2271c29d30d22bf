/* Stand-in for Niagara's com.tridium.bacnet.enums.BBacnetMstpBaudRate: the MS/TP baud rates; the ordinal is the rate. */
package com.tridium.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetMstpBaudRate extends BFrozenEnum
{
  public static final BBacnetMstpBaudRate baud_9600 = new BBacnetMstpBaudRate(9600);
  public static final BBacnetMstpBaudRate baud_19200 = new BBacnetMstpBaudRate(19200);
  public static final BBacnetMstpBaudRate baud_38400 = new BBacnetMstpBaudRate(38400);
  public static final BBacnetMstpBaudRate baud_76800 = new BBacnetMstpBaudRate(76800);

  /** The rate with this tag (e.g. "baud_38400"). */
  public static BBacnetMstpBaudRate make(String tag) { return (BBacnetMstpBaudRate)baud_9600.getRange().get(tag); }

  public static final BBacnetMstpBaudRate DEFAULT = baud_38400;

  public static final Type TYPE = Sys.loadType(BBacnetMstpBaudRate.class);
  public Type getType() { return TYPE; }

  private BBacnetMstpBaudRate(int rate) { super(rate); }
}
