/*
 * Defines the two-relay room controller variant of BWSLMRC. A static block resolves this class and
 * loads its Niagara Type, which getType returns. Both constructors run init after any parent setup
 * to set the device name, type code and a load count of 2, and the icon accessors return fixed
 * module-based image paths.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
  * BWSLMRC212 is a network device.
  */

public class BWSLMRC212 extends BWSLMRC
{

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////

  	public static final Type TYPE;
  	static {
  		Class c = BWSLMRC212._class;
  		// The array descriptor resolves to an array class, and class_ returns its element type,
  		// which is this class; the result is cached in _class.
  		if (c == null) c = _class = class_("[Lcom.belvanor.device.BWSLMRC212;",false);
  		TYPE = Sys.loadType(c);
  	}

    public Type getType() { return TYPE; }

    private final void init(){
      setDeviceName("Two Relay Room Controller");
      setDeviceType("LMRC_212");
      setLoadCount(2);
    }

    public BIcon getIcon() { return icon; }
  	private static final BIcon icon;
  	static
  	{
  		icon = BIcon.make( "local:|module://segmentManager/com/belvanor/icons/16x16/LMRC212.png" );
  	}
  	
    public String getIconURL() { return "ord?module://segmentManager/com/belvanor/icons/default/LMRC212.png"; }
    public String getIconName() { return "LMRC212.png"; }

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

  public BWSLMRC212(int node, int device, int network)
  {
      super( node, device, network );
      init();
  }

  public BWSLMRC212() {
      init();
  }

  
}
