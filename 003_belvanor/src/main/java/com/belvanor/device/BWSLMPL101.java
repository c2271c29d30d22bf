package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMPL101 extends BWSLMRC {
	//  *****  Type Definition *****          
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BWSLMPL101.class );


	/**
	 *  Need an icon property for the object
	 */
	private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMPL101.png");

	private final void init(){
		setDeviceName("One Relay Plug Load Controller");
		setDeviceType("LMPL_101");
		setLoadCount(1);
	}


	/**
	 * Provides access to the 16x16 icon of this device.
	 * @return Icon
	 */
	public BIcon getIcon(){
		return icon;
	}


	/**
	 * Method to return the Icon URL.
	 * @return String
	 */
	public String getIconURL(){
		return "ord?module://segmentManager/com/belvanor/icons/default/LMPL101.png";
	}



	/**
	 * Method to return the Icon file name.
	 * @return String
	 */
	public String getIconName(){
		return "LMPL101.png";
	}





	public BWSLMPL101( int device, int panel, int adr){
		super(device, panel, adr);
		init();
	}
	/**
	 * Default Constructor
	 */
	public BWSLMPL101(){ 
		init(); 
	}
}
