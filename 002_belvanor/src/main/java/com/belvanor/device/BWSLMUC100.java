/*
 * Defines the ceiling-mount ultrasonic sensor device type. Construction sets its name and type
 * code and points _points at the inherited _us_points. A static list holds the eleven shared
 * parameters, each with a label, key, editor kind, options and permission. The list is filled once
 * when the class loads and is common to every instance.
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
 * BWSLMUC100 represents a BelvaNor LMUC-100 ceiling mount ultrasonic sensor.
 */
public class BWSLMUC100
    extends BLMSensor
{

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BWSLMUC100.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

    public BWSLMUC100(long serialNumber, int lmclass, int lmtype) { super(serialNumber, lmclass, lmtype); init(); }
    public BWSLMUC100()
    {
        init();
    }

    /**
     * Assigns the inherited _us_points value to _points instead of building a new set, so this
     * sensor's points come from that field.
     */
    private void init()
    {
        setDeviceName("Ceiling Mount Ultrasonic Sensor");
        setDeviceType("LMUC_100");
        this._points = _us_points;
    }

    public static final List<SharedParamProperty> sharedParams  = new ArrayList<SharedParamProperty>();

    /**
     * Entries run in this order: a read-only name, a Description text box, three read-only sensor
     * fields, four text boxes for the NH and AH time delay and sensitivity, then two walkthrough
     * drop-downs. Every editable entry needs configure permission, and the read-only ones use the
     * default.
     */
    static
    {
        sharedParams.add(new SharedParamProperty("Sensor","name","readonly",null,BTilePermission.DEFAULT, true));

        sharedParams.add(new SharedParamProperty("Description","description","textbox",null, BTilePermission.configure, false));

        sharedParams.add(new SharedParamProperty("Sensor Number","numberInRoom","readonly",null, BTilePermission.DEFAULT, false));
        sharedParams.add(new SharedParamProperty("Sensor Type","occSensorType","readonly",null, BTilePermission.DEFAULT,true));
        sharedParams.add(new SharedParamProperty("State","detectionState","readonly",null, BTilePermission.DEFAULT,true));


        sharedParams.add(new SharedParamProperty("Time Delay NH","timeDelayNH","textbox",null, BTilePermission.configure,false));
        sharedParams.add(new SharedParamProperty("Time Delay AH","timeDelayAH","textbox",null, BTilePermission.configure, false));
        sharedParams.add(new SharedParamProperty("US NH","ultrasonicSensitivityNH","textbox",null, BTilePermission.configure,false));
        sharedParams.add(new SharedParamProperty("US AH","ultrasonicSensitivityAH","textbox",null, BTilePermission.configure,false));

        // BFacets.makeBoolean takes the true text first, so true shows as Enabled and false as
        // Disabled; convertFacets turns those facets into the options value passed with the
        // dropdownDictionary editor.
        sharedParams.add(new SharedParamProperty("Walkthrough NH","walkThroughModeNH","dropdownDictionary",
                DashboardDeviceHelper.convertFacets( BFacets.makeBoolean("Enabled","Disabled")), BTilePermission.configure,false));
        sharedParams.add(new SharedParamProperty("Walkthrough AH","walkThroughModeAH","dropdownDictionary",
                DashboardDeviceHelper.convertFacets(BFacets.makeBoolean("Enabled","Disabled")), BTilePermission.configure,false));

    }


    ////////////////////////////////////////////////////////////////
    // Icon
    ////////////////////////////////////////////////////////////////

    public BIcon getIcon() { return icon; }
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMUC100.png");

    @Override
    public String getIconURL() { return "/module/lmxm/com/belvanor/icons/default/LMUC100.png" ; }

    @Override
    public String getIconName() { return "LMUC100.png";}


}
