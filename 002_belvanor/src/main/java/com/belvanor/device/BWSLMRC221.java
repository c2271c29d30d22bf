/*
 * Models a one-load dimmer room controller: it registers its Type, sets name, device type and load
 * count through init, and supplies its icon three ways, inheriting everything else, including XML
 * generation, from BWSLMRC.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMRC221 extends BWSLMRC  
{
    public static final Type TYPE = Sys.loadType(BWSLMRC221.class);
    @Override
    public Type getType(){return TYPE;}

    /**
     * The no-argument constructor also calls init, so an instance built without a serial number
     * gets the same model settings.
     */
    public BWSLMRC221(){init();}
    public BWSLMRC221(long serialNumber,int lmclass,int lmtype)
    {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    private void init()
    {
        setDeviceName("One Dimmer Room Controller");
        setDeviceType("LMRC_221");
        setLoadCount(1);
    }
    
    @Override
    public BIcon getIcon(){return icon;}
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMRC221.png");   
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMRC221.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMRC221.png";
    }  
}
