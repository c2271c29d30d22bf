package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMPL201 extends BWSLMRC {
	//  *****  Type Definition *****          
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BWSLMPL201.class );


	/**
	 *  Need an icon property for the object
	 */
	private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMPL201.png");

	private final void init(){
		setDeviceName("One Relay Plug Load Controller");
		setDeviceType("LMPL_201");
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
		return "ord?module://segmentManager/com/belvanor/icons/default/LMPL201.png";
	}



	/**
	 * Method to return the Icon file name.
	 * @return String
	 */
	public String getIconName(){
		return "LMPL201.png";
	}				


	public BWSLMPL201( int device, int panel, int adr){
		super(device, panel, adr);
		init();
	}
	/**
	 * Default Constructor
	 */
	public BWSLMPL201(){ 
		init(); 
	}
}
