/*
 * Keeps a scheduled light level as text: a whole percent or one of two keyword spellings. make
 * normalises user input into that form. getLevelValue turns it into the number written, which
 * _doFire applies as the group's "level" value before logging an audit entry.
 * getResponseActionValue makes the display text used by toString and toJSON.
 */
package com.belvanor.schedule.actions;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.enums.BTransitionState;
import com.belvanor.util.AuditLogger;

import javax.baja.sys.BDouble;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Light level action: a level in percent (0..100), "Last-Non-Zero" or "Relenquish".
 */
public class BLevelAction extends BControlAction
{
  public static final String LAST_NON_ZERO = "Last-Non-Zero";
  public static final String RELENQUISH = "Relenquish";

////////////////////////////////////////////////////////////////
// Property "level"
////////////////////////////////////////////////////////////////

  public String getLevel() { return getString(level); }

  public void setLevel(String v) { setString(level, v, null); }

  public static final Property level =
    newProperty(8, "0", null);
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BLevelAction.class);

  /**
   * @param value "50", "50%", "Last-Non-Zero" or "Relenquish"
   */
  public static BLevelAction make(String value)
  {
    BLevelAction action = new BLevelAction();
    // A "%" sign and surrounding spaces are removed. A null value becomes "", which fails the
    // number parse below.
    String v = value == null ? "" : value.replace("%", "").trim();
    // Keywords match in any case but are stored in their canonical spelling, so the exact equals
    // checks later still match.
    if (v.equalsIgnoreCase(LAST_NON_ZERO)) v = LAST_NON_ZERO;
    else if (v.equalsIgnoreCase(RELENQUISH)) v = RELENQUISH;
    else v = Integer.toString(Math.max(0, Math.min(100, (int)Math.round(Double.parseDouble(v)))));
    // Numeric input has already been rounded and clamped to 0..100. For example, "150%" gives
    // "100", "-5" gives "0" and "49.5" gives "50".
    action.setLevel(v);
    return action;
  }

  /**
   * The level that is written: the percent, or the device codes for
   * last non-zero level (0xF0) and relinquish (0xFF).
   */
  public double getLevelValue()
  {
    if (LAST_NON_ZERO.equals(getLevel())) return BTransitionState.AUTO_ON;
    if (RELENQUISH.equals(getLevel())) return BTransitionState.RELENQUISH;
    // Any other text is parsed as a number. A non-numeric level set directly through setLevel
    // would throw here.
    return Double.parseDouble(getLevel());
  }

  @Override
  public void _doFire(DashboardGroup group)
  {
    // The value is wrapped as a BDouble because setGroupValue takes a named slot and a Baja value.
    group.setGroupValue("level", BDouble.make(getLevelValue()));

    AuditLogger.logAuditEvent(BAuditLogSeverity.medium, "schedule " + getSchedule().getName() + " " + toString(null), group.getGUIDisplayName(), "level");
  }

  @Override
  public String toString(Context cx)
  {
    return "set level " + getResponseActionValue();
  }

  @Override
  public JSONObject toJSON()
  {
    JSONObject obj = super.toJSON();
    obj.put("type", "Level");
    obj.put("value", getResponseActionValue());
    return obj;
  }

  @Override
  public String getResponseAction()
  {
    return "Level";
  }

  @Override
  public String getResponseActionValue()
  {
    String v = getLevel();
    // A number such as "50" is shown as "50%"; the two keywords are shown unchanged.
    return (LAST_NON_ZERO.equals(v) || RELENQUISH.equals(v)) ? v : v + "%";
  }
}
