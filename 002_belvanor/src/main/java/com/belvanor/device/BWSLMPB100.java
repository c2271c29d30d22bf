/*
 * Represents a power booster as a plain BLMDevice with no properties of its own. Both constructors
 * set the display name and the device type string through init. The config XML only adds an empty
 * hidden Read Only section in place of %SECTIONS%. Fixed GUI strings and the icon methods identify
 * the device type to the dashboard.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Power booster device (LMPB_100).
 */
public class BWSLMPB100 extends BLMDevice  
{ 
    ////////////////////////////////////////////////////////////////
    // Property Accesors
    ////////////////////////////////////////////////////////////////

    /** <code>Type</code> information */
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSLMPB100.class);

  public BWSLMPB100(long serialNumber, int lmclass, int lmtype) {
    super(serialNumber,lmclass,lmtype);
    init();
  }
  /**
   * The no-arg constructor also runs init, so both paths set the same name and type.
   */
  public BWSLMPB100(){init();}

  private void init() {
      setDeviceName("Power Booster");
      setDeviceType("LMPB_100");
  }
 
    ////////////////////////////////////////////////////////////////
    // DB Import Information
    ////////////////////////////////////////////////////////////////



    private final static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMPB100.png");
    /**
     * Returns the one BIcon created when the class loaded.
     */
    @Override
    public BIcon getIcon()
    {
      return icon;
    }

    // ========================================================
    // Interchangeability (begin)
    // ========================================================
    public static final String GUI_DEVICE_TYPE = "powerbooster";
    /**
     * getGUIDeviceTypeSummaryName returns this summary name, and getGUIDeviceType returns the
     * lowercase key declared just above.
     */
    public static final String GUI_DEVICE_SUMMARY_NAME = "PowerBooster";


    @Override
    public String getIconURL() {
        return "/module/lmxm/com/belvanor/icons/default/LMPB100.png";
    }
    @Override
    public String getIconName() {
        return "LMPB100.png";
    }

    @Override
    public String getDeviceXML() {
        // deviceGeneralXML provides the common markup containing the %SECTIONS% placeholder.
        String xml = deviceGeneralXML(this);
        StringBuilder sb = new StringBuilder();
        
        // The only section written is an empty hidden Read Only one, so the device gets no
        // editable fields from this method.
        sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
        sb.append("</section>");
        // String.replace fills every placeholder occurrence; the result is the general XML with
        // that one empty section.
        xml = xml.replace("%SECTIONS%",sb);
        return xml;
    }
    /**
     * Returns the constant key, so every power booster reports the same GUI device type.
     */
    @Override 
    public  String getGUIDeviceType(){return GUI_DEVICE_TYPE;}
    @Override 
    public  String getGUIDeviceTypeSummaryName(){return GUI_DEVICE_SUMMARY_NAME;}
    // ========================================================
    // Interchangeability (end)
    // ========================================================
}
