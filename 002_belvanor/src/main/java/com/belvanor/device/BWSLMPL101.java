/*
 * Models the LMPL-101 single-relay plug load controller on top of BWSLMRC. init sets its name,
 * type and a load count of 1, and the icon overrides name its image. getDeviceXML builds the same
 * Advanced, Read Only and Loads sections as the parent; the only difference is the last argument
 * passed for the Current entry.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * LMPL-101 Plug Load Controller
 */
public class BWSLMPL101
  extends BWSLMRC
{

  public static final Type TYPE = Sys.loadType(BWSLMPL101.class);
  
  @Override
  public Type getType() { return TYPE; }
  
  public BWSLMPL101(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }

  public BWSLMPL101()
  {
    init();
  }
  
  private void init()
  {
    setDeviceName("One Relay Plug Load Controller");
    setDeviceType("LMPL_101");
    // With a load count of 1, getLoadSection looks only for the load whose relay index is 0.
    setLoadCount(1);
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMPL101.png");

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  
  @Override
  public String getIconURL() {
    return "/module/lmxm/com/belvanor/icons/default/LMPL101.png";
  }
  
  @Override
  public String getIconName() {
    return "LMPL101.png";
  }
  
  @Override
  public String getDeviceXML(){
    String xml = deviceGeneralXML(this);
    
    StringBuilder sb = new StringBuilder();
    
    sb.append("<section label=\"Advanced\" name=\"Advanced\">");

    sb.append(getXMLDOUBLE(this, getProperty("watts"), "Watts", 0D, 65535D, 1, "0.0..65535.0", "watt;W;(m2)(kg)(s-3);;", "", true));
    sb.append(getXMLDOUBLE(this, getProperty("voltage"), "Voltage", 0D, 400D, 0, "0.0..400.0", "Volt;V;(m2)(kg)(s-3)(A-1);;", "", false));
    sb.append(getXMLDOUBLE(this, getProperty("current"), "Current", 0D, 25.5D, 3, "0.0..25.5", "Ampere;A;(A);;", "", false));
    sb.append("</section>");
    
    sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
    sb.append(getXMLINT(this, numberInRoom, "Number In Room", "", "", "", true));
    sb.append(getXMLINT(this, loadCount, "Load Count", "", "", "", true));
    sb.append(getXMLINT(this, firstLoad, "First Load", "", "", "", true));
    sb.append("</section>");
    
    sb.append(getLoadSection());
    
    // String.replace swaps every %SECTIONS% marker in the general device XML for the built
    // sections, and it accepts the StringBuilder as a CharSequence.
    return xml.replace("%SECTIONS%", sb);
  }
}
