/*
 * Describes a room I/O module as a BLMSwitch subtype. init sets its name and device type after the
 * base constructor, and the icon methods return fixed lmxm images. getDeviceXML swaps the section
 * placeholder in the general device XML for one hidden, empty Read Only section.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMIO101 extends BLMSwitch
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMIO101.class);
  
  public BWSLMIO101(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  public BWSLMIO101()
  {
    super();
    init();
  }
  
  private void init()
  {
    setDeviceName("Room I/O Module");
    setDeviceType("LMIO_101");
  }

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMIO101.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMIO101.png";
  }

  @Override
  public String getIconName()
  {
    return "LMIO101.png";
  }
  
  @Override
  public String getDeviceXML()
  {
    String xml = deviceGeneralXML(this);
    
    StringBuilder xmlSections = new StringBuilder();
    
    xmlSections.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
    xmlSections.append("</section>");
    
    // String.replace substitutes every occurrence of the marker. If the general XML holds none, it
    // comes back unchanged and the hidden section is not added.
    xml = xml.replace("%SECTIONS%", xmlSections);
    
    return xml;
  }
}
