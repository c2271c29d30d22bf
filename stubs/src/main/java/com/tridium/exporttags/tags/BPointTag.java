/* Stand-in for Niagara's com.tridium.exporttags.tags.BPointTag: marks a point to be exported to the
   supervisor stations, at a slot path there (which may hold %...% parts filled in from the point). */
package com.tridium.exporttags.tags;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameList;

public class BPointTag extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property stationSlotPath = newProperty(0, BOrd.NULL, null);
  public static final Property supervisorStationNames = newProperty(0, BNameList.DEFAULT, null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public BOrd getStationSlotPath() { return (BOrd)get(stationSlotPath); }
  public void setStationSlotPath(BOrd v) { set(stationSlotPath, v, null); }

  public BNameList getSupervisorStationNames() { return (BNameList)get(supervisorStationNames); }
  public void setSupervisorStationNames(BNameList v) { set(supervisorStationNames, v, null); }

  public static final Type TYPE = Sys.loadType(BPointTag.class);
  public Type getType() { return TYPE; }
}
