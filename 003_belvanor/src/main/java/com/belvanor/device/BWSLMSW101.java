/*
 * Defines a one-button wall switch on top of BLMSwitch. Its Type is resolved once in a static
 * block, and either constructor calls init, which sets the display name, the LMSW_101 type code
 * and a button count of 1. The 16x16 icon is built once and shared by all instances, while the URL
 * and name methods return fixed strings.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
  * BWSLMSW101 is a network device.
  */

public class BWSLMSW101 extends BLMSwitch
{

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////

  	public static final Type TYPE;
  	static {
  		Class c = BWSLMSW101._class;
  		if (c == null) c = _class = class_("[Lcom.belvanor.device.BWSLMSW101;",false);
  		TYPE = Sys.loadType(c);
  	}

    public Type getType() { return TYPE; }

    private final void init(){
      setDeviceName("One Button Switch");
      setDeviceType("LMSW_101");
      setButtons(1);
    }

    public BIcon getIcon() { return icon; }
    private static final BIcon icon;
    static
    {
    	icon = BIcon.make( "local:|module://segmentManager/com/belvanor/icons/16x16/LMSW101.png" );
    }

    public String getIconURL() { return "ord?module://segmentManager/com/belvanor/icons/default/LMSW101.png"; }
    public String getIconName() { return "LMSW101.png"; }

    static Class _class;

    static Class class_(String className, boolean isArray) {
      Class c;
      try {
        c = Class.forName(className);
      } catch (ClassNotFoundException x) {
        throw new NoClassDefFoundError(x.getMessage());
      }
      // With isArray false and a non-primitive class, the component type is returned, so the array
      // form of the name yields the element class itself.
      return isArray || c.isPrimitive() ? c : c.getComponentType();
    }

  public BWSLMSW101(int node, int device, int network)
  {
      super( node, device, network );
      init();
  }

  public BWSLMSW101()
  {
    init();
  }

  
}
