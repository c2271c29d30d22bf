/*
 * Discovers lighting rooms and panels over BACnet and builds or refreshes their component trees:
 * controller points, one child component per device in the room, dimmer loads and network groups.
 * loadRoomFromDiscovery and loadLMCP are the entry points. Each rejects a device that does not
 * report operational status 0, then reuses or creates the device component and marks its
 * discovered points. It fills the fixed points, calls loadIRBDevices and loadGroups, and ends with
 * validatePoints. All point creation runs through the addPoint overloads, which search the whole
 * point tree by object id and property, so an existing point is moved or reused rather than
 * duplicated. Marker slots ("tmpDiscovery", "tempDiscoverySlot") are set before a pass and cleared
 * when a device or point is seen again, and whatever still carries a mark afterwards is removed.
 */
package com.belvanor.util;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.job.BDiscoveryDevice;
import com.belvanor.component.BAddingNumericWithMultiplier;
import com.belvanor.component.BPriority8BooleanWritable;
import com.belvanor.component.BPriority8NumericWritable;
import com.belvanor.component.BWSGroupRoomLinkCustomRoot;
import com.belvanor.component.BWSPanelGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.device.BLMButton;
import com.belvanor.device.BLMCCTLoad;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BLMLS;
import com.belvanor.device.BLMLoad;
import com.belvanor.device.BLMPanelChannel;
import com.belvanor.device.BLMPanelLoad;
import com.belvanor.device.BLMSensor;
import com.belvanor.device.BLMSwitch;
import com.belvanor.device.BLMWallSensor;
import com.belvanor.device.BManualBacnetProxyExt;
import com.belvanor.device.BManualBacnetStringProxyExt;
import com.belvanor.device.BWSLMDC100;
import com.belvanor.device.BWSLMDI100;
import com.belvanor.device.BWSLMDM101;
import com.belvanor.device.BWSLMDM102;
import com.belvanor.device.BWSLMDW101;
import com.belvanor.device.BWSLMDW102;
import com.belvanor.device.BWSLMDX100;
import com.belvanor.device.BWSLMFC011;
import com.belvanor.device.BWSLMFCLXI;
import com.belvanor.device.BWSLMIO101;
import com.belvanor.device.BWSLMIO102;
import com.belvanor.device.BWSLMIO201;
import com.belvanor.device.BWSLMIO301;
import com.belvanor.device.BWSLMLM101;
import com.belvanor.device.BWSLMLS400;
import com.belvanor.device.BWSLMLS500;
import com.belvanor.device.BWSLMLS600;
import com.belvanor.device.BWSLMPB100;
import com.belvanor.device.BWSLMPC100;
import com.belvanor.device.BWSLMPL101;
import com.belvanor.device.BWSLMPL201;
import com.belvanor.device.BWSLMPL201DK;
import com.belvanor.device.BWSLMPL202;
import com.belvanor.device.BWSLMPL202DK;
import com.belvanor.device.BWSLMPS104;
import com.belvanor.device.BWSLMPW101;
import com.belvanor.device.BWSLMPW102;
import com.belvanor.device.BWSLMPX100;
import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSLMRC101;
import com.belvanor.device.BWSLMRC102;
import com.belvanor.device.BWSLMRC111;
import com.belvanor.device.BWSLMRC111M;
import com.belvanor.device.BWSLMRC112;
import com.belvanor.device.BWSLMRC112M;
import com.belvanor.device.BWSLMRC211;
import com.belvanor.device.BWSLMRC212;
import com.belvanor.device.BWSLMRC213;
import com.belvanor.device.BWSLMRC221;
import com.belvanor.device.BWSLMRC222;
import com.belvanor.device.BWSLMSW101;
import com.belvanor.device.BWSLMSW102;
import com.belvanor.device.BWSLMSW103;
import com.belvanor.device.BWSLMSW104;
import com.belvanor.device.BWSLMSW105;
import com.belvanor.device.BWSLMSW105CCT;
import com.belvanor.device.BWSLMSW108;
import com.belvanor.device.BWSLMTS;
import com.belvanor.device.BWSLMUC100;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.enums.BDaylightOperationMode;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.enums.BOffMultiplierType;
import com.belvanor.enums.BPointType;
import com.belvanor.enums.BSceneType;
import com.belvanor.extension.BNotifyParentExt;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.EnergyTrackLite;

import java.util.ArrayList;
import java.util.Collections;

import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.alarm.ext.BLimitEnable;
import javax.baja.alarm.ext.offnormal.BOutOfRangeAlgorithm;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BIBacnetObjectContainer;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetBinaryPv;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.point.BBacnetBooleanProxyExt;
import javax.baja.bacnet.point.BBacnetEnumProxyExt;
import javax.baja.bacnet.point.BBacnetNumericProxyExt;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.bacnet.util.BacnetBitStringUtil;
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
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.units.UnitDatabase;

/**
 * AddDevice Class All the functionality associated with updating and adding
 * devices
 */
public class AddUpdateDevice {
	/** Set this value to true to automatically create histories */
	private static final boolean AUTO_CREATE_HISTORIES = true;
	/** The Constant TUNING_SLOW. */
	private static final String TUNING_SLOW = "Slow$20Polling";
	/** The Constant for cov tuning policy */
	private static final String TUNING_COV = "useCOV";
	/** The remote discovery. */
	private static boolean remoteDiscovery = false;
	/** The log. */
	private static Log log = Log.getLog("com.belvanor.service");

	/**
	 * The Class DeviceCounter.
	 */
	private static class DeviceCounter {

		/** The dimmers. */
		private int dimmers = 0;
		/** The RCs. */
		private int rcs = 0;
		/** The switches. */
		private int switches = 0;
		/** The photocells. */
		private int photocells = 0;
		/** The sensors. */
		private int sensors = 0;
		/** The lmls400s. */
		private int lmls400s = 0;
		/** The lmls500s. */
		private int lmls500s = 0;
		/** The lmls600s. */
		private int lmls600s = 0;
		/** The timer switch. */
		private int timerSwitch = 0;

		/**
		 * Gets the dimmers.
		 * 
		 * @return the dimmers
		 */
		public int getDimmers() {
			// Read before addDimmers in addDevicePoints, so dimmers + 1 is the first dimmer index
			// of the next RC; after one two-dimmer RC and one single-dimmer RC this holds 3 and
			// the next RC starts at 4. The final total is also the number of loads loadIRBDevices
			// expects to bind.
			return dimmers;
		}

		/**
		 * Adds the dimmers.
		 * 
		 * @param dimmers
		 *            the dimmers
		 */
		public void addDimmers(int dimmers) {
			// Adds a count rather than one because a single RC adds 1, 2 or 3 dimmers depending on
			// its lmtype in addDevicePoints.
			this.dimmers += dimmers;
		}

		/**
		 * Gets the RCs.
		 * 
		 * @return the RCs
		 */
		public int getRCs() {
			return rcs;
		}

		/**
		 * Adds the rc.
		 */
		public void addRC() {
			// loadIRBDevices calls this once for a panel (BLMCP) before any device is counted, so
			// the first RC in a panel's room is numbered 2, while under a bridge it is numbered 1.
			this.rcs++;
		}

		/**
		 * Gets the switches.
		 * 
		 * @return the switches
		 */
		public int getSwitches() {
			return switches;
		}

		/**
		 * Adds the switch.
		 */
		public void addSwitch() {
			// One sequence shared by plain switches, dimmer switches, the LMIO type and the
			// combined sensor/switch types, so their object ids (5, 100 + n) and (3, n * 100 +
			// button) never collide within a room.
			this.switches++;
		}

		/**
		 * Gets the photocells.
		 * 
		 * @return the photocells
		 */
		public int getPhotocells() {
			return photocells;
		}

		/**
		 * Adds the photocell.
		 */
		public void addPhotocell() {
			// The photocell number becomes the object instance itself in addPhotocellPoints, e.g.
			// the second photocell reads object (0, 2).
			this.photocells++;
		}

		/**
		 * Gets the sensors.
		 * 
		 * @return the sensors
		 */
		public int getSensors() {
			return sensors;
		}

		/**
		 * Adds the sensor.
		 */
		public void addSensor() {
			// The sensor number is used as the instance of object type 3 for both description and
			// detection state.
			this.sensors++;
		}

		/**
		 * Gets the lmls400s.
		 * 
		 * @return the lmls400s
		 */
		public int getLmls400s() {
			return lmls400s;
		}

		/**
		 * Adds the lmls400.
		 */
		public void addLmls400() {
			// Numbers LMLS-400 devices separately; the n-th one uses instances 4000 + n through
			// 4500 + n.
			this.lmls400s++;
		}

		/**
		 * Gets the lmls500s.
		 * 
		 * @return the lmls500s
		 */
		public int getLmls500s() {
			return lmls500s;
		}

		/**
		 * Adds the lmls500.
		 */
		public void addLmls500() {
			// Numbers LMLS-500 devices separately; the n-th one uses instances 5000 + n through
			// 5300 + n.
			this.lmls500s++;
		}

		/**
		 * Gets the lmls600s.
		 * 
		 * @return the lmls600s
		 */
		public int getLmls600s() {
			return lmls600s;
		}

		/**
		 * Adds the lmls600.
		 */
		public void addLmls600() {
			// Numbers LMLS-600 devices separately; the n-th one uses instances 6000 + n and 6100 +
			// n.
			this.lmls600s++;
		}

		/**
		 * Gets the timer switchs.
		 * 
		 * @return the timer switchs
		 */
		public int getTimerSwitchs() {
			return timerSwitch;
		}

		/**
		 * Adds the timer switch.
		 */
		public void addTimerSwitch() {
			this.timerSwitch++;
		}

	}

	/**
	 * Adds the device to bacnet room
	 * 
	 * @param device
	 *            the device
	 * @param macAddress
	 *            the mac address
	 * @param serialNumber
	 *            the serial number to add
	 * @param lmclass
	 *            the lmclass of the device to add
	 * @param lmtype
	 *            the lmtype of the device to add
	 * @return BLMDevice the device added to the room
	 */
	protected static BLMDevice addRoomDevice(BBacnetDevice device,
			int macAddress, long serialNumber, int lmclass, int lmtype) {
		// Stays null for the three controller lmtypes and for any lmtype not listed, which tells
		// loadIRBDevices that nothing was added.
		BLMDevice newdevice = null;

		// Picks the component class from lmtype; each listed case builds it from serial, class and
		// type and adds it to the device's points under a prefix plus the serial, e.g. lmtype 11
		// with serial 305419896 becomes slot LMSW_305419896.
		switch (lmtype) {
		// Check for secondary LMBC
		case 5:
		case 6:
		case 145:
			// These types add nothing; they only compare the reported serial with the serial
			// stored on the bridge or panel. For any other device class -1 remains, so the entry
			// is reported as a second controller unless its serial is also -1.
			long deviceSerialNumber = -1;
			if (device instanceof BWSNetworkBridge) {
				deviceSerialNumber = ((BWSNetworkBridge) device)
						.getSerialNumber();
			} else if (device instanceof BLMCP) {
				deviceSerialNumber = ((BLMCP) device).getSerialNumber();
			}
			if (deviceSerialNumber != serialNumber) {
				appendReport("ERROR: Second LMBC-300 found in room: "
						+ device.getName() + " " + deviceSerialNumber + " != "
						+ serialNumber + "\n");
			}
			break;
		case 8:
			newdevice = new BWSLMDI100(serialNumber, lmclass, lmtype);
			// In loadIRBDevices this is reached only when getDLMDevice found no device with this
			// serial, or right after the old slot was removed, which keeps the name free.
			device.getPoints().add("LMDI_" + serialNumber, newdevice);
			break;
		case 11:
			newdevice = new BWSLMSW101(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMSW_" + serialNumber, newdevice);
			break;
		case 12:
			newdevice = new BWSLMSW102(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMSW_" + serialNumber, newdevice);
			break;
		case 13:
			newdevice = new BWSLMSW103(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMSW_" + serialNumber, newdevice);
			break;
		case 14:
			newdevice = new BWSLMSW104(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMSW_" + serialNumber, newdevice);
			break;
		case 15:
			newdevice = new BWSLMSW105(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMSW_" + serialNumber, newdevice);
			break;
		case 16:
			newdevice = new BWSLMSW108(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMSW_" + serialNumber, newdevice);
			break;
		case 17:
			newdevice = new BWSLMSW105CCT(serialNumber, lmclass, lmtype);
			// The only case using the LMSW_CTT_ prefix; other switch types share LMSW_.
			device.getPoints().add("LMSW_CTT_" + serialNumber, newdevice);
			break;
		case 19:
			newdevice = new BWSLMDM101(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMDM_" + serialNumber, newdevice);
			break;
		case 20:
			newdevice = new BWSLMDM102(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMDM_" + serialNumber, newdevice);
			break;
		case 29:
			newdevice = new BWSLMTS(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMTS_" + serialNumber, newdevice);
			break;
		case 32:
			newdevice = new BWSLMIO101(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMIO_" + serialNumber, newdevice);
			break;
		case 40:
			newdevice = new BWSLMPC100(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPC_" + serialNumber, newdevice);
			break;
		case 41:
			newdevice = new BWSLMUC100(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMUC_" + serialNumber, newdevice);
			break;
		case 42:
			newdevice = new BWSLMDC100(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMDC_" + serialNumber, newdevice);
			break;
		case 43:
			newdevice = new BWSLMPX100(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPX_" + serialNumber, newdevice);
			break;
		case 44:
			newdevice = new BWSLMDX100(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMDX_" + serialNumber, newdevice);
			break;
		case 46:
			newdevice = new BWSLMIO201(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMIO_" + serialNumber, newdevice);
			break;
		case 50:
			newdevice = new BWSLMDW101(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMDW_" + serialNumber, newdevice);
			break;
		case 51:
			newdevice = new BWSLMDW102(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMDW_" + serialNumber, newdevice);
			break;
		case 52:
			newdevice = new BWSLMPW101(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPW_" + serialNumber, newdevice);
			break;
		case 53:
			newdevice = new BWSLMPW102(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPW_" + serialNumber, newdevice);
			break;
		case 70:
			newdevice = new BWSLMLS400(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMLS_" + serialNumber, newdevice);
			break;
		case 71:
			newdevice = new BWSLMLS500(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMLS_" + serialNumber, newdevice);
			break;
		case 72:
			newdevice = new BWSLMLS600(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMLS_" + serialNumber, newdevice);
			break;
		case 90:
			newdevice = new BWSLMIO301(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMIO_" + serialNumber, newdevice);
			break;
		case 102:
			newdevice = new BWSLMPL101(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPL_" + serialNumber, newdevice);
			break;
		case 103:
			newdevice = new BWSLMPL201(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPL_" + serialNumber, newdevice);
			break;
		case 104:
			newdevice = new BWSLMPL202(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPL_" + serialNumber, newdevice);
			break;
		case 105:
			newdevice = new BWSLMPL201DK(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPL_" + serialNumber, newdevice);
			break;
		case 107:
			newdevice = new BWSLMPL202DK(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPL_" + serialNumber, newdevice);
			break;
		case 109:
			newdevice = new BWSLMPB100(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPB_" + serialNumber, newdevice);
			break;
		case 110:
			newdevice = new BWSLMRC101(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 111:
			newdevice = new BWSLMRC102(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 112:
			newdevice = new BWSLMRC211(serialNumber, lmclass, lmtype);
			// When the room's module MAC equals the device serial, the device type string is set
			// to the 3xx form; the slot name keeps the LMRC_ prefix either way.
			if (macAddress == serialNumber) {
				newdevice.setDeviceType("LMRC_311");
			}
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 113:
			newdevice = new BWSLMRC212(serialNumber, lmclass, lmtype);
			if (macAddress == serialNumber) {
				newdevice.setDeviceType("LMRC_312");
			}
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 114:
			newdevice = new BWSLMRC213(serialNumber, lmclass, lmtype);
			if (macAddress == serialNumber) {
				newdevice.setDeviceType("LMRC_313");
			}
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 117:
			newdevice = new BWSLMRC221(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 118:
			newdevice = new BWSLMRC222(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 122:
			newdevice = new BWSLMFC011(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMFC_" + serialNumber, newdevice);
			break;
		case 123:
			newdevice = new BWSLMFCLXI(serialNumber, lmclass, lmtype);
			// Uses its own LMFC_LXI_ prefix so it is told apart from the plain LMFC_ devices of
			// lmtype 122.
			device.getPoints().add("LMFC_LXI_" + serialNumber, newdevice);
			break;
		case 125:
			newdevice = new BWSLMRC111M(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 126:
			newdevice = new BWSLMRC112M(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 127:
			newdevice = new BWSLMRC111(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 128:
			newdevice = new BWSLMRC112(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMRC_" + serialNumber, newdevice);
			break;
		case 129:
			newdevice = new BWSLMLM101(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMLM_" + serialNumber, newdevice);
			break;
		case 152:
			newdevice = new BWSLMIO102(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMIO_" + serialNumber, newdevice);
			break;
		case 153:
			newdevice = new BWSLMPS104(serialNumber, lmclass, lmtype);
			device.getPoints().add("LMPS_" + serialNumber, newdevice);
			break;
		// Unlisted lmtypes fall through and return null; loadIRBDevices prints them unless they
		// are the controller types.
		default:
		}
		return newdevice;
	}

	/**
	 * Gets the parent BComponent of Type type.
	 * 
	 * @param initPar
	 *            the inital parent to search from
	 * @param type
	 *            the type to search for
	 * @return the initialized bcomponent of type
	 */
	protected static BComponent findParentType(BComponent initPar, Class type) {
		// Checks initPar itself first, so a component that already matches is returned unchanged;
		// climbing past the root yields null.
		BComponent par = initPar;
		while ((par != null) && !type.isInstance(par)) {
			par = (BComponent) par.getParent();
		}
		return par;
	}

	/**
	 * Adds the device points.
	 * 
	 * @param device
	 *            the device to add
	 * @param newVector
	 *            the list of devices added with the device
	 * @param counter
	 *            the counter state of the room
	 * @param versionNumber
	 *            the version number
	 */
	private static void addDevicePoints(BBacnetDevice device,
			ArrayList<BLMDevice> newVector, DeviceCounter counter,
			float versionNumber) {

		// Runs over the list after loadIRBDevices has sorted it, so the numbers each device
		// receives depend on that sort order.
		for (int i = 0; i < newVector.size(); i++) {
			BLMDevice lmDevice = newVector.get(i);
			// Each branch increments its counter first and passes the new value, so numbering
			// starts at 1. versionNumber > 3.26 decides whether the switch lock point is created,
			// and the last int of the switch calls is the button count.
			switch (lmDevice.getLmtype()) {
			case 8:
				addLMDI100Points(device, lmDevice);
				break;
			case 11:
				counter.addSwitch();
				// Button counts per lmtype: 11 to 16 give 1, 2, 3, 4, 5 and 8 buttons, 17 gives 5,
				// and 19 and 20 give 1 and 2.
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 1);
				break;
			case 12:
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 2);
				break;
			case 13:
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 3);
				break;
			case 14:
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 4);
				break;
			case 15:
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 5);
				break;
			case 16:
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 8);
				break;
			case 17:
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 5);
				break;
			case 19:
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 1);
				break;
			case 20:
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 2);
				break;
			case 29:
				counter.addTimerSwitch();
				addTimerSwitchPoints(device, lmDevice);
				break;
			case 32:
				counter.addSwitch();
				// The LMIO type is numbered from the switch counter with two buttons; the
				// description set afterwards replaces the one addLMIOPoints wrote.
				addLMIOPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 2);
				lmDevice.setDescription("LMIO_" + lmDevice.getSerialNumber());
				break;
			case 40:
			case 43:
				counter.addSensor();
				// Sensor lmtypes pass 1, 2 or 3 as the last argument and take the next sensor
				// number.
				addSensorPoints(device, lmDevice, counter.getSensors(), 1);
				break;
			case 41:
				counter.addSensor();
				addSensorPoints(device, lmDevice, counter.getSensors(), 2);
				break;
			case 42:
			case 44:
				counter.addSensor();
				addSensorPoints(device, lmDevice, counter.getSensors(), 3);
				break;
			case 46:
				counter.addSensor();
				addSensorPoints(device, lmDevice, counter.getSensors(), 3);
				break;
			case 50:
				counter.addSensor();
				addSensorPoints(device, lmDevice, counter.getSensors(), 3);
				// These lmtypes take both a sensor number and a switch number from the separate
				// counters, so one device fills both object ranges.
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 1);
				break;
			case 51:
				counter.addSensor();
				addSensorPoints(device, lmDevice, counter.getSensors(), 3);
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 2);
				break;
			case 52:
				counter.addSensor();
				addSensorPoints(device, lmDevice, counter.getSensors(), 1);
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 1);
				break;
			case 53:
				counter.addSensor();
				addSensorPoints(device, lmDevice, counter.getSensors(), 1);
				counter.addSwitch();
				addSwitchPoints(device, lmDevice, versionNumber > 3.26,
						counter.getSwitches(), 2);
				break;
			case 70:
				counter.addLmls400();
				addLMLS400Points(device, lmDevice, counter.getLmls400s());
				break;
			case 71:
				counter.addLmls500();
				addLMLS500Points(device, lmDevice, counter.getLmls500s());
				break;
			case 72:
				counter.addLmls600();
				addLMLS600Points(device, lmDevice, counter.getLmls600s());
				break;
			case 90:
				counter.addPhotocell();
				addPhotocellPoints(device, lmDevice, counter.getPhotocells());
				break;
			case 102:
			case 103:
			case 105:
			case 110:
			case 112:
			case 117:
			case 125:
			case 127:
				counter.addRC();
				// RC branches pass dimmers + 1 before adding the RC's own dimmer count, e.g. the
				// first two-dimmer RC gets base 1 and the RC after it gets base 3.
				addRCPoints(device, lmDevice, counter.getRCs(),
						counter.getDimmers() + 1);
				counter.addDimmers(1);
				break;
			case 104:
			case 107:
			case 111:
			case 113:
			case 118:
			case 126:
			case 128:
				counter.addRC();
				addRCPoints(device, lmDevice, counter.getRCs(),
						counter.getDimmers() + 1);
				counter.addDimmers(2);
				break;
			case 109:
				// These lmtypes touch no counter, so they never shift the numbering of switches,
				// sensors or RCs.
				addPowerBoosterPoints(device, lmDevice);
				break;
			case 114:
				counter.addRC();
				addRCPoints(device, lmDevice, counter.getRCs(),
						counter.getDimmers() + 1);
				counter.addDimmers(3);
				break;
			case 122:
				counter.addRC();
				addRCPoints(device, lmDevice, counter.getRCs(),
						counter.getDimmers() + 1);
				counter.addDimmers(1);
				break;
			case 123:
				counter.addRC();
				addRCPoints(device, lmDevice, counter.getRCs(),
						counter.getDimmers() + 1);
				counter.addDimmers(1);
				break;
			case 129:
				counter.addRC();
				addRCPoints(device, lmDevice, counter.getRCs(),
						counter.getDimmers() + 1);
				counter.addDimmers(1);
				break;
			case 152:
				addLMIO102Points(device, lmDevice, versionNumber > 3.26);
				lmDevice.setDescription("LMIO_" + lmDevice.getSerialNumber());
				break;
			case 153:
				addPartitionSwitchPoints(device, lmDevice);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Return the device from the room device database.
	 * 
	 * @param device
	 *            the device to use
	 * @param serialNumber
	 *            the serial number to query for
	 * @return BLMDevice the BLMDevice found
	 */
	private static BLMDevice getDLMDevice(BBacnetDevice device, long serialNumber) {

		// Only panels and bridges keep a serial lookup; any other device gets null, so
		// loadIRBDevices treats every one of its entries as a new device.
		if (device instanceof BLMCP) {
			return ((BLMCP) device).lookupDevice(serialNumber);
		} else if (device instanceof BWSNetworkBridge) {
			return ((BWSNetworkBridge) device).lookupDevice(serialNumber);
		}
		return null;
	}

	/**
	 * Called when beginning a point discovery. CCTOverride and Kelvin Points
	 * are marked as temporary and will be removed if not used
	 * 
	 * @param device
	 */
	protected static void markTempCCT(BBacnetDevice device) {
		// If either point is absent, nothing is marked for it; the casts expect a boolean writable
		// and a numeric point under those names.
		BBooleanWritable bw = (BBooleanWritable) device.getPoints().get(
				"CCTOverride");
		BNumericPoint bp = (BNumericPoint) device.getPoints().get("kelvin");
		if (bw != null) {
			bw.add("tmpDiscovery", BBoolean.make(true));
		}

		if (bp != null) {
			bp.add("tmpDiscovery", BBoolean.make(true));
		}
	}

	/**
	 * Called at the end of a point discovery to process the markers. Points
	 * that still carry the marker are removed.
	 * 
	 * @param device
	 */
	protected static void removeTempCCT(BBacnetDevice device) {
		// Each point is checked on its own: a point whose mark is still present is deleted, while
		// an unmarked one is left alone.
		BBooleanWritable bw = (BBooleanWritable) device.getPoints().get(
				"CCTOverride");
		BNumericPoint bp = (BNumericPoint) device.getPoints().get("kelvin");

		if (bw != null) {
			if (bw.get("tmpDiscovery") != null) {
				device.getPoints().remove("CCTOverride");
			}
		}

		if (bp != null) {
			if (bp.get("tmpDiscovery") != null) {
				device.getPoints().remove("kelvin");
			}
		}
	}

	/**
	 * Clear the marks on the CCTOverride and Kelvins points if the point has
	 * been discovered on this discovery.
	 * 
	 * @param device
	 *            the device to clean
	 * @return true, if successful
	 */
	protected static boolean addCCT(BBacnetDevice device) {
		// Returns true when either room point is missing, so the caller goes on to create both.
		// When both exist, it returns true only while both still carry the mark and then clears
		// both marks, so once one load has run the CCT block, later loads in the same pass get
		// false and skip it.
		BBooleanWritable bw = (BBooleanWritable) device.getPoints().get(
				"CCTOverride");
		BNumericPoint bp = (BNumericPoint) device.getPoints().get("kelvin");

		if (bw == null || bp == null) {
			return true;
		} else {
			if (bw.get("tmpDiscovery") == null || bp.get("tmpDiscovery") == null) {
				return false;
			}

			bw.remove("tmpDiscovery");
			bp.remove("tmpDiscovery");
			return true;
		}
	}

	/**
	 * Load irb devices.
	 * 
	 * @param device
	 *            the device
	 * @param versionNumber
	 *            the version number
	 * @param nodeMac
	 *            the node mac
	 */
	protected static void loadIRBDevices(BBacnetDevice device,
			float versionNumber, int nodeMac) {
		// The cast expects every room or panel passed in to implement Displayable; its description
		// appears only in the removal report.
		Displayable displayDevice = (Displayable) device;

		try {
			// Index 0 of the proprietary device array gives the entry count; a null reply returns
			// before any marking, so existing child devices stay untouched.
			byte[] values = BacnetWrite.readProperty(device.getAddress(),
					device.getObjectId(),
					BLMCP.proprietary.DEVICE_ARRAY, 0);
			if (values == null) {
				return;
			}
			// The first decoded ASN value is parsed as the count, and entries are then read one by
			// one at indices 1 through count.
			int deviceCount = Integer.parseInt(AsnUtil.fromAsn(values)[0]
					.toString());

			ArrayList<BLMDevice> newVector = new ArrayList<BLMDevice>();

			BValue[] deviceArray;
			BLMDevice dlmdevice = null;
			int lmclass, lmtype;
			long serialNumber;

			// Every existing child device is marked first; each one found again in the array loses
			// its mark, and those still marked after the loop are removed from the room.
			for (BLMDevice dev : (BLMDevice[]) device.getPoints().getChildren(BLMDevice.class)) {
				if (dev.get("tmpDiscovery") == null) {
					dev.add("tmpDiscovery", BBoolean.make(true));
				}
			}
			markTempCCT(device);

			for (int i = 1; i <= deviceCount; i++) {

				// Short pause between reads of the device array.
				try {
					// An interrupt during the pause is ignored and reading continues.
					DiscoverDeviceThread.sleep(200);
				} catch (InterruptedException ex) {
				}

				try {
					byte[] response = BacnetWrite
							.readProperty(device.getAddress(),
									device.getObjectId(),
									BLMCP.proprietary.DEVICE_ARRAY, i);
					deviceArray = AsnUtil.fromAsn(response);

					// Entries decode to serial, lmtype and lmclass in that order. The cast below
					// turns 4294967301 (0x100000005) into 5, and raw values from 2^31 to 2^32 - 1
					// become negative.
					long rawSerialNumber = Long.parseLong(deviceArray[0].toString());
					// Only the low 32 bits are kept.
					serialNumber = (int) rawSerialNumber;
					lmtype = Integer.parseInt(deviceArray[1].toString());
					lmclass = Integer.parseInt(deviceArray[2].toString());

					// extra data to set the firmware for the device.
					int lmVersionMajor = -1;
					int lmVersionMinor = -1;

					// A fourth and fifth value, when present, are the firmware major and minor;
					// otherwise -1 stays and no version is written.
					if (deviceArray.length >= 5) {
						lmVersionMajor = Integer.parseInt(deviceArray[3]
								.toString());
						lmVersionMinor = Integer.parseInt(deviceArray[4]
								.toString());
					}

					BLMDevice roomDevice = null;
					// The lookup uses the truncated serial, the same value addRoomDevice puts into
					// slot names.
					dlmdevice = getDLMDevice(device, serialNumber);

					// Device does not exist so add it to the room device list.
					if (null == dlmdevice) {
						// nodeMac travels in as macAddress, which decides the 3xx device type
						// naming for some RC models.
						roomDevice = addRoomDevice(device, nodeMac,
								serialNumber, lmclass, lmtype);
						if (null != roomDevice) {
							newVector.add(roomDevice);
						} else {
							// Only non-controller types are printed; for the controller types
							// addRoomDevice has already reported a mismatching serial.
							if (145 != lmtype && 0x05 != lmtype
									&& 0x06 != lmtype)
								System.out.println("unable to locate object for"
										+ " device:" + rawSerialNumber + ":"
										+ lmclass + "-" + lmtype);
						}
					}
					// Device exists in the room.
					else {
						// Clearing the mark keeps this device out of the removal sweep after the
						// loop.
						if (dlmdevice.getSlot("tmpDiscovery") != null) {
							dlmdevice.remove("tmpDiscovery");
						}

						// verify the class and type of the device.
						if (dlmdevice.getLmclass() != lmclass
								|| dlmdevice.getLmtype() != lmtype) {
							appendReport("Found new device with conflicting serial number and type in room "
									+ device.getDisplayName(null)
									+ ". Replacing old device\n");
							try {

								device.getPoints().remove(dlmdevice.getName());
								roomDevice = addRoomDevice(device, nodeMac,
										serialNumber, lmclass, lmtype);
								if (roomDevice != null) {
									newVector.add(roomDevice);
								}
							} catch (Exception e) {
								// The catch covers both the removal and the re-creation, so either
								// failure produces only this report line.
								appendReport("Unable to remove existing slot for device:"
										+ dlmdevice.getName() + "\n");
							}
						} else {
							// Unchanged devices are still queued, so addDevicePoints refreshes
							// their numbering and points on every pass.
							newVector.add(dlmdevice);
						}

						// Falls back to the looked-up device so the firmware version below is
						// written even when no new component was built.
						if (null == roomDevice && null != dlmdevice) {
							roomDevice = dlmdevice;
						}
					}

					// Set the firmware version when it was reported.
					if (roomDevice != null && lmVersionMajor != -1
							&& lmVersionMinor != -1) {
						// Minor versions below 10 are zero-padded: major 3 with minor 5 gives
						// "3.05", and minor 12 gives "3.12".
						roomDevice.setFirmwareVersion(lmVersionMajor
								+ "."
								+ ((lmVersionMinor < 10) ? ("0" + lmVersionMinor)
										: ("" + lmVersionMinor)));

					}

				} catch (BacnetException e) {
					// The failing index is skipped and the loop goes on; an existing device from
					// that entry keeps its mark and is removed by the sweep below.
					appendReport("ERROR: Failed to parse item " + i
							+ " of property 8602 for room:"
							+ device.getDisplayName(null) + "\n");

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			// After the device property 8602 search is complete, delete all
			// devices that are not used.
			BLMDevice[] existingDevices = (BLMDevice[]) device
					.getPoints().getChildren(BLMDevice.class);

			// Anything still marked was not reported in this pass of the device array and is
			// removed, with one report line per device.
			for (BLMDevice dev : existingDevices) {
				if (dev.get("tmpDiscovery") != null) {
					appendReport("Remove missing device ("
							+ dev.getDisplayName(null) + ") from room:"
							+ displayDevice.getDescription() + " - "
							+ device.getDisplayName(null) + "\n");

					device.getPoints().remove(dev);
				}
			}
			// Deletes the room's CCTOverride and kelvin points that still carry the mark set by
			// markTempCCT at the start of this method.
			removeTempCCT(device);

			// adds room to the discovered network queue if
			// remote discovery is in progress
			if (remoteDiscovery) {
				// The room and the devices collected in this pass are queued under the network
				// that DiscoverDeviceThread is currently scanning.
				NetworkDevicesExtendedMap networkMap = NetworkDevicesExtendedMap
						.getInstance();
				RoomDeviceList roomlist = new RoomDeviceList(
						device, newVector);

				System.out.println("RemoteDiscovery: adding room("
						+ device.getObjectId().getInstanceNumber()
						+ ") to network("
						+ DiscoverDeviceThread.currentNetwork + ")");

				networkMap.add(DiscoverDeviceThread.currentNetwork, roomlist);
			}

			// Add the points for each new device.
			if (newVector.size() > 0) {
				// Sorting relies on BLMDevice's natural order and fixes the order in which
				// addDevicePoints hands out numbers.
				Collections.sort(newVector);
				DeviceCounter counter = new DeviceCounter();

				// The panel counts as the first RC, so its room devices start RC numbering at 2.
				if (device instanceof BLMCP) {
					counter.addRC();
				}
				addDevicePoints(device, newVector, counter, versionNumber);

				// Load objects 1 through the panel size belong to the panel's own loads, which
				// loadLMCP binds; a bridge has size 0 and scans from 1. An LMCP with 24 loads
				// scans instances 25 to 64.
				int controllerDevice = 0;
				if (device instanceof BLMCP) {
					controllerDevice = ((BLMCP) device).getSize();
				}
				// j starts at the panel size and rises by one per bound dimmer load. The scan
				// stops as soon as j equals the dimmer total from addDevicePoints, and a final
				// value below that total is reported as missing loads.
				int j = controllerDevice;
				int baselight = 0;
				int meshid = 0;

				// Walk the load objects after the panel's own loads and
				// attach each one to its dimmer.
				for (int i = (controllerDevice + 1); i <= 64; i++) {
					try {

						BBacnetObjectIdentifier dObj = BBacnetObjectIdentifier
								.make(1, i);

						// Reads the serial on load object i; -1 means it could not be read and the
						// instance is skipped.
						serialNumber = getPointMac(device.getAddress(), dObj);
						if (serialNumber != -1) {
							// Only loads whose serial belongs to a child device that is an RC get
							// bound; other instances leave j unchanged.
							dlmdevice = getDLMDevice(device, serialNumber);

							// only dimmers
							if (dlmdevice instanceof BWSLMRC) {

								// Newer firmware reports the load's index within its RC directly.
								// Older firmware derives it by counting consecutive loads with the
								// same serial: serials A, A, B give indices 0, 1, 0.
								if (versionNumber > 3.46) {

									baselight = BacnetWrite
											.readBACnetUnsigned(
													device.getAddress(), dObj,
													BLMLoad.proprietary.RC_INDEX);
								} else {

									int rcSerial = BacnetWrite.readBACnetUnsigned(
											device.getAddress(), dObj,
											BLMDevice.proprietary.DEVICE_SERIAL_NUMBER);
									if (rcSerial != meshid) {
										baselight = 0;
									} else {
										baselight++;
									}
									meshid = rcSerial;

								}

								BWSLMRC rc = (BWSLMRC) dlmdevice;
								BLMLoad load = null;
								boolean created = false;
								boolean cct = false;

								// These two device classes get CCT loads, which loadRoom later
								// links to the room's kelvin and CCTOverride points.
								if (dlmdevice instanceof BWSLMLM101
										|| dlmdevice instanceof BWSLMFCLXI) {
									cct = true;
								}

								// A load already at this RC index is reused with its points and
								// links; otherwise a new one is built and added below.
								load = rc.getLoad(baselight);
								if (load == null) {
									created = true;
									if (cct) {
										load = new BLMCCTLoad();
									} else {
										load = new BLMLoad();
									}
									load.setDeviceName("Load");
									load.setDeviceType("LOAD");
								}
								// The load is named after its object instance, e.g. instance 37
								// gives Load37; addRCPoints, which ran earlier through
								// addDevicePoints, uses letter names instead.
								load.setNum(i);
								String oname = "Load" + i;

								String des = BacnetWrite.readBACnetDescription(
										device.getAddress(), dObj);
								// An empty description falls back to the slot name, e.g. "Load37".
								if (des.equals("")) {
									des = oname;
								}
								load.setRcIndex(baselight);

								// replace an existing slot of the same name
								if (created) {
									// A leftover slot with the same name is dropped so the new
									// load can take the name.
									if (rc.getSlot(oname) != null) {
										rc.remove(oname);
									}
									rc.add(oname, load); // add the slot
								} else {

									// Rename the existing load if its name
									// does not match
									if (!load.getName().equals(oname)) {
										// An existing load keeps its points and is only renamed
										// when its current name differs.
										rc.rename(rc.getProperty(load.getName()), oname);

									}
								}
								// The description is polled slowly and its fallback is set to the
								// text just read, so the point shows a value before the first
								// poll.
								BControlPoint cpNumber = addSlowPoint(load,
										rc.getSerialNumber(),
										BPointType.v_stringWritable, dObj,
										BBacnetPropertyIdentifier.description,
										"description", null);
								SlotTool.removePointTag(cpNumber);

								((BStringWritable) cpNumber).setFallback(new BStatusString(des,
										BStatus.ok));

								// The level point is a priority-8 numeric writable on object (1,
								// i), property 85, with no array index; findPoint moves or
								// rebuilds it under this load.
								BControlPoint cp = findPoint(load, dObj,
										85, -1,
										"level",
										BPriority8NumericWritable.class);
								pointClean(cp);
								// Per-load kelvin and CCTOverride writables are created once;
								// loadRoom links the room-level points into their fallbacks.
								if (load.get("kelvin") == null) {
									load.add("kelvin", new BNumericWritable());
								}

								if (load.get("CCTOverride") == null) {
									load.add("CCTOverride",
											new BBooleanWritable());
								}

								load.createIRBPoints();
								SlotTool.removePointTag(cp);
								updateProxyExt(
										cp,
										new BBacnetNumericProxyExt(), dObj);
								// Level is shown as 0 to 100 percent with no decimals.
								cp.setFacets(BFacets.makeNumeric(
										UnitDatabase.getUnit("percent"), 0, 0,
										100));

								// While addCCT answers true, the room-level kelvin point is bound
								// to object (2, 700 + i) and CCTOverride to (5, 300 + i), e.g.
								// instance 25 gives 725 and 325.
								if (addCCT(device)) {

									dObj = BBacnetObjectIdentifier.make(2, 700
											+ i);
									cp = findPoint(device.getPoints(), dObj,
											85, -1,
											"kelvin", BNumericPoint.class);
									pointClean(cp);
									SlotTool.removePointTag(cp);

									// The notify extension is added only once, so repeated
									// discovery does not stack extensions.
									if (cp.get("notifyParentExt") == null) {
										cp.add("notifyParentExt",
												new BNotifyParentExt());
									}

									updateProxyExt(cp,
											new BBacnetNumericProxyExt(), dObj);
									cp.setFacets(BFacets.makeNumeric(
											UnitDatabase.getUnit("kelvin"), 0,
											0, 10000));

									dObj = BBacnetObjectIdentifier.make(5, 300
											+ i);
									cp = findPoint(device.getPoints(), dObj,
											85, -1,
											"CCTOverride",
											BBooleanWritable.class);
									pointClean(cp);
									SlotTool.removePointTag(cp);
									if (cp.get("notifyParentExt") == null) {
										cp.add("notifyParentExt",
												new BNotifyParentExt());
									}

									// CCTOverride uses the COV tuning policy, while the kelvin
									// point above uses the default one.
									updateProxyExt(cp,
											new BBacnetBooleanProxyExt(), dObj,
											TUNING_COV);
									cp.setFacets(BFacets.make("trueText",
											BString.make("True"), "falseText",
											BString.make("False")));
								}

								// Relay binding only happens when the service setting asks for
								// boolean loads.
								if (BSegManBacnet.findService()
										.getDiscoverBooleanLoads()) {
									dObj = BBacnetObjectIdentifier.make(4, i);
									// Searches the whole device point tree for object (4, i). When
									// none exists, a new writable becomes the load's relay; a
									// relay found under a different RC is moved here, and one
									// already under this RC stays where it is.
									cp = findPoint(device.getPoints(), dObj,
											85, -1);
									if (cp == null) {
										cp = new BBooleanWritable();
										if (load.getSlot("relay") != null) {
											load.remove("relay");
										}
										load.add("relay", cp);
									} else {
										BComponent parentRC = findParentType(
												cp, BWSLMRC.class);
										if (parentRC != rc) {
											parentRC.remove(cp);
											if (load.getSlot("relay") != null) {
												load.remove("relay");
											}
											load.add("relay", cp);
										}
										pointClean(cp);
									}
									SlotTool.removePointTag(cp);

									updateProxyExt(
											cp,
											new BBacnetBooleanProxyExt(), dObj);
									cp.setFacets(BFacets.make("trueText",
											BString.make("On"), "falseText",
											BString.make("Off")));
								}
								// Counts only loads that reached this point; instances that threw
								// or were skipped do not count.
								j++;
							}
						}
						// Stops scanning once every expected dimmer load is bound; for a bridge
						// with 3 dimmers this ends after the third bound load.
						if (j == counter.getDimmers())
							break;

					} catch (Exception ception) {
						// A failure on one instance is printed and the next instance is tried; j
						// is not incremented for it.
						System.out.println("Failed to query for relay id:" + i);
						ception.printStackTrace();
						continue; // try the next relay item
					}
				}
				if (j < counter.getDimmers()) {
					appendReport("ERROR: Missing loads in room. Expected="
							+ counter.getDimmers() + " Found=" + j + "\n");
				}

			}

		} catch (BacnetException e) {
			// Only a failure reading the entry count lands here; failures on single entries are
			// handled inside the loop.
			appendReport("ERROR: Failed to get 8602 item count for room: "
					+ device.getDisplayName(null) + "\n");

		}

	}

	/**
	 * Load discovered lmls400 device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 * @param number
	 *            the number
	 */
	protected static void addLMLS400Points(BBacnetDevice device,
			BLMDevice newDevice, int number) {

		BLMLS ForcedRemove = null;
		long serialNumber;

		// The cast expects the device built for this lmtype to be a BLMLS.
		ForcedRemove = (BLMLS) newDevice;

		serialNumber = newDevice.getSerialNumber();
		ForcedRemove.setNumberInRoom(number);

		// The n-th LMLS-400 uses level (0, 4000 + n), fade rate (2, 4100 + n), setpoints at 4200 +
		// n to 4500 + n, and multistate objects (19, 4000 + n) and (19, 4100 + n); n = 3 gives
		// 4003, 4103 and so on.
		BBacnetObjectIdentifier dObj = BBacnetObjectIdentifier
				.make(0, 4000 + number);

		// Override the name of the LS. The LS comes back with a name so we will
		// add the override point so the name is used as the default.
		BControlPoint cp = addSlowPoint(newDevice, serialNumber,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.description, "description", null);
		SlotTool.removePointTag(cp);
		// This first description is replaced just below, so the final text is the trimmed device
		// description, or LMLS_ plus serial when that is blank or the model default "LMLS-400".
		newDevice.setDescription(BacnetWrite.readBACnetString(
				newDevice.getBacnetDevice().getAddress(), dObj,
				28));

		String des = BacnetWrite.readBACnetDescription(device.getAddress(),
				BBacnetObjectIdentifier.make(0, 4000 + number));

		if ((!des.trim().equals("")) && (!des.trim().equals("LMLS-400"))) {
			newDevice.setDescription(des.trim());
		} else {
			newDevice.setDescription("LMLS_" + serialNumber);
		}

		// Level shows one decimal over 0 to 65535.5 footcandles.
		BFacets LMLSfacets = BFacets.makeNumeric(
				UnitDatabase.getUnit("footcandle"), 1, 0,
				65535.5);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(0, 4000 + number),
				"level", LMLSfacets);
		SlotTool.removePointTag(cp);

		// Fade rate is 0 to 100 percent per second with no decimals.
		LMLSfacets = BFacets.makeNumeric(
				UnitDatabase.getUnit("percent per second"), 0, 1, 100);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, 4100 + number),
				"fadeRate", LMLSfacets);
		SlotTool.removePointTag(cp);

		LMLSfacets = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0,
				1, 255);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, 4200 + number),
				"daySetpoint", LMLSfacets);
		SlotTool.removePointTag(cp);

		LMLSfacets = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0,
				1, 255);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, 4300 + number),
				"nightSetpoint", LMLSfacets);
		SlotTool.removePointTag(cp);

		// The off delay is 3 to 30 minutes.
		LMLSfacets = BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 3,
				30);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, 4400 + number),
				"offSetpointDelay", LMLSfacets);
		SlotTool.removePointTag(cp);

		LMLSfacets = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0,
				1, 3000);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, 4500 + number),
				"setpointOn", LMLSfacets);
		SlotTool.removePointTag(cp);

		// Both multistate points take their enum range from the enum types, so values outside
		// those enums have no label.
		LMLSfacets = BFacets
				.makeEnum(BEnumRange.make(BOffMultiplierType.TYPE));
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(19, 4100
						+ number), "setpointOff", LMLSfacets);
		SlotTool.removePointTag(cp);

		LMLSfacets = BFacets.makeEnum(BEnumRange
				.make(BDaylightOperationMode.TYPE));
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(19, 4000
						+ number), "operationMode", LMLSfacets);
		SlotTool.removePointTag(cp);

	}

	/**
	 * Load discovered lmls500 device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 * @param number
	 *            the number
	 */
	protected static void addLMLS500Points(BBacnetDevice device,
			BLMDevice newDevice, int number) {
		long serialNumber;

		// The cast expects the device built for this lmtype to be a BLMLS.
		BLMLS ForcedRemove = (BLMLS) newDevice;

		serialNumber = newDevice.getSerialNumber();
		ForcedRemove.setNumberInRoom(number);
		// The n-th LMLS-500 reads level from (0, 5000 + n) and zones from (2, 5100 + n) to (2,
		// 5300 + n).
		BBacnetObjectIdentifier dObj = BBacnetObjectIdentifier.make(0,
				5000 + number);
		BControlPoint cp = addSlowPoint(newDevice, serialNumber,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.description, "description", null);
		SlotTool.removePointTag(cp);
		newDevice.setDescription(BacnetWrite.readBACnetString(
				newDevice.getBacnetDevice().getAddress(), dObj,
				28));

		String des = BacnetWrite.readBACnetDescription(device.getAddress(),
				BBacnetObjectIdentifier.make(0, 5000 + number));

		// A blank text or the model default "LMLS-500" falls back to LMLS_ plus serial.
		if ((!des.trim().equals("")) && (!des.trim().equals("LMLS-500")))
			newDevice.setDescription(des.trim());
		else
			newDevice.setDescription("LMLS_" + serialNumber);

		BFacets LMLSfacets = BFacets.makeNumeric(
				UnitDatabase.getUnit("footcandle"), 1, 0,
				65535.5);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(0, 5000 + number),
				"level", LMLSfacets);
		SlotTool.removePointTag(cp);
		// Stays -1 for any device that is neither a bridge nor a panel, which leaves out the zone
		// points.
		float versionNumber = -1;
		if (device instanceof BWSNetworkBridge)
			versionNumber = ((BWSNetworkBridge) device)
					.getFirmwareVersionNumber();
		else if (device instanceof BLMCP)
			versionNumber = ((BLMCP) device).getFirmwareVersionNumber();
		// Zone points exist only on firmware above 4.17; on older firmware nothing is added, and
		// existing zone points are left untouched.
		if (versionNumber > 4.17) {
			LMLSfacets = BFacets.makeNumeric(
					UnitDatabase.getUnit("footcandle"), 0, 0, 200);
			cp = addPoint(newDevice, serialNumber,
					BBacnetObjectIdentifier.make(2, 5100
							+ number), "zone1", LMLSfacets);
			SlotTool.removePointTag(cp);

			LMLSfacets = BFacets.makeNumeric(
					UnitDatabase.getUnit("footcandle"), 0, 0, 200);
			cp = addPoint(newDevice, serialNumber,
					BBacnetObjectIdentifier.make(2, 5200
							+ number), "zone2", LMLSfacets);
			SlotTool.removePointTag(cp);

			LMLSfacets = BFacets.makeNumeric(
					UnitDatabase.getUnit("footcandle"), 0, 0, 200);
			cp = addPoint(newDevice, serialNumber,
					BBacnetObjectIdentifier.make(2, 5300
							+ number), "zone3", LMLSfacets);
			SlotTool.removePointTag(cp);
		}
	}

	/**
	 * Load Discovered lmls 600 device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 * @param number
	 *            the number
	 */
	protected static void addLMLS600Points(BBacnetDevice device,
			BLMDevice newDevice, int number) {

		long serialNumber;
		// The cast expects the device built for this lmtype to be a BLMLS.
		BLMLS ForcedRemove = (BLMLS) newDevice;

		serialNumber = newDevice.getSerialNumber();
		ForcedRemove.setNumberInRoom(number);
		// The n-th LMLS-600 uses (0, 6000 + n) for up, (0, 6100 + n) for down and (2, 6100 + n)
		// for the dimming setpoint.
		BBacnetObjectIdentifier dObj = BBacnetObjectIdentifier.make(0,
				6000 + number);
		BControlPoint cp = addSlowPoint(newDevice, serialNumber,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.description, "description", null);
		SlotTool.removePointTag(cp);
		newDevice.setDescription(BacnetWrite.readBACnetString(
				newDevice.getBacnetDevice().getAddress(), dObj,
				28));

		String des = BacnetWrite.readBACnetDescription(device.getAddress(),
				BBacnetObjectIdentifier.make(0, 6000 + number));

		// A blank text or the model default "LMLS-600" falls back to LMLS_ plus serial.
		if ((!des.trim().equals("")) && (!des.trim().equals("LMLS-600")))
			newDevice.setDescription(des.trim());
		else
			newDevice.setDescription("LMLS_" + serialNumber);

		BFacets LMLSfacets = BFacets.makeNumeric(
				UnitDatabase.getUnit("footcandle"), 1, 0,
				65535.5);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(0, 6000 + number),
				"up", LMLSfacets);
		SlotTool.removePointTag(cp);

		// Down and dimming setpoint show four decimals over 0 to 65.5355 footcandles.
		LMLSfacets = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 4,
				0, 65.5355);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(0, 6100 + number),
				"down", LMLSfacets);
		SlotTool.removePointTag(cp);

		LMLSfacets = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 4,
				0, 65.5355);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, 6100 + number),
				"dimmingSetpoint", LMLSfacets);
		SlotTool.removePointTag(cp);
	}

	/**
	 * Load Discovered device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 */
	protected static void addLMDI100Points(BBacnetDevice device,
			BLMDevice newDevice) {
		// No BACnet binding is made for this device; only a local description writable and fixed
		// text are set.
		BStringWritable writable = new BStringWritable();
		if (newDevice.get("description") == null) {
			newDevice.add("description", writable);
		}
		SlotTool.removePointTag(writable);
		newDevice.setDescription("LMDI-100");
	}

	/**
	 * Load Discovered rc device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 * @param number
	 *            the number
	 * @param baseLight
	 *            the base light
	 */
	protected static void addRCPoints(BBacnetDevice device,
			BLMDevice newDevice, int number, int baseLight) {

		BWSLMRC ForcedRemove = null;

		// The cast expects every lmtype routed here by addDevicePoints to build a BWSLMRC.
		ForcedRemove = (BWSLMRC) newDevice;

		long serialNumber = newDevice.getSerialNumber();
		ForcedRemove.setNumberInRoom(number);

		// Object (2, number) serves both description and watts; voltage and current sit 400 and
		// 500 above, e.g. RC 2 reads 2, 402 and 502.
		BBacnetObjectIdentifier dObj = BBacnetObjectIdentifier.make(
				2, number);

		BControlPoint cp = addSlowPoint(newDevice, serialNumber,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.description, "description", null);
		SlotTool.removePointTag(cp);
		newDevice.setDescription(BacnetWrite.readBACnetString(
				newDevice.getBacnetDevice().getAddress(), dObj,
				28));

		// Any exception while reading or choosing the text is swallowed, so the description read
		// just above stays.
		try {
			String des = BacnetWrite.readBACnetDescription(device.getAddress(),
					BBacnetObjectIdentifier.make(2, number));

			// A blank text and two placeholder strings count as "no name" and give a serial-based
			// default whose prefix depends on the RC class.
			if ((des.trim().equals("")) || (des.trim().equals("Loads Instaneous Power"))
					|| (des.trim().equals("Default Description"))) {
				if (ForcedRemove instanceof BWSLMLM101)
					ForcedRemove.setDescription("LMLM101_" + serialNumber);
				else
					if (ForcedRemove instanceof BWSLMFCLXI) {
					ForcedRemove.setDescription("LMFC_LXI_" + serialNumber);
					} else
					ForcedRemove.setDescription("LMRC_" + serialNumber);
			} else {
				ForcedRemove.setDescription(des.trim());
			}
		} catch (Exception e) {
		}

		// Rename the loads to LoadA, LoadB, ...
		for (int i = 0; i < ForcedRemove.getLoadCount(); i++) {

			BLMLoad loadTest = ForcedRemove.getLoad(i);
			if (loadTest != null) {
				char ch = (char) ('A' + i);
				String oname = "Load" + ch;

				if (!loadTest.getName().equalsIgnoreCase(oname)) {
					ForcedRemove.rename(ForcedRemove.getSlot(
							loadTest.getName()).asProperty(), oname);
				}
			}
		}// for

		BFacets LMRCfacets = BFacets.makeNumeric(UnitDatabase.getUnit("watt"),
				2, 0, 65535);
		// Watts is read-only because writable is false and uses the default tuning policy.
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, number),
				"watts", LMRCfacets, null, false);
		SlotTool.removePointTag(cp);

		LMRCfacets = BFacets.makeNumeric(UnitDatabase.getUnit("volt"), 0, 0,
				400);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, number + 400),
				"voltage", LMRCfacets);
		// Voltage shows 0 to 400 volts and current 0 to 25.5 amperes.
		SlotTool.removePointTag(cp);

		LMRCfacets = BFacets.makeNumeric(UnitDatabase.getUnit("ampere"), 0, 0,
				25.5);
		cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(2, number + 500),
				"current", LMRCfacets);
		SlotTool.removePointTag(cp);
	}

	/**
	 * Load Discovered sensor device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 * @param number
	 *            the number
	 * @param dimmers
	 *            the dimmers
	 */
	protected static void addSensorPoints(BBacnetDevice device,
			BLMDevice newDevice, int number, int dimmers) {

		long serialNumber = newDevice.getSerialNumber();
		// The two sensor classes store the room number in different ways and each builds its own
		// points before the BACnet points are attached.
		if (newDevice instanceof BLMSensor) {
			((BLMSensor) newDevice)
					.setNumericPointValue("numberInRoom", number);
			((BLMSensor) newDevice).createPoints();
		} else if (newDevice instanceof BLMWallSensor) {
			((BLMWallSensor) newDevice).setSensorNumberInRoom(number);
			((BLMWallSensor) newDevice).createPoints();
		}

		BBacnetObjectIdentifier dObj = BBacnetObjectIdentifier.make(
				3, number);

		// Wall sensors skip the description step here and keep whatever description they already
		// have.
		if (!(newDevice instanceof BLMWallSensor)) {
			BControlPoint cp = addSlowPoint(newDevice, serialNumber,
					BPointType.v_stringWritable, dObj,
					BBacnetPropertyIdentifier.description, "description", null);
			SlotTool.removePointTag(cp);
			newDevice.setDescription(BacnetWrite.readBACnetString(newDevice
					.getBacnetDevice().getAddress(), dObj,
					28));

			String des = BacnetWrite.readBACnetDescription(device.getAddress(),
					BBacnetObjectIdentifier.make(3, number));

			// A blank text or "Default Description" falls back to Sensor_ plus serial.
			if ((des.trim().equals(""))
					|| (des.trim().equals("Default Description"))) {
				des = "Sensor_" + serialNumber;
			}
			newDevice.setDescription(des.trim());
		}

		BFacets LMSENSORfacets = BFacets.make("trueText", BString.make("Occupied"),
				"falseText", BString.make("Unoccupied"));
		// Detection state reads (3, number) and shows Occupied or Unoccupied.
		BControlPoint cp = addPoint(newDevice, serialNumber,
				BBacnetObjectIdentifier.make(3, number),
				"detectionState", LMSENSORfacets);
		SlotTool.removePointTag(cp);

	}

	/**
	 * Load Discovered power booster device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 */
	protected static void addPowerBoosterPoints(BBacnetDevice device,
			BLMDevice newDevice) {
		// No BACnet binding is made; the description writable is created once and the text is
		// always the serial-based default.
		if (newDevice.get("description") == null) {
			BStringWritable writable = new BStringWritable();
			newDevice.add("description", writable);
		}
		newDevice.setDescription("LMPB_" + newDevice.getSerialNumber());
	}

	// partition switch
	protected static void addPartitionSwitchPoints(BBacnetDevice device,
			BLMDevice newDevice) {
		// No BACnet binding is made; the description writable is created once and the text is
		// always the serial-based default.
		if (newDevice.get("description") == null) {
			BStringWritable writable = new BStringWritable();
			newDevice.add("description", writable);
		}
		newDevice.setDescription("LMPS_" + newDevice.getSerialNumber());
	}

	/**
	 * Load Discovered timerswitch device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 */
	protected static void addTimerSwitchPoints(BBacnetDevice device,
			BLMDevice newDevice) {
		// No BACnet binding is made; the description is fixed text.
		BStringWritable writable = new BStringWritable();

		if (newDevice.get("description") == null) {
			newDevice.add("description", writable);
		}
		SlotTool.removePointTag(writable);
		newDevice.setDescription("LMTS-101");

	}

	/**
	 * Load Discovered switch device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 * @param includeLock
	 *            the include lock
	 * @param number
	 *            the number
	 * @param buttons
	 *            the buttons
	 */
	protected static void addSwitchPoints(BBacnetDevice device,
			BLMDevice newDevice, boolean includeLock, int number, int buttons) {

		long serialNumber = newDevice.getSerialNumber();
		BBacnetObjectIdentifier dObj = null;
		BBacnetProxyExt newProxy = null;
		// The cast expects every lmtype routed here to build a BLMSwitch.
		BLMSwitch ForcedRemove = (BLMSwitch) newDevice;
		ForcedRemove.setNumericPointValue("numberInRoom", number);

		// Description and lock both use object (5, 100 + number), e.g. switch 3 reads 103.
		dObj = BBacnetObjectIdentifier.make(5, 100 + number);
		// The description point is only created on first discovery; later passes skip this read,
		// but the block below still sets the text.
		if (ForcedRemove.get("description") == null) {
			BControlPoint cp = addSlowPoint(newDevice, serialNumber,
					BPointType.v_stringWritable, dObj,
					BBacnetPropertyIdentifier.description, "description", null);
			SlotTool.removePointTag(cp);
			newDevice.setDescription(BacnetWrite.readBACnetString(newDevice
					.getBacnetDevice().getAddress(), dObj,
					28));
		}

		try {

			String des = BacnetWrite.readBACnetDescription(device.getAddress(),
					BBacnetObjectIdentifier.make(5,
							100 + number));

			// A blank text or "Default Description" picks a class-based default; the checks run in
			// order, so a device matching several classes gets the first name that applies.
			if ((des.trim().equals(""))
					|| (des.trim().equals("Default Description"))) {
				if (ForcedRemove instanceof BWSLMDM101)
					ForcedRemove.setDescription("Dimmer_" + serialNumber);
				else if (ForcedRemove instanceof BWSLMSW105)
					ForcedRemove.setDescription("SceneSwitch_"
							+ serialNumber);
				else if (ForcedRemove instanceof BWSLMSW105CCT)
					ForcedRemove.setDescription("CCT Switch_" + serialNumber);
				else if (newDevice instanceof BLMWallSensor) {
					ForcedRemove.setNumericPointValue("numberInRoom", number);
					ForcedRemove.setDescription("WallMountSensor_"
							+ serialNumber);
				} else
					ForcedRemove.setDescription("Switch_" + serialNumber);
			} else {
				ForcedRemove.setDescription(des.trim());
			}
		} catch (Exception e) {
		}

		// With the lock disabled, an existing lock point is removed, so downgraded firmware loses
		// it on the next discovery.
		if (includeLock) {
			BFacets LMSWITCHFacets = BFacets.make("trueText", BString.make("Locked"),
					"falseText", BString.make("Unlocked"));
			BControlPoint cp = addSlowPoint(newDevice, serialNumber,
					BPointType.v_booleanWritable, dObj,
					BBacnetPropertyIdentifier.presentValue, "switchLockStatus",
					LMSWITCHFacets);
			SlotTool.removePointTag(cp);
		} else {
			if (ForcedRemove.getSlot("switchLockStatus") != null)
				ForcedRemove.remove("switchLockStatus");
		}

		BFacets LMSWITCHFacets;
		BLMButton newButton = null;
		// Buttons use object (3, number * 100 + i): switch 2, button 3 reads 203.
		for (int i = 1; i <= buttons; i++) {
			dObj = BBacnetObjectIdentifier.make(3, (number
					* 100 + i));

			// An existing button is reused; a new one gets its number as fallback and is added as
			// Button plus index only if that name is free.
			newButton = ForcedRemove.getButton(i);
			if (newButton == null) {
				newButton = new BLMButton();
				newButton.getNum().setFallback(new BStatusNumeric(i, BStatus.ok));
				String buttonName = "Button" + Integer.toString(i);
				if (newDevice.get(buttonName) == null)
					newDevice.add(buttonName, newButton);
				newButton.createIRBPoints();
			}
			// Button descriptions are tagged discovered with serial 0 rather than the device
			// serial.
			BControlPoint cp = addSlowPoint(newButton, 0,
					BPointType.v_stringWritable, dObj,
					BBacnetPropertyIdentifier.description, "description", null);
			SlotTool.removePointTag(cp);

			newButton.setDescription(BacnetWrite.readBACnetString(
					newDevice.getBacnetDevice().getAddress(), dObj,
					28));
			// Runs after the description is set so the button's parameters use the current text.
			newButton.updateIRBParameters();

			LMSWITCHFacets = BFacets.make("trueText", BString.make("On"), "falseText",
					BString.make("Off"));
			// The parent's firmware version is read again for every button; -1 for devices that
			// are neither bridge nor panel.
			float versionNumber = -1;
			if (device instanceof BWSNetworkBridge)
				versionNumber = ((BWSNetworkBridge) device)
						.getFirmwareVersionNumber();
			else if (device instanceof BLMCP)
				versionNumber = ((BLMCP) device).getFirmwareVersionNumber();

			if (versionNumber > 5.0) {
				cp = addSlowPoint(newButton, serialNumber,
						BPointType.v_booleanWritable,
						BBacnetObjectIdentifier.make(3,
								(100 * number + i)),
						BBacnetPropertyIdentifier.presentValue, "state", LMSWITCHFacets);
				SlotTool.removePointTag(cp);

			} else {
				cp = addSlowPoint(newButton, serialNumber,
						BPointType.v_booleanWritable,
						BBacnetObjectIdentifier.make(3,
								(100 * number + i)),
						BBacnetPropertyIdentifier.presentValue, "state", LMSWITCHFacets);
				SlotTool.removePointTag(cp);

			}
		}// for
	}

	/**
	 * Load Discovered partition In/Out device.
	 * 
	 * @param device
	 *            the device
	 * @param newDevice
	 *            the discovered device
	 * @param includeLock
	 *            the include lock
	 */
	protected static void addLMIO102Points(BBacnetDevice device,
			BLMDevice newDevice, boolean includeLock) {
		// No BACnet binding is made; includeLock does not change anything here.
		if (newDevice.get("description") == null) {
			BStringWritable writable = new BStringWritable();
			newDevice.add("description", writable);
		}
		newDevice.setDescription("partitionIO_" + newDevice.getSerialNumber());
	}

	protected static void addLMIOPoints(BBacnetDevice device,
			BLMDevice newDevice, boolean includeLock, int number, int buttons) {

		// Same object layout as addSwitchPoints, but the description point is always recreated and
		// its text replaced by a class-based default.
		long serialNumber = newDevice.getSerialNumber();
		BBacnetObjectIdentifier dObj = null;

		BLMSwitch ForcedRemove = (BLMSwitch) newDevice;
		ForcedRemove.setNumericPointValue("numberInRoom", number);

		dObj = BBacnetObjectIdentifier.make(5, 100 + number);
		BControlPoint cp = addSlowPoint(newDevice, serialNumber,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.description, "description", null);
		SlotTool.removePointTag(cp);

		newDevice.setDescription(BacnetWrite.readBACnetString(newDevice
				.getBacnetDevice().getAddress(), dObj,
				28));

		// Only these two classes get a new text; other classes keep the text read from the device.
		if (newDevice instanceof BWSLMIO101)
			ForcedRemove.setDescription("IO_" + serialNumber);
		else if (newDevice instanceof BWSLMIO102)
			ForcedRemove.setDescription("PartitionIO_" + serialNumber);

		if (includeLock) {
			BFacets LMSWITCHFacets = BFacets.make("trueText", BString.make("Locked"),
					"falseText", BString.make("Unlocked"));
			cp = addSlowPoint(newDevice, serialNumber,
					BPointType.v_booleanWritable, dObj,
					BBacnetPropertyIdentifier.presentValue, "switchLockStatus",
					LMSWITCHFacets);
			SlotTool.removePointTag(cp);
		} else {
			if (ForcedRemove.getSlot("switchLockStatus") != null)
				ForcedRemove.remove("switchLockStatus");
		}

		BFacets LMSWITCHFacets;
		BLMButton newButton = null;
		// Button objects follow the switch formula (3, number * 100 + i); a new button is added
		// without checking for an existing slot name.
		for (int i = 1; i <= buttons; i++) {
			dObj = BBacnetObjectIdentifier.make(3, (number
					* 100 + i));

			newButton = ForcedRemove.getButton(i);

			if (newButton == null) {
				newButton = new BLMButton();
				newButton.getNum().setFallback(new BStatusNumeric(i, BStatus.ok));
				ForcedRemove.add("Button" + Integer.toString(i), newButton);
				newButton.createIRBPoints();
			}
			cp = addSlowPoint(newButton, 0, BPointType.v_stringWritable, dObj,
					BBacnetPropertyIdentifier.description, "description", null);
			SlotTool.removePointTag(cp);

			newButton.setDescription(BacnetWrite.readBACnetString(
					newDevice.getBacnetDevice().getAddress(), dObj,
					28));
			newButton.updateIRBParameters();

			LMSWITCHFacets = BFacets.make("trueText", BString.make("On"), "falseText",
					BString.make("Off"));

			float versionNumber = -1;
			if (device instanceof BWSNetworkBridge)
				versionNumber = ((BWSNetworkBridge) device)
						.getFirmwareVersionNumber();
			else if (device instanceof BLMCP)
				versionNumber = ((BLMCP) device).getFirmwareVersionNumber();

			// The parent's firmware version is read again for every button; -1 for devices that
			// are neither bridge nor panel.
			if (versionNumber > 5.0) {
				cp = addSlowPoint(newButton, serialNumber,
						BPointType.v_booleanWritable,
						BBacnetObjectIdentifier.make(3,
								(100 * number + i)),
						BBacnetPropertyIdentifier.presentValue, "state", LMSWITCHFacets);
				SlotTool.removePointTag(cp);

			} else {

				cp = addSlowPoint(newButton, serialNumber,
						BPointType.v_booleanWritable,
						BBacnetObjectIdentifier.make(3,
								(100 * number + i)),
						BBacnetPropertyIdentifier.presentValue, "state", LMSWITCHFacets);
				SlotTool.removePointTag(cp);

			}
		}
	}

	protected static void addPhotocellPoints(BBacnetDevice device,
			BLMDevice newDevice, int number) {

		BBacnetObjectIdentifier dObj = null;
		long serialNumber;

		// The cast expects lmtype 90 to build a BWSLMIO301.
		BWSLMIO301 ForcedRemove = (BWSLMIO301) newDevice;

		serialNumber = newDevice.getSerialNumber();
		ForcedRemove.setNumberInRoom(number);

		dObj = BBacnetObjectIdentifier.make(0, number);

		BControlPoint cp = addSlowPoint(newDevice, serialNumber,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.description, "description", null);
		// Photocell points get the point tag added, unlike most other room devices, which have it
		// removed.
		SlotTool.addPointTag(cp);
		newDevice.setDescription(BacnetWrite.readBACnetString(
				newDevice.getBacnetDevice().getAddress(), dObj,
				28));

		String des = BacnetWrite.readBACnetDescription(device.getAddress(),
				BBacnetObjectIdentifier.make(0, number));

		// A blank text or "Default Description" falls back to Photocell_ plus serial.
		if ((des.trim().equals("")) || (des.trim().equals("Default Description")))
			ForcedRemove.setDescription("Photocell_" + serialNumber);
		else
			ForcedRemove.setDescription(des.trim());

		// Light level reads (0, number) and shows 0 to 20000 footcandles with no decimals.
		BFacets LMRCfacets = BFacets.makeNumeric(
				UnitDatabase.getUnit("footcandle"), 0, 0, 20000);
		cp = addPoint(newDevice, serialNumber, BBacnetObjectIdentifier.make(
				0, number), "levelIn", LMRCfacets);
		SlotTool.addPointTag(cp);
	}

	/**
	 * Load room.
	 * 
	 * @param newDevice
	 *            the new device
	 * @param bnew
	 *            the bnew
	 * @param deviceType
	 *            the device type
	 */
	protected static void loadRoom(BWSNetworkBridge newDevice, boolean bnew,
			String deviceType) {
		BBacnetAddress DeviceAddr = newDevice.getAddress();
		BBacnetObjectIdentifier dObj = newDevice.getObjectId();
		BBacnetPointDeviceExt initPointSlot = newDevice.getPoints();
		int nodeMAC = -1;

		// Only this model has its device type set here, with the dash replaced: "LMBC-600" becomes
		// "LMBC_600".
		if (deviceType.equals("LMBC-600")) {
			newDevice.setDeviceType(deviceType.replace("-", "_"));
		}

		// The serial comes from getPointMac and is -1 when it cannot be read.
		newDevice.setSerialNumber(getPointMac(DeviceAddr, dObj));
		long serialNumber = newDevice.getSerialNumber();

		String version = BacnetWrite.readBACnetString(newDevice.getAddress(),
				newDevice.getObjectId(), 12);

		// An empty version or the bootloader marker ends loading before the room is added or any
		// point is built.
		if (version.equals("")) {
			appendReport("Error: Unable to read app version of Device\n");
			return;
		}
		// BOOTLOADER DEVICE
		if (version.equals("BOOTLOADER")) {
			appendReport("Error: Device in BOOLOADER mode\n");
			return;
		}

		// Read the module MAC address
		nodeMAC = BacnetWrite.readBACnetUnsigned(DeviceAddr, dObj,
				BWSNetworkBridge.proprietary.MODULE_MAC_ADDRESS);

		// The room is named after its BACnet instance, e.g. instance 1201 gives Room_1201.
		String panelName = "Room_"
				+ Long.toString(dObj.getInstanceNumber());
		newDevice.setRevision(getDatabaseRevision(DeviceAddr, dObj));
		newDevice.setEnabled(false);

		// Only a new bridge is added to the service; an existing one keeps its name and place.
		if (bnew) {
			BSegManBacnet.findBACnetService().add(panelName, newDevice);
		}

		// The description point is tagged, while the location point below has its tag removed.
		BControlPoint cp = addSlowPoint(initPointSlot, serialNumber,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.description, "description", null);
		SlotTool.addPointTag(cp);
		newDevice.setDescription(BacnetWrite.readBACnetString(DeviceAddr, dObj,
				28));

		cp = addSlowPoint(initPointSlot, serialNumber,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.location, "location", null);
		SlotTool.removePointTag(cp);
		newDevice.setLocation(BacnetWrite.readBACnetString(DeviceAddr, dObj,
				58));

		BFacets LMSWITCHFacets = BFacets.make("trueText",
				BString.make("After Hours"), "falseText",
				BString.make("Normal Hours"));
		cp = addPoint(initPointSlot, serialNumber,
				BBacnetObjectIdentifier.make(5, 1),
				"afterHours", LMSWITCHFacets);
		SlotTool.addPointTag(cp);

		newDevice.setFirmwareVersion(BacnetWrite.readBACnetString(DeviceAddr,
				dObj, 44));

		// Firmware thresholds used below: above 3.26 adds the switch lock, above 4.17 the energy
		// points, and above 7.00 the groups.
		float versionnumber = newDevice.getFirmwareVersionNumber();

		if (versionnumber > 3.26) {
			LMSWITCHFacets = BFacets.make("trueText", BString.make("Locked"),
					"falseText", BString.make("Unlocked"));
			cp = addPoint(initPointSlot, serialNumber,
					BBacnetObjectIdentifier.make(5, 2),
					"switchLock", LMSWITCHFacets);
			SlotTool.addPointTag(cp);
		}

		if (versionnumber > 4.17) {

			LMSWITCHFacets = BFacets.makeNumeric(
					UnitDatabase.getUnit("square foot"), 0, 0, 0xFFFF);
			cp = addPoint(initPointSlot, serialNumber,
					BBacnetObjectIdentifier.make(2, 903),
					"roomSize", LMSWITCHFacets);
			SlotTool.addPointTag(cp);

			LMSWITCHFacets = BFacets.makeNumeric(
					UnitDatabase.getUnit("watts per square foot"), 2, 0,
					0xFFFF);
			cp = addPoint(initPointSlot, serialNumber,
					BBacnetObjectIdentifier.make(2, 905),
					"wattsPerFoot", LMSWITCHFacets);
			SlotTool.addPointTag(cp);

			// The out-of-range alarm is added only when the point has no alarm extension yet, so
			// rediscovery does not stack alarms.
			if (cp.getChildren(BAlarmSourceExt.class).length == 0) {
				cp.add(null, setupBelvanorOutOfRangeAlarm(new BAlarmSourceExt()));
			}

			LMSWITCHFacets = BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0,
					0, 0xFFFF);
			BControlPoint lightingWatts = addPoint(initPointSlot, serialNumber,
					BBacnetObjectIdentifier.make(2, 904),
					"lightingWatts", LMSWITCHFacets);
			SlotTool.addPointTag(lightingWatts);

			LMSWITCHFacets = BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0,
					0, 0xFFFF);
			BControlPoint plugLoadWatts = addPoint(initPointSlot, serialNumber,
					BBacnetObjectIdentifier.make(2, 906),
					"plugLoadWatts", LMSWITCHFacets);
			SlotTool.addPointTag(plugLoadWatts);

			LMSWITCHFacets = BFacets.make("trueText", BString.make("Occupied"),
					"falseText", BString.make("Unoccupied"));
			cp = addPoint(initPointSlot, serialNumber,
					BBacnetObjectIdentifier.make(5, 3),
					"roomOccupancy", LMSWITCHFacets, null, false);
			SlotTool.addPointTag(cp);

			// Three adder points built with factor 0.001 and kilowatt facets: totalKw takes both
			// lighting and plug watts, lightKw only lighting, and plugKw only plug. On a bridge
			// their histories are always disabled.
			BComponent fpoints = newDevice.getFakePoints();
			BAddingNumericWithMultiplier adder = (BAddingNumericWithMultiplier) fpoints
					.get("totalKw");
			if (adder == null) {
				adder = new BAddingNumericWithMultiplier(
						"%parent.parent.parent.name%_%parent.name%", .001);
				fpoints.add("totalKw", adder);
			}
			adder.getHistory().setEnabled(false);
			adder.setFacets(BFacets.makeNumeric(
					UnitDatabase.getUnit("kilowatt"), 3, 0, 0xFFFF));
			SlotTool.addPointTag(adder);
			LinkTool.verifyLink(lightingWatts, "out", adder, "in");

			LinkTool.verifyLink(plugLoadWatts, "out", adder, "in");

			adder = (BAddingNumericWithMultiplier) fpoints.get("lightKw");
			if (adder == null) {
				adder = new BAddingNumericWithMultiplier(
						"%parent.parent.parent.name%_%parent.name%", .001);
				fpoints.add("lightKw", adder);
			}
			adder.getHistory().setEnabled(false);
			adder.setFacets(BFacets.makeNumeric(
					UnitDatabase.getUnit("kilowatt"), 3, 0, 0xFFFF));
			SlotTool.addPointTag(adder);

			LinkTool.verifyLink(lightingWatts, "out", adder, "in");

			adder = (BAddingNumericWithMultiplier) fpoints.get("plugKw");
			if (adder == null) {
				adder = new BAddingNumericWithMultiplier(
						"%parent.parent.parent.name%_%parent.name%", .001);
				fpoints.add("plugKw", adder);
			}
			adder.getHistory().setEnabled(false);

			adder.setFacets(BFacets.makeNumeric(
					UnitDatabase.getUnit("kilowatt"), 3, 0, 0xFFFF));
			SlotTool.addPointTag(adder);
			LinkTool.verifyLink(plugLoadWatts, "out", adder, "in");
		}

		// Scene reads (19, 1) and load shed (19, 2); load shed gets ordinal 1 as its fallback
		// value.
		LMSWITCHFacets = BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE));
		cp = addPoint(initPointSlot, serialNumber,
				BBacnetObjectIdentifier.make(19, 1), "scene",
				LMSWITCHFacets);
		SlotTool.addPointTag(cp);

		LMSWITCHFacets = BFacets.makeEnum(BEnumRange.make(BLoadShedState.TYPE));
		cp = addPoint(initPointSlot, serialNumber,
				BBacnetObjectIdentifier.make(19, 2), "loadShed",
				LMSWITCHFacets);
		((BEnumWritable) cp).setFallback(new BStatusEnum(
				BDynamicEnum.make(1), BStatus.ok));
		SlotTool.addPointTag(cp);

		// Runs after the room points exist and before groups, because loadGroups links group
		// members to the loads built here.
		loadIRBDevices(newDevice, versionnumber, nodeMAC);

		if (versionnumber > 7.00) {
			loadGroups(newDevice, versionnumber, serialNumber);
		}

		// Must follow loadIRBDevices, which creates the CCT loads; the room's kelvin and
		// CCTOverride outputs are linked into each CCT load's fallbacks.
		for (BLMPanelLoad load : newDevice.getLoads()) {
			if (load instanceof BLMCCTLoad) {
				LinkTool.verifyLink((BNumericPoint) newDevice.getPoints().get("kelvin"), "out", (BNumericWritable) load.get("kelvin"), "fallback");
				LinkTool.verifyLink((BBooleanWritable) newDevice.getPoints().get("CCTOverride"), "out", (BBooleanWritable) load.get("CCTOverride"), "fallback");
			}
		}

		if (BSegManBacnet.findService().getDebugMode()) {
			appendReport("Finished loading room:" + newDevice.getName() + "\n");
		}
	}

	/**
	 * Add a point with conversion actions and read from the device. This method
	 * will not write the value to the Bacnet Object.
	 * 
	 * @param cp
	 *            - The NiagaraPoint parent container,
	 * @param serialno
	 *            - long serial id for devices that can be remotely polled
	 * @param objid
	 *            - The bacnet object id to use.
	 * @param name
	 *            - the name of the point to use.
	 * @param f
	 *            - the facets of the point
	 * @return the point created
	 */
	private static BControlPoint addPoint(BIBacnetObjectContainer cp,
			long serialno, BBacnetObjectIdentifier objid, String name,
			BFacets f) {

		// Default form: default tuning policy and writable.
		return addPoint(cp, serialno, objid, name, f, null, true);
	}

	private static BControlPoint addPoint(BIBacnetObjectContainer cp,
			long serialno, BBacnetObjectIdentifier objid, String name,
			BFacets f, String tuningPolicy, boolean writable) {
		// Always binds property 85 of the object.
		return addPoint(cp, serialno, objid,
				85, name, f, tuningPolicy,
				writable);
	}

	/**
	 * Adds a point whose point type is chosen from the BACnet object type.
	 * 
	 * @param cp
	 *            the parent container
	 * @param serialno
	 *            the serialno
	 * @param objid
	 *            the objid
	 * @param propId
	 *            the prop id
	 * @param name
	 *            the name
	 * @param f
	 *            the facets
	 * @param tuningPolicy
	 *            the tuning policy
	 * @param writable
	 *            the writable
	 * @return the point created, or null for an unsupported object type
	 */
	private static BControlPoint addPoint(BIBacnetObjectContainer cp,
			long serialno, BBacnetObjectIdentifier objid, int propId,
			String name, BFacets f, String tuningPolicy, boolean writable) {
		BPointType poinType;
		// The object type picks the point kind: types 0, 3 and 13 always give read-only kinds,
		// types 1, 2, 4, 5, 14 and 19 give writable kinds unless writable is false, and any other
		// type is reported and yields null.
		switch (objid.getObjectType()) {
		case 0:
			poinType = BPointType.v_numericPoint;
			break;
		case 1:
		case 2:
			poinType = writable ? BPointType.v_numericWritable
					: BPointType.v_numericPoint;
			break;
		case 3:
			poinType = BPointType.v_booleanPoint;
			break;
		case 4:
		case 5:
			poinType = writable ? BPointType.v_booleanWritable
					: BPointType.v_booleanPoint;
			break;
		case 13:
			poinType = BPointType.v_enumPoint;
			break;
		case 14:
		case 19:
			poinType = writable ? BPointType.v_enumWritable
					: BPointType.v_enumPoint;
			break;
		default:
			appendReport("SetPoint called with invalid Object Type for "
					+ name + "\n");
			return null;
		}
		return addPoint(cp, serialno, poinType, objid, propId, name, f,
				tuningPolicy, writable);
	}

	/**
	 * Adds the slow point.
	 * 
	 * @param cp
	 *            the cp
	 * @param serialno
	 *            the serialno
	 * @param poinType
	 *            the poin type
	 * @param objid
	 *            the objid
	 * @param propId
	 *            the prop id
	 * @param name
	 *            the name
	 * @param f
	 *            the f
	 * @return the BNC control point
	 */
	private static BControlPoint addSlowPoint(BIBacnetObjectContainer cp,
			long serialno, BPointType poinType, BBacnetObjectIdentifier objid,
			BBacnetPropertyIdentifier propId, String name, BFacets f) {
		// Slow points use the slow-polling tuning policy, are always writable and take an explicit
		// point type.
		return addPoint(cp, serialno, poinType, objid, propId
				.getOrdinal(), name, f, TUNING_SLOW, true);
	}

	/**
	 * Adds the slow point.
	 * 
	 * @param cp
	 *            the cp
	 * @param serialno
	 *            the serialno
	 * @param poinType
	 *            the poin type
	 * @param objid
	 *            the objid
	 * @param propId
	 *            the prop id
	 * @param name
	 *            the name
	 * @param f
	 *            the f
	 * @return the BNC control point
	 */
	private static BControlPoint addSlowPoint(BIBacnetObjectContainer cp,
			long serialno, BPointType poinType, BBacnetObjectIdentifier objid,
			int propId, String name, BFacets f) {
		// Same as the overload above but with a raw property number, e.g. a proprietary property
		// on a load.
		return addPoint(cp, serialno, poinType, objid, propId,
				name, f, TUNING_SLOW, true);
	}

	private static BControlPoint addPoint(BIBacnetObjectContainer cp,
			long serialno, BPointType poinType, BBacnetObjectIdentifier objid,
			int propId, String name, BFacets f, String tuningPolicy,
			boolean writable) {
		// Search from the top of the point folder tree.
		BComponent top = (BComponent) cp;
		// Climbs past every point folder and point extension, so the search covers the whole
		// device and finds a point wherever it sits.
		while ((top.getParent() instanceof BBacnetPointDeviceExt) || (top
				.getParent() instanceof BBacnetPointFolder)) {
			top = (BComponent) top.getParent();
		}

		// Matches on object id and property with array index -1.
		BValue control = findPoint((BIBacnetObjectContainer) top, objid,
				propId, -1);
		if (control != null) {
			BControlPoint check = (BControlPoint) control;
			// A match under another container is deleted there and rebuilt here; a match already
			// in cp is kept along with its links.
			if (check.getParent() != cp) {
				((BComponent) check.getParent()).remove(check);
				control = null;
			}
		}

		if (control == null) {
			// Builds the point class for the BPointType ordinal; an ordinal outside 1 to 10 is
			// reported and yields null.
			switch (poinType.getOrdinal()) {
			case 1:
				control = new BNumericPoint();
				break;
			case 2:
				control = new BBooleanPoint();
				break;
			case 3:
				control = new BStringPoint();
				break;
			case 4:
				control = new BEnumPoint();
				break;
			case 5:
				control = new BNumericWritable();
				break;
			case 6:
				control = new BBooleanWritable();
				break;
			case 7:
				control = new BStringWritable();
				break;
			case 8:
				control = new BEnumWritable();
				break;
			case 9:
				control = new BPriority8BooleanWritable();
				break;
			case 10:
				control = new BPriority8NumericWritable();
				break;
			default:
				appendReport("SetPoint called with invalid Object Type for "
						+ name + "\n");
				return null;
			}

			BComponent parent = (BComponent) cp;
			// Any slot already holding the name is replaced.
			if (parent.get(name) != null) {
				parent.remove(name);
			}
			parent.add(name, control);
		}

		BBacnetProxyExt p = null;
		// Clears the discovery mark so validatePoints keeps this point.
		pointClean((BControlPoint) control);

		// A fresh proxy is built on each call, but updateProxyExt keeps the existing one when it
		// has the same type and object id, so in that case the new property id and tuning are not
		// applied.
		switch (poinType.getOrdinal()) {
		case 1:
		case 5:
		case 10:
			p = new BBacnetNumericProxyExt();
			p.setPropertyId(BDynamicEnum.make(propId));
			updateProxyExt(((BControlPoint) control), p, objid,
					tuningPolicy);
			break;
		case 2:
		case 6:
		case 9:
			p = new BBacnetBooleanProxyExt();
			p.setPropertyId(BDynamicEnum.make(propId));
			updateProxyExt(((BControlPoint) control), p, objid,
					tuningPolicy);
			break;
		case 3:
		case 7: {
			// String points use the manual string proxy through its own updateProxyExt overload,
			// and p stays null in this branch.
			BManualBacnetProxyExt manualProxy = new BManualBacnetStringProxyExt();
			manualProxy.setPropertyId(BDynamicEnum.make(propId));
			updateProxyExt(((BControlPoint) control), manualProxy, objid,
					tuningPolicy);
			break;
		}
		case 4:
		case 8:
			p = new BBacnetEnumProxyExt();
			p.setPropertyId(BDynamicEnum.make(propId));
			updateProxyExt(((BControlPoint) control), p, objid,
					tuningPolicy);
			break;
		default:
			break;
		}

		if (writable == false) {
			p.setWriteStatus("readonly");
		}

		// Only the first discovery stores a serial; later calls keep the original value.
		pointMarkDiscover(((BControlPoint) control), serialno);
		// Null facets leave the point's current facets unchanged.
		if (f != null) {
			((BControlPoint) control).setFacets(f);
		}

		return (BControlPoint) control;
	}

	/**
	 * Load room or other controller.
	 * 
	 * @param device
	 *            the device
	 * @param overwrite
	 *            Overwrite existing
	 * @return the device created
	 */
	protected static BBacnetDevice loadRoomFromDiscovery(BDiscoveryDevice device,
			boolean overwrite) {
		boolean bnew = false;
		BWSNetworkBridge newDevice = null;
		String devicetype = null;

		// Any value other than 0 for this enum property rejects the device before anything is
		// created.
		int operation = BacnetWrite.readBACnetEnum(device.getAddress(),
				device.getObjectId(), 112);

		if (operation != 0) {
			appendReport("Found device:"
					+ device.getObjectId().getInstanceNumber()
					+ " Not currently operational: " + operation + "\n");
			return null;
		}

		devicetype = device.getModelName().trim();

		appendReport("Device: "
				+ device.getObjectId().getInstanceNumber()
				+ " Name:"
				+ device.getDeviceName()
				+ " Description:"
				+ BacnetWrite.readBACnetDescription(device.getAddress(),
						device.getObjectId()) + " Model:" + devicetype);

		// Look for an existing device with the same id.
		BBacnetDevice tmpDevice = BSegManBacnet.findBACnetService().doLookupDeviceById(device.getObjectId());
		// An existing device with the same object id must be a bridge; it is reused only when
		// overwrite is set, and otherwise the call returns null with a report line.
		if (null != tmpDevice) {
			if (!(tmpDevice instanceof BWSNetworkBridge)) {
				appendReport("\n");
				appendReport("Error:" + tmpDevice.getName()
						+ ". Not able to add new room with BACnet ID:"
						+ device.getObjectId().getInstanceNumber() + "\n");
				return null;
			} else if (!overwrite) {
				appendReport(" (Already Exists)\n");
				return null;
			} else {
				newDevice = ((BWSNetworkBridge) tmpDevice);
			}
		}

		appendReport("\n");
		BasicContext context = new BasicContext();

		// A new bridge gets the discovered object id and address; loadRoom adds it to the service.
		if (null == newDevice) {
			bnew = true;
			newDevice = new BWSNetworkBridge();
			newDevice.setObjectId(device.getObjectId(), context);
			newDevice.getAddress().copyFrom(device.getAddress());
		}
		// Marks the existing discovered points before loadRoom, so each point rebuilt through
		// addPoint loses its mark and validatePoints removes only the rest.
		markPoints(newDevice);
		// COV is enabled only when the device lists the subscribeCov service.
		newDevice.setUseCov(device.getServicesSupported().getBit(
				BacnetBitStringUtil.getBitIndex("BacnetServicesSupported",
						"subscribeCov")));
		loadRoom(newDevice, bnew, devicetype);
		validatePoints(newDevice);
		return newDevice;
	}

	/**
	 * Load controller into panal.
	 * 
	 * @param device
	 *            the device
	 * @param overwrite
	 *            Overwrite existing
	 * @return the panel device
	 */
	protected static BBacnetDevice loadLMCP(BDiscoveryDevice device, boolean overwrite) {

		BBacnetAddress DeviceAddr = device.getAddress();
		BBacnetObjectIdentifier dObj = device.getObjectId();
		// The revision is read before the operational check and is used only when the panel is
		// loaded.
		int revision = getDatabaseRevision(DeviceAddr, dObj);
		BLMCP newDevice = null;

		int operation = BacnetWrite.readBACnetEnum(device.getAddress(),
				device.getObjectId(), 112);

		if (operation != 0) {
			appendReport("Found device:"
					+ device.getObjectId().getInstanceNumber()
					+ " Not currently operational, " + operation + "\n");
			return null;
		}

		String deviceType = device.getModelName().trim();
		int controllerSize = -1;

		// The size comes from the model name after its fourth character, e.g. "LMCP48" gives 48;
		// "lmzc-301" in any case gives 0, and a non-numeric tail leaves -1.
		if (deviceType.equalsIgnoreCase("lmzc-301")) {
			controllerSize = 0;
		} else {
			try {
				controllerSize = Integer.parseInt(deviceType.substring(4));
			} catch (NumberFormatException e) {
			}
		}

		// Only 0, 8, 12, 24 and 48 are accepted; any other size rejects the panel.
		if ((controllerSize != 0) && (controllerSize != 8)
				&& (controllerSize != 12) && (controllerSize != 24)
				&& (controllerSize != 48)) {
			appendReport("Found device "
					+ device.getObjectId().getInstanceNumber()
					+ ": invalid panel size (" + controllerSize + ")\n");
			return null;
		}

		String ldesc = BacnetWrite.readBACnetDescription(device.getAddress(),
				device.getObjectId());
		appendReport("Device: "
				+ device.getObjectId().getInstanceNumber()
				+ " Name:"
				+ device.getDeviceName()
				+ " Description:"
				+ ldesc
				+ " Model:" + deviceType);

		// Look for an existing device with the same id.
		BBacnetDevice tmpDevice = BSegManBacnet.findBACnetService()
				.doLookupDeviceById(device.getObjectId());

		// An existing device with the same object id must be a panel; it is reused only when
		// overwrite is set.
		if (null != tmpDevice) {
			if (!(tmpDevice instanceof BLMCP)) {
				appendReport("\n");
				appendReport("Found device:"
						+ tmpDevice.getName()
						+ ". Not able to add new panel with BACnet ID:"
						+ device.getObjectId().getInstanceNumber() + "\n");
				return null;
			} else if (!overwrite) {
				appendReport(" (Already Exists)\n");
				return null;
			} else {
				newDevice = ((BLMCP) tmpDevice);
			}
		}

		appendReport("\n");

		boolean bnew = false;
		if (null == newDevice) {
			bnew = true;
			newDevice = new BLMCP();
			BasicContext context = new BasicContext();
			newDevice.getAddress().copyFrom(device.getAddress());
			newDevice.setObjectId(device.getObjectId(), context);
		}

		// get the address from the device.
		DeviceAddr = newDevice.getAddress();
		dObj = newDevice.getObjectId();
		BBacnetPointDeviceExt initPointSlot = newDevice.getPoints();

		// Marks the existing discovered points before any are rebuilt; validatePoints at the end
		// removes those not rebuilt and not in use.
		markPoints(newDevice);
		long serialno = getPointMac(DeviceAddr, dObj);
		newDevice.setSerialNumber(serialno);
		BControlPoint cp;
		// Panels always use COV, unlike bridges, which follow the services-supported bit.
		newDevice.setUseCov(true);

		newDevice.setFirmwareVersion(BacnetWrite.readBACnetString(DeviceAddr,
				dObj, 44));
		float versionNumber = newDevice.getFirmwareVersionNumber();
		int nodeMAC = BacnetWrite.readBACnetUnsigned(DeviceAddr, dObj,
				BLMCP.proprietary.MODULE_MAC_ADDRESS);

		newDevice.setSize(controllerSize);
		String panelName = "Panel_"
				+ Long.toString(device.getObjectId().getInstanceNumber());
		// Size 0 gives type LMZC_301; any other size gives LMCP_ plus the size, e.g. LMCP_24.
		if (controllerSize > 0)
			newDevice.setDeviceType("LMCP_" + controllerSize);
		else
			newDevice.setDeviceType("LMZC_301");
		newDevice.setRevision(revision);
		newDevice.setDeviceName(device.getDeviceName());
		newDevice.setEnabled(false);

		// If adding a new panel to the service fails, loading stops and null is returned.
		if (bnew) {
			try {
				BSegManBacnet.findBACnetService().add(panelName, newDevice);
			} catch (Exception ex) {
				return null;
			}
		}

		cp = addSlowPoint(initPointSlot, serialno,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.description, "description", null);
		SlotTool.addPointTag(cp);
		newDevice.setDescription(ldesc);

		cp = addSlowPoint(initPointSlot, serialno,
				BPointType.v_stringWritable, dObj,
				BBacnetPropertyIdentifier.location, "location", null);
		SlotTool.addPointTag(cp);
		newDevice.setLocation(BacnetWrite.readBACnetString(DeviceAddr, dObj,
				58));

		BFacets LMSWITCHFacets = BFacets.make("trueText",
				BString.make("After Hours"), "falseText",
				BString.make("Normal Hours"));
		cp = addPoint(initPointSlot, serialno, BBacnetObjectIdentifier.make(
				5, 1), "afterHours", LMSWITCHFacets);
		SlotTool.addPointTag(cp);

		LMSWITCHFacets = BFacets.make("trueText", BString.make("Locked"),
				"falseText", BString.make("Unlocked"));
		cp = addPoint(initPointSlot, serialno, BBacnetObjectIdentifier.make(
				5, 2), "switchLock", LMSWITCHFacets);
		SlotTool.addPointTag(cp);

		LMSWITCHFacets = BFacets.makeNumeric(
				UnitDatabase.getUnit("square foot"), 0, 0, 0xFFFF);
		cp = addPoint(initPointSlot, serialno, BBacnetObjectIdentifier.make(
				2, 903), "roomSize", LMSWITCHFacets);
		SlotTool.addPointTag(cp);

		LMSWITCHFacets = BFacets.makeNumeric(
				UnitDatabase.getUnit("watts per square foot"), 2, 0, 0xFFFF);
		BControlPoint wattsPerFoot = addPoint(initPointSlot, serialno, BBacnetObjectIdentifier.make(
				2, 905), "wattsPerFoot", LMSWITCHFacets);
		SlotTool.addPointTag(wattsPerFoot);

		// The alarm extension is added once; later passes find it and skip.
		if (wattsPerFoot.getChildren(BAlarmSourceExt.class).length == 0) {
			wattsPerFoot.add(null, setupBelvanorOutOfRangeAlarm(new BAlarmSourceExt()));
		}

		LMSWITCHFacets = BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0, 0, 0xFFFF);
		BControlPoint lightingWatts = addPoint(initPointSlot, serialno, BBacnetObjectIdentifier.make(
				2, 904), "lightingWatts", LMSWITCHFacets);
		SlotTool.addPointTag(lightingWatts);

		LMSWITCHFacets = BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0, 0, 0xFFFF);
		BControlPoint plugLoadWatts = addPoint(initPointSlot, serialno, BBacnetObjectIdentifier.make(
				2, 906), "plugLoadWatts", LMSWITCHFacets);
		SlotTool.addPointTag(plugLoadWatts);

		LMSWITCHFacets = BFacets.make("trueText", BString.make("Occupied"),
				"falseText", BString.make("Unoccupied"));
		BControlPoint roomOccupancy = addPoint(initPointSlot, serialno, BBacnetObjectIdentifier.make(
				5, 3), "roomOccupancy", LMSWITCHFacets,
				null, false);
		SlotTool.addPointTag(roomOccupancy);

		// Histories for these four points follow the service's history setting.
		EnergyTrackLite lite = new EnergyTrackLite();
		lite.addHistory(wattsPerFoot,
				BSegManBacnet.findService().enableLMAMHistories());
		lite.addHistory(lightingWatts,
				BSegManBacnet.findService().enableLMAMHistories());
		lite.addHistory(plugLoadWatts,
				BSegManBacnet.findService().enableLMAMHistories());
		lite.addHistory(roomOccupancy,
				BSegManBacnet.findService().enableLMAMHistories());

		LMSWITCHFacets = BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE));
		cp = addPoint(initPointSlot, serialno, BBacnetObjectIdentifier.make(
				19, 1), "scene", LMSWITCHFacets);
		SlotTool.addPointTag(cp);

		// Same three adder points as loadRoom, except that their histories follow the service's
		// history setting instead of being disabled.
		BComponent fpoints = newDevice.getFakePoints();
		BAddingNumericWithMultiplier adder = (BAddingNumericWithMultiplier) fpoints
				.get("totalKw");
		if (adder == null) {
			adder = new BAddingNumericWithMultiplier(
					"%parent.parent.parent.name%_%parent.name%", .001);
			fpoints.add("totalKw", adder);
		}
		adder.getHistory().setEnabled(
				BSegManBacnet.findService().enableLMAMHistories());

		adder.setFacets(BFacets.makeNumeric(
				UnitDatabase.getUnit("kilowatt"), 3, 0, 0xFFFF));
		SlotTool.addPointTag(adder);

		LinkTool.verifyLink(lightingWatts, "out", adder, "in");
		LinkTool.verifyLink(plugLoadWatts, "out", adder, "in");

		adder = (BAddingNumericWithMultiplier) fpoints.get("lightKw");
		if (adder == null) {
			adder = new BAddingNumericWithMultiplier(
					"%parent.parent.parent.name%_%parent.name%", .001);
			fpoints.add("lightKw", adder);
		}
		adder.getHistory().setEnabled(
				BSegManBacnet.findService().enableLMAMHistories());
		adder.setFacets(BFacets.makeNumeric(
				UnitDatabase.getUnit("kilowatt"), 3, 0, 0xFFFF));
		SlotTool.addPointTag(adder);
		LinkTool.verifyLink(lightingWatts, "out", adder, "in");

		adder = (BAddingNumericWithMultiplier) fpoints.get("plugKw");
		if (adder == null) {
			adder = new BAddingNumericWithMultiplier(
					"%parent.parent.parent.name%_%parent.name%", .001);
			fpoints.add("plugKw", adder);
		}
		adder.getHistory().setEnabled(
				BSegManBacnet.findService().enableLMAMHistories());
		adder.setFacets(BFacets.makeNumeric(
				UnitDatabase.getUnit("kilowatt"), 3, 0, 0xFFFF));
		SlotTool.addPointTag(adder);
		LinkTool.verifyLink(plugLoadWatts, "out", adder, "in");

		/************************************************************************************************************
		 * Add the panel device to the belvanor custom group root
		 ************************************************************************************************************/
		try {
			// The panel is added to the dashboard's panel group; a failure is reported and logged,
			// and loading continues.
			BWSGroupRoomLinkCustomRoot root = (BWSGroupRoomLinkCustomRoot) DashboardGroupHelper
					.getRootGroup(true);
			root.getPanels().addChildGroup(newDevice);
		} catch (Exception ex) {
			ex.printStackTrace();
			appendReport("Couldn't add " + newDevice.getName()
					+ " to the root panel custom group.");
			Log.getLog("com.belvanor.util").error(
					"Error adding panel as child to panel custom group", ex);
		}

		BBacnetPointFolder lpoints = newDevice.getLoadFolder();
		BLMPanelLoad load = null;

		// One panel load per output, 1 to the panel size; a new one gets zero kW fallbacks, an
		// area of 100 and a two-digit name, e.g. 7 gives PanelLoad07 and 12 gives PanelLoad12.
		for (int i = 1; i <= controllerSize; i++) {
			dObj = BBacnetObjectIdentifier.make(1, i);

			load = newDevice.getLoad(i);

			if (load == null) {
				load = new BLMPanelLoad();
				load.getTotalKw().setFallback(new BStatusNumeric(0, BStatus.ok));
				load.getLightKw().setFallback(new BStatusNumeric(0, BStatus.ok));
				load.getPlugKw().setFallback(new BStatusNumeric(0, BStatus.ok));
				load.getArea().setFallback(new BStatusNumeric(100, BStatus.ok));
				load.setNum(i);
				lpoints.add("PanelLoad" + ((i < 10) ? ("0" + Integer.toString(i))
						: (Integer.toString(i))), load);
			}

			BFacets facets = BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0,
					0, 10000);
			// Baseline power is a proprietary property of load object (1, i).
			cp = addSlowPoint(load, serialno, BPointType.v_numericWritable,
					dObj, BLMPanelLoad.proprietary.BASELINE_POWER,
					"baselinePower", facets);
			SlotTool.removePointTag((BComponent) load.get("baselinePower"));

			cp = addSlowPoint(load, serialno, BPointType.v_stringWritable, dObj,
					BBacnetPropertyIdentifier.description, "description", null);
			SlotTool.removePointTag(cp);
			load.setDescription(BacnetWrite.readBACnetString(DeviceAddr, dObj,
					28));

			SlotTool.removePointTag((BComponent) load.get("totalKw"));

			// Discover the points and use the object id to establish the
			// binding.
			facets = BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0, 100);
			// Load level uses (1, i) and load shed (2, 600 + i); both use the percent facets.
			cp = addPoint(load, serialno, BBacnetObjectIdentifier.make(
					1, i), "load", facets);
			SlotTool.removePointTag(cp);

			cp = addPoint(load, serialno, BBacnetObjectIdentifier.make(
					2, 600 + i), "loadShed", facets);
			SlotTool.removePointTag(cp);

			facets = BFacets.makeEnum(BEnumRange.make(BBacnetBinaryPv.TYPE));
			// The relay on (4, i) uses COV and feeds the load's relay state fallback; its notify
			// extension is added only once.
			BControlPoint relay = addPoint(load, serialno,
					BPointType.v_boolean8Point, BBacnetObjectIdentifier.make(
							4, i), 85,
					"relay", facets, TUNING_COV, true);
			SlotTool.removePointTag(relay);

			// Hook up the relay.
			LinkTool.verifyLink(relay, "out", load
					.getRelayState(), "fallback");

			if (relay.get("notifyParentExt") == null) {
				relay.add("notifyParentExt", new BNotifyParentExt());
			}

			// State (3, 10000 + i) is read-only and COV, with the binary enum facets set for the
			// relay.
			cp = addPoint(load, serialno, BBacnetObjectIdentifier.make(3,
					10000 + i), "state", facets, TUNING_COV, false);
			SlotTool.removePointTag(cp);
		}

		// Load the IR devices.
		loadIRBDevices(newDevice, versionNumber, nodeMAC);

		// Called here without a version check; loadGroups itself decides whether to read the
		// configured groups and members.
		loadGroups(newDevice, versionNumber, serialno);

		validatePoints(newDevice);

		if (BSegManBacnet.findService().getDebugMode()) {
			appendReport("Finished loading panel:" + newDevice.getName()
					+ "\n");
		}
		return newDevice;
	}

	private static void loadGroups(BBacnetDevice newDevice,
			float versionNumber, long serialno) {
		boolean isBridge;
		String id;
		BBacnetAddress DeviceAddr = newDevice.getAddress();
		BBacnetObjectIdentifier dObj = newDevice.getObjectId();
		isBridge = newDevice instanceof BWSNetworkBridge;
		// A bridge has 16 group slots and a panel 99.
		int gcount = (isBridge) ? 16
				: 99;
		// All groups count as configured unless firmware is new enough to read the bitstring:
		// above 7.00 for a bridge, above 7.57 for a panel.
		boolean[] gbits = new boolean[gcount];
		for (int i = 0; i < gcount; ++i) {
			gbits[i] = true;
		}

		BBacnetBitString gbbs = BBacnetBitString.make(gbits);
		BLMPanelChannel mSlot;
		BControlPoint cp;

		if ((versionNumber > 7.57 && !isBridge)
				|| (versionNumber > 7.00 && isBridge)) {
			gbbs = BacnetWrite.readBACnetBitString(DeviceAddr, dObj,
					BLMPanelChannel.proprietary.CONFIGURED_GROUPS_PROPERTY,
					gbbs);
		}
		BFacets LMSWITCHFacets = BFacets.make("trueText",
				BString.make("After Hours"), "falseText",
				BString.make("Normal Hours"));
		BBacnetPointFolder gpoints = (isBridge) ? ((BWSNetworkBridge) newDevice)
				.getGroupFolder()
				: ((BLMCP) newDevice).getGroupFolder();

		for (int i = 1; i < (gcount + 1); ++i) {
			mSlot = null;
			// Group i reads object (5, 200 + i), e.g. group 3 reads 203.
			dObj = BBacnetObjectIdentifier.make(5, i + 200);
			mSlot = (isBridge) ? ((BWSNetworkBridge) newDevice).getChannel(i)
					: ((BLMCP) newDevice).getChannel(i);

			// The group number is read for every index, even for groups that turn out
			// unconfigured.
			int bitsetID = BacnetWrite.readBACnetUnsigned(DeviceAddr, dObj,
					BLMPanelChannel.proprietary.GROUP_NUMBER);
			id = Integer.toString(bitsetID);

			// Bit i - 1 of the configured set decides whether group i is kept or removed.
			if (gbbs.getBit(i - 1)) {
				if (mSlot == null) {
					mSlot = new BLMPanelChannel();
					mSlot.setNum(i);
					// A new channel is named after the group number read from the device, not
					// after the index: number 5 gives NetworkGroup05 and 42 gives NetworkGroup42.
					gpoints.add("NetworkGroup"
							+ ((bitsetID < 10) ? "0" + id : id), mSlot);
				}
				mSlot.getGroup().setFallback(new BStatusNumeric(bitsetID, BStatus.ok));

				if ((versionNumber > 7.57 && !isBridge)
						|| (versionNumber > 7.00 && isBridge)) {
					// Members default to a 64-bit empty set; bit j links load j + 1, and a missing
					// load is only logged.
					BBacnetBitString gMembers = BacnetWrite
							.readBACnetBitString(
									DeviceAddr,
									dObj,
									BLMPanelChannel.proprietary.MEMBERS_PROPERTY,
									BBacnetBitString.emptyBitString(64));
					mSlot.setMembers(gMembers);

					BLMPanelLoad linkloadnumber;
					for (int j = 0; j < gMembers.length(); j++) {
						if (gMembers.getBit(j)) {
							linkloadnumber = (isBridge) ? ((BWSNetworkBridge) newDevice)
									.getLoad(j + 1)
									: ((BLMCP) newDevice).getLoad(j + 1);
							if (linkloadnumber == null) {
								log.message("Error null load number: " + j + " Device: " + newDevice.getDisplayName(null));
							} else {
								mSlot.linkPanelLoad(linkloadnumber);
							}
						}
					}
				}
				cp = addSlowPoint(mSlot, serialno, BPointType.v_stringWritable,
						dObj, BBacnetPropertyIdentifier.description, "description",
						null);
				SlotTool.addPointTag(cp);
				mSlot.setDescription(BacnetWrite
						.readBACnetString(
								DeviceAddr,
								dObj,
								28));
				cp = addPoint(mSlot, serialno, BBacnetObjectIdentifier.make(5,
						200 + i), "afterHours", LMSWITCHFacets);
				SlotTool.addPointTag(cp);

				// The dashboard group comes from the group number just stored; errors while adding
				// the channel to it are ignored.
				BWSPanelGroup group = BWSPanelGroup.getGroup((int) mSlot
						.getGroup().getOut().getValue());

				SlotTool.addPointTag(mSlot.getLightKw());
				SlotTool.addPointTag(mSlot.getPlugKw());
				SlotTool.addPointTag(mSlot.getTotalKw());
				SlotTool.addPointTag(mSlot.getOcc());
				SlotTool.addPointTag(mSlot.getSwitchLock());
				SlotTool.addPointTag(mSlot.getArea());
				SlotTool.addPointTag(mSlot.getPowerDensity());
				SlotTool.addPointTag(mSlot.getScene());
				try {
					group.addChildGroup(mSlot);
				} catch (Exception ex) {
				}
			} else {
				// An existing channel for an unconfigured group is removed from its folder.
				if (mSlot != null) {
					((BComponent) mSlot.getParent()).remove(mSlot);
				}
			}
		}
	}

	/**
	 * Creates a new ext and checks the original. When the ext settings differ
	 * and updates the ctl.
	 * 
	 * @param cp
	 *            the cp
	 * @param p
	 *            the p
	 * @param dObj
	 *            the d obj
	 */
	private static void updateProxyExt(BControlPoint cp, BBacnetProxyExt p,
			BBacnetObjectIdentifier dObj) {
		// Installs the extension without changing its tuning policy.
		updateProxyExt(cp, p, dObj, null);
	}

	/**
	 * Creates a new ext and checks the original. When the ext settings differ
	 * and updates the ctl.
	 * 
	 * @param cp
	 *            the cp
	 * @param p
	 *            the p
	 * @param dObj
	 *            the d obj
	 * @param tuningPolicyName
	 *            the tuning policy name
	 */
	private static void updateProxyExt(BControlPoint cp, BBacnetProxyExt p,
			BBacnetObjectIdentifier dObj, String tuningPolicyName) {
		// The current extension is kept when it has the same type and already points at dObj, and
		// the passed-in extension is then dropped; otherwise the new one replaces it.
		if ((cp.getProxyExt() != null)
				&& (cp.getProxyExt().getType() == p.getType())) {
			BBacnetObjectIdentifier tmpObj = ((BBacnetProxyExt) cp
					.getProxyExt()).getObjectId();
			if ((tmpObj != null) && (tmpObj.equals(dObj))) {
				return;
			}
		}

		// Set the new object id and tuning policy and install the ext
		p.setObjectId(dObj);
		if (tuningPolicyName != null) {
			p.setTuningPolicyName(tuningPolicyName);
		}
		cp.setProxyExt(p);

	}

	/**
	 * Creates a new ext and checks the original. When the ext settings differ
	 * and updates the ctl.
	 * 
	 * @param cp
	 *            the cp
	 * @param p
	 *            the p
	 * @param dObj
	 *            the d obj
	 * @param tuningPolicyName
	 *            the tuning policy name
	 */
	private static void updateProxyExt(BControlPoint cp,
			BManualBacnetProxyExt p, BBacnetObjectIdentifier dObj,
			String tuningPolicyName) {

		// Same rule as the other overload; the existing extension is read as a BBacnetProxyExt to
		// compare object ids.
		if ((cp.getProxyExt() != null)
				&& (cp.getProxyExt().getType() == p.getType())) {
			BBacnetObjectIdentifier tmpObj = ((BBacnetProxyExt) cp
					.getProxyExt()).getObjectId();
			if ((tmpObj != null) && (tmpObj.equals(dObj))) {
				return;
			}
		}
		// Set the new object id and tuning policy and install the ext
		p.setObjectId(dObj);
		if (tuningPolicyName != null) {
			p.setTuningPolicyName(tuningPolicyName);
		}
		cp.setProxyExt(p);
	}

	/**
	 * Get the database revision
	 * 
	 * @param DeviceAddr
	 *            the device addr
	 * @param dObj
	 *            the d obj
	 * @return the revision
	 */
	protected static int getDatabaseRevision(BBacnetAddress DeviceAddr,
			BBacnetObjectIdentifier dObj) {

		// Read as an unsigned value of property 155 on the device object.
		return BacnetWrite.readBACnetUnsigned(DeviceAddr, dObj,
				155);
	}

	protected static BControlPoint findPoint(BIBacnetObjectContainer nCont,
			BBacnetObjectIdentifier dObj, int propId,
			int arrayIndex, String points, Class returnClass) {

		// root is where the point should end up; the search starts from the topmost folder above
		// it.
		BComponent root = (BComponent) nCont;
		BComponent top = root;

		while ((top.getParent() instanceof BBacnetPointDeviceExt)
				|| (top.getParent() instanceof BBacnetPointFolder)) {
			top = (BComponent) top.getParent();
		}

		BControlPoint control = findPoint((BIBacnetObjectContainer) top, dObj, propId, arrayIndex);

		// A match of the wrong class is deleted and rebuilt below. A match of the right class
		// under another container is deleted and null is returned, so a second call finds nothing
		// and creates the point.
		if (control != null) {
			if (control.getClass() != returnClass) {
				((BComponent) control.getParent()).remove(control);
				control = null;
			} else if (control.getParent() != root) {
				((BComponent) control.getParent()).remove(control);
				return null;
			}
		}

		// found a bacnet match
		if (control != null) {
			// A match that already has the requested name is returned unchanged.
			if (control.getName().equals(points)) {
				return control;
			}

			// remove from existing position and place in the proper
			// position
			if (root.getSlot(points) != null) {
				root.remove(points);
			}
			root.remove(control.getName());
			root.add(points, control);
			return control;
		} else {
			try {
				// The class needs a public no-argument constructor; if it cannot be built, null is
				// returned.
				control = (BControlPoint) returnClass.newInstance();
			} catch (InstantiationException eb) {
				return null;
			} catch (IllegalAccessException ea) {
				return null;
			}

			if (root.get(points) != null) {
				root.remove(points);
			}
			root.add(points, control);

		}
		return control;
	}

	/**
	 * Look up an existing point.
	 * 
	 * @param cp
	 *            the cp
	 * @param dObj
	 *            the d obj
	 * @param propId
	 *            the _prop id
	 * @param arrayIndex
	 *            the array index
	 * @return control found
	 */
	protected static BControlPoint findPoint(BIBacnetObjectContainer cp,
			BBacnetObjectIdentifier dObj, int propId,
			int arrayIndex) {

		// Only point extensions and point folders are searched; any other container yields null,
		// including during recursion.
		if (!((cp instanceof BBacnetPointDeviceExt) || (cp instanceof BBacnetPointFolder))) {
			return null;
		}

		BComponent cPoint = (BComponent) cp;
		BControlPoint cControl[] = (BControlPoint[]) cPoint.getChildren(BControlPoint.class);

		BControlPoint control;
		BBacnetProxyExt p;
		// Direct children are checked first, matching object id, property ordinal and array index;
		// the first match wins before the search descends into child containers.
		for (int i = 0; i < cControl.length; i++) {
			control = cControl[i];

			if (control.getProxyExt() != null && control.getProxyExt() instanceof BBacnetProxyExt) {
				p = (BBacnetProxyExt) control.getProxyExt();
					if (!p.getObjectId().equals(dObj)) {
						continue;
					}

					if (p.getPropertyId().getOrdinal() != propId) {
						continue;
					}

					if (p.getPropertyArrayIndex() != arrayIndex) {
						continue;
					}

					// Found Value Return
							return control;
			}
		}
		BIBacnetObjectContainer[] containers = (BIBacnetObjectContainer[]) cPoint.getChildren(BIBacnetObjectContainer.class);
		for (int i = 0; i < containers.length; i++) {
			BControlPoint tmp = findPoint(containers[i], dObj, propId, arrayIndex);
			if (tmp != null) {
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Reads the serial number from the device
	 * 
	 * @param DeviceAddr
	 *            the Bacnet Adress of the device
	 * @param dObj
	 *            the Object Id of the Device
	 * @return long
	 */
	protected static long getPointMac(BBacnetAddress DeviceAddr,
			BBacnetObjectIdentifier dObj) {
		// Reads the proprietary serial property with array index -1; a null reply or decode
		// failure gives -1.
		byte[] stats = BacnetWrite.readProperty(DeviceAddr, dObj,
				BLMDevice.proprietary.DEVICE_SERIAL_NUMBER, -1);
		BValue values[] = null;
		try {
			if (null != stats) {
				values = AsnUtil.fromAsn(stats);
			}
		} catch (AsnException ax) {
		}

		if (null != values) {
			// Keeps the leading eight hex digits: 4886718345 is "123456789" in hex, which is cut
			// to "12345678" and returns 305419896, while 255 ("ff") passes unchanged.
			String pv = Long.toHexString(Long
					.parseLong(values[0].toString()));

			// keep only the first 8 hex digits
			if (pv.length() > 8)
				pv = pv.substring(0, 8);
			return Long.parseLong(pv, 16);
		}

		return -1;
	}

	/**
	 * Appends the report.
	 * 
	 * @param value
	 *            the value
	 */
	private static void appendReport(String value) {
		// All report text goes to the discovery thread's shared report.
		DiscoverDeviceThread.appendReport(value);
	}

	/**
	 * Setup belvanor out of range alarm.
	 * 
	 * @param ext
	 *            the ext
	 * @return the BAlarmSourceExt
	 */
	public static BAlarmSourceExt setupBelvanorOutOfRangeAlarm(BAlarmSourceExt ext) {
		// The high limit is the target lighting density from the service configuration; only the
		// high limit is enabled, alarms are raised on the change to offnormal only, and a fixed
		// alarm class is set.
		BOutOfRangeAlgorithm alg = new BOutOfRangeAlgorithm();
		alg.setHighLimit(BSegManBacnet.findService()
				.getConfig().getTargetLightingDensity());
		BLimitEnable en = new BLimitEnable();
		en.setHighLimitEnable(true);
		alg.setLimitEnable(en);

		ext.setOffnormalAlgorithm(alg);
		ext.setAlarmEnable(BAlarmTransitionBits.toOffnormal);
		ext.setAlarmClass("BelvaNorAlarmClass");

		return ext;
	}

	/**
	 * Mark points.
	 * 
	 * @param device
	 *            the device
	 */
	private static void markPoints(BBacnetDevice device) {
		// Only top-level points already tagged "discovered" are marked; a point that already
		// carries the mark is left as it is.
		BControlPoint[] points = (BControlPoint[]) device.getPoints()
				.getChildren(BControlPoint.class);
		for (int i = 0; i < points.length; i++) {
			BControlPoint point = points[i];
			if (point.getSlot("discovered") != null) {
				if (point.getSlot("tempDiscoverySlot") == null) {
					point.add("tempDiscoverySlot", BBoolean.make(true));
				}
			}
		}
	}

	/**
	 * Removes the temporary discovery mark from a point.
	 * 
	 * @param cp
	 *            the BControlPoint object to clean
	 */
	private static void pointClean(BControlPoint cp) {
		// Null is accepted so callers can pass the result of findPoint directly.
		if (cp == null) {
			return;
		}

		if (cp.getSlot("tempDiscoverySlot") != null) {
			cp.remove("tempDiscoverySlot");
		}
	}

	/**
	 * Does not create any persistent marks other that a dynamic slot.
	 * 
	 * @param cp
	 *            the component to make a dynamic slot
	 * @param serialno
	 *            long
	 */
	private static void pointMarkDiscover(BControlPoint cp, long serialno) {
		// A null point is reported and ignored; an existing mark keeps its first serial.
		if (cp == null) {
			appendReport("ERROR: Being asked to lock point but component variable is null.");
			return;
		}

		if (cp.getSlot("discovered") == null) {
			cp.add("discovered", BLong.make(serialno));
		}
	}

	/**
	 * Remove points that are unused and have been temporarily marked during the
	 * discovery process.
	 * 
	 * @param device
	 */
	private static void validatePoints(BBacnetDevice device) {

		// Only top-level points are checked, matching markPoints.
		BBacnetPointDeviceExt points = device.getPoints();
		BControlPoint[] cControl = (BControlPoint[]) points
				.getChildren(BControlPoint.class);

		BControlPoint control;

		for (int i = 0; i < cControl.length; i++) {
			control = cControl[i];

			// The mark is always cleared, but the point is removed only when it has no knobs, no
			// links and a discovered tag.
			if (control.getSlot("tempDiscoverySlot") != null) {
				control.remove("tempDiscoverySlot");

				// remove unused points
				if ((control.getKnobCount() == 0)
						&& (control.getLinks().length == 0)) {
					if (control.getSlot("discovered") != null) {
						appendReport("Removed unused bacnet point:"
								+ control.getDisplayName(null) + "\n");
						points.remove(control);
					}
				}
			}
		}

	}

	public static void setRemoteDiscovery(boolean remoteDiscovery) {
		// Static flag shared by every discovery call; loadIRBDevices reads it to decide whether
		// rooms are queued by network.
		AddUpdateDevice.remoteDiscovery = remoteDiscovery;
	}

}
