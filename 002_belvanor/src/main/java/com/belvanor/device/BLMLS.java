package com.belvanor.device;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Light sensor base: adds a per-room number and labels the device for the GUI as a light sensor.
 */
public abstract class BLMLS extends BLMDevice
{

	/**
	 * Slot for the {@code numberInRoom} property.
	 * @see #getNumberInRoom
	 * @see #setNumberInRoom
	 */
	public static final Property numberInRoom = newProperty(1, 0, null);
	
	/**
	 * Get the {@code numberInRoom} property.
	 * @see #numberInRoom
	 */
	public int getNumberInRoom() { return getInt(numberInRoom); }
	
	/**
	 * Set the {@code numberInRoom} property.
	 * @see #numberInRoom
	 */
	public void setNumberInRoom(int v) { setInt(numberInRoom, v, null); }

    
    /**
     * Get the type for the {@code BLMLS} class.
     * @see Type
     */
    @Override
    public Type getType() { return TYPE; }
    /**
     * The type for the {@code BLMLS} class.
     * @see Type
     */
    public static final Type TYPE = Sys.loadType(BLMLS.class);
	/*--------------------------------------------------------------------------*/
        
	public BLMLS() {
		super();
	}
	/**
	 * Passes serial number, class and type unchanged to BLMDevice.
	 */
	public BLMLS(long serialNumber, int lmclass, int lmtype) {
		super(serialNumber, lmclass, lmtype);
	}
	@Override
	public JSONObject toRoomReportJson() {
		JSONObject jobj = super.toRoomReportJson();
	    
		// JSONObject.put replaces any "num" entry the base report already set, so numberInRoom is
		// always what is reported.
		jobj.put("num", this.getNumberInRoom());
	    
		return jobj;
	}
	/** The device type used by the GUI.  **/
	public static final String GUI_DEVICE_TYPE = "lightsensor";
	/** The name displayed in the general device list of the summary. **/
	public static final String GUI_DEVICE_SUMMARY_NAME = "Light Sensors";
	@Override
	public String getGUIDeviceType() {
		return GUI_DEVICE_TYPE;
	}
	@Override
	public String getGUIDeviceTypeSummaryName() {
		return GUI_DEVICE_SUMMARY_NAME;
	}
}
