/*
 * Models a one-button switch on top of BLMSwitch: both constructors call init, which sets the
 * display name, the device type and the numeric point "buttons", and the registered Type and icon
 * identify this model.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMSW101 extends BLMSwitch 
{
    public static final Type TYPE = Sys.loadType(BWSLMSW101.class);
    @Override
    public Type getType(){return TYPE;}
    
    public BWSLMSW101(long serialNumber,int lmclass,int lmtype)
    {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    public BWSLMSW101()
    {
        init();
    }
    private void init()
    {
        setDeviceName("One Button Switch");
        setDeviceType("LMSW_101");
        // The point takes a double, so the button count is written as 1.0; the other switch models
        // write 2.0 to 4.0.
        setNumericPointValue("buttons",1.0);
    }
    @Override
    public BIcon getIcon(){return icon;}
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMSW101.png");    
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMSW101.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMSW101.png";
    }  
}
