/*
 * Describes a serial interface device derived directly from BLMDevice. init names it, sets its
 * type and marks it not manageable. The GUI type and summary name group it under serial
 * interfaces, and getDeviceXML fills the general device XML with one hidden, empty section.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMDI100 extends BLMDevice
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMDI100.class);

  public BWSLMDI100()
  {
    init();
  }
  
  public BWSLMDI100(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  private void init()
  {
    setDeviceName("Serial Data Interface");
    setDeviceType("LMDI-100");
    // Assigned after the base constructor has run (implicitly in the no-argument constructor), so
    // this value overrides whatever the base class set.
    manageableDevice = false;
  }

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMDI100.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMDI100.png";
  }

  @Override
  public String getIconName()
  {
    return "LMDI100.png";
  }
  
  @Override
  public String getGUIDeviceType()
  {
    return GUI_DEVICE_TYPE;
  }
  
  public static final String GUI_DEVICE_TYPE = "serial";
  
  @Override
  public String getGUIDeviceTypeSummaryName()
  {
    return GUI_DEVICE_SUMMARY_NAME;
  }
  
  public static final String GUI_DEVICE_SUMMARY_NAME = "Serial Interfaces";
  
  @Override
  public String getDeviceXML()
  {
    String xml = deviceGeneralXML(this);
    
    StringBuilder xmlSections = new StringBuilder();
    
    xmlSections.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
    xmlSections.append("</section>");
    
    // Replaces every %SECTIONS% marker in the general XML with the hidden Read Only section. If
    // deviceGeneralXML returned no marker, String.replace leaves the text unchanged and the
    // section does not appear.
    xml = xml.replace("%SECTIONS%", xmlSections);
    
    return xml;
  }

}
