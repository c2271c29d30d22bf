/*
 * Defines the Room I/O Module device, type LMIO_100, as a BLMDevice. The static block loads its
 * TYPE and icon once. Each constructor calls init to set the name and type. getDeviceXML fills the
 * shared device XML with a hidden Read Only section.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMIO100
    extends BLMDevice
{
  public Type getType()
  {
    return TYPE;
  }
  
  private final void init()
  {
    setDeviceName("Room I/O Module");
    setDeviceType("LMIO_100");
  }
  
  public BIcon getIcon()
  {
    return icon;
  }
  
  public String getIconURL()
  {
    return "ord?module://lmxm/com/belvanor/icons/default/LMIO101.png";
  }
  
  public String getIconName()
  {
    return "LMIO101.png";
  }
  
  /**
   * Returns the BLMSwitch GUI type constants even though this class extends BLMDevice.
   */
  public String getGUIDeviceType() { return BLMSwitch.GUI_DEVICE_TYPE; }
  
  public String getGUIDeviceTypeSummaryName() { return BLMSwitch.GUI_DEVICE_SUMMARY_NAME; }
  
  public String getDeviceXML()
  {
    // Each %SECTIONS% marker in the general XML becomes one hidden Read Only section; without a
    // marker the text comes back unchanged.
    return deviceGeneralXML(this).replace("%SECTIONS%", "<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\"></section>");
  }
  
  public static final Type TYPE;
  
  static Class typeClass;
  
  private static final BIcon icon;
  
  // Loads a class from an array descriptor; unless the array itself is wanted, its component type is returned
  static Class lookupClass(String name, boolean keepArray) { try { Class cls = Class.forName(name);
      // With keepArray false, the array named by the descriptor yields its element class, here
      // BWSLMIO100.
      return keepArray ? cls : cls.getComponentType();
    } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  public BWSLMIO100(int serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    // init runs after the superclass constructor, so its name and type are set last.
    init();
  }
  
  public BWSLMIO100() {
    init();
  }
  
  static
  {
    Class cls = typeClass;
    if (cls == null) {
      cls = lookupClass("[Lcom.belvanor.device.BWSLMIO100;", false);
      typeClass = cls;
    }
    TYPE = Sys.loadType(cls);
    icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMIO101.png");
  }
}
