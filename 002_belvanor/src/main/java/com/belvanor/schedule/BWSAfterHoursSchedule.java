/*
 * Exposes a schedule's on/off result as an inverted after-hours point. When the shared schedule
 * logic reports its flag, afterHours takes the opposite value and is marked ok, and the flag is
 * then passed up to the superclass. XML loading, first-group lookup and status XML all hand this
 * property or this instance to the BWSSchedule helpers.
 */
package com.belvanor.schedule;

import com.belvanor.component.WSGroup;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class BWSAfterHoursSchedule
  extends BWSSchedule {

  /**
   * Starts stale, so it reads as unknown until the first scheduled update; true displays as "After
   * Hours" and false as "Normal Hours".
   */
  public static final Property afterHours = newProperty(9,
    new BStatusBoolean(true, BStatus.stale), BFacets.makeBoolean("After Hours",
    "Normal Hours"));

  public BStatusBoolean getAfterHours() {
    return (BStatusBoolean) get(afterHours);
  }

  public void setAfterHours(BStatusBoolean v) {
    set(afterHours, v, null);
  }

  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BWSAfterHoursSchedule.class);

  public static BWSSchedule make(XElem xelem) {
    BWSAfterHoursSchedule awsahs = new BWSAfterHoursSchedule();
    return BWSSchedule.make(xelem, awsahs);
  }

  public String getActionType() {
    return "Normal/After Hours";
  }

  protected void setScheduleValue(boolean flag) {
    if (!isRunning())
      return;
    // Inverted: a true schedule flag gives false, shown as "Normal Hours". While not running
    // nothing is written, so the last value and status stay.
    getAfterHours().setValue(!flag);
    getAfterHours().setStatus(BStatus.ok);
    super.setScheduleValue(flag);
  }

  public WSGroup getFirstGroup() {
    return getFirstGroup(afterHours);
  }

  public String statusXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("<afterHours>").append(getDisplayValue(afterHours)).append(
      "</afterHours>\n");
    sb.append(super.statusXML());
    return sb.toString();
  }
}
