/*
 * Defines the eight-button switch device type, setting its name, type code and an eight-button
 * point at construction and supplying fixed icon paths.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWSLMSW108 represents a BelvaNor LM-SW-108 switch device.
 */
public class BWSLMSW108
    extends BLMSwitch
{

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BWSLMSW108.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

    public BWSLMSW108(long serialNumber, int lmclass, int lmtype) { super(serialNumber, lmclass, lmtype); init(); }
    public BWSLMSW108()
    {
        init();
    }

    /**
     * Both constructors call this after the parent constructor has finished, so these values
     * override whatever the parent set; buttons is 8 here, against 5 on the scene switches.
     */
    private void init()
    {
        setDeviceName("Eight Button Switch");
        setDeviceType("LMSW_108");
        setNumericPointValue("buttons", 8);


    }

    ////////////////////////////////////////////////////////////////
    // Icon
    ////////////////////////////////////////////////////////////////

    public BIcon getIcon() { return icon; }
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMSW108.png");

    @Override
    public String getIconURL() { return "/module/lmxm/com/belvanor/icons/default/LMSW108.png" ; }

    @Override
    public String getIconName() { return "LMSW108.png";}

}
