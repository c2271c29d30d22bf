/*
 * Links one property slot of a Niagara component to one property of an object on a remote BACnet
 * device and copies the value between them. Each instance is itself the task queued on the
 * BSegManBacnet service: onChange and queueWrite queue a write, queueRead queues a read, and run
 * picks the action from the actionIsWrite flag that the last queue call set. Writes encode the
 * slot value by its type and send it at the configured priority. Failed writes requeue themselves
 * until the attempt count passes CALCS_MAX, and a result code of 1 pauses all reads and writes on
 * the instance for 300 seconds. The static helpers wrap the station's BacnetComm for single reads,
 * writes and device reinitialization, and they can be used without an instance.
 */
package com.belvanor.util;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.irb.IRBMessage;
import com.belvanor.service.BSegManBacnet;

import java.util.Calendar;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.bacnet.enums.BCharacterSetEncoding;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

/**
 * Each instance is bound to one component slot and one remote object property. The constructors
 * set the fields below, and run reads them on the service's worker.
 */
public class BacnetWrite
			implements Runnable
{
	/**
	 * The flag is static, so enabling it turns on the per-write log lines for every instance at
	 * once.
	 */
	public static void setDebug( boolean enable ) { debug = enable; }
	public void setStringMax( int max )
	{
		// Only 1 through 32764 are accepted; any other value keeps the previous limit. The limit
		// starts at -1, which means strings are written untruncated.
		if( (max > 0) && (max < 32765) )
			stringMax = max;
	}

	/**
	 * Runs when the bound slot changes. A null context always queues a write. Otherwise changes
	 * under the ignore context, under decoding, or under copying (unless writeCopies is set) are
	 * skipped, so decoded values and values set by callers passing ignore do not echo back to the
	 * device.
	 */
	public void onChange( Context cxt )
	{
	// Resume after the pause period has expired
		if( pause > 0 )
		{
			// pause holds the millisecond time at which the device last returned result code 1. It
			// is cleared once more than PAWS*1000 = 300000 ms have passed: paused at t, still
			// paused at t+299000, resumed at t+300001.
			long now = Calendar.getInstance().getTimeInMillis();
			if( (now - pause) > (BacnetWrite.PAWS*1000) )
				pause = 0;
		}
	// Don't queue writes while paused
		if( pause > 0 )
			return;

	// Queue a write unless the change came from decoding, copying or this class
		if( cxt == null )
			queueWrite( true );
		else if(    (cxt != BacnetWrite.ignore)
		         && (cxt != Context.decoding)
		         && ((writeCopies == true) || (cxt != Context.copying))
		      )
			queueWrite( true );
	}

	/**
	 * Nothing is queued when no BSegManBacnet service is found. resetCounter is true for a fresh
	 * change, so the retry budget starts over. The set methods pass false when they retry, so
	 * their count keeps growing toward CALCS_MAX. The count is reset only when addBacnetThread
	 * reports that it accepted the task.
	 */
	public void queueWrite( boolean resetCounter )
	{
		BSegManBacnet bmb = BSegManBacnet.findService();
		if( bmb != null )
		{
			// This is set before queueing because run reads this flag to choose the action; a
			// later queueRead on the same instance sets it back to false.
			actionIsWrite = true;
			if( (bmb.addBacnetThread( this ) == true) && (resetCounter == true) )
				this.operationCount = 0;
		}
	}

	/**
	 * Works like queueWrite but selects a read, and it always resets the attempt count when the
	 * task is accepted.
	 */
	public void queueRead()
	{
		BSegManBacnet bmb = BSegManBacnet.findService();
		if( bmb != null )
		{
			actionIsWrite = false;
			if( bmb.addBacnetThread( this ) )
				this.operationCount = 0;
		}
	}

	/**
	 * Entry point on the service's worker; it performs whichever action the most recent queue call
	 * selected.
	 */
	public void run()
	{
		if( this.actionIsWrite )
			write();
		else
			read();
	}

	/**
	 * Pulls the remote value into the slot, decoding by the slot's type. It is skipped while a
	 * write on this instance is in progress, while paused, or while the device is not running.
	 */
	private final void read()
	{
	// Disable if currently writing
		if( writing == true )
			return;
		
	// Resume after the pause period has expired
		if( pause > 0 )
		{
			long now = Calendar.getInstance().getTimeInMillis();
			if( (now - pause) > (BacnetWrite.PAWS*1000) )
				pause = 0;
		}
		
	// Don't read while paused
		if( pause > 0 )
			return;

	// Don't read if the device is not running
		if( device.isRunning() == false )
			return;

		// Enum slots read the remote value as an unsigned integer. readBACnetUnsigned returns -1
		// on any failure, so only values of 0 and above are stored as ordinals.
		Type type = property.getType();
		if( type == BStatusEnum.TYPE )
		{
			int value = readBACnetUnsigned( device.getAddress(), objectId, propertyId );
			if( value >= 0 )
			{
				BStatusEnum bvalue = new BStatusEnum( BDynamicEnum.make( value ), BStatus.ok );
				parent.set( property, bvalue );
			}
			else
			{ 
				// On failure the current slot value is kept and only its status changes to stale,
				// so the last known value stays visible.
				BStatusValue sv = (BStatusValue) parent.get( property );
				sv.setStatus( BStatus.stale );
			}
		}
		else if( type == BStatusNumeric.TYPE )
		{
			double value = 0;
			boolean valid = false;
			// readProperty returns null when the network is unavailable or every attempt fails. A
			// null result and a decode error both leave valid false.
			byte[] raw = readProperty( device.getAddress(), objectId, propertyId, NA );
			try {
				if( raw != null )
				{
					value = AsnUtil.fromAsnReal( raw );
					valid = true;
				}
			} catch( AsnException ae ) { }
			if( valid )
			{
				BStatusNumeric bvalue = new BStatusNumeric( value, BStatus.ok );
				parent.set( property, bvalue );
			}
			else
			{ 
				BStatusValue sv = (BStatusValue) parent.get( property );
				sv.setStatus( BStatus.stale );
			}
		}
		else if( type == BString.TYPE )
		{
			String value = null;
			byte[] raw = readProperty( device.getAddress(), objectId, propertyId, NA );
			try {
				if( raw != null )
				{
					// fromAsn may return several decoded values; only the first is used, with
					// surrounding whitespace trimmed.
					BValue[] ret = AsnUtil.fromAsn( raw );
					if( ret != null && ret.length > 0 )
						value = ret[0].toString().trim();
				}
			} catch( AsnException ae ) { }
			if( value != null )
			{
				BString bvalue = BString.make( value );
				parent.set( property, bvalue );
			}
			else
			{ 
				// Unlike the other types, a failed string read leaves the slot untouched and only
				// logs.
				log.error( "Unable to read string:" + objectId.getType() + ':' + objectId.getInstanceNumber() + '-' + propertyId );
			}
		}
		else if( type == BStatusBoolean.TYPE )
		{
			// -1 marks no value. Only enumerated 0 and 1 map to false and true, so any other
			// ordinal counts as a failed read.
			int value = -1;
			byte[] raw = readProperty( device.getAddress(), objectId, propertyId, NA );
			try {
				if( raw != null )
					value = AsnUtil.fromAsnEnumerated( raw );
			} catch( AsnException ae ) { }
			if( (value == 0) || (value == 1) )
			{
				BStatusBoolean bvalue = new BStatusBoolean( ((value == 1) ? true : false), BStatus.ok );
				parent.set( property, bvalue );
			}
			else
			{ 
				BStatusValue sv = (BStatusValue) parent.get( property );
				sv.setStatus( BStatus.stale );
			}
		}
		else
		{
			// Slot types other than the four handled here are not read.
			log.message( "Read to UNKNOWN type (" + property.getType().toString() + ')' );
		}
	}

	private final void write()
	{
	// Disable if currently writing
		if( writing == true )
		{
			// writing stays set for the duration of one write, so a second run on this instance
			// returns at once instead of sending at the same time.
			if( debug )
				log.message("Write Collision!");
			return;
		}
	// Resume after the pause period has expired
		if( pause > 0 )
		{
			long now = Calendar.getInstance().getTimeInMillis();
			if( (now - pause) > (BacnetWrite.PAWS*1000) )
				pause = 0;
		}
		
	// Don't write while paused
		if( pause > 0 )
			return;

	// Don't write if the device is not running
		if( device.isRunning() == false )
			return;

	// Start/Continue writing and increment counter
		writing = true;
		// Counts attempts since the last reset. With CALCS_MAX = 3, the runs with counts 1, 2 and
		// 3 send, and the run that reaches 4 logs the failure and stops.
		operationCount++;

		if( operationCount > CALCS_MAX )
		{
			log.message( "Failed to Write: " + device.getObjectId().getInstanceNumber() + ' ' +
			              objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
			              " (" + propertyId + ')' );

			// This is cleared before returning so that later queued writes are not reported as
			// collisions.
			writing = false;
			return;
		}

		Type type = property.getType();
		if( type == BStatusEnum.TYPE )
		{
			// A missing slot value is only logged. A value whose isNull is set sends a BACnet null
			// at the priority instead of the ordinal.
			BStatusEnum bvalue = (BStatusEnum)parent.get( property );
			if( bvalue != null )
				setBACnetEnumValue( bvalue.isNull(), bvalue.getValue().getOrdinal() );
			else
				log.error( "Value does not exist" );
		}
		else if( type == BStatusNumeric.TYPE )
		{
			BStatusNumeric bvalue = (BStatusNumeric)parent.get( property );
			if( bvalue != null )
				setBACnetAnalogValue( bvalue.isNull(), bvalue.getValue() );
			else
				log.error( "Value does not exist" );
		}
		else if( type == BString.TYPE )
		{
			// Strings longer than stringMax are cut to that length: with stringMax 10, a
			// 25-character string sends its first 10 characters. The default of -1 never cuts.
			BString bvalue = (BString)parent.get( property );
			if( bvalue != null )
				if( (stringMax > 0) && (bvalue.getString().length() > stringMax) )
					setBACnetString( bvalue.isNull(), bvalue.getString().substring( 0, stringMax ) );
				else
					setBACnetString( bvalue.isNull(), bvalue.getString() );
			else
				log.error( "Value does not exist" );
		}
		else if( type == BStatusBoolean.TYPE )
		{
			BStatusBoolean bvalue = (BStatusBoolean)parent.get( property );
			if( bvalue != null )
				setBACnetBinaryValue( bvalue.isNull(), bvalue.getValue() );
			else
				log.error( "Value does not exist" );
		}
		else
		{
			log.error( "Write to UNKNOWN type (" + property.getType().toString() + ')' );
		}
		// This is reset after every type branch, including unknown types and missing values.
		writing = false;
	}
	
	/**
	 * Sends the string, or a BACnet null when isNull is set, and then acts on the result code.
	 */
	protected void setBACnetString( boolean isNull, String value )
	{
		int writeStatus = 0;
		if( isNull == true )
		{
			if( debug )
				log.message( "String Value(" + operationCount + "): " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ") null" );
			writeStatus = writeBACnetNull( device.getAddress(), objectId, propertyId, priority );
		}
		else
		{
			if( debug == true )
				log.message( "String Value(" + operationCount + "): " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ") " + value );

			writeStatus = writeBACnetString( device.getAddress(), objectId, propertyId, priority, value );
		}
		// SUCCESS and NO_NETWORK end the attempt with no retry. Any code other than these and 1
		// queues another attempt without resetting the counter, so retries end once write() sees
		// the count pass CALCS_MAX.
		switch( writeStatus )
		{
		case SUCCESS:
		case NO_NETWORK:
			break;
		// Code 1 pauses the point by stamping the current time. onChange, read and write then do
		// nothing until 300 s have passed.
		case UKNOWN_PROPERTY:
			pause = Calendar.getInstance().getTimeInMillis();
			if( debug == true )
				log.message( "Error Setting BACnet String Value: " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + "): DISABLE WRITES TO POINT" );
			break;
		default:
			if( debug == true )
				log.message( "Error Setting BACnet String Value: " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ')' );
			// The retry goes back through the service queue rather than looping here.
			queueWrite( false );
		}
	}

	/**
	 * Same flow as setBACnetString, with the number encoded as a BACnet real.
	 */
	protected void setBACnetAnalogValue( boolean isNull, double value )
	{
		int writeStatus = 0;
		if( isNull == true )
		{
			if( debug )
				log.message( "Analog Value(" + operationCount + "): " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ") null" );
			writeStatus = writeBACnetNull( device.getAddress(), objectId, propertyId, priority );
		}
		else
		{
			if( debug == true )
				log.message( "Analog Value(" + operationCount + "): " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ") " + value );
			writeStatus = writeBACnetReal( device.getAddress(), objectId, propertyId, priority, value );
		}
		switch( writeStatus )
		{
		case SUCCESS:
		case NO_NETWORK:
			break;
		case UKNOWN_PROPERTY:
			pause = Calendar.getInstance().getTimeInMillis();
			if( debug == true )
				log.message( "Error Setting BACnet Analog Value: " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + "): DISABLE WRITES TO POINT" );
			break;
		default:
			if( debug == true )
				log.message( "Error Setting BACnet Analog Value: " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ')' );
			queueWrite( false );
		}
	}
	/**
	 * Same flow; the ordinal goes out as an unsigned integer, not as an enumerated value.
	 */
	protected void setBACnetEnumValue( boolean isNull, int value )
	{
		int writeStatus = 0;
		if( isNull == true )
		{
			if( debug )
				log.message( "Enum Value(" + operationCount + "): " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ") null" );
			writeStatus = writeBACnetNull( device.getAddress(), objectId, propertyId, priority );
		}
		else
		{
			if( debug == true )
				log.message( "Enum Value(" + operationCount + "): " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ") " + value );

			writeStatus = writeBACnetUnsigned( device.getAddress(), objectId, propertyId, priority, value );
		}
		switch( writeStatus )
		{
		case SUCCESS:
		case NO_NETWORK:
			break;
		case UKNOWN_PROPERTY:
			pause = Calendar.getInstance().getTimeInMillis();
			if( debug == true )
				log.message( "Error Setting BACnet Enum Value: " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + "): DISABLE WRITES TO POINT" );
			break;
		default:
			if( debug == true )
				log.message( "Error Setting BACnet Enum Value: " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ')' );
			queueWrite( false );
		}
	}
	/**
	 * Same flow; true or false goes out as an enumerated value.
	 */
	protected void setBACnetBinaryValue( boolean isNull, boolean value )
	{
		int writeStatus = 0;
		if( isNull == true )
		{
			if( debug )
				log.message( "Binary Value(" + operationCount + "): " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ") null" );
			writeStatus = writeBACnetNull( device.getAddress(), objectId, propertyId, priority );
		}
		else
		{
			if( debug )
				log.message( "Binary Value(" + operationCount + "): " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ") " + value );

			writeStatus = writeBACnetBoolean( device.getAddress(), objectId, propertyId, priority, value );
		}
		switch( writeStatus )
		{
		case SUCCESS:
		case NO_NETWORK:
			break;
		case UKNOWN_PROPERTY:
			pause = Calendar.getInstance().getTimeInMillis();
			if( debug == true )
				log.message( "Error Setting BACnet Binary Value: " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + "): DISABLE WRITES TO POINT" );
			break;
		default:
			if( debug == true )
				log.message( "Error Setting BACnet Binary Value: " +
				             device.getObjectId().getInstanceNumber() + ' ' +
				             objectId.getObjectType() + '-' + objectId.getInstanceNumber() +
				             " (" + propertyId + ')' );
			queueWrite( false );
		}
	}

	/**
	 * Reads property id BAC_DESCR of the object as text through readBACnetString.
	 */
	public static String readBACnetDescription( BBacnetAddress address,
	                                            BBacnetObjectIdentifier oid )
	{
		return readBACnetString( address, oid, BAC_DESCR );
	}

	/**
	 * Returns the first decoded value as trimmed text. When the read fails, or decoding fails or
	 * yields nothing, it logs the problem and returns new String().
	 */
	public static String readBACnetString( BBacnetAddress address,
	                                       BBacnetObjectIdentifier oid,
	                                       int property )
	{
		BValue[] ret = null;
		byte[] description = readProperty( address, oid, property, NA );

		try {
			if( description != null )
				ret = AsnUtil.fromAsn( description );
		} catch( AsnException ae ) { }

		if( ret != null )
		{
			if( ret.length > 0 )
				return ret[0].toString().trim();
			else
			{
				// The raw bytes are logged in hex through IRBMessage.getHex to show what failed to
				// decode.
				log.error( "readProperty(" + property + ") " +
				           oid.getObjectType() + '-' + oid.getInstanceNumber() +
				           " Failed; Result is not array: " + IRBMessage.getHex(description) );
			}
		}
		else
		{
			log.error( "readProperty(" + property + ") " +
			           oid.getObjectType() + '-' + oid.getInstanceNumber() +
			           " Failed; Result is null " );
		}
		return new String();
	}

	/**
	 * Returns -1 when nothing was read or the bytes did not decode as unsigned, so callers check
	 * for a negative result.
	 */
	public static int readBACnetUnsigned( BBacnetAddress address,
	                                      BBacnetObjectIdentifier oid,
	                                      int property )
	{
		byte[] value = readProperty( address, oid, property, NA );
		int ivalue = -1;
		try {
			if( value != null )
				ivalue = AsnUtil.fromAsnUnsignedInt( value );
		} catch( AsnException ae ) { }
		return ivalue;
	}

	/**
	 * Returns -1.0 when nothing was read or the bytes did not decode as a real.
	 */
	public static double readBACnetAnalog( BBacnetAddress address,
	                                       BBacnetObjectIdentifier oid,
	                                       int property )
	{
		byte[] value = readProperty( address, oid, property, NA );
		double ivalue = -1.0;
		try {
			if( value != null )
				ivalue = AsnUtil.fromAsnReal( value );
		} catch( AsnException ae ) { }
		return ivalue;
	}

	/**
	 * All write helpers share these result codes. NO_NETWORK means the BACnet network is disabled
	 * or may not initiate communication. UKNOWN_OJBECT (1) means the exception message was exactly
	 * "Object:Unknown Object", ERROR (255) covers any other BacnetException, and SUCCESS covers
	 * everything else.
	 */
	public static int writeBACnetUnsigned( BBacnetAddress  address,
	                                       BBacnetObjectIdentifier oid,
	                                       int property,
	                                       int pri, int value )
	{
		BBacnetNetwork network = BBacnetNetwork.bacnet();
		if( network.isDisabled() )
			return NO_NETWORK;

		BBacnetComm bacnet = network.getBacnetComm();
		if( !bacnet.isCommInitiationEnabled() )
			return NO_NETWORK;

		try {
			// pri is passed straight through, so instances built without a priority send -1. NA is
			// passed as the array index.
			bacnet.writeProperty( address, oid, property,
			                      NA, AsnUtil.toAsnUnsigned( value ), pri );
		} catch ( BacnetException e ) { 
			if( e.getMessage().equals( "Object:Unknown Object" ) )
				return UKNOWN_OJBECT;
			else
				return ERROR;
		}
		return SUCCESS;
	}

	/**
	 * Booleans go out as enumerated values, with the same checks and result codes as
	 * writeBACnetUnsigned.
	 */
	public static int writeBACnetBoolean( BBacnetAddress  address,
	                                      BBacnetObjectIdentifier oid,
	                                      int property,
	                                      int pri, boolean value )
	{
		BBacnetNetwork network = BBacnetNetwork.bacnet();
		if( network.isDisabled() )
			return NO_NETWORK;

		BBacnetComm bacnet = network.getBacnetComm();
		if( !bacnet.isCommInitiationEnabled() )
			return NO_NETWORK;

		try {
			bacnet.writeProperty( address, oid, property,
			                      NA, AsnUtil.toAsnEnumerated( value ), pri );
		} catch ( BacnetException e ) { 
			if( e.getMessage().equals( "Object:Unknown Object" ) )
				return UKNOWN_OJBECT;
			else
				return ERROR;
		}
		return SUCCESS;
	}

	/**
	 * Same checks and codes; the double goes out as a BACnet real.
	 */
	public static int writeBACnetReal( BBacnetAddress  address, 
	                                   BBacnetObjectIdentifier oid,
	                                   int property,
	                                   int pri,
	                                   double value )
	{
		BBacnetNetwork network = BBacnetNetwork.bacnet();
		if( network.isDisabled() )
			return NO_NETWORK;

		BBacnetComm bacnet = network.getBacnetComm();
		if( !bacnet.isCommInitiationEnabled() )
			return NO_NETWORK;

		try {
			bacnet.writeProperty( address, oid, property,
	                              NA, AsnUtil.toAsnReal( value ), pri );
		} catch ( BacnetException e ) { 
			if( e.getMessage().equals( "Object:Unknown Object" ) )
				return UKNOWN_OJBECT;
			else
				return ERROR;
		}
		return SUCCESS;
	}

	/**
	 * Same checks and codes; the text goes out as a character string with no length limit here,
	 * since write() does any truncation.
	 */
	public static int writeBACnetString( BBacnetAddress  address,
	                                     BBacnetObjectIdentifier  oid,
	                                     int  property, int pri,
	                                     String value )
	{
		BBacnetNetwork network = BBacnetNetwork.bacnet();
		if( network.isDisabled() )
			return NO_NETWORK;

		BBacnetComm bacnet = network.getBacnetComm();
		if( !bacnet.isCommInitiationEnabled() )
			return NO_NETWORK;

		try {
			bacnet.writeProperty( address, oid, property,
	                              NA, AsnUtil.toAsnCharacterString( value ), pri );
		} catch ( BacnetException e ) { 
			if( e.getMessage().equals( "Object:Unknown Object" ) )
				return UKNOWN_OJBECT;
			else
				return ERROR;
		}
		return SUCCESS;
	}

	/**
	 * Writes a BACnet null; the set methods use it when the slot value is null.
	 */
	public static int writeBACnetNull( BBacnetAddress address, 
	                                   BBacnetObjectIdentifier  oid,
	                                   int property,
	                                   int pri )
	{
		BBacnetNetwork network = BBacnetNetwork.bacnet();
		if( network.isDisabled() )
			return NO_NETWORK;

		BBacnetComm bacnet = network.getBacnetComm();
		if( !bacnet.isCommInitiationEnabled() )
			return NO_NETWORK;

		try {
			bacnet.writeProperty( address, oid, property,
	                              NA, AsnUtil.toAsnNull(), pri );
		} catch ( BacnetException e ) { 
			if( e.getMessage().equals( "Object:Unknown Object" ) )
				return UKNOWN_OJBECT;
			else
				return ERROR;
		}
		return SUCCESS;
	}

	/**
	 * Sends a reinitialize request with the password encoded as ANSI X3.4. It returns false when
	 * the network is disabled, may not initiate communication, or the request throws, and it logs
	 * only the last case.
	 */
	public static boolean reinitializeDevice( BBacnetAddress address,
	                                          BBacnetReinitializedDeviceState type,
	                                          String password )
	{
		BBacnetNetwork network = BBacnetNetwork.bacnet();
		if( network.isDisabled() )
			return false;

		BBacnetComm bacnet = network.getBacnetComm();
		if( !bacnet.isCommInitiationEnabled() )
			return false;

		try {
			bacnet.reinitializeDevice( address, type, password, BCharacterSetEncoding.ansiX3_4 );
		} catch ( BacnetException e )
		{
			log.message( "ERROR: reinitDevice(" + type + ") " + e.getMessage() );
			return false;
		}
		return true;

	}

	/**
	 * Reads one property and returns the raw encoded bytes for the caller to decode, or null when
	 * no value was obtained.
	 */
	public static byte[] readProperty( BBacnetAddress  address,
	                                   BBacnetObjectIdentifier  oid,
			                             int  property,
			                             int arrayIndex )
	{
		BBacnetNetwork network = BBacnetNetwork.bacnet();
		if( network.isDisabled() )
			return null;

		BBacnetComm bacnet = network.getBacnetComm();
		if( !bacnet.isCommInitiationEnabled() )
			return null;

		byte[] value = null;
		// Allows up to three attempts, and the loop also stops as soon as a value arrives.
		int counter = 3;

		for(int i = 0; (i < counter) && (value == null); i++ )
		{
			try {
				value = bacnet.readProperty( address, oid, property, arrayIndex );
			} catch ( BacnetException e ) {
				log.error( "readProperty(" + property + ") " +
				           oid.getObjectType() + '-' + oid.getInstanceNumber() + " (try " + (i+1) + ") " +
				           "Failed; " + e.getMessage() );
				// An unknown object or unknown property will not change on a retry, so those two
				// messages end the loop at once. Other errors try again, so two failures followed
				// by a reply still return the bytes.
				if( e.getMessage().equals( "Object:Unknown Object" ) )
					return null;
				else
				{
					value = null;
					if( e.getMessage().equals( "Object:Unknown Property" ) )
						return value;
				}
			}
		}
		return value;
	}

// -----------------------------------------------------------------
// Constructors
// -----------------------------------------------------------------
	private final void initDefaults()
	{
		// Every constructor calls this first, so any option it does not set keeps these values: no
		// string limit, priority -1, no copy writes, not paused, not writing.
		stringMax  = -1;
		operationCount  = 0;
		writeCopies = false;
		pause = 0;
		writing = false;
		priority = -1;
		actionIsWrite = false;
		property = null;
		device = null;
		parent = null;
	}

	/**
	 * The int property is the BACnet property id, separate from the Property slot prop. objType
	 * and instance form the remote object identifier. This form writes at priority -1 and ignores
	 * changes made under the copying context.
	 */
	public BacnetWrite( BComponent parent, Property prop,
	                    BBacnetDevice device, int property,
	                    int objType, int instance )
	{
		initDefaults();
		this.parent = parent;
		this.property = prop;
		this.device = device;
		this.objectId = BBacnetObjectIdentifier.make( objType, instance );
		this.propertyId = property;
		this.writeCopies = false;
	}

	/**
	 * Same as above but with an explicit write priority.
	 */
	public BacnetWrite( BComponent parent, Property prop,
	                    BBacnetDevice device, int property,
	                    int writePriority,
	                    int objType, int instance )
	{
		initDefaults();
		this.parent = parent;
		this.property = prop;
		this.device = device;
		this.objectId = BBacnetObjectIdentifier.make( objType, instance );
		this.propertyId = property;
		this.priority = writePriority;
		this.writeCopies = false;
	}

	/**
	 * Lets changes made under the copying context also queue writes.
	 */
	public BacnetWrite( BComponent parent, Property prop,
	                    BBacnetDevice device, int property,
	                    int objType, int instance,
	                    boolean writeOnCopy )
	{
		initDefaults();
		this.parent = parent;
		this.property = prop;
		this.device = device;
		this.objectId = BBacnetObjectIdentifier.make( objType, instance );
		this.propertyId = property;
		this.writeCopies = writeOnCopy;
	}

	/**
	 * Takes both the write priority and the copy-write option.
	 */
	public BacnetWrite( BComponent parent, Property prop,
	                    BBacnetDevice device, int property,
	                    int writePriority,
	                    int objType, int instance,
	                    boolean writeOnCopy )
	{
		initDefaults();
		this.parent = parent;
		this.property = prop;
		this.device = device;
		this.objectId = BBacnetObjectIdentifier.make( objType, instance );
		this.propertyId = property;
		this.priority = writePriority;
		this.writeCopies = writeOnCopy;
	}

// -----------------------------------------------------------------
// Data
// -----------------------------------------------------------------
	static final int SUCCESS = 0;
	/**
	 * UKNOWN_OJBECT and UKNOWN_PROPERTY both equal 1, so the set methods handle either result
	 * through the same case.
	 */
	static final int UKNOWN_OJBECT = 1;
	static final int UKNOWN_PROPERTY = 1;
	/**
	 * The set methods treat NO_NETWORK like success, so a disabled network produces no retries.
	 */
	static final int NO_NETWORK = 254;
	static final int ERROR = 0xFF;
	static final int STRING_MAX = 255;

// Local Data
	int propertyId, operationCount, stringMax, priority;
	/**
	 * pause is either 0 or the millisecond time at which code 1 was last returned. writing allows
	 * only one write at a time on this instance.
	 */
	boolean writeCopies, writing, actionIsWrite;
	long pause;

	BBacnetObjectIdentifier objectId;
	BBacnetDevice      device;
	BComponent         parent;
	Property           property;

	private static boolean debug = false;
	/**
	 * Callers can pass this context when setting the slot so that onChange skips the write. equals
	 * compares by identity, so only this exact instance matches.
	 */
	public static final Context ignore =
		new BasicContext()	
		{
			public final boolean equals(Object o) { return this == o; }
			public final String toString() { return "BacnetWrite.ignore"; }
		};
	
	private final static int BAC_DESCR = 28;
	/**
	 * Pause length in seconds; it is multiplied by 1000 wherever it is compared.
	 */
	private static final int PAWS = 300;
	/**
	 * Number of write attempts allowed per reset of operationCount.
	 */
	private static final int CALCS_MAX = 3;
	/**
	 * Passed as the array index to every read and write.
	 */
	private static final int NA = -1;

	/**
	 * Shared by all instances and the static helpers.
	 */
	protected static Log log = Log.getLog( "BacnetWrite" );
}
