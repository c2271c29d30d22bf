/* Stand-in for Niagara's com.tridium.bacnet.stack.network.BBacnetNetworkLayer: the station's BACnet
   router. It holds the network ports (by default a BACnet/IP port, id 1, network 100, and three MS/TP
   trunks, ids 2..4, networks 1..3) and the router table, an entry for the network of each enabled port. */
package com.tridium.bacnet.stack.network;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.stack.link.ip.BBacnetIpLinkLayer;
import com.tridium.bacnet.stack.link.mstp.BBacnetMstpLinkLayer;

public class BBacnetNetworkLayer extends BComponent
{
  public static final Property routingEnabled = newProperty(0, true, null);
  public static final Property routerTable = newProperty(0, new BBacnetRouterTable(), null);
  public static final Property ipPort = newProperty(0, new BNetworkPort(1, 100, true, new BBacnetIpLinkLayer()), null);
  public static final Property mstpPort1 = newProperty(0, new BNetworkPort(2, 1, true, new BBacnetMstpLinkLayer(1, "COM1")), null);
  public static final Property mstpPort2 = newProperty(0, new BNetworkPort(3, 2, true, new BBacnetMstpLinkLayer(2, "COM2")), null);
  public static final Property mstpPort3 = newProperty(0, new BNetworkPort(4, 3, true, new BBacnetMstpLinkLayer(3, "COM3")), null);

  public boolean getRoutingEnabled() { return getBoolean(routingEnabled); }
  public BBacnetRouterTable getRouterTable() { return (BBacnetRouterTable)get(routerTable); }

  public BBacnetNetworkLayer() { buildRouterTable(); }

  /** The port with this id, or null. */
  public BNetworkPort getPortById(int id)
  {
    for (BNetworkPort p : getChildren(BNetworkPort.class)) if (p.getPortId() == id) return p;
    return null;
  }

  /** False if the port of this network has its poll turned off. */
  public boolean isPollEnabled(int networkNumber)
  {
    for (BNetworkPort p : getChildren(BNetworkPort.class))
      if (p.getNetworkNumber() == networkNumber) return p.getPollService().getPollEnabled();
    return true;
  }

  /** An entry for the network of each enabled port. */
  public synchronized void buildRouterTable()
  {
    BBacnetRouterTable t = getRouterTable();
    for (BBacnetRouterEntry e : t.getChildren(BBacnetRouterEntry.class)) t.remove(e);
    for (BNetworkPort p : getChildren(BNetworkPort.class))
      if (p.getEnabled() && p.getNetworkNumber() >= 0) t.add("net" + p.getNetworkNumber() + "?", new BBacnetRouterEntry(p.getNetworkNumber(), p.getPortId()));
  }

  public void started() throws Exception { buildRouterTable(); }

  public void added(Property p, Context cx) { if (get(p) instanceof BNetworkPort) buildRouterTable(); }

  public void removed(Property p, BValue old, Context cx) { if (old instanceof BNetworkPort) buildRouterTable(); }

  public static final Type TYPE = Sys.loadType(BBacnetNetworkLayer.class);
  public Type getType() { return TYPE; }
}
