/*
 * Defines the three-button switch model built on BLMSwitch. The Type lookup happens once in a
 * static block using class_, and getType returns that Type. Each constructor ends with init, which
 * assigns the name, the LMSW_103 type code and three buttons.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
  * BWSLMSW103 is a network device.
  */

public class BWSLMSW103 extends BLMSwitch

{

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////

  	public static final Type TYPE;
  	static {
  		Class c = BWSLMSW103._class;
  		if (c == null) c = _class = class_("[Lcom.belvanor.device.BWSLMSW103;",false);
  		// Looks up the Niagara Type for the resolved class; it needs _class to be set first, which
  		// the line before ensures.
  		TYPE = Sys.loadType(c);
  	}

    public Type getType() { return TYPE; }

    private final void init(){
      setDeviceName("Three Button Switch");
      setDeviceType("LMSW_103");
      setButtons(3);
    }

    /**
     * Implementation: overridden to provide an icon to represent this device
     */
    public BIcon getIcon() { return icon; }
  	private static final BIcon icon;
  	static
  	{
  		icon = BIcon.make( "local:|module://segmentManager/com/belvanor/icons/16x16/LMSW103.png" );
  	}
  	
    public String getIconURL() { return "ord?module://segmentManager/com/belvanor/icons/default/LMSW103.png"; }
    public String getIconName() { return "LMSW103.png"; }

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

  public BWSLMSW103(int node, int device, int network)
  {
      super( node, device, network );
      init();
  }

  public BWSLMSW103()
  {
    // The no-argument form skips the parent's address arguments but still applies the model
    // defaults.
    init();
  }

  
}
