/*
 * Describes the LMPC-100 ceiling PIR sensor as a BLMSensor. Both constructors run init, which sets
 * the device name and type and selects the PIR point set. createPoints then hides the ultrasonic
 * and detection-scheme slots that the superclass created. A static list, filled once when the
 * class loads, holds the dashboard fields in display order, and the icon overrides all name the
 * LMPC100 image.
 */
package com.belvanor.device;

import com.belvanor.dashboard.DashboardDeviceHelper;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * LMPC-100 (PIR Only Ceiling Sensor)
 */
public class BWSLMPC100
  extends BLMSensor
{

  public static final Type TYPE = Sys.loadType(BWSLMPC100.class);
  
  @Override
  public Type getType() { return TYPE; }
  
  public BWSLMPC100(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    // init runs after the superclass constructor, so the name, type and point set it assigns are
    // the ones this object keeps.
    init();
  }

  public BWSLMPC100()
  {
    init();
  }

  
  private void init()
  {
    setDeviceName("Ceiling Mount PIR Sensor");
    setDeviceType("LMPC_100");
    // _points is switched to the PIR set here, in both constructors, so any points built from
    // _points later come from that set.
    _points = _pir_points;
  }

  /*
   ****************************************
   * Class Variables
   ****************************************
   */

  public static final List<SharedParamProperty> sharedParams = new ArrayList<SharedParamProperty>();

  static
  {
    // Entries are added in the order the dashboard shows them. Each gives a label, the property
    // name, an editor kind, its options, the permission needed and a flag. Read-only entries use
    // DEFAULT permission, and editable textboxes need configure.
    sharedParams.add(new SharedParamProperty("Sensor", "name",
        "readonly", null, BTilePermission.DEFAULT, true));
    sharedParams.add(new SharedParamProperty("Description", "description",
        "textbox", null, BTilePermission.configure, false));
    sharedParams.add(new SharedParamProperty("Sensor Number", "numberInRoom",
        "readonly", null, BTilePermission.DEFAULT, false));
    sharedParams.add(new SharedParamProperty("Sensor Type", "occSensorType",
        "readonly", null, BTilePermission.DEFAULT, true));
    sharedParams.add(new SharedParamProperty("State", "detectionState",
        "readonly", null, BTilePermission.DEFAULT, true));
    sharedParams.add(new SharedParamProperty("Time Delay NH", "timeDelayNH",
        "textbox", null, BTilePermission.configure, false));
    sharedParams.add(new SharedParamProperty("Time Delay AH", "timeDelayAH",
        "textbox", null, BTilePermission.configure, false));
    sharedParams.add(new SharedParamProperty("PIR Sens NH", "pIRSensitivityNH",
        "textbox", null, BTilePermission.configure, false));
    sharedParams.add(new SharedParamProperty("PIR Sens AH", "pIRSensitivityAH",
        "textbox", null, BTilePermission.configure, false));
    // The boolean facets map true to Enabled and false to Disabled, and convertFacets turns them
    // into the dropdown's choices.
    sharedParams.add(new SharedParamProperty("Walkthrough NH", "walkThroughModeNH",
        "dropdownDictionary", DashboardDeviceHelper.convertFacets(BFacets.makeBoolean("Enabled", "Disabled")),  BTilePermission.configure, false));
    sharedParams.add(new SharedParamProperty("Walkthrough AH", "walkThroughModeAH",
        "dropdownDictionary", DashboardDeviceHelper.convertFacets(BFacets.makeBoolean("Enabled", "Disabled")), BTilePermission.configure, false));
  }

  /*
   ****************************************
   * Base Class Method Overrides
   ****************************************
   */
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMPC100.png");

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  @Override
  public String getIconURL() {
    return "/module/lmxm/com/belvanor/icons/default/LMPC100.png";
  }
  @Override
  public String getIconName() {
    return "LMPC100.png";
  }

  @Override
  public void createPoints()
  {
    // The superclass runs first so the slots it creates are in place when hideSlot is called
    // below.
    super.createPoints();
    // PIR only: ultrasonic and detection scheme points do not apply
    hideSlot("ultrasonicSensitivityNH");
    hideSlot("ultrasonicSensitivityAH");

    hideSlot("detectionSchemeTriggerNH");
    hideSlot("detectionSchemeTriggerAH");
    hideSlot("detectionSchemeRetriggerNH");
    hideSlot("detectionSchemeRetriggerAH");

  }
}
