/* Stand-in for Niagara's com.tridium.bacnet.datatypes.BDiscoveryNetworks: the networks a device discovery searches (all, or a list of network numbers). */
package com.tridium.bacnet.datatypes;

import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDiscoveryNetworks extends BSimple
{
  public static final BDiscoveryNetworks DEFAULT = new BDiscoveryNetworks(true, new int[0]);

  public static BDiscoveryNetworks make(boolean allNetworks, int[] networks)
  {
    return new BDiscoveryNetworks(allNetworks, networks == null ? new int[0] : networks.clone());
  }

  public boolean isAllNetworks() { return allNetworks; }

  public int[] getNetworks() { return networks.clone(); }

  /** Text form: "all" or "" followed by ";" and the network numbers separated by commas, e.g. "all;1,2". */
  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder(allNetworks ? "all" : "").append(';');
    for (int i = 0; i < networks.length; i++) sb.append(i > 0 ? "," : "").append(networks[i]);
    return sb.toString();
  }

  public BObject decodeFromString(String s)
  {
    int semi = s.indexOf(';');
    String head = semi < 0 ? s : s.substring(0, semi);
    String tail = semi < 0 ? "" : s.substring(semi + 1).trim();
    int[] nets = tail.isEmpty() ? new int[0] : Arrays.stream(tail.split(",")).mapToInt(t -> Integer.parseInt(t.trim())).toArray();
    return make(head.trim().equals("all"), nets);
  }

  public String toString() { return encodeToString(); }

  private BDiscoveryNetworks(boolean allNetworks, int[] networks)
  {
    this.allNetworks = allNetworks;
    this.networks = networks;
  }

  private final boolean allNetworks;
  private final int[] networks;

  public static final Type TYPE = Sys.loadType(BDiscoveryNetworks.class);
  public Type getType() { return TYPE; }
}
