/*
 * Defines a sensor device type on top of BLMSensor that fixes its device name, device type code
 * and icon references. Both constructors call init after the superclass constructor, so every
 * instance gets the same labels.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMDC100 extends BLMSensor
{

  //////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMDC100.class);
  
  
    /**
     * Built once and shared by all instances; it points at the 16x16 image, while getIconURL
     * points at the default folder.
     */
    private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMDC100.png"); 

    public BIcon getIcon() { return icon; }
  
    public String getIconURL() {
       return "ord?module://segmentManager/com/belvanor/icons/default/LMDC100.png";
    }
  
    public String getIconName() {
        return "LMDC100.png";
    }  
  
     private final void init()
     {
       
       setDeviceName("Ceiling Mount Dual Tech Sensor");
       setDeviceType("LMDC_100");
      
     }
     
    public BWSLMDC100(int sn, int lmc, int lmt)
    {
        // The three arguments go to the superclass unchanged, and init then sets this class's
        // labels.
        super(sn, lmc, lmt);
        init();
    }
    
   public BWSLMDC100()
   {
     // The no-argument constructor still sets the labels, so instances made either way match.
     init();
   }     
}
