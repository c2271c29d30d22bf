/* Stand-in for Niagara's com.tridium.bacnet.stack.server.BBacnetExportTable: the local device's
   exported points (BBacnetPointDescriptor children). */
package com.tridium.bacnet.stack.server;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetExportTable extends BComponent
{
  public static final Type TYPE = Sys.loadType(BBacnetExportTable.class);
  public Type getType() { return TYPE; }
}
