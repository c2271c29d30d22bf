/* Stand-in for Niagara's com.tridium.bacnet.stack.network.BBacnetRouterTable: the networks the station
   reaches, one BBacnetRouterEntry each. */
package com.tridium.bacnet.stack.network;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetRouterTable extends BComponent
{
  public static final Type TYPE = Sys.loadType(BBacnetRouterTable.class);
  public Type getType() { return TYPE; }
}
