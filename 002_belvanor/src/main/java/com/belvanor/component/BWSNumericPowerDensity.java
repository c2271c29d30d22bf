/*
 * Divides the numeric input by the area slot each time the point executes, writing the quotient
 * into the output with ok status. When the area is zero, the output is zero with fault status. The
 * facets show the result in watts per square foot to two decimals. Each instance names its history
 * from its folder's and its own names and, when the station starts, sets up an out-of-range alarm
 * on its own alarm extension.
 */
package com.belvanor.component;

import com.belvanor.util.AddUpdateDevice;

import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.util.BFormat;

public class BWSNumericPowerDensity extends BWSNumericWritableWithHistory {
  ////////////////////////////////////////////////////////////////
  // Properties
  ////////////////////////////////////////////////////////////////

  public static final Property facets = newProperty(8, BFacets.makeNumeric(UnitDatabase.getUnit("watts per square foot"), 2), null);

  public BFacets getFacets() {
    return (BFacets) get(facets);
  }

  public void setFacets(BFacets v) {
    set(facets, v, null);
  }

  /** Slot for the <code>area</code> property. */

  public static final Property area = newProperty(10, new BStatusNumeric(0.0, BStatus.nullStatus), null);

  public BStatusNumeric getArea() {
    return (BStatusNumeric) get(area);
  }

  public void setArea(BStatusNumeric v) {
    set(area, v, null);
  }

  /** Slot for the <code>alarmExt</code> property. */

  public static final Property alarmExt = newProperty(8, new BAlarmSourceExt(), null);

  public BAlarmSourceExt getAlarmExt() {
    return (BAlarmSourceExt) get(alarmExt);
  }

  public void setAlarmExt(BAlarmSourceExt v) {
    set(alarmExt, v, null);
  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BWSNumericPowerDensity.class);

  ////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////

  public void onExecute(BStatusValue currValue, Context cx) {
    // Power density is the input divided by the area
    double kw = getIn().getValue();
    // The area slot starts at 0.0 with null status and only its value is read, so the output stays
    // faulted until a nonzero area is written.
    double area = getArea().getValue();

    // The result is written into the value passed in rather than into a new object.
    BStatusNumeric result = (BStatusNumeric)currValue;
    
    // A zero area gives a faulted value of zero
    if (area == 0.0) {
      result.setValue(0.0);
      result.setStatus(BStatus.fault);
    } else {  
      // Example: an input of 1500 over an area of 300 gives 5.0 with ok status; a negative area is
      // not checked and gives a negative result.
      result.setValue(kw / area);
      result.setStatus(BStatus.ok);
    }
  }

  public BWSNumericPowerDensity() {
    // Resolved against the history extension, so a point named Density inside folder Floor1 gets
    // the history name Floor1_Density.
    getHistory().setHistoryName(BFormat.make("%parent.parent.name%_%parent.name%"));
  }

  @Override
  public void stationStarted() throws Exception {
    super.stationStarted();
    AddUpdateDevice.setupBelvanorOutOfRangeAlarm(getAlarmExt());
  }

}
