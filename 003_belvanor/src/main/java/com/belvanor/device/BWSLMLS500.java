package com.belvanor.device;

import com.belvanor.util.BacnetWrite;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

public class BWSLMLS500 extends BLMLS {
	public BStatusNumeric getLevel() { return (BStatusNumeric)get( level ); }
	public void setLevel( BStatusNumeric value ){ set( level, value, null ); }
	/**
	 * @description This is the lighting level of the device.
	 */
	public static final Property level = 
		newProperty( 
				10, 
				new BStatusNumeric(
						0.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "footcandle" ), 1, 0.0, 65535.5));

	public BStatusNumeric getZone1() { return (BStatusNumeric)get( zone1 ); }
	public void setZone1( BStatusNumeric value ){ set( zone1, value, null ); }
	/**
	 * @description This is the desired lighting level in zone 1.
	 */
	public static final Property zone1 = 
		newProperty( 
				10, 
				new BStatusNumeric(
						0.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "footcandle" ), 0, 0.0, 200.0));

	public BStatusNumeric getZone2() { return (BStatusNumeric)get( zone2 ); }
	public void setZone2( BStatusNumeric value ){ set( zone2, value, null ); }
	/**
	 * @description This is the desired lighting level in zone 2.
	 */
	public static final Property zone2 = 
		newProperty( 
				10, 
				new BStatusNumeric(
						0.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "footcandle" ), 0, 0.0, 200.0));

	public BStatusNumeric getZone3() { return (BStatusNumeric)get( zone3 ); }
	public void setZone3( BStatusNumeric value ){ set( zone3, value, null ); }
	/**
	 * @description This is the desired lighting level in zone 3.
	 */
	public static final Property zone3 = 
		newProperty( 
				10, 
				new BStatusNumeric(
						0.0,
						BStatus.stale ),
				BFacets.makeNumeric( UnitDatabase.getUnit( "footcandle" ), 0, 0.0, 200.0));

	//  *****  Type Definition *****          
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType( BWSLMLS500.class );


	/**
	 *  Need an icon property for the object
	 */
	private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMLS500.png");

	//  ***** BacnetWrite Implementations ***** 
	private BacnetWrite bwDescription;
	private BacnetWrite bwZone1;
	private BacnetWrite bwZone2;
	private BacnetWrite bwZone3;

	private final void init(){
		setDeviceName("Daylight Controller Open Loop");
		setDeviceType("LMLS-500");
	}

	//  ***** Changed Method *****
	/**
	 * Changed method to write property to Bacnet device when the property is changed.
	 * @param prop
	 * @param context
	 */
	public void changed( Property prop, Context context ){
		BWSNetworkBridge bnb = this.getBC();
		if (( bnb != null ) && (isRunning()==true) && (bnb.getEnabled()==true) && (this.getBacnetDevice().getStatus().isDown() == false)){
			if (prop == this.description && bwDescription != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwDescription.onChange(context); 
				}
			}                            
			else if (prop == this.zone1 && bwZone1 != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwZone1.onChange(context); 
				}
			}
			else if (prop == this.zone2 && bwZone2 != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwZone2.onChange(context); 
				}
			}
			else if (prop == this.zone3 && bwZone3 != null) { 
				if (BLMDevice.propertyNeedsWrite(this, prop)){
					bwZone3.onChange(context); 
				}	  
			}   
		}
		super.changed( prop, context );
	}

	/**
	 * Method to create the BacnetWrite Objects for each of the writable properties.
	 */
	public void createBacnetWrites(){
		BWSNetworkBridge bnb = this.getBC();
		// BACnet property id, object type, object instance
		bwDescription = new BacnetWrite(this, this.description, bnb, 28, 2, 5000 + getNumberInRoom() );
		bwDescription.setStringMax(16);
		bwZone1 = new BacnetWrite(this, this.zone1, bnb, 85, 2, 5100 + getNumberInRoom() );
		bwZone2 = new BacnetWrite(this, this.zone2, bnb, 85, 2, 5200 + getNumberInRoom() );
		bwZone3 = new BacnetWrite(this, this.zone3, bnb, 85, 2, 5300 + getNumberInRoom() );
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
		return "ord?module://segmentManager/com/belvanor/icons/default/LMLS500.png";
	}



	/**
	 * Method to return the Icon file name.
	 * @return String
	 */
	public String getIconName(){
		return "LMLS500.png";
	}

	/**
	 *  Resets all BacnetWrite references.
	 */
	private final void clearWrites(){
		bwDescription=null;
		bwZone1=null;
		bwZone2=null;
		bwZone3=null;
	}	
	public BWSLMLS500( int device, int panel, int adr){
		super(device, panel, adr);
		clearWrites();
		this.init();
	}
	public BWSLMLS500(){ 
		clearWrites(); 
	}
}
