/* Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetAddress: where a BACnet device is
   reached, a network number and the MAC address on that network (written "2:0A"). */
package javax.baja.bacnet.datatypes;

import java.util.Arrays;

import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetAddress extends BStruct
{
  /** The address type: 0 a station's MAC address, 1 a broadcast. */
  public static final Property addressType = newProperty(0, 0, null);
  public static final Property networkNumber = newProperty(0, 0, null);
  public static final Property macAddress = newProperty(0, BBacnetOctetString.DEFAULT, null);

  public int getAddressType() { return getInt(addressType); }
  public void setAddressType(int v) { setInt(addressType, v, null); }
  public int getNetworkNumber() { return getInt(networkNumber); }
  public void setNetworkNumber(int v) { setInt(networkNumber, v, null); }
  public BBacnetOctetString getMacAddress() { return (BBacnetOctetString)get(macAddress); }
  public void setMacAddress(BBacnetOctetString v) { set(macAddress, v, null); }

  /** Every device on every network. */
  public static final BBacnetAddress GLOBAL_BROADCAST_ADDRESS = make(1, 0xFFFF, new byte[0]);

  public BBacnetAddress() {}

  public static BBacnetAddress make(int networkNumber, byte[] mac) { return make(0, networkNumber, mac); }

  private static BBacnetAddress make(int type, int networkNumber, byte[] mac)
  {
    BBacnetAddress a = new BBacnetAddress();
    a.setAddressType(type);
    a.setNetworkNumber(networkNumber);
    a.setMacAddress(BBacnetOctetString.make(mac));
    return a;
  }

  public void copyFrom(BBacnetAddress from)
  {
    setAddressType(from.getAddressType());
    setNetworkNumber(from.getNetworkNumber());
    setMacAddress(from.getMacAddress());
  }

  /** The same network and MAC address. */
  public boolean equals(Object o)
  {
    return o instanceof BBacnetAddress && ((BBacnetAddress)o).getNetworkNumber() == getNetworkNumber()
      && Arrays.equals(((BBacnetAddress)o).getMacAddress().getBytes(), getMacAddress().getBytes());
  }

  public int hashCode() { return getNetworkNumber() * 31 + getMacAddress().hashCode(); }

  public String toString(Context cx) { return getNetworkNumber() + ":" + getMacAddress(); }

  public String toString() { return toString(null); }

  public static final Type TYPE = Sys.loadType(BBacnetAddress.class);
  public Type getType() { return TYPE; }
}
