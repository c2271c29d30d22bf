/*
 * Defines an eight-button switch model on top of BLMSwitch. A static block registers its Baja Type
 * using the class resolved by class_. Both constructors call init to set the device name, type
 * code and a button count of 8. The icon methods return this model's images.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
  * BWSLMSW108 is a network device.
  */

public class BWSLMSW108 extends BLMSwitch
{

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////

  	public static final Type TYPE;
  	static {
  		Class c = BWSLMSW108._class;
  		// The descriptor names an array of BWSLMSW108. With isArray false, class_ returns the
  		// component type, BWSLMSW108, which Sys.loadType turns into TYPE.
  		if (c == null) c = _class = class_("[Lcom.belvanor.device.BWSLMSW108;",false);
  		TYPE = Sys.loadType(c);
  	}

    public Type getType() { return TYPE; }

    private final void init(){
      setDeviceName("Eight Button Switch");
      setDeviceType("LMSW_108");
      setButtons(8);
    }

    public BIcon getIcon() { return icon; }
    private static final BIcon icon;
    static
    {
    	icon = BIcon.make( "local:|module://segmentManager/com/belvanor/icons/16x16/LMSW108.png" );
    }

    public String getIconURL() { return "ord?module://segmentManager/com/belvanor/icons/default/LMSW108.png"; }
    public String getIconName() { return "LMSW108.png"; }

    static Class _class;

    static Class class_(String className, boolean isArray) {
      Class c;
      try {
        c = Class.forName(className);
      } catch (ClassNotFoundException x) {
        throw new NoClassDefFoundError(x.getMessage());
      }
      return isArray || c.isPrimitive() ? c : c.getComponentType();
    }

  public BWSLMSW108(int node, int device, int network)
  {
      super( node, device, network );
      // Calling init after super means the model's fixed name, type code and button count are set
      // once node, device and network have been handed to BLMSwitch.
      init();
  }

  public BWSLMSW108()
  {
    init();
  }

}
