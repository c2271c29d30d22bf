/*
 * Defines the two-load variant of BWSLMRC. Its Type is registered once in a static block. Both
 * constructors call init to set the device name, type code and a load count of 2. The icon methods
 * return this model's 16x16 icon, a default image ord and the bare file name.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
  * BWSLMRC222 is a network device.
  */

public class BWSLMRC222 extends BWSLMRC
{

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////

  	public static final Type TYPE;
  	static {
  		Class c = BWSLMRC222._class;
  		// Class.forName loads the array class for this descriptor, and a ClassNotFoundException is
  		// rethrown as NoClassDefFoundError. With isArray false, class_ returns the component type,
  		// BWSLMRC222.
  		if (c == null) c = _class = class_("[Lcom.belvanor.device.BWSLMRC222;",false);
  		TYPE = Sys.loadType(c);
  	}

    public Type getType() { return TYPE; }

    private final void init(){
      setDeviceName("Two Dimmer Room Controller");
      setDeviceType("LMRC_222");
      setLoadCount(2);
    }

    public BIcon getIcon() { return icon; }
    private static final BIcon icon;
    static
    {
    	icon = BIcon.make( "local:|module://segmentManager/com/belvanor/icons/16x16/LMRC222.png" );
    }

    public String getIconURL() { return "ord?module://segmentManager/com/belvanor/icons/default/LMRC222.png"; }
    public String getIconName() { return "LMRC222.png"; }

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

  public BWSLMRC222()
  {
    // Only the implicit super() runs on this path before init sets the fixed model fields.
    init();
  }

  public BWSLMRC222(int node, int device, int network)
  {
      super( node, device, network );
      init();
  }

  
}
