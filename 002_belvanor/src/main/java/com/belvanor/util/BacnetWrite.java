/*
 * Mirrors one status-typed property of a Niagara component onto one property of one BACnet object,
 * either writing the local value out or reading the remote value back in. A caller reports local
 * changes through onChange, which filters by context and pause state before calling queueWrite.
 * queueWrite and queueRead set actionIsWrite and hand this Runnable to the BSegManBacnet service;
 * when that service runs it, run dispatches to write or read. write picks a typed setter from the
 * property's Niagara type, and each setter calls a static writeBACnet helper, then turns the
 * result code into a pause, a silent drop or a requeued retry. The static read and write helpers
 * also stand on their own, and each one stops early when the BACnet network is disabled or cannot
 * start communication.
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
import javax.baja.bacnet.datatypes.BBacnetBitString;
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
 * BacnetWrite - Helper service to handle bacnet communications associated with points
 */
public class BacnetWrite implements Runnable
{
	/**
	 * Shared by every instance: when true, write() and the setters log each attempt and each
	 * failure through the class log.
	 */
	private static boolean debug = false;
	public static void setDebug(boolean status)
	{
		debug = status;
	}

	//****************************************************************************
	// Type Defines
	//****************************************************************************
	static final int SUCCESS = 0;
	/**
	 * Result codes returned by the static write helpers and switched on by the setters. SUCCESS
	 * and NO_NETWORK both end the attempt, UKNOWN_OJBECT starts a pause, and anything else, such
	 * as ERROR, requeues the write.
	 */
	static final int UKNOWN_OJBECT = 1;
	static final int UKNOWN_PROPERTY = 1;
	static final int NO_NETWORK = 254;
	static final int ERROR = 255;
    static final int STRING_MAX = 255;

	//****************************************************************************
	// Member Variable
	//****************************************************************************
    int stringMax = -1;
    /**
     * Write attempts since the last reset. write() increments it before sending, and it is cleared
     * when the service accepts a job from queueWrite(true) or queueRead; retries queued by the
     * setters leave it growing.
     */
    int operationCount = 0;
	protected static Log log = Log.getLog("BacnetWrite");
	/**
	 * When false, onChange ignores changes made under Context.copying.
	 */
	boolean writeCopies = false;
	/**
	 * Zero while writes are allowed; otherwise the wall-clock time in milliseconds at which an
	 * Unknown Object result stopped this point. Example: stamped at 1,000,000, a check at
	 * 1,200,000 finds a gap of 200,000, which is not over 300000, so the point is still paused; a
	 * check at 1,300,001 clears it.
	 */
	long pause = 0;
	/**
	 * Set for the span of write(), so a second write of this same instance is dropped as a
	 * collision and read() returns early instead of replacing the value being sent.
	 */
	boolean writing = false;
	/**
	 * Passed unchanged as the priority argument of every writeBACnet call made by the setters.
	 */
	int priority = -1;									// Defaults to no write priority
	/**
	 * Set by queueWrite to true and by queueRead to false just before queuing, and read by run;
	 * the flag is shared, so the last queue call before run decides the operation.
	 */
	boolean actionIsWrite = false;

	//****************************************************************************
	// Local Storage Variables
	//****************************************************************************
	Property property = null;
	/**
	 * Supplies the destination address for every request and is checked with isRunning before each
	 * read or write.
	 */
	BBacnetDevice device = null;
	/**
	 * Owner of the observed property: write() reads the outgoing value from it and read() stores
	 * results into it.
	 */
	BComponent parent = null;
	/**
	 * Built once in the constructor from the object type and instance number, and used as the
	 * remote object for every operation.
	 */
	BBacnetObjectIdentifier objectId;
	int propertyId;

	//****************************************************************************
	/**
	 * Constructor
	 * @param parent - Object that owns the property we're observing
	 * @param property - Property being observed
	 * @param device - Bacnet Device we'll be communication via
	 * @param propertyId - Bacnet Property we're writing to
	 * @param objectType - Type of Bacnet Object for Object Identifier
	 * @param instanceNumber - Instance Number of Bacnet Object for Object Identifier
	 */
	public BacnetWrite(BComponent parent, Property property, BBacnetDevice device, int propertyId, int objectType, int instanceNumber)
	{
		// With this constructor priority stays -1 and changes made under Context.copying are not
		// written.
		this.parent = parent;
		this.property = property;
		this.device = device;
		this.objectId = BBacnetObjectIdentifier.make(objectType, instanceNumber);
		this.propertyId = propertyId;
		this.writeCopies = false;
	}

	//****************************************************************************
	/**
	 * Constructor
	 * @param parent - Object that owns the property we're observing
	 * @param property - Property being observed
	 * @param device - Bacnet Device we'll be communication via
	 * @param propertyId - Bacnet Property we're writing to
	 * @param priority - Bacnet Priority we'll be writing
	 * @param objectType - Type of Bacnet Object for Object Identifier
	 * @param instanceNumber - Instance Number of Bacnet Object for Object Identifier
	 */
	public BacnetWrite(BComponent parent, Property property, BBacnetDevice device, int propertyId, int priority, int objectType, int instanceNumber)
	{
		// Every write from this instance uses the given priority; copies are not written.
		this.parent = parent;
		this.property = property;
		this.device = device;
		this.objectId = BBacnetObjectIdentifier.make(objectType, instanceNumber);
		this.propertyId = propertyId;
		this.priority = priority;
		this.writeCopies = false;
	}
	
	//****************************************************************************
	/**
	 * Constructor
	 * @param parent - Object that owns the property we're observing
	 * @param property - Property being observed
	 * @param device - Bacnet Device we'll be communication via
	 * @param propertyId - Bacnet Property we're writing to
	 * @param objectType - Type of Bacnet Object for Object Identifier
	 * @param instanceNumber - Instance Number of Bacnet Object for Object Identifier
	 * @param writeCopies - set if you'd like the property's value written any time a copy happens
	 */
	public BacnetWrite(BComponent parent, Property property, BBacnetDevice device, int propertyId, int objectType, int instanceNumber, boolean writeCopies)
	{
		// priority stays -1 here, and writeCopies decides whether onChange acts on
		// Context.copying.
		this.parent = parent;
		this.property = property;
		this.device = device;
		this.objectId = BBacnetObjectIdentifier.make(objectType, instanceNumber);
		this.propertyId = propertyId;
		this.writeCopies = writeCopies;
	}

	//****************************************************************************
	/**
	 * Constructor
	 * @param parent - Object that owns the property we're observing
	 * @param property - Property being observed
	 * @param device - Bacnet Device we'll be communication via
	 * @param propertyId - Bacnet Property we're writing to
	 * @param priority - Bacnet Priority we'll be writing
	 * @param objectType - Type of Bacnet Object for Object Identifier
	 * @param instanceNumber - Instance Number of Bacnet Object for Object Identifier
	 * @param writeCopies - set if you'd like the property's value written any time a copy happens
	 */
	public BacnetWrite(BComponent parent, Property property, BBacnetDevice device, int propertyId, int priority, int objectType, int instanceNumber, boolean writeCopies)
	{
		this.parent = parent;
		this.property = property;
		this.device = device;
		this.objectId = BBacnetObjectIdentifier.make(objectType, instanceNumber);
		this.propertyId = propertyId;
		this.priority = priority;
		this.writeCopies = writeCopies;
	}
	
	//****************************************************************************
	//   Public Methods
	//****************************************************************************
    //****************************************************************************
    /**
     * Limit aid in object writing for Bacnet String Objects
	 * 
	 * @param stringMax - Maximum String Length; values outside 1..32764 are ignored
	 */
	public void setStringMax(int stringMax)
	{
		// Out-of-range values leave the current limit unchanged, and that limit starts at -1,
		// meaning no truncation. Example: after setStringMax(40) a 50-character value is sent as
		// its first 40 characters, while a later setStringMax(0) keeps the limit at 40.
		if(stringMax>0 && stringMax < 32765 ) this.stringMax = stringMax;
	}

    //****************************************************************************
    /**
     * Called when the observed property changes
	 * 
	 * @param context - context of the action
	 */
    public void onChange(Context context)
    {
    	// If Paused and 5 minutes has passed; clear pause
    	if (pause > 0 && Calendar.getInstance().getTimeInMillis()-pause>300000) pause = 0;

    	// If still paused; return now
    	if (pause > 0) return;
    	
    	// A null context always queues a write. Otherwise changes under the ignore context or
    	// during decoding are skipped, and changes under Context.copying are written only when
    	// writeCopies is set; each accepted change resets the failure counter through
    	// queueWrite(true).
    	if(context==null) queueWrite(true);
    	else if(context!=ignore && context!=Context.decoding)
    		if(writeCopies || context != Context.copying) queueWrite(true);
    }

    //****************************************************************************
    /**
     * Puts a write action in the bacnet operation queue for processing
	 * 
	 * @param resetCount - Allows you to abort any prior bacnet operations on the property
     */
    public void queueWrite(boolean resetCount)
    {
    	// Find the service, which will make the queue and run our thread
    	BSegManBacnet bacnet = BSegManBacnet.findService();
    	// With no service found, nothing is queued and the request is dropped without a log entry.
    	if (bacnet!=null)
    	{
    		// Set before addBacnetThread, so the flag is already in place when the service runs
    		// this instance.
    		this.actionIsWrite = true;
    		// The counter is cleared only when addBacnetThread reports true and the caller asked
    		// for a reset. Retries from the setters pass false, so each retry adds to the count
    		// that write() checks against its limit of 3.
    		if (bacnet.addBacnetThread(this) && resetCount) this.operationCount = 0;
    	}
    }

    //****************************************************************************
    /**
     * Puts a read action in the bacnet operation queue for processing
     */
    public void queueRead()
    {
    	// Find the service, which will make the queue and run our thread
    	BSegManBacnet bacnet = BSegManBacnet.findService();
    	if (bacnet!=null)
    	{
    		this.actionIsWrite = false;
    		// Also clears the write failure counter, because reads share operationCount with
    		// writes even though read() never increments it.
    		if (bacnet.addBacnetThread(this)) this.operationCount = 0;
    	}
    }
    
	//****************************************************************************
	/**
	 * Thread Run Method
	 */
	@Override @SuppressWarnings("deprecation")
	public void run()
	{
		// Dispatches on the flag set by the most recent queueWrite or queueRead call on this
		// instance.
		if(actionIsWrite) write();
		else read();
	}

	//****************************************************************************
	/**
	 * Read Method
	 */
	@SuppressWarnings("deprecation")
	private void read()
	{
		// While this instance is in write(), a read is skipped so it cannot replace the property
		// value mid-write.
		if (writing) return;
    	// If Paused and 5 minutes has passed; clear pause
    	if (pause > 0 && Calendar.getInstance().getTimeInMillis()-pause>300000) pause = 0;

    	// If still paused; return now
    	if (pause > 0) return;

    	// Nothing is read while the device is not running; the property keeps both its value and
    	// its status.
    	if(device.isRunning() == false) return;
		
		// Determine Type based on current property type
		Type type = property.getType();
		// The Niagara type of the observed property selects which BACnet decoder is used; any
		// other type is only logged.
		if(type == BStatusEnum.TYPE)
		{
			// Enum points are read as BACnet Unsigned, where -1 marks a failed read or decode; any
			// result of 0 or more becomes an ok BDynamicEnum with that ordinal.
			int readBACnetUnsigned = readBACnetUnsigned(device.getAddress(), objectId, propertyId);
			// On failure the current value is kept and only its status is set to stale.
			if(readBACnetUnsigned>=0)
			{
				BStatusEnum bse = new BStatusEnum(BDynamicEnum.make(readBACnetUnsigned), BStatus.ok);
				parent.set(property, bse);
			}
			else
				((BStatusValue)parent.get(property)).setStatus(BStatus.stale);
		}
		else if(type == BStatusNumeric.TYPE)
		{
			// NaN is the failure marker from readBACnetAnalog, so any real number read back is
			// stored with ok status.
			double readBACnetAnalog = readBACnetAnalog(device.getAddress(), objectId, propertyId);
			if(!Double.isNaN(readBACnetAnalog))
			{
				BStatusNumeric numeric = new BStatusNumeric(readBACnetAnalog, BStatus.ok);
				parent.set(property, numeric);
			}
			else
				((BStatusValue)parent.get(property)).setStatus(BStatus.stale);
		}
		else if(type == BString.TYPE)
		{
			String s = null;
			// Array index -1 reads the whole property, and the first decoded value, trimmed,
			// becomes the string. A failed read or decode leaves s null, and that case is only
			// logged, since a BString carries no status to mark stale.
			byte[] bs = readProperty(device.getAddress(), objectId, propertyId, -1);
			try
			{
				BValue[] values = (bs!=null) ? AsnUtil.fromAsn(bs) : null;
				if(values!=null && values.length>0) s = values[0].toString().trim();
			}
			catch(AsnException e) {}
			if(s!=null)
			{
				BString string = BString.make(s);
				parent.set(property, string);
			}
			else
				log.error("Unable to read string:" + objectId.getType() + ":" + objectId.getInstanceNumber() + "-" + propertyId);
		}
		else if(type == BStatusBoolean.TYPE)
		{
			// Binary points are read as BACnet Enumerated. A failure gives -1, and that or any
			// value other than 0 or 1 marks the point stale; 1 maps to true and 0 to false.
			int readBACnetEnum = readBACnetEnum(device.getAddress(), objectId, propertyId);
			if(readBACnetEnum == 0 || readBACnetEnum == 1)	// Only 0 and 1 are valid boolean values
			{
				BStatusBoolean bsb = new BStatusBoolean((readBACnetEnum==1)?true:false,BStatus.ok);
				parent.set(property, bsb);
			}
			else
				((BStatusValue)parent.get(property)).setStatus(BStatus.stale);
		}
		else
			log.message("Read to UNKNOWN type (" + property.getType().toString() + ")");
	}

	//************************************************************************************
	/**
	 * Write Method
	 */
	@SuppressWarnings("deprecation")
	private void write()
	{
		// The writing flag belongs to this instance, so this check only stops an overlapping write
		// of the same point.
		if (writing)
		{
			if (debug) log.message("Write Collision!");
			return;
		}

    	// If Paused and 5 minutes has passed; clear pause
    	if (pause > 0 && Calendar.getInstance().getTimeInMillis()-pause>300000) pause = 0;

    	// If still paused; return now
    	if (pause > 0) return;
    	
    	// A stopped device skips the write without using up an attempt, because the counter is
    	// only bumped after this check.
    	if(device.isRunning() == false) return;
		writing = true;

		//********* Check The Number of Failures ********
		this.operationCount++;
		// Example: after queueWrite(true) the counter is 0. Three runs that each end in ERROR
		// raise it to 1, 2 and 3, each requeuing, and the fourth run sees 4, logs and stops.
		// writing must be cleared here because the clear at the end is not reached.
		if (this.operationCount>3)
		{
			log.message("Failed to Write: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ")");
			writing = false;
			return;
		}
		
		Type type = property.getType();
		// Each branch fetches the current value from the parent and passes its null flag and raw
		// value to a typed setter, which chooses between a NULL write and a value write.
		if(type == BStatusEnum.TYPE)
		{
			BStatusEnum bse = (BStatusEnum)parent.get(property);
			// The enum's ordinal is what goes out on the wire.
			if (bse!=null)
				setBACnetEnumValue(bse.isNull(), bse.getValue().getOrdinal());
			else
				log.error("Value does not exist");
		}
		else if(type == BStatusNumeric.TYPE)
		{
			BStatusNumeric numeric = (BStatusNumeric)parent.get(property);
			if (numeric!=null)
				setBACnetAnalogValue(numeric.isNull(), numeric.getValue());
			else
				log.error("Value does not exist");
		}
		else if(type == BString.TYPE)
		{
			BString string = (BString)parent.get(property);
			if(string!=null)
			{
				// Truncation applies only once setStringMax has set a positive limit; the null
				// flag comes from the full value.
				if (stringMax>0 && string.getString().length()>this.stringMax)
					setBACnetString(string.isNull(), string.getString().substring(0,this.stringMax));
				else
					setBACnetString(string.isNull(), string.getString());
			}
			else
				log.error("Value does not exist");
		}
		else if(type == BStatusBoolean.TYPE)
		{
			BStatusBoolean bsb = (BStatusBoolean)parent.get(property);
			if(bsb!=null)
				setBACnetBinaryValue(bsb.isNull(), bsb.getValue());
			else
				log.error("Value does not exist");
		}
		else log.error("Write to UNKNOWN type (" + property.getType().toString() + ")");
		// Reached after every branch, including the unknown-type log, so the flag is cleared
		// unless the attempt limit returned earlier.
		writing = false;
	}


	//****************************************************************************
	//   Protected Methods
	//****************************************************************************
    //****************************************************************************
    /**
     * Writes the string value to BACnet
     */
	@SuppressWarnings("deprecation")
	protected void setBACnetString(boolean isNull, String value)
	{
		// Both branches below overwrite this starting value.
		int result = ERROR;
		// A null value is sent as an encoded NULL at this point's priority instead of a string.
		if(isNull)
		{
			if(debug) log.message("String Value(" + this.operationCount + "): " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ") " + "null");
			result = writeBACnetNull(device.getAddress(), this.objectId, this.propertyId, this.priority);
		}
		else
		{
			if(debug) log.message("String Value(" + this.operationCount + "): " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ") " + value);
			result = writeBACnetString(device.getAddress(), this.objectId, this.propertyId, this.priority, value);
		}
		// SUCCESS and NO_NETWORK both end the attempt with no retry, so a write made while the
		// network is down is not requeued. Unknown Object pauses the point; every other result
		// requeues with queueWrite(false), keeping the failure count.
		switch (result)
		{
			case SUCCESS:
				break;
			case NO_NETWORK:
				break;
			case UKNOWN_OJBECT:
				// Stamping the current time starts the five-minute pause checked by onChange, read
				// and write.
				pause = Calendar.getInstance().getTimeInMillis();
				if (debug) log.message("Error Setting BACnet String Value: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + "): DISABLE WRITES TO POINT");
				break;
			default:
				if (debug) log.message("Error Setting BACnet String Value: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ")");
				queueWrite(false);
				break;
		}
	}
	
    //****************************************************************************
    /**
     * Writes the analog value to BACnet
     */
	@SuppressWarnings("deprecation")
	protected void setBACnetAnalogValue(boolean isNull, double value)
	{
		int result = ERROR;
		if(isNull)
		{
			if(debug) log.message("Analog Value(" + this.operationCount + "): " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ") " + "null");
			result = writeBACnetNull(device.getAddress(), this.objectId, this.propertyId, this.priority);
		}
		else
		{
			if(debug) log.message("Analog Value(" + this.operationCount + "): " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ") " + value);
			// The value is encoded as a BACnet Real.
			result = writeBACnetReal(device.getAddress(), this.objectId, this.propertyId, this.priority, value);
		}
		// Same result handling as setBACnetString: no retry on success or no network, a pause on
		// Unknown Object, and a counted requeue otherwise.
		switch (result)
		{
			case SUCCESS:
				break;
			case NO_NETWORK:
				break;
			case UKNOWN_OJBECT:
				pause = Calendar.getInstance().getTimeInMillis();
				if (debug) log.message("Error Setting BACnet Analog Value: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + "): DISABLE WRITES TO POINT");
				break;
			default:
				if (debug) log.message("Error Setting BACnet Analog Value: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ")");
				queueWrite(false);
				break;
		}
	}
	
    //****************************************************************************
    /**
     * Writes the unsigned value to BACnet
     */
	@SuppressWarnings("deprecation")
	protected void setBACnetEnumValue(boolean isNull, int value)
	{
		int result = ERROR;
		if(isNull)
		{
			if(debug) log.message("Enum Value(" + this.operationCount + "): " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ") " + "null");
			result = writeBACnetNull(device.getAddress(), this.objectId, this.propertyId, this.priority);
		}
		else
		{
			if(debug) log.message("Enum Value(" + this.operationCount + "): " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ") " + value);
			// Encoded as Unsigned, the same datatype read() decodes for enum points.
			result = writeBACnetUnsigned(device.getAddress(), this.objectId, this.propertyId, this.priority, value);
		}
		// Same result handling as the other setters; only a result other than SUCCESS, NO_NETWORK
		// or UKNOWN_OJBECT triggers queueWrite(false).
		switch (result)
		{
			case SUCCESS:
				break;
			case NO_NETWORK:
				break;
			case UKNOWN_OJBECT:
				pause = Calendar.getInstance().getTimeInMillis();
				if (debug) log.message("Error Setting BACnet Enum Value: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + "): DISABLE WRITES TO POINT");
				break;
			default:
				if (debug) log.message("Error Setting BACnet Enum Value: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ")");
				queueWrite(false);
				break;
		}
	}

    //****************************************************************************
    /**
     * Writes the boolean value to BACnet
     */
	@SuppressWarnings("deprecation")
	protected void setBACnetBinaryValue(boolean isNull, boolean value)
	{
		int result = ERROR;
		if(isNull)
		{
			if(debug) log.message("Binary Value(" + this.operationCount + "): " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ") " + "null");
			result = writeBACnetNull(device.getAddress(), this.objectId, this.propertyId, this.priority);
		}
		else
		{
			if(debug) log.message("Binary Value(" + this.operationCount + "): " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ") " + value);
			// Sent through writeBACnetBoolean, which encodes the value as Enumerated, matching how
			// read() decodes binary points.
			result = writeBACnetBoolean(device.getAddress(), this.objectId, this.propertyId, this.priority, value);
		}
		// Same result handling as the other setters: pause on Unknown Object, counted retry on any
		// other failure.
		switch (result)
		{
			case SUCCESS:
				break;
			case NO_NETWORK:
				break;
			case UKNOWN_OJBECT:
				pause = Calendar.getInstance().getTimeInMillis();
				if (debug) log.message("Error Setting BACnet Binary Value: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + "): DISABLE WRITES TO POINT");
				break;
			default:
				if (debug) log.message("Error Setting BACnet Binary Value: " + device.getObjectId().getInstanceNumber() + " " + this.objectId.getObjectType() + "-" + this.objectId.getInstanceNumber() + " (" +this.propertyId + ")");
				queueWrite(false);
				break;
		}
	}
		
	//****************************************************************************
	//   Static Methods
	//****************************************************************************
	/**
	 * Reads Bacnet Description Property
	 * @return - String
	 */
	public static String readBACnetDescription(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId)
	{
		return readBACnetString(destAddress, objectId, 28);	// 28 = description property
	}

	//****************************************************************************
	/**
	 * Reads Bacnet String Property
	 * @return - String
	 */
	public static String readBACnetString(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId)
	{
        // Array index -1 requests the whole property value.
        byte[] bs = readProperty(destAddress, objectId, propertyId, -1);
        BValue[] values = null;
		try
		{
			if(bs!=null) values = AsnUtil.fromAsn(bs);
		}
		catch(AsnException e) {}
		// The first decoded value, trimmed, is returned. An empty decode result or a null or
		// undecodable read is logged, and an empty string is returned, so this method never
		// returns null.
		if(values!=null)
		{
			if(values.length>0)
				return values[0].toString().trim();
			log.error("readProperty("+propertyId+") " + objectId.getObjectType() + "-" +objectId.getInstanceNumber()+" Failed; Result is not array: " + IRBMessage.getHex(bs));
		}
		else
			log.error("readProperty("+propertyId+") " + objectId.getObjectType() + "-" +objectId.getInstanceNumber()+" Failed; Result is null ");
		return new String();
	}
	
	//****************************************************************************
	/**
	 * Reads Bacnet Bit String Property
	 * @return - Bit String
	 */
	public static BBacnetBitString readBACnetBitString(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, BBacnetBitString defaultValue)
	{
        byte[] bs = readProperty(destAddress, objectId, propertyId, -1);
        // defaultValue is returned when the read yields no bytes or the bytes do not decode as a
        // bit string.
        BBacnetBitString s = defaultValue;
		try
		{
			if(bs!=null) s = AsnUtil.fromAsnBitString(bs);
		}
		catch(AsnException e)
		{
			s = defaultValue;
		}
		return s;
	}
	
	//****************************************************************************
	/**
	 * Reads Bacnet Enum Property
	 * @return - Unsigned int
	 */
	public static int readBACnetEnum(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId)
	{
        byte[] bs = readProperty(destAddress, objectId, propertyId, -1);
        // -1 tells callers the read or decode failed; read() relies on this to mark binary points
        // stale.
        int i = -1;
		try
		{
			if(bs!=null) i = AsnUtil.fromAsnEnumerated(bs);
		}
		catch(AsnException e) {}
		return i;
	}

	//****************************************************************************
	/**
	 * Reads Bacnet Unsigned Property
	 * @return - Unsigned int
	 */
	public static int readBACnetUnsigned(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId)
	{
        byte[] bs = readProperty(destAddress, objectId, propertyId, -1);
        // -1 tells callers the read or decode failed, and read() accepts only results of 0 or
        // more.
        int i = -1;
		try
		{
			if(bs!=null) i = AsnUtil.fromAsnUnsignedInt(bs);
		}
		catch(AsnException e) {}
		return i;
	}
	
	//****************************************************************************
	/**
	 * Reads Bacnet Real Property
	 * @return - double
	 */
	public static double readBACnetAnalog(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId)
	{
        byte[] bs = readProperty(destAddress, objectId, propertyId, -1);
        // NaN marks failure, so no real reading can be confused with an error result.
        double d = Double.NaN;
		try
		{
			if(bs!=null) d = AsnUtil.fromAsnReal(bs);
		}
		catch(AsnException e) {}
		return d;
	}
	
	//********************************************************************************************
	/**
	 * Writes Bacnet Unsigned Property
	 * @return - result
	 */
	public static int writeBACnetUnsigned(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, int value)
	{
        // Both guards return NO_NETWORK before anything is sent: either the BACnet network is
        // disabled or its comm layer does not allow starting communication.
        BBacnetNetwork network = BSegManBacnet.findBACnetService();
    	if (network.isDisabled()) return NO_NETWORK;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (!bacnetComm.isCommInitiationEnabled()) return NO_NETWORK;

    	try
    	{
	    	// This overload passes no priority, unlike the other write helpers; array index -1
	    	// writes the whole property.
	    	bacnetComm.writeProperty(destAddress,objectId,propertyId,-1,AsnUtil.toAsnUnsigned(value));
			return SUCCESS;
    	}
    	catch (BacnetException e)
    	{
    		// Only an exception whose message is exactly Object:Unknown Object maps to
    		// UKNOWN_OJBECT; any other BACnet failure falls through to ERROR.
    		if (e.getMessage().equals("Object:Unknown Object")) return UKNOWN_OJBECT;
    	}
        return ERROR;
	}
	
	//********************************************************************************************
	/**
	 * Writes Bacnet Unsigned Property
	 * @return - result
	 */
	public static int writeBACnetUnsigned(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, int priority, int value)
	{
        BBacnetNetwork network = BSegManBacnet.findBACnetService();
    	if (network.isDisabled()) return NO_NETWORK;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (!bacnetComm.isCommInitiationEnabled()) return NO_NETWORK;

    	try
    	{
	    	// Same as the overload above, except that priority is forwarded with the write; the
	    	// setters pass the instance's priority, -1 by default.
	    	bacnetComm.writeProperty(destAddress,objectId,propertyId,-1,AsnUtil.toAsnUnsigned(value),priority);
			return SUCCESS;
    	}
    	catch (BacnetException e)
    	{
    		if (e.getMessage().equals("Object:Unknown Object")) return UKNOWN_OJBECT;
    	}
        return ERROR;
	}

	//********************************************************************************************
	/**
	 * Writes Bacnet Bit String Property
	 * @return - result
	 */
	public static int writeBACnetBitString(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, int priority, BBacnetBitString value)
	{
        BBacnetNetwork network = BSegManBacnet.findBACnetService();
    	if (network.isDisabled()) return NO_NETWORK;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (!bacnetComm.isCommInitiationEnabled()) return NO_NETWORK;

    	try
    	{
	    	// The bit string is encoded as a BACnet bit string and written with the given
	    	// priority.
	    	bacnetComm.writeProperty(destAddress,objectId,propertyId,-1,AsnUtil.toAsnBitString(value),priority);
			return SUCCESS;
    	}
    	catch (BacnetException e)
    	{
    		if (e.getMessage().equals("Object:Unknown Object")) return UKNOWN_OJBECT;
    	}
        return ERROR;
	}
	
	//********************************************************************************************
	/**
	 * Writes Bacnet Boolean as Enumerated
	 * @return - result
	 */
	public static int writeBACnetBoolean(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, int priority, boolean value)
	{
        BBacnetNetwork network = BSegManBacnet.findBACnetService();
    	if (network.isDisabled()) return NO_NETWORK;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (!bacnetComm.isCommInitiationEnabled()) return NO_NETWORK;

    	try
    	{
	    	// The boolean is encoded as Enumerated rather than as a BACnet Boolean, which is the
	    	// form read() expects for binary points.
	    	bacnetComm.writeProperty(destAddress,objectId,propertyId,-1,AsnUtil.toAsnEnumerated(value),priority);
			return SUCCESS;
    	}
    	catch (BacnetException e)
    	{
    		if (e.getMessage().equals("Object:Unknown Object")) return UKNOWN_OJBECT;
    	}
        return ERROR;
	}

	//********************************************************************************************
	/**
	 * Writes Bacnet Real Property
	 * @return - result
	 */
	public static int writeBACnetReal(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, int priority, double value)
	{
        BBacnetNetwork network = BSegManBacnet.findBACnetService();
    	if (network.isDisabled()) return NO_NETWORK;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (!bacnetComm.isCommInitiationEnabled()) return NO_NETWORK;

    	try
    	{
	    	// The double is encoded as a BACnet Real.
	    	bacnetComm.writeProperty(destAddress,objectId,propertyId,-1,AsnUtil.toAsnReal(value),priority);
			return SUCCESS;
    	}
    	catch (BacnetException e)
    	{
    		if (e.getMessage().equals("Object:Unknown Object")) return UKNOWN_OJBECT;
    	}
        return ERROR;
	}

	//********************************************************************************************
	/**
	 * Writes Bacnet String Property
	 * @return - result
	 */
	public static int writeBACnetString(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, int priority, String value)
	{
        BBacnetNetwork network = BSegManBacnet.findBACnetService();
    	if (network.isDisabled()) return NO_NETWORK;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (!bacnetComm.isCommInitiationEnabled()) return NO_NETWORK;

    	try
    	{
	    	// Encoded as a character string with no length check here; write() applies the
	    	// stringMax limit before calling in.
	    	bacnetComm.writeProperty(destAddress,objectId,propertyId,-1,AsnUtil.toAsnCharacterString(value),priority);
			return SUCCESS;
    	}
    	catch (BacnetException e)
	    {
    		if (e.getMessage().equals("Object:Unknown Object")) return UKNOWN_OJBECT;
	    }
        return ERROR;
	}

	//********************************************************************************************
	/**
	 * Writes Null to Bacnet Property
	 * @return - result
	 */
	public static int writeBACnetNull(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, int priority)
	{
        BBacnetNetwork network = BSegManBacnet.findBACnetService();
    	if (network.isDisabled()) return NO_NETWORK;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (!bacnetComm.isCommInitiationEnabled()) return NO_NETWORK;

    	try
    	{
	    	// Writes an encoded NULL in place of a value, using the given priority.
	    	bacnetComm.writeProperty(destAddress,objectId,propertyId,-1,AsnUtil.toAsnNull(),priority);
			return SUCCESS;
    	}
    	catch (BacnetException e)
	    {
    		if (e.getMessage().equals("Object:Unknown Object")) return UKNOWN_OJBECT;
	    }
        return ERROR;
	}
	
	//********************************************************************************************
	/**
	 * Sends a reinitialize request to a Bacnet device
	 * @return - false if the network is unavailable or the request fails, otherwise true
	 */
	public static boolean reinitializeDevice(BBacnetAddress destAddress, BBacnetReinitializedDeviceState state, String password)
	{
    	// The same two guards as the read and write helpers, except that failure is reported as
    	// false rather than a result code.
    	BBacnetNetwork network = BSegManBacnet.findBACnetService();
		if (network.isDisabled()) 
		return false;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (!bacnetComm.isCommInitiationEnabled()) 
        return false;
    	try 
    	{
    		// The password is encoded as ANSI X3.4 (ASCII). Only a BacnetException is caught; it
    		// is logged with the requested state and turned into false.
    		bacnetComm.reinitializeDevice(destAddress,state,password,BCharacterSetEncoding.ansiX3_4);
    	}
    	catch (BacnetException e) 
    	{
    		log.message("ERROR: reinitDevice(" + state + ") " + e.getMessage());
    		return false;
    	}    
    	return true;
	}

	//****************************************************************************
	/**
	 * Reads a raw Bacnet Property, retrying up to three times
	 * @return - encoded value, or null on failure
	 */
	public static byte[] readProperty(BBacnetAddress destAddress, BBacnetObjectIdentifier objectId, int propertyId, int arrayIndex)
	{
        BBacnetNetwork network = BSegManBacnet.findBACnetService();
        byte[] value = null;
    	if (network.isDisabled())
    		return null;
    	BBacnetComm bacnetComm = network.getBacnetComm();
        if (bacnetComm.isCommInitiationEnabled()!=true)
        	return null;
            
		// Up to three attempts, and the loop ends as soon as a non-null value arrives. Example:
		// the first try throws a generic error, the second returns bytes, and the loop exits
		// without a third try.
		int maxTries = 3;
		for (int tryIndex=0; (tryIndex<maxTries && value==null);tryIndex++ )
		{
			try
			{
				value = bacnetComm.readProperty(destAddress,objectId,propertyId,arrayIndex);
			}
			catch (BacnetException e)
			{
				log.error("readProperty("+propertyId+") " + destAddress.toString()+":"+objectId.getObjectType() + "-" +objectId.getInstanceNumber()+" (try " + (tryIndex+1) + ") Failed; " +e.getMessage());
				// Unknown Object and Unknown Property end the retries at once with null; other
				// failures are logged with their try number and retried.
				if(e.getMessage().equals("Object:Unknown Object")) return null;
	            value = null;
	            if(e.getMessage().equals("Object:Unknown Property")) return value;
			}
		}
		return value;
	}

	//****************************************************************************
	//   Inner Class
	//****************************************************************************
	public static final Context ignore = new BasicContext()
	{
		// Equality is identity, so no other context object, even another BasicContext, equals this
		// one; onChange skips changes made under it.
		public boolean equals(Object o) {return this == o; }
		// Gives the context a readable name when it appears in logs.
		public String toString() { return "BacnetWrite.ignore"; }
	};

}
