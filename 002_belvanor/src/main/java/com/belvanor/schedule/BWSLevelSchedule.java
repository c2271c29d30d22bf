/*
 * Drives a percentage level output from the inherited schedule flag. When the flag is true the
 * level is set to the configured controlLevel; otherwise it is set to 0 with a null status.
 * controlLevel is read from XML on loading and written into both the status XML and the properties
 * XML. It is also pushed straight to the level whenever it is edited while the inherited out value
 * is true. Group lookups are keyed on the level property.
 */
package com.belvanor.schedule;

import com.belvanor.component.WSGroup;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.xml.XElem;

public class BWSLevelSchedule
  extends BWSSchedule {

/**
* Slot for the level property.
* @see #getLevel
* @see #setLevel
*/
public static final Property level = newProperty((0x0009), new BStatusNumeric(0.0, BStatus.stale),  BFacets.makeNumeric(UnitDatabase.getUnit("percent"),0,0d,100d));

//Methods for level property.
public BStatusNumeric getLevel() { return (BStatusNumeric)get(level); }
public void setLevel(BStatusNumeric v) { set(level, v, null); }

/**
* Slot for the controlLevel property.
* @see #getControlLevel
* @see #setControlLevel
*/
public static final Property controlLevel = newProperty((0x0004), 100,  BFacets.makeNumeric(UnitDatabase.getUnit("percent"),0,0d,100d));

//Methods for controlLevel property.
public int getControlLevel() { return getInt(controlLevel); }
public void setControlLevel(int v) { setInt(controlLevel, v, null); }

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BWSLevelSchedule.class);

  public static BWSSchedule make(XElem xelem) {
    BWSLevelSchedule bwleveschedule = new BWSLevelSchedule();
    // Without a controlLevel element the level defaults to 100; non-numeric text throws
    // NumberFormatException.
    int i = 100;
    XElem xElem1 = xelem.elem("controlLevel");
    if (xElem1 != null)
      i = Integer.parseInt(xElem1.text().toString());
    bwleveschedule.setControlLevel(i);
    return BWSSchedule.make(xelem, bwleveschedule);
  }
// Methods
  public String getActionType() { return "Set Level"; }
 
  protected void setScheduleValue(boolean flag) {
    // Ignored while not running, so the level keeps its last value and status.
    if (!isRunning())
      return;
    BStatusNumeric bstatusnumeric = getLevel();
    int i = 0;
    if (flag)
      i = getControlLevel();
    // For example, with controlLevel 75 the level becomes 75 with ok status when on, and 0 with
    // null status when off.
    bstatusnumeric.setValue(i);
    getLevel().setStatus(flag ? BStatus.ok : BStatus.nullStatus);
    super.setScheduleValue(flag);
  }
  
  public String groupsXML() {
    // Lists each group linked to the level property. Names go inside CDATA, so their characters
    // are not escaped, and each group's handle ord is written beside its name.
    WSGroup awsgroup[] = getAllGroups(level);
    StringBuffer sb = new StringBuffer();
    sb.append("\t<groups>\n");
    
    for (int i = 0; i < awsgroup.length; i++) {
      WSGroup wsgroup = awsgroup[i];
      sb.append(new StringBuffer(
        "\t\t<group><name><![CDATA[")
        .append(wsgroup.getName()).append("]]></name>")
        .append("<handle>")
        .append(((BComponent) wsgroup).getHandleOrd().toString()).
        append("</handle>").
        append("</group>\n").toString());
    }

    sb.append("\t</groups>\n");
    return sb.toString();
  }
  

  public String statusXML() {
    StringBuffer sb = new StringBuffer();
    sb
        .append(new StringBuffer("\t\t<controlLevel>").append(
            getControlLevel()).append("</controlLevel>\n").toString());
    sb.append(super.statusXML());
    return sb.toString();
  }

  public String propertiesXML() {
    StringBuffer sb = new StringBuffer();
    sb.append(super.propertiesXML());
    sb
        .append(new StringBuffer("\t<controlLevel>").append(
            getControlLevel()).append("</controlLevel>\n").toString());
    return sb.toString();
  }

  public WSGroup getFirstGroup() {
    return getFirstGroup(level);
  }

  public void changed(Property property, Context context) {
    // Changes the live level only while the schedule output is on; when it is off, the new value
    // is first applied at the next scheduled on.
    if((property == controlLevel) && getOut().getValue()) {
      getLevel().setValue(getControlLevel());
    }
    
    // The superclass still receives every property change, including controlLevel.
    super.changed(property, context);
  }
}
