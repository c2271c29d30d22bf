/*
 * Describes a second room I/O module model derived directly from BLMDevice rather than a switch.
 * init sets its name and type and marks it not manageable. The GUI type and summary name report it
 * as a partition interface, and getDeviceXML fills the general device XML with a single hidden,
 * empty section.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMIO102 extends BLMDevice
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMIO102.class);
  
  public BWSLMIO102(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  public BWSLMIO102()
  {
    super();
    init();
  }
  
  private void init()
  {
    setDeviceName("Room I/O Module");
    setDeviceType("LMIO_102");
    // Set after the base constructor in both constructors, so every instance of this type
    // overrides the inherited field's value.
    manageableDevice = false;
  }

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMIO102.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMIO102.png";
  }

  @Override
  public String getIconName()
  {
    return "LMIO102.png";
  }
  
  @Override
  public String getGUIDeviceType()
  {
    return GUI_DEVICE_TYPE;
  }
  
  public static final String GUI_DEVICE_TYPE = "partition";
  
  @Override
  public String getGUIDeviceTypeSummaryName()
  {
    return GUI_DEVICE_SUMMARY_NAME;
  }
  
  public static final String GUI_DEVICE_SUMMARY_NAME = "Partition Interfaces";
  
  @Override
  public String getDeviceXML()
  {
    String xml = deviceGeneralXML(this);
    
    StringBuilder xmlSections = new StringBuilder();
    
    xmlSections.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
    xmlSections.append("</section>");
    
    // The section text replaces each %SECTIONS% marker. Without a marker in the general XML, the
    // section never appears in the result.
    xml = xml.replace("%SECTIONS%", xmlSections);
    
    return xml;
  }
  
}
