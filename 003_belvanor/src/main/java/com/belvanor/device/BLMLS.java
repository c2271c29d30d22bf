package com.belvanor.device;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLMLS extends BLMDevice
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "numberInRoom"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>numberInRoom<code> property.
	 * Number of LS Sensors in room to average.
	 * @see #getNumberInRoom
	 * @see #setNumberInRoom
	 */
	public static final Property numberInRoom = newProperty(1, 0, null);
	
	/**
	 * Get the <code>numberInRoom</code> property.
	 * Number of LS Sensors in room to average.
	 * @see #numberInRoom
	 */
	public int getNumberInRoom() { return getInt(numberInRoom); }
	
	/**
	 * Set the <code>numberInRoom</code> property.
	 * Number of LS Sensors in room to average.
	 * @see #numberInRoom
	 */
	public void setNumberInRoom(int v) { setInt(numberInRoom, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////
	
	@Override
	public Type getType() { return TYPE; } 
	public static final Type TYPE = Sys.loadType(BLMLS.class);
	
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
   public BLMLS(int serialNum, int lmclass, int lmtype)
   {
	   super(serialNum, lmclass, lmtype);
   }

   public BLMLS()
   {		
   		super();
   }
}
