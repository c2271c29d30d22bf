/*
 * Models a four-button switch on BLMSwitch; init, called by both constructors, sets the name, the
 * device type and the "buttons" point, and the Type, icon, icon URL and icon name identify the
 * model.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMSW104 extends BLMSwitch 
{
    public static final Type TYPE = Sys.loadType(BWSLMSW104.class);
    @Override
    public Type getType(){return TYPE;}
    
    public BWSLMSW104(long serialNumber,int lmclass,int lmtype)
    {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    public BWSLMSW104()
    {
        init();
    }
    private void init()
    {
        setDeviceName("Four Button Switch");
        setDeviceType("LMSW_104");
        // Four buttons, written as 4.0 because the numeric point takes a double; this is the
        // largest count among the switch models.
        setNumericPointValue("buttons",4.0);
    }
    
    @Override
    public BIcon getIcon(){return icon;}
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMSW104.png");    
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMSW104.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMSW104.png";
    }      
}
