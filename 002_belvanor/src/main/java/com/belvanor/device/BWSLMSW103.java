/*
 * Models a three-button switch on BLMSwitch whose init, run from both constructors, sets the
 * display name, device type and the "buttons" point to 3.0; the registered Type and the icon in
 * three forms complete it.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMSW103 extends BLMSwitch 
{
    public static final Type TYPE = Sys.loadType(BWSLMSW103.class);
    @Override
    public Type getType(){return TYPE;}
    
    public BWSLMSW103(long serialNumber,int lmclass,int lmtype)
    {
        // The base constructor takes the serial number, lmclass and lmtype; init then applies the
        // model values.
        super(serialNumber,lmclass,lmtype);
        init();
    }
    public BWSLMSW103()
    {
        init();
    }
    private void init()
    {
        setDeviceName("Three Button Switch");
        setDeviceType("LMSW_103");
        setNumericPointValue("buttons",3.0);
    }
    
    @Override
    public BIcon getIcon(){return icon;}
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMSW103.png");    
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMSW103.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMSW103.png";
    }      
}
