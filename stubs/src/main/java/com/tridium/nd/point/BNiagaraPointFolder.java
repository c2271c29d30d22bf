/* Stand-in for Niagara's com.tridium.nd.point.BNiagaraPointFolder: a folder of proxy points of a
   Niagara station (may hold further folders). */
package com.tridium.nd.point;

import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraPointFolder extends BPointFolder
{
  public static final Type TYPE = Sys.loadType(BNiagaraPointFolder.class);
  public Type getType() { return TYPE; }
}
