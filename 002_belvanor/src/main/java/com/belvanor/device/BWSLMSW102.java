/*
 * Models a two-button switch built on BLMSwitch, differing from the other switch models only in
 * its name, device type, button count and icon; init applies the first three from either
 * constructor.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMSW102 extends BLMSwitch 
{
    public static final Type TYPE = Sys.loadType(BWSLMSW102.class);
    @Override
    public Type getType(){return TYPE;}
    
    public BWSLMSW102(long serialNumber,int lmclass,int lmtype)
    {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    public BWSLMSW102()
    {
        init();
    }
    private void init()
    {
        setDeviceName("Two Button Switch");
        setDeviceType("LMSW_102");
        // The button count goes into the numeric point "buttons" as a double, here 2.0, matching
        // the two buttons in the display name.
        setNumericPointValue("buttons",2.0);
    }
    
    @Override
    public BIcon getIcon(){return icon;}
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMSW102.png");    
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMSW102.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMSW102.png";
    }     
}
