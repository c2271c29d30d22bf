/*
 * Models a three-load room controller that only registers its Type, applies name, device type and
 * load count through init from both constructors, and supplies its icon; configuration XML comes
 * from BWSLMRC, as getDeviceXML is not overridden here.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMRC213 extends BWSLMRC  
{
    public static final Type TYPE = Sys.loadType(BWSLMRC213.class);
    @Override
    public Type getType(){return TYPE;}
    
    public BWSLMRC213(long serialNumber,int lmclass,int lmtype)
    {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    public BWSLMRC213()
    {
        init();
    }
    private void init()
    {
        setDeviceName("Three Relay Room Controller");
        setDeviceType("LMRC_213");
        // Three is the highest load count among these models; the other room controllers set one
        // or two.
        setLoadCount(3);
    }
    @Override
    public BIcon getIcon(){return icon;}
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMRC213.png");   
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMRC213.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMRC213.png";
    }  
}
