/* Stand-in for Niagara's com.tridium.bacnet.stack.network.BNetworkPort: a port of the station's BACnet
   router, its id, the network number it serves, enabled or not, and its link (IP or MS/TP). A change of
   its network number or enabled state rebuilds the router table. */
package com.tridium.bacnet.stack.network;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.stack.link.BBacnetLinkLayer;
import com.tridium.bacnet.stack.link.ip.BBacnetIpLinkLayer;

public class BNetworkPort extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property portId = newProperty(Flags.READONLY, 1, null);
  public static final Property networkNumber = newProperty(0, -1, null);
  public static final Property link = newProperty(0, new BBacnetIpLinkLayer(), null);
  public static final Property pollService = newProperty(0, new BBacnetPollService(), null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public String getFaultCause() { return getString(faultCause); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public int getPortId() { return getInt(portId); }
  public int getNetworkNumber() { return getInt(networkNumber); }
  public void setNetworkNumber(int v) { setInt(networkNumber, v, null); }
  public BBacnetLinkLayer getLink() { return (BBacnetLinkLayer)get(link); }
  public BBacnetPollService getPollService() { return (BBacnetPollService)get(pollService); }

  public String getPortInfo() { return getLink().getPortInfo(); }

  public static final Action enable = newAction(0, null);
  public static final Action disable = newAction(0, null);

  public void enable() { invoke(enable, null, null); }
  public void disable() { invoke(disable, null, null); }
  public void doEnable() { setEnabled(true); }
  public void doDisable() { setEnabled(false); }

  public BNetworkPort() {}

  public BNetworkPort(int portId, int networkNumber, boolean enabled, BBacnetLinkLayer link)
  {
    setInt(BNetworkPort.portId, portId, null);
    setNetworkNumber(networkNumber);
    setEnabled(enabled);
    set(BNetworkPort.link, link, null);
    updateStatus();
  }

  public void started() throws Exception { updateStatus(); }

  public void changed(Property p, Context cx)
  {
    if (p != enabled && p != networkNumber) return;
    updateStatus();
    if (getParent() instanceof BBacnetNetworkLayer) ((BBacnetNetworkLayer)getParent()).buildRouterTable();
  }

  private void updateStatus()
  {
    BStatus s = getEnabled() ? BStatus.ok : BStatus.disabled;
    if (!s.equals(getStatus())) set(status, s, null);
  }

  public static final Type TYPE = Sys.loadType(BNetworkPort.class);
  public Type getType() { return TYPE; }
}
