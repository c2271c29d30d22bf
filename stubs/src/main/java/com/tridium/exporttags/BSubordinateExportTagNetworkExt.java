/* Stand-in for Niagara's com.tridium.exporttags.BSubordinateExportTagNetworkExt: on a subordinate
   station's Niagara network, it names the supervisor stations that the station's point tags export to,
   and joins with them. A join is recorded (count, time and the enabled point tags it exported);
   no other station is contacted. */
package com.tridium.exporttags;

import com.tridium.exporttags.tags.BPointTag;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameList;

import nhaystack.collection.ComponentTreeIterator;

public class BSubordinateExportTagNetworkExt extends BComponent
{
  public static final Property supervisorStationNames = newProperty(0, BNameList.DEFAULT, null);
  public static final Property lastJoin = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property joinCount = newProperty(Flags.READONLY, 0, null);
  public static final Property exportedTagCount = newProperty(Flags.READONLY, 0, null);

  public BNameList getSupervisorStationNames() { return (BNameList)get(supervisorStationNames); }
  public void setSupervisorStationNames(BNameList v) { set(supervisorStationNames, v, null); }

  public BAbsTime getLastJoin() { return (BAbsTime)get(lastJoin); }
  public int getJoinCount() { return getInt(joinCount); }
  public int getExportedTagCount() { return getInt(exportedTagCount); }

  /** Sets these supervisor station names here and on every point tag of the station. */
  public static final Action setAllSupervisorStationNames = newAction(0, BNameList.DEFAULT, null);

  public void doSetAllSupervisorStationNames(BNameList names, Context cx)
  {
    set(supervisorStationNames, names, cx);
    for (BPointTag tag : pointTags()) tag.set(BPointTag.supervisorStationNames, names, cx);
  }

  /** Joins with the supervisors: exports the enabled point tags. */
  public static final Action join = newAction(0, null);

  public void join() { invoke(join, null, null); }

  public void doJoin(Context cx)
  {
    int n = 0;
    for (BPointTag tag : pointTags()) if (tag.getEnabled()) n++;
    setInt(exportedTagCount, n, cx);
    set(lastJoin, BAbsTime.now(), cx);
    setInt(joinCount, getJoinCount() + 1, cx);
  }

  /** The point tags of the station this extension is in. */
  private List<BPointTag> pointTags()
  {
    List<BPointTag> tags = new ArrayList<>();
    BComponent root = this;
    if (getComponentSpace() != null) root = getComponentSpace().getRootComponent();
    else while (root.getParentComponent() != null) root = root.getParentComponent();
    for (ComponentTreeIterator it = new ComponentTreeIterator(root); it.hasNext(); )
    {
      Object c = it.next();
      if (c instanceof BPointTag) tags.add((BPointTag)c);
    }
    return tags;
  }

  public static final Type TYPE = Sys.loadType(BSubordinateExportTagNetworkExt.class);
  public Type getType() { return TYPE; }
}
