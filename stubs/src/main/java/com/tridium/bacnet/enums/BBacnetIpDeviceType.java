/* Part of the Niagara stand-in: the type of a BACnet/IP link's getIpDeviceType(), how the IP port takes part in BACnet/IP (a standard
   device, a foreign device registered with a BBMD, or a BBMD). */
package com.tridium.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetIpDeviceType extends BFrozenEnum
{
  public static final BBacnetIpDeviceType standard = new BBacnetIpDeviceType(0);
  public static final BBacnetIpDeviceType foreignDevice = new BBacnetIpDeviceType(1);
  public static final BBacnetIpDeviceType bbmd = new BBacnetIpDeviceType(2);

  public static final BBacnetIpDeviceType DEFAULT = standard;

  public static final Type TYPE = Sys.loadType(BBacnetIpDeviceType.class);
  public Type getType() { return TYPE; }

  private BBacnetIpDeviceType(int ordinal) { super(ordinal); }
}
