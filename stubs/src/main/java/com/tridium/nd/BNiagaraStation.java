/* Stand-in for Niagara's com.tridium.nd.BNiagaraStation: another station on the Niagara network, with
   its address, names, state and the points folder of its proxied points. While the supervisor
   export-tag extension has given it a join profile (the dynamic "exportTags_JoinProfile"), it has the
   action "exportTags_JoinAction", which joins through that profile. */
package com.tridium.nd;

import com.tridium.exporttags.BJoinProfile;
import com.tridium.nd.point.BNiagaraPointDeviceExt;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraStation extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property address = newProperty(0, BOrd.make("ip:"), null);
  public static final Property stationName = newProperty(0, "", null);
  public static final Property hostModel = newProperty(Flags.READONLY, "", null);
  public static final Property virtualsEnabled = newProperty(0, false, null);
  public static final Property points = newProperty(0, new BNiagaraPointDeviceExt(), null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public BOrd getAddress() { return (BOrd)get(address); }
  public void setAddress(BOrd v) { set(address, v, null); }

  public String getStationName() { return getString(stationName); }
  public void setStationName(String v) { setString(stationName, v, null); }

  public String getHostModel() { return getString(hostModel); }
  public void setHostModel(String v) { setString(hostModel, v, null); }

  public boolean getVirtualsEnabled() { return getBoolean(virtualsEnabled); }
  public void setVirtualsEnabled(boolean v) { setBoolean(virtualsEnabled, v, null); }

  public BNiagaraPointDeviceExt getPoints() { return (BNiagaraPointDeviceExt)get(points); }

  /** Joins with the station through its export-tag join profile. */
  public static final Action exportTags_JoinAction = newAction(Flags.HIDDEN, null);

  public void doExportTags_JoinAction(Context cx)
  {
    BJoinProfile profile = getJoinProfile();
    if (profile == null) throw new BajaRuntimeException("no export tags join profile on " + getName());
    profile.invoke(BJoinProfile.join, null, cx);
  }

  /** The join action is there only while the station has a join profile. */
  public Action getAction(String name)
  {
    if (name.equals(exportTags_JoinAction.getName()) && getJoinProfile() == null) return null;
    return super.getAction(name);
  }

  private BJoinProfile getJoinProfile()
  {
    Object p = get("exportTags_JoinProfile");
    return p instanceof BJoinProfile ? (BJoinProfile)p : null;
  }

  /** A disabled station shows a disabled status. */
  public void started() { updateStatus(); }

  public void changed(Property p, Context cx) { if (p == enabled) updateStatus(); }

  private void updateStatus() { setStatus(getEnabled() ? BStatus.ok : BStatus.disabled); }

  public static final Type TYPE = Sys.loadType(BNiagaraStation.class);
  public Type getType() { return TYPE; }
}
