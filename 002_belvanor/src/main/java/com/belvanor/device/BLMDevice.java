/*
 * Provides the abstract base for devices that sit as point folders in a BACnet tree, storing
 * identity values as slots and reaching child control points by slot name. Reads and writes to
 * those points go through each point's fallback, and the message helpers compare point values with
 * fields of an IRB byte payload, either copying a point into the outgoing bytes or writing an
 * incoming field back into the point. The IRB processor is created in started() and given its
 * monitors in descendantsStarted(), so every IRB call needs the component to have started first.
 * Parent walks find the owning BACnet device, bridge or dashboard group, which drive sorting,
 * firmware-dependent limits and search tags. The rest turns a device into dashboard JSON and fills
 * XML settings templates by placeholder replacement.
 */
package com.belvanor.device;

import com.belvanor.component.BStaticNumeric;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardDeviceHelper;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardOpStation;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;
import com.belvanor.irb.BIRBNumericWritable;
import com.belvanor.irb.IRBCommListener;
import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBMessageProcessor;
import com.belvanor.irb.IRBValue;
import com.belvanor.util.CompTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.log.Log;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONException;
import org.json.JSONObject;

// Base class of the devices: serial number, IRB messaging, dashboard and XML support.
public abstract class BLMDevice extends BBacnetPointFolder 
	implements Comparable, IRBCommListener, Displayable, DashboardDevice
 {
	/**
	 * Read-only serial number slot, 0 until the three-argument constructor or setSerialNumber
	 * fills it; compareTo orders devices by it and the IRB processor receives it when it is built.
	 */
	public static final Property serialNumber  = newProperty(Flags.READONLY,
			0L, null);
	public long getSerialNumber() { return getLong(serialNumber); }
	public void setSerialNumber(long v) {         setLong(serialNumber, v, null); }
	/**
	 * Class and type codes are hidden and read-only; within this class they are only written by
	 * the three-argument constructor and the setters, and never read elsewhere.
	 */
	public static final Property lmclass = newProperty(Flags.READONLY | Flags.HIDDEN,
			0, null);
	public int getLmclass() { return getInt(lmclass); }
	public void setLmclass(int v) {         setInt(lmclass, v, null); }
	public static final Property  lmtype  = newProperty(Flags.READONLY | Flags.HIDDEN,
			0, null);
	public int getLmtype() { return getInt(lmtype); }
	public void setLmtype(int v) {         setInt(lmtype, v, null); }
	/**
	 * Read-only names copied unchanged into the room report JSON and the %DEVICENAME% and
	 * %DEVICETYPE% XML fields.
	 */
	public static final Property deviceName  = newProperty(Flags.READONLY,
				"", null);
	public String getDeviceName() { return getString(deviceName); }
	public void setDeviceName(String v) {         setString(deviceName, v, null); }
	public static final Property deviceType  = newProperty(Flags.READONLY,
			"", null);
	public String getDeviceType() { return getString(deviceType); }
	public void setDeviceType(String v) {         setString(deviceType, v, null); }
	/**
	 * Unlike the other identity slots this one has no flags, so it is editable; it is a free
	 * string, while the numeric firmware that decides the description length comes from the owning
	 * BACnet device.
	 */
	public static final Property firmwareVersion = newProperty(0, "", null);
	public String getFirmwareVersion() { return getString(firmwareVersion); }
	public void setFirmwareVersion(String v) { setString(firmwareVersion, v, null); }
	/**
	 * Asynchronous actions; by the Niagara convention invoking one runs the matching doX method
	 * below, which forwards to the IRB processor. The update and write actions are also handed to
	 * that processor when it is built.
	 */
	public static final Action updateIRBParameters = newAction(Flags.ASYNC, null);
	public void updateIRBParameters() { invoke(updateIRBParameters, null, null); }
	public static final Action forceUpdateIRBParameters = newAction(Flags.ASYNC, null);
	public void forceUpdateIRBParameters() { invoke(forceUpdateIRBParameters, null, null); }
	public static final Action writeIRBParameters = newAction(Flags.ASYNC, null);
	public void writeIRBParameters() { invoke(writeIRBParameters, null, null); }
	@Override
	public Type getType() {
		return TYPE;
	}
	/**
	 * Type registration every Niagara object needs; getType returns it.
	 */
	public static final Type TYPE = Sys.loadType(BLMDevice.class);
	
	
	
	/**
	 * Holder for a proprietary property code; the field is not final, so any code can reassign it
	 * at runtime.
	 */
	public static class proprietary {
		public static int DEVICE_SERIAL_NUMBER   = 8600;
	}
	/*----------------------------------------------------------------------
	 * Declarations
	 *---------------------------------------------------------------------*/
	protected boolean manageableDevice = true;
	/**
	 * Reports the protected manageableDevice flag, which starts true and can only be changed by
	 * subclasses or code in this package.
	 */
	public boolean getManageable() { return manageableDevice; }
	/*----------------------------------------------------------------------*
	 * Method to set the description from a string
	 *---------------------------------------------------------------------*/
	public void setDescription(String descrParam)
	{
		// The description lives in a child string-writable point named description, not in a plain
		// string slot; when that child is absent or of another kind the call does nothing.
		BComponent descrPoint = (BComponent) get("description");
		if ((descrPoint != null) && (descrPoint instanceof BStringWritable))
		{
			CompTool.updateValue(this, "description", descrParam, null);
		}
	}
	/*----------------------------------------------------------------------*
	 * Method to get the description
	 *---------------------------------------------------------------------*/
	public final String getDescription()
	{
		// Stays null, not empty, when there is no string-writable description child;
		// deviceGeneralXML and getGUIDisplayName turn that null into an empty string.
		String descrOnly = null;
		BComponent descrPoint = (BComponent) get("description");
		if ((descrPoint != null) && (descrPoint instanceof BStringWritable))
		{
			// Reads only the out value, without its status text, through CompTool.
			descrOnly = CompTool.getValueOnly((BStringWritable) descrPoint, ((BStringWritable) descrPoint).getOutProperty());
		}
		return descrOnly;
	}
	/*----------------------------------------------------------------------
	 * BEGIN LMDevice Routines
	 *---------------------------------------------------------------------*/
	public BLMDevice(long serialNumberParam, int lmClassParam, int lmTypeParam)
	{
		super();
		setSerialNumber(serialNumberParam);
		setLmclass(lmClassParam);
		setLmtype(lmTypeParam);
	}
	
	/**
	 * No-argument constructor leaves serial, class and type at their 0 defaults; Niagara needs it
	 * to create instances of the type.
	 */
	public BLMDevice()
	{
		super();
	}
	
	/*----------------------------------------------------------------------
	 * Links a slot of the source component to a slot of the sink component
	 * and activates the link
	 *---------------------------------------------------------------------*/
	protected void doLink(BComponent sourceComp, String sourceSlotName, BComponent targetComp, String targetSlotName)
	{
		try
		{
			// Slot names are looked up at call time; a missing slot on either side is logged and
			// no link is added.
			Slot sourceSlot = sourceComp.getSlot(sourceSlotName);
			Slot targetSlot = targetComp.getSlot(targetSlotName);
			if ((sourceSlot == null) || (targetSlot == null))
			{
				log.message("Invalid link. not created");
				return;
			}
			// Links that checkLink rejects are dropped without any log entry.
			if (!targetComp.checkLink(sourceComp, sourceSlot, targetSlot, null).isValid()) return;
			BLink biLink = targetComp.makeLink(sourceComp, sourceSlot, targetSlot, null);
			// Adding with a null name lets the framework generate the link's slot name.
			targetComp.add(null, biLink);
			// Activating after adding is the only step that differs from doDisabledLink besides
			// the null check above.
			biLink.activate();
		}
		catch(Exception e)
		{
			// Any exception from lookup, check or add is logged and swallowed, so callers get no
			// signal that the link is missing.
			log.message("doLink: error " + e.getMessage());
		}
	}
	/*----------------------------------------------------------------------
	 * Adds a link like doLink() but does not activate it
	 *---------------------------------------------------------------------*/
	public static void doDisabledLink(BComponent sourceComp, String sourceSlotName, BComponent targetComp, String targetSlotName)
	{
		try
		{
			// There is no null check on the slots here; a missing slot goes straight to checkLink
			// and any exception ends in the catch below.
			Slot sourceSlot = sourceComp.getSlot(sourceSlotName);
			Slot targetSlot = targetComp.getSlot(targetSlotName);
			if (!targetComp.checkLink(sourceComp, sourceSlot, targetSlot, null).isValid()) return;
			BLink biLink = targetComp.makeLink(sourceComp, sourceSlot, targetSlot, null);
			// No activate() call follows, so the link is added but left inactive.
			targetComp.add(null, biLink);
		}
		catch(Exception e)
		{
			// Logged with the same doLink prefix as doLink, so the log does not tell the two
			// methods apart.
			log.message("doLink: error " + e.getMessage());
		}
	}
	/*----------------------------------------------------------------------
	 * Method to tell if a value is overridden
	 *---------------------------------------------------------------------*/
	public static boolean isOverridden(BComponent compParam)
	{
		BValue valueValue = null;
		// Scans every property and returns true on the first visible one that is a status value
		// with the overridden bit; properties with no slot count as visible, and non-status values
		// are ignored.
		Property[] allProperties = compParam.getPropertiesArray();
		for (int ii = 0; ii < allProperties.length; ++ii)
		{
			valueValue = compParam.get(allProperties[ii]);
			Slot slt = compParam.getSlot(allProperties[ii].getName());
			// The masked value is either 0 or the HIDDEN bit, so a result of 0 or less means the
			// slot is not hidden.
			if ((slt == null) || ((compParam.getFlags(slt) & Flags.HIDDEN) <= 0))
			{
				if ((valueValue instanceof BStatusValue)
					&& (((BStatusValue) valueValue).getStatus().isOverridden()))
				{
					return true;
				}
			}
		}
		return false;
	}
	/*----------------------------------------------------------------------
	 * Method to tell if a point is STALE
	 *---------------------------------------------------------------------*/
	public static boolean isStale(BComponent compParam)
	{
		BValue valueValue = null;
		// Same scan as isOverridden but testing the stale bit; an empty property array, or stale
		// values that sit only in hidden slots, give false.
		Property[] allProperties = compParam.getPropertiesArray();
		for (int ii = 0; ii < allProperties.length; ++ii)
		{
			valueValue = compParam.get(allProperties[ii]);
			Slot slt = compParam.getSlot(allProperties[ii].getName());
			// This checks to see if the Property flag hidden is set
			if ((slt == null) || ((compParam.getFlags(slt) & Flags.HIDDEN) <= 0))
			{
				if ((valueValue instanceof BStatusValue) && (((BStatusValue) valueValue).getStatus().isStale()))
				{
					return true;
				}
			}
		}
		return false;
	}
	/*----------------------------------------------------------------------
	 * Routine to check to see if a property needs to be written
	 * to its connected point
	 *---------------------------------------------------------------------*/
	public static boolean propertyNeedsWrite(BComponent compParam, Property checkProperty)
	{
		// Defaults verbose to false.
		return propertyNeedsWrite(compParam, checkProperty, false);
	}
	/*----------------------------------------------------------------------
	 * Routine to check to see if a property needs to be written
	 * to its connected point
	 *---------------------------------------------------------------------*/
	public static boolean propertyNeedsWrite(BComponent compParam, Property checkProperty
			, boolean verbose)
	{
		// Walks up from the component itself to the nearest BACnet device ancestor; a component
		// outside any BACnet device never needs a write.
		BComplex parentOfInterest = compParam;
		for (;
				(parentOfInterest != null) && (!(parentOfInterest instanceof BBacnetDevice));
				parentOfInterest = parentOfInterest.getParent())
		{
		}
		if (parentOfInterest == null) return false;
		BValue propVal = compParam.get(checkProperty);
		BStatus propStatus = BStatus.ok;
		if (propVal instanceof BStatusValue) propStatus = ((BStatusValue) propVal).getStatus();
		// Unless the property's own status reports ok, overridden or null, the method returns
		// false without looking at links.
		if (!((propStatus.isOk()) || (propStatus.isOverridden()) || (propStatus.isNull())))
		{
			return false;
		}
		if ((propVal instanceof BStatusValue) && (verbose))
		{
		}
		// Sources whose parent is the device's own points extension count as local; every other
		// link source is treated as networked.
		BBacnetPointDeviceExt pointsOfInterest = ((BBacnetDevice) parentOfInterest).getPoints();
		// Only links that target checkProperty on this component are examined, and disabled links
		// are skipped.
		BLink[] links = compParam.getLinks(checkProperty);
		boolean ownPointMatches = false;
		boolean isFault = true;
		boolean pointMatches = false;
		for (int ii = 0; ii < links.length; ++ii)
		{
			if (links[ii].isEnabled())
			{
				try
				{
					Slot cSlt = links[ii].getSourceSlot();
					BStatus pStatus = BStatus.ok;
					BComponent theSource = links[ii].getSourceComponent();
					// This is a local point to this device, not a networked (belvanor) link
					if (theSource.getParent() == pointsOfInterest)
					{
						BValue pVal2 = theSource.get(cSlt.getName());
						BValue myVal = propVal;
						if ((pVal2 instanceof BStatusValue) && (verbose))
						{
						}
						// Remember, the property itself could be a BStatusNumeric, which is a BStatusValue
						if (propVal instanceof BStatusValue)
						{
							// Both sides are unwrapped to their plain values so that only the
							// values are compared; pStatus here is the property's own status, not
							// the source's.
							pStatus = ((BStatusValue) propVal).getStatus();
							myVal = ((BStatusValue) propVal).getValueValue();
							pVal2 = ((BStatusValue) pVal2).getValueValue();
						}
						// A local link counts as a match only when that status is not fault, stale
						// or down.
						if (!((pStatus.isFault()) || (pStatus.isStale()) || (pStatus.isDown())))
						{
							// Equality uses BValue.equals on the unwrapped values, e.g. a property
							// holding 72.0 linked from a local point whose out is 72.0 sets
							// ownPointMatches.
							if (myVal.equals(pVal2)) ownPointMatches = true;
						}
					}
					else
					{
						// Must be networked (belvanor) link
						BValue pVal2 = theSource.get(cSlt.getName());
						BValue myVal = propVal;
						// Remember. the property itself could be a BStatusNumeric, which is a BStatusValue
						if (propVal instanceof BStatusValue)
						{
							pStatus = ((BStatusValue) propVal).getStatus();
							myVal = ((BStatusValue) propVal).getValueValue();
							pVal2 = ((BStatusValue) pVal2).getValueValue();
						}
						if (verbose)
						{
							log.message("Status: fault=" + pStatus.isFault() + " stale=" + pStatus.isStale()
									+ " down=" + pStatus.isDown());
						}
						// For networked links a match sets pointMatches, which by itself makes the
						// method return true after the loop.
						if (!((pStatus.isFault()) || (pStatus.isStale()) || (pStatus.isDown())))
						{
							// A null status counts as a match
							if (((pStatus.isNull()) && (pStatus.isNull()))
								|| (myVal.equals(pVal2)))
							{
								if (verbose)
								{
									log.message("Point matches");
								}
								pointMatches = true;
							}
							else
							{
								if (verbose) log.message("Point does not match");
							}
						}
					}
				}
				catch (UnresolvedException exc)
				{
					// The link source point can't be resolved, skip it
				}
			}
		}// End for
		// Outcome after the loop: any networked match gives true; otherwise true when no local
		// link matched, which includes a property with no enabled links at all; otherwise false.
		// E.g. a property whose only enabled link comes from a local point reporting the same
		// value returns false.
		if (pointMatches) return true;
		if (!ownPointMatches) return true;
		else
		{
			// I have a point that I match, but nobody I am linked to is reporting the same value
			if (isFault) return false;
			else return false;
		}
	}
	/*----------------------------------------------------------------------*
	 * Routine to check to see if a property needs to be written
	 * to its connected point
	 *---------------------------------------------------------------------*/
	public boolean propertyNeedsWrite(Property checkProperty)
	{
		// Instance shortcut with verbose off.
		return propertyNeedsWrite(this, checkProperty);
	}
	/*----------------------------------------------------------------------
	 * BEGIN Displayable Routines
	 *---------------------------------------------------------------------*/
	/*----------------------------------------------------------------------
	 * Routine to do a string compare on the name of a BComponent array
	 *---------------------------------------------------------------------*/
	protected BComponent findBComponent(BComponent[] components, String navName)
	{
		// Linear search by navigation name; returns the first match in array order, or null when
		// none matches.
		for (int ii = 0; ii < components.length; ++ii)
		{
			if (components[ii].getNavName().equals(navName)) return components[ii];
		}
		return null;
	}
	/*----------------------------------------------------------------------
	 * Method to check to see if this is an acceptable return
	 *  for getParent()
	 *---------------------------------------------------------------------*/
	public boolean isParentLegal(BComponent parentParam)
	{
		// Accepts only a BACnet point device extension or a point folder, which includes another
		// BLMDevice because this class extends the point folder type.
		if ((parentParam instanceof BBacnetPointDeviceExt) || (parentParam instanceof BBacnetPointFolder))
		{
			return true;
		}
		else return false;
	}
	/*----------------------------------------------------------------------
	 * Compares the null state and value of two numeric statuses
	 *---------------------------------------------------------------------*/
	public static boolean compareNumericStatus(BStatusNumeric pointParam1, BStatusNumeric pointParam2)
	{
		// Equal only when null state and value both agree, e.g. 5.0 against 5.0 with one marked
		// null gives false; two NaN values also give false because NaN != NaN in Java.
		boolean answer = true;
		if (pointParam1.isNull() != pointParam2.isNull()) answer = false;
		if (pointParam1.getValue() != pointParam2.getValue()) answer = false;
		return answer;
	}
	/*----------------------------------------------------------------------
	 * Finds the network bridge this device lives under
	 *---------------------------------------------------------------------*/
	public BWSNetworkBridge getBC()
	{
		return getBC(this);
	}
	/*----------------------------------------------------------------------
	 * Finds the network bridge the component lives under
	 *---------------------------------------------------------------------*/
	public static BWSNetworkBridge getBC(BComplex startComp)
	{
		// Matches by exact Type rather than instanceof and starts at startComp itself; returns
		// null when no ancestor matches.
		BComplex parentOfInterest = startComp;
		for (;
				(parentOfInterest != null) && (parentOfInterest.getType() != BWSNetworkBridge.TYPE);
				parentOfInterest = parentOfInterest.getParent())
		{
		}
		return (BWSNetworkBridge) parentOfInterest;
	}
	/*----------------------------------------------------------------------
	 * Handy conversion to the correct NB
	 *---------------------------------------------------------------------*/
	protected BWSLINB getNB()
	{
		BComplex parentOfInterest;
		// Unlike getBC the walk starts at the parent, so this device itself is never tested; exact
		// Type match, null when none is found.
		for (parentOfInterest = getParent();
				(parentOfInterest != null) && (parentOfInterest.getType() != BWSLINB.TYPE);
				parentOfInterest = parentOfInterest.getParent())
		{
		}
		return (BWSLINB) parentOfInterest;
	}
	/*----------------------------------------------------------------------
	 * Handy conversion to the correct Bacnet Device
	 *---------------------------------------------------------------------*/
	public BBacnetDevice getBacnetDevice()
	{
		return getBacnetDevice(this);
	}
	/*----------------------------------------------------------------------
	 * Firmware version of the owning Bacnet Device, 0 if it is unknown
	 *---------------------------------------------------------------------*/
	public static float getBacnetFirmwareVersion(Displayable disParam)
	{
		// Only a bridge or an LMCP device reports a version; any other BACnet device, or none at
		// all, yields 0.
		float returnFloat = 0;
		BBacnetDevice bacnetDeviceParam = disParam.getBacnetDevice();
		if (bacnetDeviceParam instanceof BWSNetworkBridge)
		{
			returnFloat = ((BWSNetworkBridge) bacnetDeviceParam).getFirmwareVersionNumber();
		}
		else if (bacnetDeviceParam instanceof BLMCP)
		{
			returnFloat = ((BLMCP) bacnetDeviceParam).getFirmwareVersionNumber();
		}
		return returnFloat;
	}
	/*----------------------------------------------------------------------
	 * Handy conversion to the correct Bacnet Device
	 *---------------------------------------------------------------------*/
	public static BBacnetDevice getBacnetDevice(BComplex startComp)
	{
		// Walks up with instanceof, so any BACnet device subclass stops the walk, including
		// startComp itself; null when the top of the tree is reached.
		BComplex parentOfInterest = startComp;
		for (;
				(parentOfInterest != null) && (!(parentOfInterest instanceof BBacnetDevice));
				parentOfInterest = parentOfInterest.getParent())
		{
		}
		return (BBacnetDevice) parentOfInterest;
	}
	/**
	 * Orders in descending order, the larger value first: (200, 100) returns -1, (100, 200)
	 * returns 1, equal values return 0.
	 */
	public int compareIrbmac(long long1, long long2)
	{
		if (long1 == long2) return 0;
		if (long1 > long2) return -1;
		else return 1;
	}
	/*----------------------------------------------------------------------*
	 * Comparable Interface
	 *---------------------------------------------------------------------*/
	public int compareTo(Object compParam)
	{
		int retValue = 0;
		long long1 = 0;
		long long2 = 0;
		if (compParam instanceof BLMDevice)
		{
			int tmpResult = 0;
			BLMDevice tmp = (BLMDevice) compParam;
			// Sort by the serial number of the owning bacnet device first, then by own serial number
			BBacnetDevice tmp1Device = getBacnetDevice();
			// If this device has no BACnet ancestor the first stage is skipped and only own
			// serials decide; if only the other device lacks one, this device sorts first with -1.
			if (tmp1Device != null)
			{
				BBacnetDevice tmp2Device = tmp.getBacnetDevice();
				if (tmp2Device == null) return -1;
				// A BACnet device that is neither a bridge nor an LMCP contributes 0, so two such
				// devices tie in the first stage.
				if (tmp1Device instanceof BWSNetworkBridge)
				{
					long1 = ((BWSNetworkBridge) tmp1Device).getSerialNumber();
				}
				else if (tmp1Device instanceof BLMCP)
				{
					long1 = ((BLMCP) tmp1Device).getSerialNumber();
				}
				if (tmp2Device instanceof BWSNetworkBridge)
				{
					long2 = ((BWSNetworkBridge) tmp2Device).getSerialNumber();
				}
				else if (tmp2Device instanceof BLMCP)
				{
					long2 = ((BLMCP) tmp2Device).getSerialNumber();
				}
				tmpResult = this.compareIrbmac(long1, long2);
			}
			// Tie example: both under bridges with serial 100 and own serials 7 and 9 gives
			// compareIrbmac(7, 9) = 1, so this device sorts after the other.
			if (tmpResult == 0)
			{
				tmpResult = this.compareIrbmac(this.getSerialNumber(),
					((BLMDevice) compParam).getSerialNumber());
			}
			return tmpResult;
		}
		else
		{
			// Any other argument, including null since instanceof is false for null, throws
			// ClassCastException.
			throw new ClassCastException("Wrong type sent to LMDevice compareTo()");
		}
	}
	/*----------------------------------------------------------------------
	 * Routine to return a string describing the BComponent property
	 *---------------------------------------------------------------------*/
	public String getDisplayValue(Property propParam)
	{
		return getDisplayValue(this, propParam);
	}
	/*----------------------------------------------------------------------
	 * Routine to return a string describing the BComponent property
	 *---------------------------------------------------------------------*/
	public static String getDisplayValue(BComponent compParam, Property propParam)
	{
		BValue retValue = compParam.get(propParam);
		BFacets retFac = null;
		// Formats with the property's facets when it has any, else with null facets; status values
		// are shown by their inner value only, so the status is dropped.
		if ((retFac = propParam.getFacets()) == null)
		{
			if (retValue instanceof BStatusValue)
			{
				return ((BStatusValue) retValue).getValueValue().toString(null);
			}
			else
			{
				return retValue.toString(null);
			}
		}
		else
		{
			if (retValue instanceof BStatusValue)
			{
				return ((BStatusValue) retValue).getValueValue().toString(retFac);
			}
			else
			{
				return retValue.toString(retFac);
			}
		}
	}
	/*----------------------------------------------------------------------
	 * Routine to return a string describing the BComponent property
	 *---------------------------------------------------------------------*/
	public String getValueOnly(Property propParam)
	{
		return CompTool.getValueOnly(this, propParam);
	}
	/*----------------------------------------------------------------------
	 * Routine to hide a slot
	 *---------------------------------------------------------------------*/
	protected void hideSlot(String slotNameParam)
	{
		hideSlot(this, slotNameParam);
	}
	/*----------------------------------------------------------------------
	 * Routine to hide a slot
	 *---------------------------------------------------------------------*/
	public static void hideSlot(BComponent compParam, String slotNameParam)
	{
		Slot tmpSlot = null;
		// A lookup exception is printed and then handled like a missing slot, which is logged and
		// ignored.
		try {
			tmpSlot = compParam.getSlot(slotNameParam);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if (tmpSlot == null) 
		{
			log.message(compParam.getName() + ".hideSlot() - Slot not found:" + slotNameParam);
			return;
		}
		// Sets the HIDDEN bit while keeping every other flag.
		compParam.setFlags(tmpSlot, compParam.getFlags(tmpSlot) | Flags.HIDDEN);
	}
	/*----------------------------------------------------------------------
	 * Routine to show a slot
	 *---------------------------------------------------------------------*/
	protected void showSlot(String slotNameParam)
	{
		showSlot(this, slotNameParam);
	}
	/*----------------------------------------------------------------------
	 * Routine to show a slot
	 *---------------------------------------------------------------------*/
	public static void showSlot(BComponent compParam, String slotNameParam)
	{
		Slot tmpSlot = null;
		try {
			tmpSlot = compParam.getSlot(slotNameParam);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if (tmpSlot == null) 
		{
			log.message("showSlot() - Slot not found:" + slotNameParam);
			return;
		}
		// Clears only the HIDDEN bit and keeps the rest.
		compParam.setFlags(tmpSlot, compParam.getFlags(tmpSlot) & ~Flags.HIDDEN);
	}
	/*----------------------------------------------------------------------
	 * Routine to return a string describing the BComponent property
	 *---------------------------------------------------------------------*/
	public String getStatus(Property propParam)
	{
		return getStatus(this, propParam);
	}
	/*----------------------------------------------------------------------
	 * Routine to return a string describing the BComponent property
	 *---------------------------------------------------------------------*/
	public static String getStatus(BComponent compParam, Property propParam)
	{
		// Status text for status values, and an empty string for anything else, including a null
		// value since instanceof is false for null.
		BValue retValue = compParam.get(propParam);
		if (retValue instanceof BStatusValue)
		{
			return ((BStatusValue) retValue).getStatus().toString(null);
		}
		else
		{
			return "";
		}
	}
	/*----------------------------------------------------------------------
	 * Routine to return the icon url, often used in GUI operations.
	 * Returns null in this base class
	 *---------------------------------------------------------------------*/
	public String getIconURL()
	{
		return null;
	}
	/*----------------------------------------------------------------------
	 * Same thing
	 *---------------------------------------------------------------------*/
	public String getIconName()
	{
		return "";
	}
	/*----------------------------------------------------------------------*
	 * Log
	 *---------------------------------------------------------------------*/
	public final static Log log = Log.getLog("device");
	
	/**
	 * Flat summary for room reports; org.json drops a key whose value is null, so description is
	 * absent when there is no description point.
	 */
	public JSONObject toRoomReportJson() {
		JSONObject obj = new JSONObject();
		obj.put("name",getName());
		obj.put("description",getDescription());
		obj.put("serial",getSerialNumber());
		obj.put("deviceName", getDeviceName());
		obj.put("deviceType",getDeviceType());
		obj.put("fwVersion",getFirmwareVersion());
		return obj;
	}
	
	public JSONObject toJSONDevice() 
			throws JSONException, IOException
	{
		return DashboardDeviceHelper.toJSONDevice(this);
	}
	
	public JSONObject toJSONMiniDevice()
	{
		// create a link for the object
		String value=com.belvanor.dashboard.DashboardOpStation.createUniqueId(this);
		// The id comes from the op station's unique-id helper, and type is Class.toString(), which
		// puts "class " before the fully qualified class name.
		JSONObject root = new JSONObject();
		root.put("id", value);
		// Slot names are stored escaped; unescape turns them back into readable text.
		root.put("name",SlotPath.unescape(this.getName()));
		root.put("type",this.getClass().toString());
		return root;
	}
	
	public abstract String getGUIDeviceType();
	
	public abstract String getGUIDeviceTypeSummaryName();
	
	/**
	 * One static list shared by every device and returned as-is by getDeviceSharedParams, so any
	 * change to it affects all devices.
	 */
	public static final List<SharedParamProperty> sharedParams = new ArrayList<>();
	
	static
	{
		// Filled once at class load, before any instance exists.
		sharedParams.add(new SharedParamProperty("Room", "name", "readonly", null, BTilePermission.DEFAULT, false));
		sharedParams.add(new SharedParamProperty("Description", "description", "textbox", null, BTilePermission.DEFAULT,
				false));
	}
	
	public List<SharedParamProperty> getDeviceSharedParams() {
		return sharedParams;
	}
	
	
	
	public JSONObject updateFromJSON(JSONObject root, Context cx, BTilePermission permission)
			throws JSONException, IOException
	{
		return DashboardDeviceHelper.updateFromJSON(this,root,cx,permission);
	}
	
	/**
	 * Plain lookup by slot name; null for an unknown name.
	 */
	public Property getDeviceProperty(String propName)
	{
		return this.getProperty(propName);
	}
	
	public BValue getDeviceValue(String propName)
	{
		return this.get(propName);
	}
	
	
	public BStatusValue getMyPointStatusValue(String targetPoint)
	{
		// Null when the slot is missing or is not a control point, which lets each caller below
		// reject the name with a single instanceof test.
		BValue retValue = this.get(targetPoint);
		if ((retValue != null) && (retValue instanceof BControlPoint))
		{
			return ((BControlPoint)retValue).getStatusValue();
		}
		return null;
	}
	
	public String getStringPointValue(String targetPoint)
	{
		// Returns an empty string for a missing or non-string point; the value comes from out, so
		// the current output is reported, not the fallback.
		BControlPoint myPoint = (BControlPoint) this.get(targetPoint);
		if ((myPoint != null) && (myPoint instanceof BStringPoint))
		{
			return ((BStringPoint)myPoint).getOut().getValue();
		}
		return "";
	}
	
	public boolean setStringPointValue(String targetPoint, String value)
	{
		BControlPoint myPoint = (BControlPoint) this.get(targetPoint);
		if ((myPoint != null) && (myPoint instanceof BStringWritable))
		{
			// Writes the fallback with ok status; a writable point uses its fallback only when
			// none of its priority inputs is active.
			BStatusString newValue = new BStatusString(value, BStatus.ok);
			((BStringWritable)myPoint).setFallback(newValue);
			return true;
		}
		return false;
	}
	
	public double getNumericPointValue(String targetPoint)
	{
		BControlPoint myPoint = (BControlPoint) this.get(targetPoint);
		if ((myPoint != null) && (myPoint instanceof BNumericPoint))
		{
			return ((BNumericPoint)myPoint).getNumeric();
		}
		// 0.0f widens to 0.0, so a missing point and a real zero look the same to callers.
		return 0.0f;
	}
	
	public boolean setNumericPointValue(String targetPoint, double value)
	{
		BControlPoint myPoint = (BControlPoint) this.get(targetPoint);
		if (myPoint != null )
		{
			// Types are tried in this order and the first match wins; each branch writes an ok
			// fallback, and any other point kind returns false without writing.
			if (myPoint instanceof BNumericWritable) {
				BStatusNumeric newValue = new BStatusNumeric(value, BStatus.ok);
				((BNumericWritable)myPoint).setFallback(newValue);
				return true;
			}
			if (myPoint instanceof BIRBNumericWritable) {
				BStatusNumeric newValue = new BStatusNumeric(value, BStatus.ok);
				((BIRBNumericWritable)myPoint).setFallback(newValue);
				return true;
			}
			if (myPoint instanceof BStaticNumeric) {
				BStatusNumeric newValue = new BStatusNumeric(value, BStatus.ok);
				((BStaticNumeric)myPoint).setFallback(newValue);
				return true;
			}
		}
		return false;
	}
	
	public int getEnumPointValue(String targetPoint)
	{
		BControlPoint myPoint = (BControlPoint) this.get(targetPoint);
		if ((myPoint != null) && (myPoint instanceof BEnumPoint))
		{
			// Returns the enum ordinal, or 0 when missing, so a missing point reads like ordinal
			// 0.
			return ((BEnumPoint)myPoint).getEnum().getOrdinal();
		}
		return 0;
	}
	
	public boolean setEnumPointValue(String targetPoint, int value)
	{
		BControlPoint myPoint = (BControlPoint) this.get(targetPoint);
		if ((myPoint != null) && (myPoint instanceof BEnumWritable))
		{
			// BDynamicEnum.make takes any int and only the ordinal is stored, so no range check
			// happens here.
			BDynamicEnum newValue = BDynamicEnum.make(value);
			BStatusEnum statusValue = new BStatusEnum(newValue, BStatus.ok);
			((BEnumWritable)myPoint).setFallback(statusValue);
			return true;
		}
		return false;
	}
	
	public boolean getBooleanPointValue(String targetPoint)
	{
		BControlPoint myPoint = (BControlPoint) this.get(targetPoint);
		if ((myPoint != null) && (myPoint instanceof BBooleanPoint))
		{
			return ((BBooleanPoint)myPoint).getBoolean();
		}
		return false;
	}
	
	public boolean setBooleanPointValue(String targetPoint, boolean value)
	{
		BControlPoint myPoint = (BControlPoint) this.get(targetPoint);
		if ((myPoint != null) && (myPoint instanceof BBooleanWritable))
		{
			// Unlike the other setters, the boolean fallback is written with overridden status
			// instead of ok.
			BStatusBoolean newValue = new BStatusBoolean(value, BStatus.overridden);
			((BBooleanWritable)myPoint).setFallback(newValue);
			return true;
		}
		return false;
	}
	
	/**
	 * While set, the update*FromMsg methods leave points whose status is ok untouched, so an
	 * incoming message cannot overwrite a local value that is still waiting to go out.
	 */
	protected boolean irbWritePending = false;
	
	public static final Context ignore = new BasicContext();
	
	protected BStatus getPropertyStatus(String targetPoint)
	{
		// Reports the status of the point's fallback, not its out value; disabled stands for a
		// missing point or a point with no fallback slot.
		BComponent targetProperty = (BComponent)this.get(targetPoint);
		if (targetProperty == null) return BStatus.disabled;
		if ((targetProperty instanceof BControlPoint) && (((BControlPoint)targetProperty).get("fallback") != null))
		{
			BStatusValue theProperty = (BStatusValue) targetProperty.get("fallback");
			if (theProperty != null) return theProperty.getStatus();
		}
		return BStatus.disabled;
	}
	
	protected void setPropertyStatus(String targetPoint, BStatus value)
	{
		// Does nothing when the point or its fallback is missing; lookups follow the same rules as
		// getPropertyStatus.
		BComponent targetProperty = (BComponent)this.get(targetPoint);
		if (targetProperty == null) return;
		if ((targetProperty instanceof BControlPoint) && (((BControlPoint)targetProperty).get("fallback") != null))
		{
			BStatusValue theProperty = (BStatusValue) targetProperty.get("fallback");
			if (theProperty != null) theProperty.setStatus(value);
		}
	}
	
	/**
	 * Copies the point's value into the outgoing payload field at location and returns true only
	 * when the payload actually changed, so the caller can tell whether anything needs sending.
	 */
	protected boolean setMessageInt(String targetPoint, byte[] updateData, int location)
	{
		BStatusValue targetProperty = this.getMyPointStatusValue(targetPoint);
		if (!(targetProperty instanceof BStatusNumeric)) return false;
		if (!(targetProperty.getStatus().isOk()))
		{
			// Only overwrite the message if the own-value is valid
			return false;
		}
		else
		{
			// The double is truncated toward zero, e.g. 21.7 becomes 21; with 20 in the payload it
			// writes 21 and returns true, with 21 already there it returns false.
			double ownValue = ((BStatusNumeric)targetProperty).getValue();
			if ((int)ownValue != IRBMessage.getPayloadInt(updateData, location))
			{
				IRBMessage.setPayloadInt(updateData, location, (int)ownValue);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Reverse of setMessageInt: moves an incoming payload int into the point, returning true only
	 * when the point was written.
	 */
	protected boolean updateNumericFromMsg(String targetPoint, byte[] updateData, int location)
	{
		BStatusValue targetProperty = getMyPointStatusValue(targetPoint);
		if (!(targetProperty instanceof BStatusNumeric)) return false;
		// An ok point with irbWritePending set is left alone and false returned, so the local
		// value wins until the write is done.
		if ((targetProperty.getStatus().isOk()) && (irbWritePending))
		{
			// Just write a message on the next pass
			return false;
		}
		else
		{
			// Compared after truncating the point value, e.g. point 21.6 and payload 21 count as
			// equal; a stale point is rewritten even when equal, with an ok fallback from
			// setNumericPointValue.
			if (((int)((BStatusNumeric)targetProperty).getValue()
					== IRBMessage.getPayloadInt(updateData, location)) 
					&& (!targetProperty.getStatus().isStale()))
			{
				// Do nothing
			}
			else
			{
				// Always write response back to stale point
				this.setNumericPointValue(targetPoint, IRBMessage.getPayloadInt(updateData, location));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Boolean variant of setMessageInt: the point's value goes into bit bitLocation of the payload
	 * byte at location.
	 */
	protected boolean setMessageBit(String targetPoint
		, byte[] updateData, int location, int bitLocation)
	{
		BStatusValue targetProperty = this.getMyPointStatusValue(targetPoint);
		if (!(targetProperty instanceof BStatusBoolean)) return false;
		if (!(targetProperty.getStatus().isOk()))
		{
			// Only overwrite the message if the own-value is valid
			return false;
		}
		else
		{
			// Example: point true and payload bit 0 sets the bit and returns true; a point whose
			// status is not ok never changes the payload.
			boolean targetValue = ((BStatusBoolean)targetProperty).getValue();
			if (targetValue != IRBMessage.getPayloadBit(updateData, location, bitLocation))
			{
				IRBMessage.setPayloadBit(updateData, location, bitLocation, targetValue);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Boolean variant of updateNumericFromMsg, reading bit bitLocation of the payload byte at
	 * location.
	 */
	protected boolean updateBooleanFromMsg(String targetPoint, byte[] updateData, int location, int bitLocation)
	{
		BStatusValue targetProperty = getMyPointStatusValue(targetPoint);
		if (!(targetProperty instanceof BStatusBoolean)) return false;
		if ((targetProperty.getStatus().isOk()) && (irbWritePending))
		{
			// Just skip this and handle it on the next pass when the response arrives
			return false;
		}
		else
		{
			// A changed or stale bit is written through setBooleanPointValue, which stores it with
			// overridden status rather than ok.
			if (((BStatusBoolean)targetProperty).getValue()
					== IRBMessage.getPayloadBit(updateData, location, bitLocation)
					&& (!targetProperty.getStatus().isStale()))
			{
				// Do nothing
			}
			else
			{
				// Always write response back to stale point
				this.setBooleanPointValue(targetPoint, IRBMessage.getPayloadBit(updateData, location, bitLocation));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Packs the enum ordinal into a bit field of width bitWidth at bitOffset in the byte at
	 * location; the ordinal is cast to byte first, so only its low eight bits reach
	 * setPayloadByte.
	 */
	protected boolean setMessageEnumByte(String targetPoint, byte[] updateData, int location, int bitWidth, int bitOffset)
	{
		BStatusValue returnValue = getMyPointStatusValue(targetPoint);
		if (!(returnValue instanceof BStatusEnum)) return false;
		if (!(returnValue.getStatus().isOk()))
		{
			return false;
		}
		else
		{
			// The current field is read back with the same width and offset, so an unchanged
			// ordinal leaves the payload as it is and returns false.
			int targetValue = ((BStatusEnum)returnValue).getValue().getOrdinal();
			if (targetValue != IRBMessage.getPayloadInt(updateData, location, bitWidth, bitOffset))
			{
				IRBMessage.setPayloadByte(updateData, location, (byte)targetValue, bitWidth, bitOffset);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Bit-field variant of the enum update: the ordinal read from the field is compared with the
	 * point's ordinal and written into the point when they differ or the point is stale.
	 */
	protected boolean updateEnumFromMsg(String targetPoint, byte[] updateData, int location, int bitWidth, int bitOffset)
	{
		BStatusValue targetProperty = this.getMyPointStatusValue(targetPoint);
		if (!(targetProperty instanceof BStatusEnum)) return false;
		if ((targetProperty.getStatus().isOk()) && (irbWritePending))
		{
			// See comment in note in updateBooleanFromMsg
			return false;
		}
		else
		{
			if (((BStatusEnum)targetProperty).getValue().getOrdinal()
				== IRBMessage.getPayloadInt(updateData, location, bitWidth, bitOffset)
				&& (!targetProperty.getStatus().isStale()))
			{
				// Do nothing
			}
			else
			{
				// Always write response back to stale point
				this.setEnumPointValue(targetPoint, IRBMessage.getPayloadInt(updateData, location, bitWidth, bitOffset));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Whole-int variant of setMessageEnumByte: the ordinal occupies the full int field at location
	 * instead of a bit field.
	 */
	protected boolean setMessageEnumInt(String targetPoint, byte[] updateData, int location)
	{
		BStatusValue returnValue = getMyPointStatusValue(targetPoint);
		if (!(returnValue instanceof BStatusEnum)) return false;
		if (!(returnValue.getStatus().isOk()))
		{
			return false;
		}
		else
		{
			int targetValue = ((BStatusEnum)returnValue).getValue().getOrdinal();
			if (targetValue != IRBMessage.getPayloadInt(updateData, location))
			{
				IRBMessage.setPayloadInt(updateData, location, targetValue);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Whole-int overload of updateEnumFromMsg, reading the full int at location as the ordinal.
	 */
	protected boolean updateEnumFromMsg(String targetPoint, byte[] updateData, int location)
	{
		BStatusValue targetProperty = this.getMyPointStatusValue(targetPoint);
		if (!(targetProperty instanceof BStatusEnum)) return false;
		if ((targetProperty.getStatus().isOk()) && (irbWritePending))
		{
			// See comment in note in updateBooleanFromMsg
			return false;
		}
		else
		{
			if (((BStatusEnum)targetProperty).getValue().getOrdinal()
				== IRBMessage.getPayloadInt(updateData, location)
				&& (!targetProperty.getStatus().isStale()))
			{
				// Do nothing
			}
			else
			{
				// Always write response back to stale point
				this.setEnumPointValue(targetPoint, IRBMessage.getPayloadInt(updateData, location));
				return true;
			}
		}
		return false;
	}
	
	public long getDeviceSerialNumber()
	{
		return this.getSerialNumber();
	}
	
	/**
	 * Empty here; a subclass override receives the raw update bytes.
	 */
	public void customUpdate(byte[] updateData)
	{
		
	}
	
	/**
	 * Null until initializeIRBMessageProcessor runs, which started() does; every IRB method below
	 * dereferences it, so none of them may be reached before the component starts.
	 */
	private IRBMessageProcessor irb = null;
	
	public void initializeIRBMessageProcessor() 
	{
		// The serial number is passed by value at this moment, so a later setSerialNumber does not
		// reach an existing processor unless this method is called again.
		irb = new IRBMessageProcessor(this, this.getDeviceSerialNumber(), updateIRBParameters, writeIRBParameters);
	}
	
	public void receiveMessage(byte[] updateData) 
	{
		irb.receiveMessage(updateData);
	}
	
	public void updateIRBProperty(IRBValue pointParam)
	{
		irb.updateIRBProperty(pointParam);
	}
	
	public void doUpdateIRBParameters()
	{
		irb.doUpdateIRBParameters();
	}
	
	public void doForceUpdateIRBParameters()
	{
		irb.doForceUpdateIRBParameters();
	}
	
	public void doWriteIRBParameters()
	{
		irb.doWriteIRBParameters();
	}
	
	@Override
	public void started() throws Exception
	{
		// The processor is created before super.started(), so it already exists when
		// descendantsStarted later calls buildIRBMessageMonitor.
		initializeIRBMessageProcessor();
		super.started();
	}
	
	@Override
	public void descendantsStarted() throws Exception
	{
		// Monitors are built after the child points have started and before the superclass hook
		// runs.
		irb.buildIRBMessageMonitor();
		super.descendantsStarted();
	}
	
	public DashboardGroup getGroup() 
	{
		// Starts from the parent component and returns the nearest DashboardGroup ancestor; when
		// none exists the loop ends with bc null and null is returned.
		BComponent bc = (BComponent)getParentComponent();
		while (bc != null) 
		{
			if(bc instanceof DashboardGroup)
				return (DashboardGroup)bc;
			
			bc = (BComponent)bc.getParent();
		}
		return (DashboardGroup)bc;
	}
	
	public BComponent getComponent() { return this; }
	
	/**********************************************************************
	 * Begin XML Generation Routine
	 *********************************************************************/

public static String XML_BLOCK = 
	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
	"<root>" +
	"  <node label=\"%HANDLE%\"  name=\"%NAME%\"  parent=\"%PNAME%\" icon=\"%ICONURL%\"  handle=\"%HANDLE%\"  enabled=\"%ENABLED%\" >" +
    "    <section label=\"General\" name=\"General\" >"+
	"      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\">" +
	"<name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>"+
    "      <setting type=\"string\" readonly=\"true\" hidden=\"true\">" +
    "<name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>"+
    "      <setting type=\"string\" readonly=\"true\" hidden=\"true\">" +
    "<name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>"+
    "      <setting type=\"string\" readonly=\"true\" hidden=\"false\">" +
    "<name>serialNumber</name><description>Serial Number</description><value><![CDATA[%SERIAL%]]></value><ref></ref><status></status><facet></facet></setting>"+
    "      <setting type=\"string\" readonly=\"true\" hidden=\"false\">" +
    "<name>firmwareVersion</name><description>Firmware Version</description><value><![CDATA[%FIRMWARE%]]></value><ref></ref><status></status><facet></facet></setting>"+
    "    </section>%SECTIONS%" +
	"  </node>"+
	"</root>";
	
/**
 * Same template as XML_BLOCK minus the serialNumber and firmwareVersion settings, which is why
 * deviceGeneralXML skips those two replacements in short form.
 */
public static String XML_BLOCK_SHORT = 
	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
	"<root>" +
	"  <node label=\"%HANDLE%\"  name=\"%NAME%\"  parent=\"%PNAME%\" icon=\"%ICONURL%\"  handle=\"%HANDLE%\"  enabled=\"%ENABLED%\" >" +
    "    <section label=\"General\" name=\"General\" >"+
	"      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\">" +
	"<name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>"+
    "      <setting type=\"string\" readonly=\"true\" hidden=\"true\">" +
    "<name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>"+
    "      <setting type=\"string\" readonly=\"true\" hidden=\"true\">" +
    "<name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>"+
    "    </section>%SECTIONS%" +
	"  </node>"+
	"</root>";

public static String deviceGeneralXML(Displayable disp)
{
	// Defaults to the full form.
	return deviceGeneralXML(disp, false);
}

public static String deviceGeneralXML(Displayable disp, boolean shortForm)
{
	// String.replace swaps every occurrence, so %HANDLE%, used for both label and handle, is
	// filled in one call; %SECTIONS% is never filled here and stays in the result for the caller.
	String retString = shortForm?XML_BLOCK_SHORT:XML_BLOCK;
	retString = retString.replace("%HANDLE%", disp.getHandleOrd().toString());
	retString = retString.replace("%DESCR%", disp.getDescription() == null ? "" : disp.getDescription());
	retString = retString.replace("%NAME%", disp.getName());
	// The parent's slot name becomes the parent attribute; the cast means every Displayable passed
	// here has to be a BComponent.
	retString = retString.replace("%PNAME%", ((BComponent)disp).getParent().getName());
	retString = retString.replace("%ICONURL%", disp.getIconURL());
	// A disabled or missing BACnet device gives false. The next step picks the description length,
	// e.g. version 7.10 gives 32, while 0 from an unknown or missing device gives 16.
	retString = retString.replace("%ENABLED%", (disp.getBacnetDevice() != null && disp.getBacnetDevice().getEnabled())?"true":"false");
	// Firmware above 7.04 allows longer descriptions
	retString = retString.replace("%DESCRLEN%", (getBacnetFirmwareVersion(disp) > 7.04)?"32":"16");
	retString = retString.replace("%DEVICETYPE%", disp.getDeviceType());
	retString = retString.replace("%DEVICENAME%", disp.getDeviceName());
	// Only the full template holds the %SERIAL% and %FIRMWARE% markers.
	if (!shortForm)
	{
		retString = retString.replace("%SERIAL%", Long.toString(disp.getSerialNumber()));
		retString = retString.replace("%FIRMWARE%", disp.getFirmwareVersion());
	}
	
	return retString;
}

// NOTE:  These are all generic routines, not necessarily for the device modal
public static String getXMLSTRING(BComponent disp, Property prop, String description, String ref, boolean isReadOnly)
{
	// The setting name is the property name with ref appended, and ref is also written on its own,
	// e.g. property temp with ref 2 gives name temp2 and ref 2.
	String STRING = "<setting type=\"string\" readonly=\"%READONLY%\">" +
		"<name><![CDATA[%NAME%]]></name><description><![CDATA[%DESCR%]]></description><value><![CDATA[%VALUE%]]></value><ref>%REF%</ref><status>%STATUS%</status><facet/></setting>";
	STRING = STRING.replace("%NAME%", prop.getName()+ref);
	STRING = STRING.replace("%DESCR%", description);
	STRING = STRING.replace("%VALUE%", CompTool.getValueOnly(disp, prop));
	STRING = STRING.replace("%REF%", ref);
	STRING = STRING.replace("%READONLY%", isReadOnly?"true":"false");
	STRING = STRING.replace("%STATUS%", getStatus(disp, prop));
	return STRING;
}

public static String getXMLSTRING(String propName, String value, String descr, boolean isReadOnly)
{
	// propName fills both name and description, descr goes into ref, and status is left empty; no
	// component is read.
	String STRING = "<setting type=\"string\" readonly=\"%READONLY%\">" +
		"<name><![CDATA[%NAME%]]></name><description><![CDATA[%DESCR%]]></description><value><![CDATA[%VALUE%]]></value><ref>%REF%</ref><status></status><facet/></setting>";
	STRING = STRING.replace("%NAME%", propName);
	STRING = STRING.replace("%DESCR%", propName);
	STRING = STRING.replace("%VALUE%", value);
	STRING = STRING.replace("%REF%", descr);
	STRING = STRING.replace("%READONLY%", isReadOnly?"true":"false");
	return STRING;
}

public static String getXMLINT(BComponent disp, Property prop, String description, String values
			, String units, String ref, boolean isReadOnly)
{
	String STRING = "<setting type=\"int\" values=\"%VALUES%\" units=\"%UNITS%\" readonly=\"%READONLY%\">" +
		"<name><![CDATA[%NAME%]]></name><description><![CDATA[%DESCR%]]></description><value><![CDATA[%VALUE%]]></value><ref>%REF%</ref><status>%STATUS%</status><facet>%FACET%</facet></setting>";
	// The value is -1 if it fails to parse
	int intValue = -1;
	String intString = CompTool.getValueOnly(disp, prop);
	try {
		// Example: "12" gives 12; "12.8" fails Integer.parseInt and becomes 12 through the double
		// fallback, "-12.8" becomes -12; "abc" fails both, is logged, and stays -1.
		intValue = Integer.parseInt(intString);
	}
	catch (NumberFormatException nfe)
	{
		try {
			// Fall back to a decimal number, truncated
			intValue = (int)Double.parseDouble(intString);
		}
		catch (NumberFormatException nfe2)
		{
			log.message("Failed to parse:" + CompTool.getValueOnly(disp, prop) + " Description:" + description);
		}
	}
	STRING = STRING.replace("%NAME%", prop.getName()+ref);
	STRING = STRING.replace("%DESCR%", description);
	STRING = STRING.replace("%VALUE%", Integer.toString(intValue));
	STRING = STRING.replace("%VALUES%", values);
	STRING = STRING.replace("%UNITS%", units);
	STRING = STRING.replace("%REF%", ref);
	STRING = STRING.replace("%READONLY%", isReadOnly?"true":"false");
	// The facet is the middle part of units, as cut out by facetFromUnits.
	STRING = STRING.replace("%FACET%", facetFromUnits(units));
	STRING = STRING.replace("%STATUS%", getStatus(disp, prop));
	return STRING;
}

public static String getXMLDOUBLE(BComponent disp, Property prop, String description, double min, double max, int precision
			, String values, String units, String ref, boolean isReadOnly)
{
	// The value is CompTool's text unchanged, while min and max use Double.toString, so 0 and 100
	// are written as 0.0 and 100.0.
	String STRING = "<setting type=\"double\" values=\"%VALUES%\" units=\"%UNITS%\" readonly=\"%READONLY%\">" +
		"<name><![CDATA[%NAME%]]></name><description><![CDATA[%DESCR%]]></description><value><![CDATA[%VALUE%]]></value><min>%MIN%</min><max>%MAX%</max><precision>%PRECISION%</precision><ref>%REF%</ref><status>%STATUS%</status><facet>%FACET%</facet></setting>";
	STRING = STRING.replace("%NAME%", prop.getName()+ref);
	STRING = STRING.replace("%DESCR%", description);
	STRING = STRING.replace("%VALUE%", CompTool.getValueOnly(disp, prop));
	STRING = STRING.replace("%VALUES%", values);
	STRING = STRING.replace("%UNITS%", units);
	STRING = STRING.replace("%MIN%", Double.toString(min));
	STRING = STRING.replace("%MAX%", Double.toString(max));
	STRING = STRING.replace("%PRECISION%",  Integer.toString(precision));
	STRING = STRING.replace("%REF%", ref);
	STRING = STRING.replace("%READONLY%", isReadOnly?"true":"false");
	STRING = STRING.replace("%FACET%", facetFromUnits(units));
	STRING = STRING.replace("%STATUS%", getStatus(disp, prop));
	return STRING;
}

public static String getXMLBOOL(BComponent disp, Property prop, String description, String trueText, String falseText
		, String ref, boolean isReadOnly)
{
	// trueText and falseText label the two states; the value is the raw text CompTool returns, not
	// a normalized true or false.
	String STRING = "<setting type=\"boolean\" readonly=\"%READONLY%\" trueText=\"%TRUETEXT%\" falseText=\"%FALSETEXT%\" " +
		" isHidden=\"false\">" +
		"<name><![CDATA[%NAME%]]></name><description><![CDATA[%DESCR%]]></description><value><![CDATA[%VALUE%]]></value>" +
		"<ref>%REF%</ref><status>%STATUS%</status><facet></facet></setting>";
	STRING = STRING.replace("%NAME%", prop.getName()+ref);
	STRING = STRING.replace("%DESCR%", description);
	STRING = STRING.replace("%VALUE%", CompTool.getValueOnly(disp, prop));
	STRING = STRING.replace("%TRUETEXT%", trueText);
	STRING = STRING.replace("%FALSETEXT%", falseText);
	STRING = STRING.replace("%REF%", ref);
	STRING = STRING.replace("%READONLY%", isReadOnly?"true":"false");
	STRING = STRING.replace("%STATUS%", getStatus(disp, prop));
	return STRING;
}

/**
 * Returns the text between the first and second semicolon of units, e.g. "a;b;c" gives "b"; with
 * fewer than two semicolons, as in "a;b", it returns an empty string, and ";;" also gives an empty
 * string.
 */
private static String facetFromUnits(String units)
{
	String retString = "";
	int semiIndex1 = units.indexOf(';');
	int semiIndex2 = units.indexOf(';', semiIndex1+1);
	if ((semiIndex2 == -1) || (semiIndex1 == -1) || (semiIndex1 >= semiIndex2)) return retString;
	return units.substring(semiIndex1+1, semiIndex2);
}

public boolean updateValue(String propName, String newValue, Context forcedCx)
{
	return CompTool.updateValue(this, propName, newValue, forcedCx);
}

public String getGUIDisplayName() {
	// The trimmed description wins unless it is blank or "-", e.g. " Lobby " shows as "Lobby",
	// while "-" falls back to the unescaped slot name.
	String descr = this.getDescription() == null ? "" : this.getDescription().trim();
	if (descr.equalsIgnoreCase("") || descr.equalsIgnoreCase("-")) return SlotPath.unescape(this.getName());
	return descr;
}

/*----------------------------------------------------------------------*
 * Builds the list of search tags for this device: the tags of its
 *   group plus its display name, device type and name, in lower case.
 *---------------------------------------------------------------------*/
public List<String> getTags() {
	// Adds to the list returned by the group's getTags, so the device needs a group ancestor; e.g.
	// a device named Vav_1 described as "Lobby" adds "lobby", its GUI type in lower case and
	// "vav_1".
	List<String> retList = (List<String>)this.getGroup().getTags();
	retList.add(getGUIDisplayName().toLowerCase());
	retList.add(this.getGUIDeviceType().toLowerCase());
	retList.add(this.getName().toLowerCase());
	return retList;
}

public boolean sendParameterBlock(byte[] data)
{
	// Hands the raw block and this device to the IRB processor and returns its result; like the
	// other IRB calls it needs started() to have run.
	return irb.sendParameterBlock(data, this);
}
}
