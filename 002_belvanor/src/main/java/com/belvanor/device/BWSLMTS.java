/*
 * Defines the timer switch device type, which declares its own name and type properties, marks
 * itself as not configurable and describes itself to the dashboard. The shared-parameter list and
 * the GUI constants are static and common to every instance. getDeviceXML fills the general device
 * template with a single hidden, empty section.
 */
package com.belvanor.device;

import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSLMTS represents a BelvaNor LMTS-101 timer switch device.
 */
public class BWSLMTS
    extends BLMDevice
{

    ////////////////////////////////////////////////////////////////
// Property "deviceName"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>deviceName</code> property.
     *
     * @see com.belvanor.device.BWSLMTS#getDeviceName
     */
    public static final Property deviceName = newProperty(0, "LMTS", null);

    ////////////////////////////////////////////////////////////////
// Property "deviceType"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>deviceType</code> property.
     *
     * @see com.belvanor.device.BWSLMTS#getDeviceType
     */
    public static final Property deviceType = newProperty(1, "LMTS", null);


    /**
     * Reads the string stored in the deviceName slot; after construction that is Timer Switch, not
     * the LMTS default given when the property was declared.
     */
    public String getDeviceName()
    {
        return getString(deviceName);
    }

    public void setDeviceName(String val)
    {
        setString(deviceName, val, null);
    }

    public String getDeviceType()
    {
        return getString(deviceType);
    }

    public void setDeviceType(String val)
    {
        setString(deviceType, val, null);
    }


    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BWSLMTS.class);

    ////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

    public static final String GUI_DEVICE_TYPE = "lmts" ;
    public static final String GUI_DEVICE_SUMMARY_NAME = "Timer Switch" ;

    /**
     * This constructor takes no serial number, class or type arguments and only runs init, so
     * those values come from the parent's default constructor.
     */
    public BWSLMTS() { init(); }
    public BWSLMTS(long serialNumber, int lmclass, int lmtype) { super(serialNumber, lmclass, lmtype); init();}

    /**
     * Overwrites the LMTS defaults of both properties with Timer Switch and LMTS-101.
     */
    private void init()
    {
        setDeviceName("Timer Switch");
        setDeviceType("LMTS-101");

        // Always disabled: this device can't be configured
        this.manageableDevice = false;
    }


    ////////////////////////////////////////////////////////////////
    // Shared Parameters
    ////////////////////////////////////////////////////////////////

    public static final List<SharedParamProperty> sharedParams = new ArrayList<SharedParamProperty>();

    /**
     * Filled once when the class loads, so every instance shares the same two entries in this
     * order: a read-only name entry and a description text box that needs configure permission.
     */
    static
    {
        sharedParams.add(new SharedParamProperty("LMRC","name","readonly",null,BTilePermission.DEFAULT, true));

        sharedParams.add(new SharedParamProperty("Description","description","textbox",null, BTilePermission.configure, false));


    }

    /**
     * Returns the static list itself, so adding to or removing from the result changes it for
     * every timer switch.
     */
    public List<SharedParamProperty> getDeviceSharedParams()
    { return sharedParams; }

    @Override
    public String getGUIDeviceType() { return GUI_DEVICE_TYPE; }

    @Override
    public String getGUIDeviceTypeSummaryName() { return GUI_DEVICE_SUMMARY_NAME ; }

    /**
     * String.replace swaps every occurrence of the %SECTIONS% marker for the built section. If the
     * general template were <device>%SECTIONS%</device>, the result would be <device>, then the
     * empty hidden Read Only section, then </device>. A template without the marker comes back
     * unchanged.
     */
    @Override
    public String getDeviceXML() {
        String r = deviceGeneralXML(this);
        StringBuilder b = new StringBuilder();

        b.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
        b.append("</section>");

        return r.replace("%SECTIONS%",b);
    }

    ////////////////////////////////////////////////////////////////
    // Icon
    ////////////////////////////////////////////////////////////////

    public BIcon getIcon() {  return icon; }
    private static final BIcon icon  = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMTS101.png");

    @Override
    public String getIconURL() { return "/module/lmxm/com/belvanor/icons/default/LMTS101.png"; }

    @Override
    public String getIconName() { return "LMTS101.png"; }

}
