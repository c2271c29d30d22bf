package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMPC100 extends BLMSensor {
	// ****  Type Definition  ****
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BWSLMPC100.class );


	/**
	 *  Need an icon property for the object
	 */
	private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMPC100.png");




	private final void init(){
		setDeviceName("Ceiling Mount PIR Sensor");
		setDeviceType("LMPC_100");
		// add flag 4 to the ultrasonic sensitivity slot
		int flags = this.getFlags(ultrasonicSensitivity);
		flags |= 4;
		this.setFlags(ultrasonicSensitivity, flags);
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
		return "ord?module://segmentManager/com/belvanor/icons/default/LMPC100.png";
	}

	/**
	 * Method to return the Icon file name.
	 * @return String
	 */
	public String getIconName(){
		return "LMPC100.png";
	}

	public BWSLMPC100( int device, int panel, int adr){
		super(device, panel, adr);
		this.init();
	}
	/**
	 * Default Constructor.
	 */
	public BWSLMPC100(){
		init(); 
	}
}
