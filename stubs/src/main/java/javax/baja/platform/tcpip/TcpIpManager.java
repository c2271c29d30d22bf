/* Stand-in for Niagara's javax.baja.platform.tcpip.TcpIpManager: the host's network adapters,
   read from java.net.NetworkInterface (and, on Linux, the default gateway from /proc/net/route).
   DHCP is not known here and is reported as off. */
package javax.baja.platform.tcpip;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TcpIpManager
{
  /** The names of the host's network adapters that are up, loopback excluded. */
  public String[] getAdapterIds()
  {
    List<String> ids = new ArrayList<>();
    try
    {
      for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
        if (n.isUp() && !n.isLoopback()) ids.add(n.getName());
    }
    catch (SocketException e) { /* none */ }
    return ids.toArray(new String[0]);
  }

  /** The adapter's MAC address as "aa:bb:cc:dd:ee:ff", or "". */
  public String getMediaAccessControlAddress(String adapterId)
  {
    try
    {
      NetworkInterface n = NetworkInterface.getByName(adapterId);
      byte[] mac = n == null ? null : n.getHardwareAddress();
      if (mac == null) return "";
      StringBuilder sb = new StringBuilder();
      for (byte b : mac) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
      return sb.toString();
    }
    catch (SocketException e) { return ""; }
  }

  /** The adapter's first IPv4 address, or "". */
  public String getIpAddress(String adapterId)
  {
    InterfaceAddress a = ipv4(adapterId);
    return a == null ? "" : a.getAddress().getHostAddress();
  }

  /** The dotted subnet mask of the adapter's first IPv4 address, or "". */
  public String getSubnetMask(String adapterId)
  {
    InterfaceAddress a = ipv4(adapterId);
    if (a == null) return "";
    int bits = a.getNetworkPrefixLength();
    long mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
    return ((mask >> 24) & 0xff) + "." + ((mask >> 16) & 0xff) + "." + ((mask >> 8) & 0xff) + "." + (mask & 0xff);
  }

  /** The adapter's default gateway, or "" if none is known. */
  public String getDefaultGateway(String adapterId)
  {
    try
    {
      for (String line : Files.readAllLines(Paths.get("/proc/net/route")))
      {
        String[] f = line.trim().split("\\s+");
        if (f.length < 3 || !f[0].equals(adapterId) || !f[1].equals("00000000")) continue;
        long g = Long.parseLong(f[2], 16);
        return (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >> 24) & 0xff);
      }
    }
    catch (IOException | NumberFormatException e) { /* not known */ }
    return "";
  }

  public boolean isDhcpEnabled(String adapterId) { return false; }

  private static InterfaceAddress ipv4(String adapterId)
  {
    try
    {
      NetworkInterface n = NetworkInterface.getByName(adapterId);
      if (n == null) return null;
      for (InterfaceAddress a : n.getInterfaceAddresses()) if (a.getAddress() instanceof Inet4Address) return a;
    }
    catch (SocketException e) { /* none */ }
    return null;
  }
}
