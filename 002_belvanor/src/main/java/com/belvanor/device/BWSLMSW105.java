/*
 * Defines the five-button scene switch device type. Construction sets its display name, type code
 * and button count, and the icon methods return fixed resource paths.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*
 This class represents a BelvaNor LM-SW-105 switch device.
 */
public class BWSLMSW105
    extends BLMSwitch
{

    @Override
    public Type getType() { return TYPE; }

    /**
     * Registered once when the class loads; getType returns this shared instance, so every object
     * of this class reports the same type.
     */
    public static final Type TYPE = Sys.loadType(BWSLMSW105.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

    public BWSLMSW105(long serialNumber, int lmclass, int lmtype) { super(serialNumber, lmclass, lmtype); init(); }
    public BWSLMSW105()
    {
        init();
    }

    /**
     * Both constructors run this, so the name, type code and a buttons point of 5 are set however
     * the object is created.
     */
    private void init()
    {
        setDeviceName("Scene Switch");
        setDeviceType("LMSW_105");
        setNumericPointValue("buttons", 5);
    }


    ////////////////////////////////////////////////////////////////
    // Icon
    ////////////////////////////////////////////////////////////////

    public BIcon getIcon() { return icon; }
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMSW105.png");

    @Override
    public String getIconURL() { return "/module/lmxm/com/belvanor/icons/default/LMSW105.png" ; }

    @Override
    public String getIconName() { return "LMSW105.png";}
}
