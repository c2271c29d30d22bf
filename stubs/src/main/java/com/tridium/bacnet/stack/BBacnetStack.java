/* Stand-in for Niagara's com.tridium.bacnet.stack.BBacnetStack: the network's comm as a stack, with its
   client layer (who-is, read-property-multiple) and its network layer (the ports and router table). */
package com.tridium.bacnet.stack;

import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.stack.client.BBacnetClientLayer;
import com.tridium.bacnet.stack.network.BBacnetNetworkLayer;

public class BBacnetStack extends BBacnetComm
{
  public static final Property client = newProperty(0, new BBacnetClientLayer(), null);
  public static final Property network = newProperty(0, new BBacnetNetworkLayer(), null);

  public BBacnetClientLayer getClient() { return (BBacnetClientLayer)get(client); }
  public BBacnetNetworkLayer getNetwork() { return (BBacnetNetworkLayer)get(network); }

  public static final Type TYPE = Sys.loadType(BBacnetStack.class);
  public Type getType() { return TYPE; }
}
