/*
 * Models the LMPS-104 partition switch directly on BLMDevice. init sets its name and type and
 * clears the inherited manageableDevice flag. The GUI overrides report the partition device type
 * and its summary name, and getDeviceXML supplies only an empty, hidden Read Only section.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * <pre>
 * LMPS-104
 * PARTITION SWITCH
 * </pre>
 */
public class BWSLMPS104
  extends BLMDevice
{

  public static final Type TYPE = Sys.loadType(BWSLMPS104.class);
  
  @Override
  public Type getType() { return TYPE; }
  
  /*
   ****************************************************************************
   * Constructors
   ****************************************************************************
   */

  public BWSLMPS104()
  {
    init();
  }

  public BWSLMPS104(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }

  private void init()
  {
    setDeviceName("Partition Switch");
    setDeviceType("LMPS-104");
    // Both constructors pass through init, so every instance ends with manageableDevice set to
    // false.
    manageableDevice = false;
  }

  /*
   ****************************************************************************
   * Class variables
   ****************************************************************************
   */

  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMSW104.png");

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  @Override
  public String getIconURL() {
    return "/module/lmxm/com/belvanor/icons/default/LMSW104.png";
  }
  
  @Override
  public String getIconName() {
    return "LMSW104.png";
  }

  
  /*
   ****************************************************************************
   * Extensions for generic GUI
   ****************************************************************************
   */
  
  public static final String GUI_DEVICE_TYPE = "partition";
  /**
   * getGUIDeviceType and getGUIDeviceTypeSummaryName return these constants, so changing them
   * changes what the generic GUI receives for this device.
   */
  public static final String GUI_DEVICE_SUMMARY_NAME = "Partition Switches";

  @Override
  public String getGUIDeviceType()
  {
    return GUI_DEVICE_TYPE;
  }

  @Override
  public String getGUIDeviceTypeSummaryName()
  {
    return GUI_DEVICE_SUMMARY_NAME;
  }
  
  public String getDeviceXML(){
    String xml = deviceGeneralXML(this);
    
    StringBuilder sb = new StringBuilder();
    
    // The section has no entries, but the placeholder is still replaced, so no %SECTIONS% marker
    // is left in the returned XML.
    sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
    sb.append("</section>");
    
    return xml.replace("%SECTIONS%", sb);
  } 

}
