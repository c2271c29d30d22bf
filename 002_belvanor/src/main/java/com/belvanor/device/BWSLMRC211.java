/*
 * Models a one-load room controller that adds to BWSLMRC only its registered Type, the model
 * settings set by init from both constructors, and its icon in three forms; it has no getDeviceXML
 * of its own, so its XML comes from the base class.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMRC211 extends BWSLMRC  
{
    public static final Type TYPE = Sys.loadType(BWSLMRC211.class);
    @Override
    public Type getType(){return TYPE;}
    
    public BWSLMRC211(long serialNumber,int lmclass,int lmtype)
    {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    public BWSLMRC211()
    {
        init();
    }
    private void init()
    {
        // Shares this display name with BWSLMRC101, BWSLMRC111 and BWSLMRC111M; only the device
        // type string differs.
        setDeviceName("One Relay Room Controller");
        setDeviceType("LMRC_211");
        setLoadCount(1);
    }
    @Override
    public BIcon getIcon(){return icon;}
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMRC211.png");   
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMRC211.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMRC211.png";
    }
}
