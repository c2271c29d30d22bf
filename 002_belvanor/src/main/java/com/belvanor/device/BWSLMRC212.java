/*
 * Models a two-load room controller: it registers its Type, sets name, device type and load count
 * of 2 through init from both constructors, and supplies its icon, while XML generation is left to
 * BWSLMRC since getDeviceXML is not overridden.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMRC212 extends BWSLMRC  
{
    public static final Type TYPE = Sys.loadType(BWSLMRC212.class);
    @Override
    public Type getType(){return TYPE;}
    
    public BWSLMRC212(long serialNumber,int lmclass,int lmtype)
    {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    public BWSLMRC212()
    {
        init();
    }
    private void init()
    {
        // BWSLMRC102, BWSLMRC112 and BWSLMRC112M use the same display name; the device type string
        // tells them apart.
        setDeviceName("Two Relay Room Controller");
        setDeviceType("LMRC_212");
        setLoadCount(2);
    }
    @Override
    public BIcon getIcon(){return icon;}
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMRC212.png");   
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMRC212.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMRC212.png";
    }  
}
