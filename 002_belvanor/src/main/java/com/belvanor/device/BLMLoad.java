package com.belvanor.device;

import com.belvanor.enums.BSensorModeType;
import com.belvanor.irb.IRBMessage;
import com.belvanor.service.BIRBComm;
import com.belvanor.util.BacnetWrite;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

/**
 *
 *  Represents a lighting load of a Belvanor room controller.
 *
 */
public class BLMLoad extends BComponent implements Displayable
{
	// properties
	/*
	 +------------------------------------------------------------------------+
	 | Index of the load on the RC board.  When -1 it is read from the        |
	 | BACnet table.                                                          |
	 +------------------------------------------------------------------------+
	 */
	public static final Property rcIndex = newProperty(1, -1, null);

	/*
	 +------------------------------------------------------------------------+
	 | Number used to track the device.                                       |
	 +------------------------------------------------------------------------+
	 */
	public static final Property num = newProperty(1, 0, null);

	/*
	 +------------------------------------------------------------------------+
	 | Name of the device.                                                    |
	 +------------------------------------------------------------------------+
	 */
	public static final Property deviceName = newProperty(0, "Load", null);

	/*
	 +------------------------------------------------------------------------+
	 | Type of the device.                                                    |
	 +------------------------------------------------------------------------+
	 */
	public static final Property deviceType = newProperty(1, "LOAD", null);

	/*
	 +------------------------------------------------------------------------+
	 | The description of the device.                                         |
	 +------------------------------------------------------------------------+
	 */
	public static final Property description = newProperty(0, "", null);

	/*
	 +------------------------------------------------------------------------+
	 | Current light level in percent.                                        |
	 +------------------------------------------------------------------------+
	 */
	public static final Property level = newProperty(10,
			new BStatusNumeric(0, BStatus.stale),
			BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0D, 100.0D));

	/*
	 +------------------------------------------------------------------------+
	 | Incoming light level in percent.                                       |
	 +------------------------------------------------------------------------+
	 */
	public static final Property levelIn = newProperty(6,
			new BStatusNumeric(0, BStatus.stale),
			BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0D, 100.0D));

	/*
	 +------------------------------------------------------------------------+
	 | Override time delay of the NH settings.                                |
	 +------------------------------------------------------------------------+
	 */
	public static final Property overrideTimeDelayNH = newProperty(10,
			new BStatusNumeric(0, BStatus.stale),
			BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0D, 240.0D));

	/*
	 +------------------------------------------------------------------------+
	 | Override time delay of the AH settings.                                |
	 +------------------------------------------------------------------------+
	 */
	public static final Property overrideTimeDelayAH = newProperty(10,
			new BStatusNumeric(120, BStatus.stale),
			BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0D, 240.0D));

	/*
	 +------------------------------------------------------------------------+
	 | Transition state values and tags.                                      |
	 +------------------------------------------------------------------------+
	 */
	public static int[] TransitionStateOrdinals = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
																								 10, 11, 12, 13, 14, 15,
																								 16, 17, 18, 19, 20, 21,
																								 22, 23, 24, 25, 26, 27,
																								 28, 29, 30, 31, 32, 33,
																								 34, 35, 36, 37, 38, 39,
																								 40, 41, 42, 43, 44, 45,
																								 46, 47, 48, 49, 50, 51,
																								 52, 53, 54, 55, 56, 57,
																								 58, 59, 60, 61, 62, 63,
																								 64, 65, 66, 67, 68, 69,
																								 70, 71, 72, 73, 74, 75,
																								 76, 77, 78, 79, 80, 81,
																								 82, 83, 84, 85, 86, 87,
																								 88, 89, 90, 91, 92, 93,
																								 94, 95, 96, 97, 98, 99,
																								 100, 0xF0, 0xFE, 0xFF
	};

	public static String[] TransitionStateTags = {"$30", "$31", "$32", "$33", "$34",
																								"$35", "$36", "$37", "$38", "$39",
																								"$310", "$311", "$312", "$313", "$314",
																								"$315", "$316", "$317", "$318", "$319",
																								"$320", "$321", "$322", "$323", "$324",
																								"$325", "$326", "$327", "$328", "$329",
																								"$330", "$331", "$332", "$333", "$334",
																								"$335", "$336", "$337", "$338", "$339",
																								"$340", "$341", "$342", "$343", "$344",
																								"$345", "$346", "$347", "$348", "$349",
																								"$350", "$351", "$352", "$353", "$354",
																								"$355", "$356", "$357", "$358", "$359",
																								"$360", "$361", "$362", "$363", "$364",
																								"$365", "$366", "$367", "$368", "$369",
																								"$370", "$371", "$372", "$373", "$374",
																								"$375", "$376", "$377", "$378", "$379",
																								"$380", "$381", "$382", "$383", "$384",
																								"$385", "$386", "$387", "$388", "$389",
																								"$390", "$391", "$392", "$393", "$394",
																								"$395", "$396", "$397", "$398", "$399",
																								"$3100", "Last_NonZero", "DoNothing", "Relinquish"
	};

	/*
	 +------------------------------------------------------------------------+
	 | Transition state of the NH settings.                                   |
	 +------------------------------------------------------------------------+
	 */
	public static final Property transitionStateNH = newProperty(10,
			new BStatusEnum(BDynamicEnum.make(254), BStatus.stale),
			BFacets.makeEnum(BEnumRange.make(TransitionStateOrdinals, TransitionStateTags)));

	/*
	 +------------------------------------------------------------------------+
	 | Transition state of the AH settings.                                   |
	 +------------------------------------------------------------------------+
	 */
	public static final Property transitionStateAH = newProperty(10,
			new BStatusEnum(BDynamicEnum.make(255), BStatus.stale),
			BFacets.makeEnum(BEnumRange.make(TransitionStateOrdinals, TransitionStateTags)));

	/*
	 +------------------------------------------------------------------------+
	 | Occupancy sensor mode of the NH settings.                              |
	 +------------------------------------------------------------------------+
	 */
	public static final Property sensorModeNH = newProperty(10,
			new BStatusEnum(BSensorModeType.nothing, BStatus.stale),
			BFacets.makeEnum(BEnumRange.make(BSensorModeType.TYPE)));

	/*
	 +------------------------------------------------------------------------+
	 | Occupancy sensor mode of the AH settings.                              |
	 +------------------------------------------------------------------------+
	 */
	public static final Property sensorModeAH = newProperty(10,
			new BStatusEnum(BSensorModeType.nothing, BStatus.stale),
			BFacets.makeEnum(BEnumRange.make(BSensorModeType.TYPE)));

	/*
	 +------------------------------------------------------------------------+
	 | Follow daylighting setting of the NH settings.                         |
	 +------------------------------------------------------------------------+
	 */
	public static final Property followDaylightingNH = newProperty(10,
			new BStatusBoolean(false, BStatus.stale),
			BFacets.makeBoolean("Enabled", "Disabled"));

	/*
	 +------------------------------------------------------------------------+
	 | Follow daylighting setting of the AH settings.                         |
	 +------------------------------------------------------------------------+
	 */
	public static final Property followDaylightingAH = newProperty(10,
			new BStatusBoolean(false, BStatus.stale),
			BFacets.makeBoolean("Enabled", "Disabled"));

	/** Request the extended sensor parameters from the RC. */
	public static final Action updateParameters = newAction(16, null);

	/** Set the current level of the device. */
	public static final Action set = newAction(256, BDouble.DEFAULT, null);

	public int getRcIndex() { return getInt(rcIndex); }

	public void setRcIndex(int v) { setInt(rcIndex, v, null); }

	public int getNum() { return getInt(num); }

	public void setNum(int v) { setInt(num, v, null); }

	public String getDeviceName() { return getString(deviceName); }

	public void setDeviceName(String v) { setString(deviceName, v, null); }

	public String getDeviceType() { return getString(deviceType); }

	public void setDeviceType(String v) { setString(deviceType, v, null); }

	public String getDescription() { return getString(description); }

	public void setDescription(String v) { setString(description, v, null); }

	public BStatusNumeric getLevel() { return (BStatusNumeric)get(level); }

	public void setLevel(BStatusNumeric v) { set(level, v, null); }

	public BStatusNumeric getLevelIn() { return (BStatusNumeric)get(levelIn); }

	public void setLevelIn(BStatusNumeric v) { set(levelIn, v, null); }

	public BStatusNumeric getOverrideTimeDelayNH() { return (BStatusNumeric)get(overrideTimeDelayNH); }

	public void setOverrideTimeDelayNH(BStatusNumeric v) { set(overrideTimeDelayNH, v, null); }

	public BStatusNumeric getOverrideTimeDelayAH() { return (BStatusNumeric)get(overrideTimeDelayAH); }

	public void setOverrideTimeDelayAH(BStatusNumeric v) { set(overrideTimeDelayAH, v, null); }

	public BStatusEnum getTransitionStateNH() { return (BStatusEnum)get(transitionStateNH); }

	public void setTransitionStateNH(BStatusEnum v) { set(transitionStateNH, v, null); }

	public BStatusEnum getTransitionStateAH() { return (BStatusEnum)get(transitionStateAH); }

	public void setTransitionStateAH(BStatusEnum v) { set(transitionStateAH, v, null); }

	public BStatusEnum getSensorModeNH() { return (BStatusEnum)get(sensorModeNH); }

	public void setSensorModeNH(BStatusEnum v) { set(sensorModeNH, v, null); }

	public BStatusEnum getSensorModeAH() { return (BStatusEnum)get(sensorModeAH); }

	public void setSensorModeAH(BStatusEnum v) { set(sensorModeAH, v, null); }

	public BStatusBoolean getFollowDaylightingNH() { return (BStatusBoolean)get(followDaylightingNH); }

	public void setFollowDaylightingNH(BStatusBoolean v) { set(followDaylightingNH, v, null); }

	public BStatusBoolean getFollowDaylightingAH() { return (BStatusBoolean)get(followDaylightingAH); }

	public void setFollowDaylightingAH(BStatusBoolean v) { set(followDaylightingAH, v, null); }


	public void updateParameters() { invoke(updateParameters, null, null); }

	public void set(BDouble v) { invoke(set, v, null); }

	public Type getType() { return TYPE; }

	public void setDescription(String s, Context c)
	{
		setString(description, s, c);
	}

	public BBacnetDevice getBacnetDevice()
	{
		return BLMDevice.getBacnetDevice(this);
	}

	public BWSNetworkBridge getBC()
	{
		return BLMDevice.getBC(this);
	}

	//---------------------------------------------------------------------------
	// Implement begin, subscribe, and change methods for this object
	//---------------------------------------------------------------------------

	public void stopped() throws Exception {
		cancel();
		removeBacnetWrites();
		super.stopped();
	}

	public void started() throws Exception {
		getBC().activateLinks(this, false);
		createBacnetWrites();
		super.started();
	}


	/**
	 * Handle when a property of the load is modified.
	 */
	public void changed(Property property, Context context)
	{
		BWSNetworkBridge bc = getBC();

		if (bc!=null && isRunning() && bc.getEnabled() && !getBacnetDevice().getStatus().isDown())
		{
			/*
			 +-----------------------------------------------------------------------+
			 | Handle the incoming value.  When the incoming value changes, copy the |
			 | value so that the receiver of the new value gets the correct status.   |
			 +-----------------------------------------------------------------------+
			 */
			if (property == levelIn)
			{
				getLevel().copyFrom(getLevelIn(), BacnetWrite.ignore);
			}

			/*
			 +-----------------------------------------------------------------------+
			 | Handle the level property.                                            |
			 +-----------------------------------------------------------------------+
			 */
			if ((property == level) && (bwLevel != null))
			{
				// handle write level
				if (BLMDevice.propertyNeedsWrite(this, property))
				{
					bwLevel.onChange(context);
				}
			}
			else if ((property == description) && (bwDescription != null))
			{
				if (BLMDevice.propertyNeedsWrite(this, property))
				{
					bwDescription.onChange(context);
				}
			}

			/*
			 +-----------------------------------------------------------------------+
			 | Start writing 124 messages.  This will override values on the RC. Only|
			 | activate this if it is an overridden change.  Do not lease the timer  |
			 | unless there is a change which needs to be made.                      |
			 +-----------------------------------------------------------------------+
			 */
			if (context != BacnetWrite.ignore && context != null)
			{
				if(property == sensorModeNH || property == overrideTimeDelayNH ||
						property == transitionStateNH || property == followDaylightingNH)
				{
					BStatusValue p = (BStatusValue)this.get(property);
					p.setStatus(BStatus.overridden);
					if(!isSubscribed()) lease();
					if(getBC().getEnabled())
					{
						initTicket();
						writePending124NH = true;
					}
				}
				if(property == sensorModeAH || property == overrideTimeDelayAH ||
						property == transitionStateAH || property == followDaylightingAH)
				{
					BStatusValue p = (BStatusValue)this.get(property);
					p.setStatus(BStatus.overridden);
					if(!isSubscribed()) lease();
					if(getBC().getEnabled())
					{
						initTicket();
						writePending124AH = true;
					}
				}
			}
		}
		super.changed(property, context);
	}

	/** Set the level. */
	public void doSet(BDouble v)
	{
		BStatusNumeric status = null;
		if (v.getDouble() == 0)
			status = new BStatusNumeric(v.getDouble(), BStatus.ok);
		else {
			status = new BStatusNumeric(v.getDouble(), BStatus.ok);
		}
		getLevel().copyFrom(status, Context.commit);
	}

	/** Return the default parameter for an action */
	public BValue getActionParameterDefault(Action action)
	{
		if (action == set) return getLevel().getValueValue();
		return super.getActionParameterDefault(action);
	}

	/**
	 * Remove the existing BACnet writable properties for this device
	 */
	private final void removeBacnetWrites()
	{
	}

	/**
	 * Create the BACnet write properties for this device.
	 */
	public void createBacnetWrites()
	{
		BWSNetworkBridge bc = getBC();

		// remove current
		removeBacnetWrites();

		bwLevel = new BacnetWrite(this, level, bc, 85, 8, 1, getNum(), true);
		bwDescription = new BacnetWrite(this, description, bc, 28, 1, getNum());
		bwDescription.setStringMax(16);
	}

	/**
	 * Called when the device is subscribed.
	 */
	public void subscribed()
	{
		if(!isRunning()) return;
		getBC().activateLinks(this, true);
		initTicket();
	}

	/**
	 * Called when the device is unsubscribed.
	 */
	public void unsubscribed()
	{
		cancel();
		getBC().activateLinks(this, false);
	}

	//---------------------------------------------------------------------------
	// Implement the Displayable interface for this object
	//---------------------------------------------------------------------------

	public String getDisplayValue(Property p)
	{
		return BLMDevice.getDisplayValue(this, p);
	}

	public String getValueOnly(Property p)
	{
		return BLMDevice.getValueOnly(this, p);
	}

	public String getStatus(Property p)
	{
		return BLMDevice.getStatus(this, p);
	}

	/*
	 +------------------------------------------------------------------------+
	 | Actions.                                                               |
	 +------------------------------------------------------------------------+
	 */
	public void doUpdateParameters()
	{

		if(getBC().isDisabled()) return;

		byte[] message = null;

		/*
		 +------------------------------------------------------------------------+
		 | Read the rcIndex from the BACnet Table.                                |
		 +------------------------------------------------------------------------+
		 */
		int rc = 0;
		if ((getRcIndex() == -1) && (getBC().getFirmwareVersionNumber() > 3.46))
		{
			rc = BacnetWrite.readBACnetUnsigned(getBC().getAddress(), BBacnetObjectIdentifier.make(1, getNum()), 0x219D);
			if (rc == -1)
			{
				if (BIRBComm.findIRBComm().getDebugMode()) log.message("Cannot locate rcIndex for load");
				return;
			}
			else
			{
				setRcIndex(rc);
			}
		}


		/*
		 +------------------------------------------------------------------------+
		 | Get "the extended occupancy sensor setting parameters" from the RC.    |
		 +------------------------------------------------------------------------+
		 */
		message = IRBMessage.makeGetParameters(((BWSLMRC)getParent()).getSerialNumber(), 0x7C, getRcIndex(), 0);
		getBC().sendMessage(message, true);

		/*
		 +------------------------------------------------------------------------+
		 | Get "the extended occupancy sensor setting parameters" from the RC.    |
		 +------------------------------------------------------------------------+
		 */
		message = IRBMessage.makeGetParameters(((BWSLMRC)getParent()).getSerialNumber(), 0x7C, getRcIndex(), 1);
		getBC().sendMessage(message, true);
	}


	/*
	 +------------------------------------------------------------------------+
	 | Handle a message from the RC and send pending setting changes.         |
	 +------------------------------------------------------------------------+
	 */
	public void ReceiveMessage(byte[] message)
	{
		// Parse the incoming message
		int fc = IRBMessage.getFC(message);
		int sfc = IRBMessage.getSFC(message);
		int index = IRBMessage.getPayloadInt(message, 2);

		if (IRBMessage.getFC(message) == 0x50)
		{
			switch (sfc) {
				case 0x7C:
					if(index == 0)
					{
						// Set the transient variables based on the message
						loadExtendedParameters(message);
						// Write the set values to the device
						if (writePending124NH && (settingsMessage124NH != null))
						{
							byte[] m = updateMessage124NH();
							if (m != null)
							{
								if(BIRBComm.findIRBComm().getDebugMode()) log.message("Send message(" + fc + '-' +  sfc + "):" + IRBMessage.getHex(m));
								getBC().sendMessage(m, false);
								BLMLoad.this.settingsMessage124NH = null;
							}
						}
						writePending124NH = false;

					}
					else if(index==1)
					{
						// Set the transient variables based on the message
						loadExtendedParameters(message);
						// Write the set values to the device
						if (writePending124AH && (settingsMessage124AH != null))
						{
							byte[] m = updateMessage124AH();
							if (m != null)
							{
								if(BIRBComm.findIRBComm().getDebugMode()) log.message("Send message(" + fc + '-' +  sfc + "):" + IRBMessage.getHex(m));
								getBC().sendMessage(m, false);
								BLMLoad.this.settingsMessage124AH = null;
							}
						}
						writePending124AH = false;
					}
					break;
			}
		}
		//End All comm with device at this location
		if (!writePending124NH && !stale124(0) && !overridden124(0) && !writePending124AH && !stale124(1) && !overridden124(1))
			cancel();
	}
	/*
	 *Set internal transient parameters
	 * */

	public void loadExtendedParameters(byte[] m)
	{
		int index = IRBMessage.getPayloadInt(m, 2);
		switch (IRBMessage.getSFC(m))
		{
			case 0x7A:
				if (index != 0 && index != 1) log.message("Invalid message load type:");
				break;

			case 0x7B:
				if (index != 0 && index != 1) log.message("Invalid message load type:");
				break;

			case 0x7C:
				if(index == 0) // NH settings
				{
					settingsMessage124NH = m;
					// Set the occupancy mode
					if(!getSensorModeNH().getStatus().isOverridden())set(sensorModeNH,(BStatusEnum)BStatusEnum.make(
							BDynamicEnum.make(IRBMessage.getPayloadInt(m, 3))), BacnetWrite.ignore);
					// Set the override time delay
					if (!getOverrideTimeDelayNH().getStatus().isOverridden())set(overrideTimeDelayNH, new BStatusNumeric((IRBMessage.getPayloadInt(m, 7))),
							BacnetWrite.ignore);
					// Set the transition state
					if(!getTransitionStateNH().getStatus().isOverridden())
					{
						int v = IRBMessage.getPayloadInt(m, 15) == 0 ? 254 : IRBMessage.getPayloadInt(m, 16);
						set(transitionStateNH, (BStatusEnum)BStatusEnum.make(BDynamicEnum.make(v)), BacnetWrite.ignore);
					}
					// Set the follow daylight on or off
					if(!getFollowDaylightingNH().getStatus().isOverridden())set(followDaylightingNH, (BStatusBoolean)(BStatusBoolean.make(
							BBoolean.make(IRBMessage.getPayloadInt(m, 13) == 1 ? true : false), BacnetWrite.ignore)));

				}
				else if(index==1) // AH settings
				{
					settingsMessage124AH = m;
					// Set the occupancy mode
					if(!getSensorModeAH().getStatus().isOverridden())set(sensorModeAH,(BStatusEnum)BStatusEnum.make(
							BDynamicEnum.make(IRBMessage.getPayloadInt(m, 3))), BacnetWrite.ignore);
					// Set the override time delay
					if (!getOverrideTimeDelayAH().getStatus().isOverridden())set(overrideTimeDelayAH, new BStatusNumeric((IRBMessage.getPayloadInt(m, 7))),
							BacnetWrite.ignore);
					// Set the transition state
					if(!getTransitionStateAH().getStatus().isOverridden())
					{
						int v = IRBMessage.getPayloadInt(m, 15) == 0 ? 254 : IRBMessage.getPayloadInt(m, 16);
						set(transitionStateAH, (BStatusEnum)BStatusEnum.make(BDynamicEnum.make(v)), BacnetWrite.ignore);
					}
					// Set the follow daylight on or off
					if(!getFollowDaylightingAH().getStatus().isOverridden())set(followDaylightingAH, (BStatusBoolean)(BStatusBoolean.make(
							BBoolean.make(IRBMessage.getPayloadInt(m, 13) == 1 ? true : false), BacnetWrite.ignore)));
				}
				else
				{
					log.message("Invalid message load type:");
				}
				break;
		}
	}

	/*
	 * Checks for set parameters
	 * */
	private final boolean stale124(int index)
	{
		if(index==0)
		{
			if(getSensorModeNH().getStatus().isStale() ||
					getOverrideTimeDelayNH().getStatus().isStale() ||
					getTransitionStateNH().getStatus().isStale() ||
					getFollowDaylightingNH().getStatus().isStale())
			{
				return true;
			}
		}
		else
		{
			if(getSensorModeAH().getStatus().isStale() ||
					getOverrideTimeDelayAH().getStatus().isStale() ||
					getTransitionStateAH().getStatus().isStale() ||
					getFollowDaylightingAH().getStatus().isStale())
			{
				return true;
			}
		}
		return false;
	}
	private final boolean overridden124(int index)
	{
		if(index==0)
		{
			if(getSensorModeNH().getStatus().isOverridden() ||
					getOverrideTimeDelayNH().getStatus().isOverridden() ||
					getTransitionStateNH().getStatus().isOverridden() ||
					getFollowDaylightingNH().getStatus().isOverridden())
			{
				return true;
			}
		}
		else
		{
			if(getSensorModeAH().getStatus().isOverridden() ||
					getOverrideTimeDelayAH().getStatus().isOverridden() ||
					getTransitionStateAH().getStatus().isOverridden() ||
					getFollowDaylightingAH().getStatus().isOverridden())
			{
				return true;
			}
		}
		return false;
	}

	/*
	 +------------------------------------------------------------------------+
	 | Update Occupancy Sensor Message.                                       |
	 +------------------------------------------------------------------------+
	 */
	private final byte[] updateMessage124NH()
	{
		boolean update = false;
		byte[] m = (byte[])settingsMessage124NH.clone();
		IRBMessage.swapSrcDst(m);
		IRBMessage.setFC(m, 16);
		IRBMessage.setSFC(m, 0x7C);
		// set the override time delay
		if (getOverrideTimeDelayNH().getStatus().isOverridden())
		{
			update = true;
			IRBMessage.setPayloadInt(m, 7, (int)getOverrideTimeDelayNH().getValue());
			getOverrideTimeDelayNH().setStatus(BStatus.stale);
		}
		// set the occupancy sensor mode
		if (getSensorModeNH().getStatus().isOverridden())
		{
			update = true;
			IRBMessage.setPayloadInt(m, 3, (int)getSensorModeNH().getValue().getOrdinal());
			getSensorModeNH().setStatus(BStatus.stale);
		}
		// set the transition state
		if (getTransitionStateNH().getStatus().isOverridden())
		{
			update = true;
			int v = getTransitionStateNH().getValue().getOrdinal();
			int off = v == 254 ? 1 : 0;
			IRBMessage.setPayloadInt(m, 15, 1 - off);
			if (v != 254) IRBMessage.setPayloadInt(m, 16, (int)v);
			getTransitionStateNH().setStatus(BStatus.stale);
		}
		// set the follow daylighting mode
		if (getFollowDaylightingNH().getStatus().isOverridden())
		{
			update = true;
			IRBMessage.setPayloadInt(m, 13, (getFollowDaylightingNH().getValue() ? 1 : 0));
			getFollowDaylightingNH().setStatus(BStatus.stale);
		}
		// Return the message if there was a change
		return update ? m : null;
	}
	/*
	 +------------------------------------------------------------------------+
	 | Update Occupancy Sensor Message.                                       |
	 +------------------------------------------------------------------------+
	 */
	private final byte[] updateMessage124AH()
	{
		boolean update = false;
		byte[] m = (byte[])settingsMessage124AH.clone();
		IRBMessage.swapSrcDst(m);
		IRBMessage.setFC(m, 16);
		IRBMessage.setSFC(m, 0x7C);
		// set the override time delay
		if (getOverrideTimeDelayAH().getStatus().isOverridden())
		{
			update = true;
			IRBMessage.setPayloadInt(m, 7, (int)getOverrideTimeDelayAH().getValue());
			getOverrideTimeDelayAH().setStatus(BStatus.stale);
		}
		// set the occupancy sensor mode
		if (getSensorModeAH().getStatus().isOverridden())
		{
			update = true;
			IRBMessage.setPayloadInt(m, 3, (int)getSensorModeAH().getValue().getOrdinal());
			getSensorModeAH().setStatus(BStatus.stale);
		}
		// set the transition state
		if (getTransitionStateAH().getStatus().isOverridden())
		{
			update = true;
			int v = getTransitionStateAH().getValue().getOrdinal();
			int off = v == 254 ? 1 : 0;
			IRBMessage.setPayloadInt(m, 15, 1 - off);
			if (v != 254) IRBMessage.setPayloadInt(m, 16, (int)v);
			getTransitionStateAH().setStatus(BStatus.stale);
		}
		// set the follow daylighting mode
		if (getFollowDaylightingAH().getStatus().isOverridden())
		{
			update = true;
			IRBMessage.setPayloadInt(m, 13, (getFollowDaylightingAH().getValue() ? 1 : 0));
			getFollowDaylightingAH().setStatus(BStatus.stale);
		}
		// Return the message if there was a change
		return update ? m : null;
	}
	/*
	 +------------------------------------------------------------------------+
	 | Schedule a periodic and a one-shot parameter request to the RC.        |
	 +------------------------------------------------------------------------+
	 */

	public void initTicket()
	{
		if( !isRunning()) return;
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		timer = Clock.schedulePeriodically(this, BRelTime.make(BIRBComm.REFRESH_TIMER), updateParameters, null);
		Clock.schedule(this, BRelTime.make(BIRBComm.UPDATE_TIMER), updateParameters, null);
	}

	public void cancel()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		settingsMessage124NH = null;
		settingsMessage124AH = null;
	}

	/*
	 +------------------------------------------------------------------------+
	 | Icon override methods.                                                 |
	 +------------------------------------------------------------------------+
	 */
	public BIcon getIcon()
	{
		return icon;
	}

	public String getIconURL()
	{
		return "ord?module://segmentManager/com/belvanor/icons/default/LightBulb.png";
	}

	public String getIconName()
	{
		return "LightBulb.png";
	}

	////////////////////////////////////////////////////////////////
	private final void initFields()
	{
		bwLevel = null;
		bwDescription = null;
		settingsMessage124NH = null;
		settingsMessage124AH = null;
		writePending124NH = false;
		writePending124AH = false;
		timer = null;
	}

	public BLMLoad()
	{
		initFields();
	}

	/*
	 +------------------------------------------------------------------------+
	 | Instance fields.                                                       |
	 +------------------------------------------------------------------------+
	 */
	private BacnetWrite bwLevel;
	private BacnetWrite bwDescription;

	private byte[] settingsMessage124NH;
	private byte[] settingsMessage124AH;
	private boolean writePending124NH;
	private boolean writePending124AH;
	Clock.Ticket timer;

	////////////////////////////////////////////////////////////////
	// Static Definitions
	////////////////////////////////////////////////////////////////

	private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LightBulb.png");
	public static final Type TYPE = Sys.loadType(BLMLoad.class);
	public static final Log log = Log.getLog("BLMLoad");

}
