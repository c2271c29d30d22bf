/* Stand-in for Niagara's com.tridium.bacnet.stack.network.BBacnetRouterEntry: a network the router
   reaches (dnet) and the port it reaches it through. */
package com.tridium.bacnet.stack.network;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetRouterEntry extends BComponent
{
  public static final Property dnet = newProperty(0, 0, null);
  public static final Property portId = newProperty(0, 0, null);

  public int getDnet() { return getInt(dnet); }

  public BBacnetRouterEntry() {}

  public BBacnetRouterEntry(int dnet, int portId)
  {
    setInt(BBacnetRouterEntry.dnet, dnet, null);
    setInt(BBacnetRouterEntry.portId, portId, null);
  }

  public static final Type TYPE = Sys.loadType(BBacnetRouterEntry.class);
  public Type getType() { return TYPE; }
}
