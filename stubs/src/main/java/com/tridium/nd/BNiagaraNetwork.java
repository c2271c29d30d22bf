/* Stand-in for Niagara's com.tridium.nd.BNiagaraNetwork: the network (under Drivers) whose children
   are the BNiagaraStations this station talks to over Fox. */
package com.tridium.nd;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraNetwork extends BComponent
{
  public static final Type TYPE = Sys.loadType(BNiagaraNetwork.class);
  public Type getType() { return TYPE; }
}
