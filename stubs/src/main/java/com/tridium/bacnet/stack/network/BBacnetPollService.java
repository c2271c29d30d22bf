/* Part of the Niagara stand-in: a network port's poll setting (what getPollService() gives); while
   pollEnabled is false the network does not poll the points of the devices on that port's network. */
package com.tridium.bacnet.stack.network;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetPollService extends BComponent
{
  public static final Property pollEnabled = newProperty(0, true, null);

  public boolean getPollEnabled() { return getBoolean(pollEnabled); }
  public void setPollEnabled(boolean v) { setBoolean(pollEnabled, v, null); }

  public static final Type TYPE = Sys.loadType(BBacnetPollService.class);
  public Type getType() { return TYPE; }
}
