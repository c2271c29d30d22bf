/* Stand-in for Niagara's com.tridium.bacnet.stack.link.BBacnetLinkLayer: the data link of a network
   port (BACnet/IP or MS/TP) and its settings. */
package com.tridium.bacnet.stack.link;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BBacnetLinkLayer extends BComponent
{
  public static final Property maxAPDULengthAccepted = newProperty(0, 1476, null);

  public int getMaxAPDULengthAccepted() { return getInt(maxAPDULengthAccepted); }

  /** A line that says what this link is (the port's info). */
  public abstract String getPortInfo();

  /** The kind of link, by its type ("bacnet:BacnetIpLinkLayer"). */
  public String toString() { return getType().toString(); }

  public static final Type TYPE = Sys.loadType(BBacnetLinkLayer.class);
  public Type getType() { return TYPE; }
}
