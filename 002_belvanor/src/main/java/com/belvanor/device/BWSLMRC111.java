/*
 * Models a one-load room controller: both constructors run init to set its display name, device
 * type and load count, the Type is registered for the framework, the icon is offered three ways,
 * and getDeviceXML renders configuration XML. That method fills the %SECTIONS% marker of the
 * deviceGeneralXML template with Advanced fields for watts, voltage and current, a hidden Read
 * Only block of three integer fields, and then the load sections.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMRC111 extends BWSLMRC  
{
    public static final Type TYPE = Sys.loadType(BWSLMRC111.class);
    @Override
    public Type getType(){return TYPE;}
    
    /**
     * The serial number, lmclass and lmtype go to the base constructor before init sets the model
     * values.
     */
    public BWSLMRC111(long serialNumber,int lmclass,int lmtype)
    {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    public BWSLMRC111()
    {
        init();
    }
    private void init()
    {
        // BWSLMRC101, BWSLMRC111M and BWSLMRC211 carry the same display name, so code that must
        // tell them apart has to use the device type.
        setDeviceName("One Relay Room Controller");
        setDeviceType("LMRC_111");
        setLoadCount(1);
    }
    @Override
    public BIcon getIcon(){return icon;}
    /**
     * The static icon uses the 16x16 folder and getIconURL the default folder; both, and
     * getIconName, refer to LMRC111.png.
     */
    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMRC111.png");   
    
    @Override
    public String getIconURL()
    {
        //loading from within same module we can use the module alias
        return "/module/lmxm/com/belvanor/icons/default/LMRC111.png";
    }    
    @Override
    public String getIconName()
    {
        return "LMRC111.png";
    }
    @Override
    public String getDeviceXML()
    {
        String DeviceXML = deviceGeneralXML(this);
        
        StringBuilder SectionsBuilder = new StringBuilder();
        
        // Current is bounded 0 to 25.5 and its range text reads "0.0..25.5", so numeric limits and
        // text must match; only the watts entry passes true last.
        SectionsBuilder.append("<section label=\"Advanced\" name=\"Advanced\">");
        {
            //Set Watts
            SectionsBuilder.append(getXMLDOUBLE(this, 
                    getProperty("watts"), "Watts", 0, 65535, 1, "0.0..65535.0", 
                    "watt;W;(m2)(kg)(s-3);;", "", true));
            
            //Set Voltage
            SectionsBuilder.append(getXMLDOUBLE(this, 
                    getProperty("voltage"), "Voltage", 0, 400, 0, "0.0..400.0", 
                    "Volt;V;(m2)(kg)(s-3)(A-1);;", "", false));        
            //Set Current
            SectionsBuilder.append(getXMLDOUBLE(this, 
                    getProperty("current"), "Current", 0, 25.5, 3, "0.0..25.5", 
                    "Ampere;A;(A);;", "", false));
        }
        SectionsBuilder.append("</section>"); //advanced section

        //<!-- Read Only Properties -->
        SectionsBuilder.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
        {
            //Number in Room
            SectionsBuilder.append(getXMLINT(this,
                    numberInRoom, "Number In Room", "", "", "", true));  
            //Load Count
            SectionsBuilder.append(getXMLINT(this,
                    loadCount, "Load Count", "", "", "", true));             
            //First Load
            SectionsBuilder.append(getXMLINT(this,
                    firstLoad, "First Load", "", "", "", true));                          
        }
        SectionsBuilder.append("</section>"); //read only section
        
        //Add Load Sections
        SectionsBuilder.append(getLoadSection());

        //insert our sections into template
        DeviceXML = DeviceXML.replace("%SECTIONS%",SectionsBuilder);
        
        return DeviceXML;        
    }    
}
