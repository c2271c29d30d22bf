/*
 * Variant of the five-button scene switch that keeps the parent's button count but swaps its name,
 * type code and icons for CCT values.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*
 This class represents a BelvaNor LM-SW-105-CCT switch device.
 */
public class BWSLMSW105CCT
    extends BWSLMSW105
{

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BWSLMSW105CCT.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

    public BWSLMSW105CCT(long serialNumber, int lmclass, int lmtype) { super(serialNumber, lmclass, lmtype); init(); }
    public BWSLMSW105CCT()
    {
        init();
    }

    /**
     * Both init methods are private, so neither overrides the other. Construction first runs the
     * parent init through the super constructor and then this one, so the name ends as CCT Scene
     * Switch rather than Scene Switch.
     */
    private void init()
    {
        setDeviceName("CCT Scene Switch");
        setDeviceType("LMSW_105_CCT");
        setNumericPointValue("buttons", 5);
    }


    ////////////////////////////////////////////////////////////////
    // Icon
    ////////////////////////////////////////////////////////////////

    @Override
    public BIcon getIcon() { return icon; }
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMSW105CCT.png");

    @Override
    public String getIconURL() { return "/module/lmxm/com/belvanor/icons/default/LMSW105CCT.png" ; }

    @Override
    public String getIconName() { return "LMSW105CCT.png";}
}
