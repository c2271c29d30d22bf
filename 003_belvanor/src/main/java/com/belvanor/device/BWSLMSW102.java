/*
 * Defines a two-button switch variant of BLMSwitch. Static code resolves its class through class_
 * and loads the Niagara Type. The constructors apply init, so the name, the LMSW_102 type code and
 * a count of two buttons are set on every new instance.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
  * BWSLMSW102 is a network device.
  */

public class BWSLMSW102 extends BLMSwitch
{

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////

  	public static final Type TYPE;
  	static {
  		Class c = BWSLMSW102._class;
  		if (c == null) c = _class = class_("[Lcom.belvanor.device.BWSLMSW102;",false);
  		TYPE = Sys.loadType(c);
  	}

    public Type getType() { return TYPE; }

    private final void init(){
      setDeviceName("Two Button Switch");
      setDeviceType("LMSW_102");
      // Two buttons, matching the model named above.
      setButtons(2);
    }

    public BIcon getIcon() { return icon; }
    private static final BIcon icon;
    static
    {
    	icon = BIcon.make( "local:|module://segmentManager/com/belvanor/icons/16x16/LMSW102.png" );
    }

    public String getIconURL() { return "ord?module://segmentManager/com/belvanor/icons/default/LMSW102.png"; }
    public String getIconName() { return "LMSW102.png"; }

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

  public BWSLMSW102(int node, int device, int network)
  {
      super( node, device, network );
      // init runs after the parent constructor has received node, device and network, so these
      // model values are applied last.
      init();
  }

  public BWSLMSW102()
  {
    init();
  }

  
}
