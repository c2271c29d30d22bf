/*
 * Models an LMLS-400 closed-loop daylight controller as a Niagara component whose settings mirror
 * BACnet objects on the device. createBacnetWrites builds one BacnetWrite per writable setting,
 * each addressed by a BACnet property id, an object type and an object instance offset by
 * getNumberInRoom. When a setting changes, changed forwards it to its writer only if the bridge is
 * present and enabled, the component is running, the BACnet device is not down, and
 * BLMDevice.propertyNeedsWrite agrees. Both constructors start with every writer null, so edits
 * made before createBacnetWrites reach no writer.
 */
package com.belvanor.device;

import com.belvanor.enums.BDaylightOperationMode;
import com.belvanor.enums.BOffMultiplierType;
import com.belvanor.util.BacnetWrite;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

public class BWSLMLS400 extends BLMLS {
	/**
	 * The light level has no writer and no branch in changed, so setting it only updates the
	 * component; it starts at 0.0 with stale status, in footcandles with one decimal, ranging 0.0
	 * to 65535.5.
	 */
	public BStatusNumeric getLevel() { return (BStatusNumeric)get( level ); }
	public void setLevel( BStatusNumeric value ){ set( level, value, null ); }
	/**
	 * @description Slot for the light level.
	 */
	public static final Property level = 
		newProperty( 
				10, 
				new BStatusNumeric(
						0.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "footcandle" ), 1, 0.0, 65535.5));

	/**
	 * Default 20.0 percent per second within 1 to 100; sent as the present value of analog value
	 * 4100 plus the room number.
	 */
	public BStatusNumeric getFadeRate() { return (BStatusNumeric)get( fadeRate ); }
	public void setFadeRate( BStatusNumeric value ){ set( fadeRate, value, null ); }
	/**
	 * @description This is the rate of change of the dimming.
	 */
	public static final Property fadeRate = 
		newProperty( 
				2, 
				new BStatusNumeric(
						20.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "percent per second" ), 1, 1.0, 100.0));

	/**
	 * Sent to analog value 4200 plus the room number; the facets allow 1 to 255 footcandles,
	 * default 50.
	 */
	public BStatusNumeric getDaySetpoint() { return (BStatusNumeric)get( daySetpoint ); }
	public void setDaySetpoint( BStatusNumeric value ){ set( daySetpoint, value, null ); }
	/**
	 * @description Light level setpoint for the day period.
	 */
	public static final Property daySetpoint = 
		newProperty( 
				2, 
				new BStatusNumeric(
						50.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "footcandle" ), 1, 1.0, 255.0));

	/**
	 * Sent to analog value 4300 plus the room number, with the same 1 to 255 range as the day
	 * setpoint and a default of 10.
	 */
	public BStatusNumeric getNightSetpoint() { return (BStatusNumeric)get( nightSetpoint ); }
	public void setNightSetpoint( BStatusNumeric value ){ set( nightSetpoint, value, null ); }
	/**
	 * @description Light level setpoint for the night period.
	 */
	public static final Property nightSetpoint = 
		newProperty( 
				2, 
				new BStatusNumeric(
						10.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "footcandle" ), 1, 1.0, 255.0));

	/**
	 * Whole minutes only (zero decimals), from 3 to 30, default 10; sent to analog value 4400 plus
	 * the room number.
	 */
	public BStatusNumeric getOffSetpointDelay() { return (BStatusNumeric)get( offSetpointDelay ); }
	public void setOffSetpointDelay( BStatusNumeric value ){ set( offSetpointDelay, value, null ); }
	/**
	 * @description Off setpoint delay in minutes.
	 */
	public static final Property offSetpointDelay = 
		newProperty( 
				2, 
				new BStatusNumeric(
						10.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "minute" ), 0, 3, 30.0));

	/**
	 * Allows up to 3000 footcandles, well above the 255 limit of the day and night setpoints;
	 * default 7.5, sent to analog value 4500 plus the room number.
	 */
	public BStatusNumeric getSetpointOn() { return (BStatusNumeric)get( setpointOn ); }
	public void setSetpointOn( BStatusNumeric value ){ set( setpointOn, value, null ); }
	/**
	 * @description Setpoint On light level.
	 */
	public static final Property setpointOn = 
		newProperty( 
				2, 
				new BStatusNumeric(
						7.5,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "footcandle" ), 1, 1.0, 3000.0));

	/**
	 * Enum default mult150, written to multi-state value 4100 plus the room number: the same
	 * instance number as fade rate but a different object type.
	 */
	public BStatusEnum getSetpointOff() { return (BStatusEnum)get( setpointOff ); }
	public void setSetpointOff( BStatusEnum value ){ set( setpointOff, value, null ); }
	/**
	 * @description Setpoint Off multiplier.
	 */
	public static final Property setpointOff = 
		newProperty( 
				2, 
				new BStatusEnum(BOffMultiplierType.mult150,
						BStatus.stale ),
				BFacets.makeEnum( BEnumRange.make( BOffMultiplierType.TYPE ) ) );

	/**
	 * Written to multi-state value 4000 plus the room number, which shares its instance number
	 * with the description's analog value object.
	 */
	public BStatusEnum getOperationMode() { return (BStatusEnum)get( operationMode ); }
	public void setOperationMode( BStatusEnum value ){ set( operationMode, value, null ); }
	/**
	 * @description Daylight operation mode of the controller, dimming by default.
	 */
	public static final Property operationMode = 
		newProperty( 
				2, 
				new BStatusEnum(BDaylightOperationMode.dimming,
						BStatus.stale ),
				BFacets.makeEnum( BEnumRange.make( BDaylightOperationMode.TYPE ) ) );

	//  *****  Type Definition *****          
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BWSLMLS400.class );


	/**
	 *  Need an icon property for the object
	 */
	private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMLS400.png");

	//  ***** BacnetWrite Implementations ***** 
	private BacnetWrite bwDescription;
	/**
	 * Each writer stays null until createBacnetWrites runs, and changed skips any setting whose
	 * writer is null.
	 */
	private BacnetWrite bwFadeRate;
	private BacnetWrite bwDaySetpoint;
	private BacnetWrite bwNightSetpoint;
	private BacnetWrite bwOffSetpointDelay;
	private BacnetWrite bwSetpointOn;
	private BacnetWrite bwSetpointOff;
	private BacnetWrite bwOperationMode;	

	/**
	 * Only the three-argument constructor calls this, so the no-argument constructor leaves the
	 * name and type at whatever the superclass sets.
	 */
	private final void init(){
		setDeviceName("Daylight Controller Closed Loop");
		setDeviceType("LMLS-400");
	}

	//  ***** Changed Method *****  
	/**
	 * Changed method to write property to Bacnet device when the property is changed.
	 * @param prop
	 * @param context
	 */
	public void changed( Property prop, Context context ){
		// getBC can return null, and the gate below checks for that before any writer is used.
		BWSNetworkBridge bnb = this.getBC();
		if (( bnb != null ) && (isRunning()==true) && (bnb.getEnabled()==true) && (this.getBacnetDevice().getStatus().isDown() == false)){
			// Settings are matched by Property identity, so a property not listed here, such as
			// level, falls through with no write.
			if (prop == this.description && bwDescription != null) { 
				// Even with a writer present, the value is sent only when
				// BLMDevice.propertyNeedsWrite reports that this property needs writing.
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwDescription.onChange(context); 
				}
			} 
			else if (prop == this.fadeRate && bwFadeRate != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwFadeRate.onChange(context); 
				}
			}
			else if (prop == this.daySetpoint && bwDaySetpoint != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwDaySetpoint.onChange(context); 
				}
			}	  
			else if (prop == this.nightSetpoint && bwNightSetpoint != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwNightSetpoint.onChange(context); 
				}
			}
			else if (prop == this.offSetpointDelay && bwOffSetpointDelay != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwOffSetpointDelay.onChange(context); 
				}
			}
			else if (prop == this.setpointOn && bwSetpointOn != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwSetpointOn.onChange(context); 
				}
			}
			else if (prop == this.setpointOff && bwSetpointOff != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwSetpointOff.onChange(context); 
				}
			}
			else if (prop == this.operationMode && bwOperationMode != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwOperationMode.onChange(context); 
				}
			} 
		}
		// Called on every change, whether or not a BACnet write was triggered, so the inherited
		// handling always runs.
		super.changed( prop, context );
	}


	/**
	 * Method to create the BacnetWrite Objects for each of the writable properties.
	 */
	public void createBacnetWrites(){
		// Property id 28 is the BACnet description and 85 is present value; object type 2 is
		// analog value and 19 is multi-state value. For example, with room number 3, the
		// description goes to analog value 4003, fade rate to analog value 4103 and the off
		// multiplier to multi-state value 4103.
		BWSNetworkBridge bnb = this.getBC();
		// BACnet property id, object type, object instance
		bwDescription = new BacnetWrite(this, this.description, bnb, 28, 2, 4000 + getNumberInRoom() );
		// Passes 16 to the description writer as its string maximum.
		bwDescription.setStringMax(16);
		bwFadeRate = new BacnetWrite(this, this.fadeRate, bnb, 85, 2, 4100 + getNumberInRoom(), false );
		bwDaySetpoint = new BacnetWrite(this, this.daySetpoint, bnb, 85, 2, 4200 + getNumberInRoom(), false );
		bwNightSetpoint = new BacnetWrite(this, this.nightSetpoint, bnb, 85, 2, 4300 + getNumberInRoom(), false );
		bwOffSetpointDelay = new BacnetWrite(this, this.offSetpointDelay, bnb, 85, 2, 4400 + getNumberInRoom(), false );
		bwSetpointOn = new BacnetWrite(this, this.setpointOn, bnb, 85, 2, 4500 + getNumberInRoom(), false );
		bwSetpointOff = new BacnetWrite(this, this.setpointOff, bnb, 85, 19, 4100 + getNumberInRoom(), false );
		bwOperationMode = new BacnetWrite(this, this.operationMode, bnb, 85, 19, 4000 + getNumberInRoom(), false);			
	}

	/**
	 * Provides access to the 16x16 icon of this device.
	 * @return Icon
	 */
	public BIcon getIcon(){
		// One static icon is shared by every instance; it points at the 16x16 image in the
		// segmentManager module.
		return icon;
	}


	/**
	 * Method to return the Icon URL.
	 * @return String
	 */
	public String getIconURL(){
		// Points to the default icon folder rather than the 16x16 folder used by getIcon.
		return "ord?module://segmentManager/com/belvanor/icons/default/LMLS400.png";
	}



	/**
	 * Method to return the Icon file name.
	 * @return String
	 */
	public String getIconName(){
		return "LMLS400.png";
	}


	/**
	 *  Resets all BacnetWrite references.
	 */
	private final void clearWrites(){
		// Nulling every writer puts changed into its no-write state until createBacnetWrites runs
		// again.
		bwDescription=null;
		bwFadeRate=null;
		bwDaySetpoint=null;
		bwNightSetpoint=null;
		bwOffSetpointDelay=null;
		bwSetpointOn=null;
		bwSetpointOff=null;
		bwOperationMode=null;		
	}	
	/**
	 * The device, panel and address go to the superclass; the writers are cleared before init sets
	 * the name and type.
	 */
	public BWSLMLS400( int device, int panel, int adr){
		super(device, panel, adr);
		clearWrites();
		this.init();
	}
	/**
	 * Unlike the three-argument constructor, this one does not call init.
	 */
	public BWSLMLS400(){ 
		clearWrites(); 
	}
}
