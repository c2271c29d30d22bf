/* Stand-in for Niagara's com.tridium.bacnet.stack.link.ip.BBacnetIpLinkLayer: a BACnet/IP link (adapter,
   address, UDP port, BBMD, device type). */
package com.tridium.bacnet.stack.link.ip;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.enums.BBacnetIpDeviceType;
import com.tridium.bacnet.stack.link.BBacnetLinkLayer;

public class BBacnetIpLinkLayer extends BBacnetLinkLayer
{
  public static final Property adapterId = newProperty(0, BDynamicEnum.make(0, BEnumRange.make(new int[] { 0 }, new String[] { "eth0" })), null);
  public static final Property ipAddress = newProperty(0, "127.0.0.1", null);
  public static final Property udpPort = newProperty(0, "47808", null);
  public static final Property bbmdAddress = newProperty(0, "", null);
  public static final Property ipDeviceType = newProperty(0, BBacnetIpDeviceType.standard, null);

  public BDynamicEnum getAdapterId() { return (BDynamicEnum)get(adapterId); }
  public String getIpAddress() { return getString(ipAddress); }
  public String getUdpPort() { return getString(udpPort); }
  public void setUdpPort(String v) { setString(udpPort, v, null); }
  public String getBbmdAddress() { return getString(bbmdAddress); }
  public BBacnetIpDeviceType getIpDeviceType() { return (BBacnetIpDeviceType)get(ipDeviceType); }

  public String getPortInfo() { return "BACnet/IP " + getAdapterId().getTag() + " " + getIpAddress() + ":" + getUdpPort(); }

  public static final Type TYPE = Sys.loadType(BBacnetIpLinkLayer.class);
  public Type getType() { return TYPE; }
}
