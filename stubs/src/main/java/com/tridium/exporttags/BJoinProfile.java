/* Stand-in for Niagara's com.tridium.exporttags.BJoinProfile: on a supervisor, the export-tag join
   settings for one subordinate station (the dynamic "exportTags_JoinProfile" of its BNiagaraStation).
   A join is recorded (count and time); no other station is contacted. */
package com.tridium.exporttags;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJoinProfile extends BComponent
{
  public static final Property enabled = newProperty(0, false, null);
  public static final Property lastJoin = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property joinCount = newProperty(Flags.READONLY, 0, null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public BAbsTime getLastJoin() { return (BAbsTime)get(lastJoin); }
  public int getJoinCount() { return getInt(joinCount); }

  /** Joins with the subordinate station. */
  public static final Action join = newAction(0, null);

  public void doJoin(Context cx)
  {
    set(lastJoin, BAbsTime.now(), cx);
    setInt(joinCount, getJoinCount() + 1, cx);
  }

  public static final Type TYPE = Sys.loadType(BJoinProfile.class);
  public Type getType() { return TYPE; }
}
