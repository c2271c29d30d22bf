/* Stand-in for Niagara's com.tridium.nd.point.BNiagaraPointDeviceExt: the "points" of a Niagara
   station, holding its point folders and proxy points. */
package com.tridium.nd.point;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraPointDeviceExt extends BComponent
{
  /** Removes every point and folder. */
  public void removeAll()
  {
    for (Property p : getPropertiesArray()) if (p.isDynamic()) remove(p);
  }

  public static final Type TYPE = Sys.loadType(BNiagaraPointDeviceExt.class);
  public Type getType() { return TYPE; }
}
