/*
 * Defines a ceiling-mounted ultrasonic sensor on top of BLMSensor. A static block resolves the
 * class and loads its Niagara Type. Both constructors then call init, which sets the name and the
 * LMUC_100 type code and changes the flags of the inherited pIRSensitivity slot. The icon methods
 * return the LMUC100 image locations.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMUC100 extends BLMSensor
{

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////

  	public static final Type TYPE;
  	static {
  		Class c = BWSLMUC100._class;
  		if (c == null) c = _class = class_("[Lcom.belvanor.device.BWSLMUC100;",false);
  		TYPE = Sys.loadType(c);
  	}

  	public Type getType() { return TYPE; }

    /**
     * Sets no count; the flag change reads the slot's current flags and ORs in 4, so existing
     * flags stay and running init more than once leaves the result unchanged.
     */
    private final void init(){
      setDeviceName("Ceiling Mount Ultrasonic Sensor");
      setDeviceType("LMUC_100");
      // add flag bit 4 to the PIR sensitivity slot
  	  setFlags( pIRSensitivity , getFlags( pIRSensitivity ) | 4 );    
    }

    /**
     * Implementation: overridden to provide an icon to represent this device
     */
    public BIcon getIcon() { return icon; }
  	private static final BIcon icon;
  	static
  	{
  		icon = BIcon.make( "local:|module://segmentManager/com/belvanor/icons/16x16/LMUC100.png" );
  	}
  	
    public String getIconURL() { return "ord?module://segmentManager/com/belvanor/icons/default/LMUC100.png"; }

    public String getIconName() { return "LMUC100.png"; }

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

  public BWSLMUC100(int node, int device, int network)
  {
      super( node, device, network );
      init();
  }

  public BWSLMUC100() {
      init();
  }
  
}
