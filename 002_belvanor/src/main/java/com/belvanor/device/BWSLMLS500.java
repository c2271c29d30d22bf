/*
 * Represents an open-loop daylight controller on top of BLMLS. Its config XML replaces the
 * %SECTIONS% placeholder with the measured level, three zone values in the 0..200 footcandle
 * range, and the room number in a hidden Read Only section. Only the serial-number constructor
 * applies the display name and the device type string.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Open loop daylight controller (LMLS-500).
 */
public class BWSLMLS500  extends BLMLS
{
    ////////////////////////////////////////////////////////////////
    // Property Accesors
    ////////////////////////////////////////////////////////////////

    /** <code>Type</code> information */
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSLMLS500.class);

   
  /**
   * Invoked only from the serial-number constructor.
   */
  private void init() {
    setDeviceName("Daylight Controller Open Loop");
    setDeviceType("LMLS-500");   
  }
  public BWSLMLS500(long serialNumber, int lmclass, int lmtype) {
    super(serialNumber,lmclass,lmtype);
    init();
  }
  /**
   * Does not call init, so the name and type keep whatever the superclass sets.
   */
  public BWSLMLS500(){}
  

    ////////////////////////////////////////////////////////////////
    // DB Import Information
    ////////////////////////////////////////////////////////////////

    private final static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMLS500.png");
    @Override
    public BIcon getIcon()
    {
      return icon;
    }


    @Override
    public String getIconURL() {
        return "/module/lmxm/com/belvanor/icons/default/LMLS500.png";
    }
    @Override
    public String getIconName() {
        return "LMLS500.png";
    }

    /**
     * Fills the %SECTIONS% placeholder of the general device XML with the sections built below.
     */
    @Override
    public String getDeviceXML() {
        String xml = deviceGeneralXML(this);
        StringBuilder sb = new StringBuilder();
        
        sb.append("<section label=\"Daylight Parameters\" name=\"Daylight Parameters\">");
        // The level field uses the same 0..65535.5 footcandle range as the closed-loop controller.
        sb.append(getXMLDOUBLE(this,getProperty("level"),"Level",0,65535.5,1,"0.0..65535.5","footcandle;fc;;;","",true));
        sb.append("</section>");
        sb.append("<section label=\"Advanced\" name=\"Advanced\">");
        // The three zone fields share the limits 0 to 200, and those limits repeat the range text.
        sb.append(getXMLDOUBLE(this,getProperty("zone1"),"Zone 1",0,200,1,"0.0..200.0","footcandle;fc;;;","",false));
        sb.append(getXMLDOUBLE(this,getProperty("zone2"),"Zone 2",0,200,1,"0.0..200.0","footcandle;fc;;;","",false));
        sb.append(getXMLDOUBLE(this,getProperty("zone3"),"Zone 3",0,200,1,"0.0..200.0","footcandle;fc;;;","",false));
        sb.append("</section>");
        sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
        // Refers to the numberInRoom Property constant directly, rather than looking it up by
        // name.
        sb.append(getXMLINT(this,numberInRoom,"Number In Room","","","",true));
       

        sb.append("</section>");
        // Replaces every occurrence of %SECTIONS%; if there is none, the XML comes back without
        // these sections.
        xml = xml.replace("%SECTIONS%",sb);
        return xml;
    }
}
