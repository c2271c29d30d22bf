/*
 * Runs BACnet device discovery on a background thread and turns the answers into station
 * components under the BACnet network. run calls findBACnetDevices, which checks the network, and
 * getDevices then submits a discovery job and filters the replies. In scan-only mode it writes a
 * WhoIs report and health.json; otherwise it builds network bridges, load-interface panels and
 * load-manager panels with their proxy points and links. Points are reconciled by mark and sweep:
 * markPoints tags every point, reuse untags it, and validatePoints deletes still-tagged points
 * with no knobs or links.
 */
package com.belvanor.util;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.asn.NReadAccessResult;
import com.tridium.bacnet.asn.NReadAccessSpec;
import com.tridium.bacnet.asn.NReadPropertyResult;
import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.datatypes.BDiscoveryNetworks;
import com.tridium.bacnet.history.BBacnetNumericCovTrendLogExt;
import com.tridium.bacnet.job.BDiscoveryDevice;
import com.tridium.bacnet.stack.BBacnetStack;
import com.tridium.bacnet.stack.link.mstp.BBacnetMstpLinkLayer;
import com.tridium.bacnet.stack.network.BBacnetNetworkLayer;
import com.tridium.bacnet.stack.network.BBacnetRouterEntry;
import com.tridium.bacnet.stack.network.BBacnetRouterTable;
import com.tridium.bacnet.stack.network.BNetworkPort;
import com.belvanor.device.BLILM;
import com.belvanor.device.BLMButton;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BLMLS;
import com.belvanor.device.BLMLoad;
import com.belvanor.device.BLMRelay;
import com.belvanor.device.BLMSensor;
import com.belvanor.device.BLMSwitch;
import com.belvanor.device.BLMWallSensor;
import com.belvanor.device.BWSLIChannel;
import com.belvanor.device.BWSLINB;
import com.belvanor.device.BWSLMChannel;
import com.belvanor.device.BWSLMDC100;
import com.belvanor.device.BWSLMDM101;
import com.belvanor.device.BWSLMDM102;
import com.belvanor.device.BWSLMDW101;
import com.belvanor.device.BWSLMDW102;
import com.belvanor.device.BWSLMDX100;
import com.belvanor.device.BWSLMIO101;
import com.belvanor.device.BWSLMIO102;
import com.belvanor.device.BWSLMIO301;
import com.belvanor.device.BWSLMLS400;
import com.belvanor.device.BWSLMLS500;
import com.belvanor.device.BWSLMPC100;
import com.belvanor.device.BWSLMPL101;
import com.belvanor.device.BWSLMPL201;
import com.belvanor.device.BWSLMPL201DK;
import com.belvanor.device.BWSLMPL202;
import com.belvanor.device.BWSLMPL202DK;
import com.belvanor.device.BWSLMPW101;
import com.belvanor.device.BWSLMPW102;
import com.belvanor.device.BWSLMPX100;
import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSLMRC101;
import com.belvanor.device.BWSLMRC102;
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
import com.belvanor.device.BWSLMSW108;
import com.belvanor.device.BWSLMUC100;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BChannelState;
import com.belvanor.enums.BDaylightOperationMode;
import com.belvanor.enums.BDiscoverType;
import com.belvanor.enums.BOffMultiplierType;
import com.belvanor.enums.BSceneType;
import com.belvanor.service.BSegManBacnet;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetOctetString;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.point.BBacnetBooleanProxyExt;
import javax.baja.bacnet.point.BBacnetEnumProxyExt;
import javax.baja.bacnet.point.BBacnetNumericProxyExt;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.bacnet.util.BacnetBitStringUtil;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.driver.loadable.BUploadParameters;
import javax.baja.job.BSimpleJob;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.units.UnitDatabase;
import javax.baja.util.Array;
import javax.baja.util.BFormat;
import javax.baja.util.ByteArrayUtil;

/**
 * This thread will scan the network and populate the Deivce Manager based on
 * results of the scan.
 */
public class DiscoverDeviceThread extends Thread
{
	/**
	 * Shared by every instance. findBACnetDevices sets it before any discovery step, and
	 * getNetworks sets it lazily. findBacnetDeviceByName, loadRoom and the panel loaders use it
	 * without their own null check, so they rely on findBACnetDevices having run first.
	 */
	private static BBacnetNetwork bacnetNetwork = null;
	private static Log                     log = Log.getLog("DiscoverDeviceThread");
	/**
	 * Set to true at the very end of run, whether discovery succeeded or threw; isComplete exposes
	 * it so a caller can poll for the thread to finish.
	 */
	boolean					complete;
	/**
	 * When false, loadRoomFromDiscovery, loadLINB and loadLILM skip devices already present in the
	 * network instead of refreshing them. The constructors set it from the discover type.
	 */
	boolean					updateDevices;
	/**
	 * When true, getDevices only writes the WhoIs report and health.json, and returns before
	 * creating or updating any component.
	 */
	boolean					scanOnly; // whoIsTestOnly
	boolean					success;
	String					result;

	/**
	 * Supplies the device instance range and networks for the discovery job. getDevices also skips
	 * any found device whose instance falls outside its low and high limits.
	 */
	BDeviceDiscoveryConfig discoveryConfig;
	/**
	 * Opened lazily by appendReport and closed at the end of run.
	 */
	FileWriter reportFile;

	/**
	 * Element classes cached by loadClass the first time a typed getChildren call needs them. Each
	 * is obtained from an array type name with bArray false, so the cache holds the component
	 * class, not the array class.
	 */
	static Class blmDeviceClass;
	static Class discoveryDeviceClass;
	static Class controlPointClass;
	static Class bacnetDeviceClass;
	static Class bNetworkPortClass;
	
	/**
	 * Passed as the wait-response time of the default discovery configuration that
	 * getDefaultDiscoveryConfig builds.
	 */
	private static int staticDiscoverTimeout = 22; // the wait time passed to the gateway when doing a device discover

	/**
	 * Given an array of networks return the network trunk for the given network
	 * number
	 */
	private static final int getTrunkNumForNetwork(Array networks, int networkNumber)
	{
		// Linear search that returns the trunk of the first port whose network number matches. It
		// returns -1 when no listed port has that number, and getDevices then passes that value on
		// as the MS/TP segment.
		for (int ii = 0; ii < networks.size(); ii++)
		{
			if (networkNumber == ((BNetworkPort) networks.get(ii)).getNetworkNumber())
			{
				return getNetworkTrunkNum((BNetworkPort) networks.get(ii));
			}
		}
		return -1;
	}

	/** Returns the mstp trunk number if this is an mstp network port * */
	private static final int getNetworkTrunkNum(BNetworkPort network)
	{
		// A port on any other link layer has no trunk and yields -1.
		if (network.getLink() instanceof BBacnetMstpLinkLayer)
		{
			return ((BBacnetMstpLinkLayer) network.getLink()).getMstpTrunk();
		}
		return -1;
	}

	/** Returns only the MSTP networks * */
	private static final Array getMstpNetworks()
	{
		// The name is an array type descriptor. loadClass with false returns its element type,
		// BNetworkPort, which both the Array and the typed getChildren call need.
		if (bNetworkPortClass == null) bNetworkPortClass = loadClass("[Lcom.tridium.bacnet.stack.network.BNetworkPort;", false);
		Array mstp_networks = new Array(bNetworkPortClass);
		BBacnetNetwork network = BBacnetNetwork.bacnet();
		// With no BACnet network an empty array is returned, so getDefaultDiscoveryConfig then
		// lists no networks.
		if (network == null) return mstp_networks;

		BBacnetNetworkLayer networkLayer = ((BBacnetStack) network.getBacnetComm()).getNetwork();
		if (networkLayer == null) log.message("Bacnet Network Layer is null");
		BNetworkPort[] networks;
		
		if (bNetworkPortClass == null) bNetworkPortClass = loadClass("[Lcom.tridium.bacnet.stack.network.BNetworkPort;", false);
		networks = (BNetworkPort[])networkLayer.getChildren(bNetworkPortClass);

		// Only ports that are both on an MS/TP link layer and enabled are kept.
		for (int ii = 0; ii < networks.length; ii++)
		{
			if (networks[ii].getLink() instanceof BBacnetMstpLinkLayer && networks[ii].getEnabled())
			{
				mstp_networks.add(networks[ii]);
			}
		}
		return mstp_networks;
	}

	/** Returns the default discover configuration * */
	public static BDeviceDiscoveryConfig getDefaultDiscoveryConfig()
	{

		// Builds the network list from the enabled MS/TP ports, so default discovery is limited to
		// those networks. Any negative network number is stored as -1.
		Array mstp_networks = getMstpNetworks();
		int[] networks = new int[mstp_networks.size()];
		for (int ii = 0; ii < mstp_networks.size(); ii++)
		{
			if (((BNetworkPort) mstp_networks.get(ii)).getNetworkNumber() > -1)
				networks[ii] = ((BNetworkPort) mstp_networks.get(ii))
						.getNetworkNumber();
			else networks[ii] = -1;
		}
		BDeviceDiscoveryConfig dconfig = new BDeviceDiscoveryConfig();
		dconfig.setDeviceLowLimit(0);
		// 0x400000 - 2 evaluates to 4194302, the upper instance bound used by default; the lower
		// bound is 0.
		dconfig.setDeviceHighLimit(0x400000 - 2);
		// The false flag sits in the same position that the constructor fills from isAllNetworks,
		// so only the listed networks are searched.
		dconfig.setNetworks(BDiscoveryNetworks.make(false, networks));
		dconfig.setWaitResponseTime(staticDiscoverTimeout);
		return dconfig;
	}

	/** Returns the destination network numbers found in the router table * */
	public static int[] getNetworks()
	{
		if (bacnetNetwork == null) bacnetNetwork = BBacnetNetwork.bacnet();
		BBacnetRouterTable routerTable = ((BBacnetStack) bacnetNetwork.getBacnetComm()).getNetwork().getRouterTable();
		Property[] props = routerTable.getPropertiesArray();
		// Two passes over the router table's properties. The first counts router entries so the
		// result array is sized exactly; the second copies each entry's destination network. For
		// example, three entries with networks 1, 5 and 9 give {1, 5, 9}. Properties of other
		// types are skipped in both passes.
		int count = 0;
		for (int ii = 0; ii < props.length; ii++)
		{
			if (props[ii].getType() == BBacnetRouterEntry.TYPE) count++;
		}
		int[] networks = new int[count];
		int index = 0;
		for (int ii = 0; ii < props.length; ii++)
		{
			if (props[ii].getType() == BBacnetRouterEntry.TYPE)
				networks[index++] = ((BBacnetRouterEntry) routerTable.get(props[ii])).getDnet();
		}
		return networks;
	}

	public void run()
	{
		// Thread body. Any exception from discovery is logged and written to the report, and the
		// cleanup below still runs.
		try
		{
			findBACnetDevices();
		}
		catch (Exception e)
		{
			appendReport("ERROR: findBACnetDevices failed:" + e.getMessage() + '\n');
			log.message("ERROR: findBACnetDevices failed: " + e.getMessage());
			e.printStackTrace();
		}
		// Resetting the discover status to empty is what lets getDevices run again later, because
		// it refuses to start while the status is not empty.
		BSegManBacnet.findService().setDiscoverStatus("");
		Calendar todp = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE', 'd' 'MMM' 'yyyy' 'HH':'mm':'ss' 'z");
		String dop = sdf.format(todp.getTime());
		appendReport("DiscoverDevices Complete [" + dop + "]\n");
		log.message("DiscoverDevices Complete");
		// Closing flushes the report to disk; a failure to close is ignored.
		if (reportFile != null)
		{
			try
			{
				reportFile.close();
			}
			catch (IOException e)
			{}
		}
		// Set last, so a caller polling isComplete sees true only after the report has been
		// written and closed.
		complete = true;
	}

	/** Will look up and return the control point that matches the passed data fields */
	public BControlPoint findPoint(BBacnetPointDeviceExt points, BBacnetObjectIdentifier ident, int ordinal, int arrayIndex)
	{
		if (controlPointClass == null) controlPointClass = loadClass("[Ljavax.baja.control.BControlPoint;", false);
		// Returns the first control point under points whose BACnet proxy matches the object id,
		// the property id ordinal and the array index. Points without a BACnet proxy are ignored.
		// Every caller in this class passes property 85 and index -1, so in practice an existing
		// point is found by its object identifier.
		BControlPoint[] point_array = (BControlPoint[])points.getChildren(controlPointClass);
		for (int ii = 0; ii < point_array.length; ii++)
		{
			BControlPoint temp = point_array[ii];
			if (temp.getProxyExt() != null && temp.getProxyExt() instanceof BBacnetProxyExt)
			{
				BBacnetProxyExt pext = (BBacnetProxyExt) temp.getProxyExt();
				if (pext.getObjectId().equals(ident)
						&& pext.getPropertyId().getOrdinal() == ordinal
						&& pext.getPropertyArrayIndex() == arrayIndex)
				{
					return temp;
				}
			}
		}
		return null;
	}

	/** Reads the serial number of the room device * */
	public int getPointMac(BBacnetAddress addr, BBacnetObjectIdentifier ident)
	{
		// Reads property 8600 of the object with no array index and decodes it. A null response or
		// a decode error leaves value null, and the method then returns -1.
		byte[] response = BacnetWrite.readProperty(addr, ident, 8600, -1);
		BValue[] value = null;
		try
		{
			if (response != null) value = AsnUtil.fromAsn(response);
		}
		catch (AsnException e)
		{}
		if (value != null)
		{ // service need upgrade 0:8
			// The decoded value is parsed as a long and cut to its first eight hex digits before
			// being read back as an int. For example, 0x123456789A gives hex 123456789a, which is
			// truncated to 12345678, so the result is 0x12345678. Values of eight hex digits or
			// fewer pass through unchanged.
			long mac = Long.parseLong(value[0].toString());
			String hexForm = Long.toHexString(mac);
			if (hexForm.length() > 8) hexForm = hexForm.substring(0, 8);
			return (int) (Long.parseLong(hexForm, 16) & 0xffffffff);
		}
		return -1;
	}

	/** Read the revision of the room/panel database * */
	public int getDatabaseRevision(BBacnetAddress addr, BBacnetObjectIdentifier ident)
	{
		// readBACnetUnsigned returns -1 on failure; that value is passed through to the caller
		// after logging.
		int rev = BacnetWrite.readBACnetUnsigned(addr, ident, 155);
		if (rev == -1) log.message("ERROR: Failed to get the database revision");
		return rev;
	}

	/** Look up a specific bacnet device by name * */
	public BBacnetDevice findBacnetDeviceByName(String name)
	{
        // Only direct children of the network that are BBacnetDevice instances are compared. An
        // unnamed device is logged and skipped, and null is returned when no name matches.
        BComponent[] children = bacnetNetwork.getChildComponents();

        for(int i=0; i<children.length; i++)
        {
            if(children[i] instanceof BBacnetDevice)
            {
				BBacnetDevice device = (BBacnetDevice)children[i];
				if (device.getName() == null)
				{
					log.message("Found un-named device:" + device.getType().toString());
				}
				else if (device.getName().equals(name)) return device;
			}
		}
		return null;
	}

	/** Add a new room device to the bridge * */
	protected BLMDevice addRoomDevice(BWSNetworkBridge net_brdg, int netbridge_serial, int mac, int lmclass, int lmtype)
	{
		BLMDevice lmdevice = null;
		// Maps the type code read from the room's device list to its device class and adds the
		// device under the bridge, named with a prefix plus the serial. Type 5 and unknown types
		// return null and add nothing, so the caller leaves them out of its device list.
		switch (lmtype)
		{
			case 5:
				// ignore network bridge
				break;
			case 11: // LMSW_101
				lmdevice = new BWSLMSW101(mac, lmclass, lmtype);
				// The long mask makes a negative int serial print as its unsigned value: mac -2
				// gives LMSW_4294967294 rather than LMSW_-2.
				net_brdg.add("LMSW_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 12: // LMSW_102
				lmdevice = new BWSLMSW102(mac, lmclass, lmtype);
				net_brdg.add("LMSW_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 13: // LMSW_103
				lmdevice = new BWSLMSW103(mac, lmclass, lmtype);
				net_brdg.add("LMSW_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 14: // LMSW_104
				lmdevice = new BWSLMSW104(mac, lmclass, lmtype);
				net_brdg.add("LMSW_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 15: // LMSW_105
				lmdevice = new BWSLMSW105(mac, lmclass, lmtype);
				net_brdg.add("LMSW_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 16: // LMSW_108
				lmdevice = new BWSLMSW108(mac, lmclass, lmtype);
				net_brdg.add("LMSW_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 19: // LMDM_101
				lmdevice = new BWSLMDM101(mac, lmclass, lmtype);
				// Only this type also gets a device name set at creation.
				lmdevice.setDeviceName("One Button Dimmer Switch");
				net_brdg.add("LMDM_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 20: // LMDM_102
				lmdevice = new BWSLMDM102(mac, lmclass, lmtype);
				net_brdg.add("LMDM_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 32: // LMIO_101
				lmdevice = new BWSLMIO101(mac, lmclass, lmtype);
				net_brdg.add("LMIO_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 40: // LMPC_100
				lmdevice = new BWSLMPC100(mac, lmclass, lmtype);
				net_brdg.add("LMPC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 41: // LMUC_100
				lmdevice = new BWSLMUC100(mac, lmclass, lmtype);
				net_brdg.add("LMUC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 42: // LMDC_100
				lmdevice = new BWSLMDC100(mac, lmclass, lmtype);
				net_brdg.add("LMDC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 43: // LMPX_100
				lmdevice = new BWSLMPX100(mac, lmclass, lmtype);
				net_brdg.add("LMPX_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 44: // LMDX_100
				lmdevice = new BWSLMDX100(mac, lmclass, lmtype);
				net_brdg.add("LMDX_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 50: // LMDW_101
				lmdevice = new BWSLMDW101(mac, lmclass, lmtype);
				net_brdg.add("LMDW_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 51: // LMDW_102
				lmdevice = new BWSLMDW102(mac, lmclass, lmtype);
				net_brdg.add("LMDW_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 52: // LMPW_101
				lmdevice = new BWSLMPW101(mac, lmclass, lmtype);
				net_brdg.add("LMPX_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 53: // LMPW_102
				lmdevice = new BWSLMPW102(mac, lmclass, lmtype);
				net_brdg.add("LMPX_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 70: // LMLS_400
				lmdevice = new BWSLMLS400(mac, lmclass, lmtype);
				net_brdg.add("LMLS_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 71: // LMLS_500
				lmdevice = new BWSLMLS500(mac, lmclass, lmtype);
				net_brdg.add("LMLS_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 90: // LMIO__301
				lmdevice = new BWSLMIO301(mac, lmclass, lmtype);
				net_brdg.add("LMIO_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 102: // LMPL_101
				lmdevice = new BWSLMPL101(mac, lmclass, lmtype);
				net_brdg.add("LMPL_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 103: // LMPL_201
				lmdevice = new BWSLMPL201(mac, lmclass, lmtype);
				net_brdg.add("LMPL_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 104: // LMPL_202
				lmdevice = new BWSLMPL202(mac, lmclass, lmtype);
				net_brdg.add("LMPL_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 105: // LMPL_201DK
				lmdevice = new BWSLMPL201DK(mac, lmclass, lmtype);
				net_brdg.add("LMPL_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 107: // LMPL_202DK
				lmdevice = new BWSLMPL202DK(mac, lmclass, lmtype);
				net_brdg.add("LMPL_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 110: // LMRC_101
				lmdevice = new BWSLMRC101(mac, lmclass, lmtype);
				net_brdg.add("LMRC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 111: // LMRC_102
				lmdevice = new BWSLMRC102(mac, lmclass, lmtype);
				net_brdg.add("LMRC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 112: // LMRC_211
				lmdevice = new BWSLMRC211(mac, lmclass, lmtype);
				// When the value that loadRoom passes in as netbridge_serial equals this device's
				// serial, the device type becomes the LMRC_31x form. The same check appears for
				// types 113 and 114.
				if (netbridge_serial == mac) lmdevice.setDeviceType("LMRC_311"); // the room device has this serial number
				net_brdg.add("LMRC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 113: // LMRC_212
				lmdevice = new BWSLMRC212(mac, lmclass, lmtype);
				if (netbridge_serial == mac) lmdevice.setDeviceType("LMRC_312"); // the room device has this serial number
				net_brdg.add("LMRC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 114: // LMRC_213
				lmdevice = new BWSLMRC213(mac, lmclass, lmtype);
				if (netbridge_serial == mac) lmdevice.setDeviceType("LMRC_313");// the room device has this serial number
				net_brdg.add("LMRC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 117: // LMRC_221
				lmdevice = new BWSLMRC221(mac, lmclass, lmtype);
				net_brdg.add("LMRC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 118: // LMRC_222
				lmdevice = new BWSLMRC222(mac, lmclass, lmtype);
				net_brdg.add("LMRC_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			case 152: // LMIO_102
				lmdevice = new BWSLMIO102(mac, lmclass, lmtype);
				net_brdg.add("LMIO_" + Long.toString(0xffffffffL & mac), lmdevice);
				break;
			default:
				// Unknown types are only logged; the null return keeps them out of the room's
				// device list.
				log.message("Failed to find reference for device type: " + lmtype);
				break;
		}
		return lmdevice;
	}

	/** Walk the room to scope out what the room contains. * */
	public void loadRoomDevices(BWSNetworkBridge net_brdg, float obvious_firmware, int netbridge_serial)
	{
		try
		{
			if (BSegManBacnet.findService().getDebugMode())
				log.message("BacnetAddress:" + net_brdg.getAddress().getAddressType() + " " + net_brdg.getAddress().getNetworkNumber() + " " + net_brdg.getAddress().getMacAddress());

			// Overwrites the description that loadRoom set with the string read from property 28
			// of the bridge.
			net_brdg.setDescription(BacnetWrite.readBACnetString(net_brdg.getAddress(), net_brdg.getObjectId(), 28));

			int devCount = -1;
			// service need upgrade 0:8
			int prop = 8602; // local_device_list
			// Array index 0 of property 8602 is read for the element count, and elements
			// 1..devCount are then read one by one below. If this read returns null, the room's
			// devices are left untouched.
			byte[] value = BacnetWrite.readProperty(net_brdg.getAddress(), net_brdg.getObjectId(), prop, 0); // get the number of devices
			if (value == null)
			{
				log.message("ERROR: Failed to get the 8602 item count");
				return;
			}
			// Decoding the count can throw. A BacnetException here lands in the outer handler,
			// which reports that the item count could not be read.
			BValue[] bv = AsnUtil.fromAsn(value);
			devCount = Integer.parseInt(bv[0].toString());
			if (BSegManBacnet.findService().getDebugMode()) log.message("Found " + devCount + " devices in room");

			ArrayList rm_device_list = new ArrayList();
			if (blmDeviceClass == null) blmDeviceClass = loadClass("[Lcom.belvanor.device.BLMDevice;", false);
			// Mark phase for room devices: every existing device gets a tmpDiscovery flag. The
			// flag is removed below when the device appears in the list again, and devices still
			// flagged after the loop are deleted.
			BLMDevice[] roomdevices = (BLMDevice[]) net_brdg.getChildren(blmDeviceClass);
			for (int ii = 0; ii < roomdevices.length; ii++)
				roomdevices[ii].add("tmpDiscovery", BBoolean.make(true));

			for (int ii = 1; ii <= devCount; ii++)
			{
				try
				{
					byte[] val = BacnetWrite.readProperty(net_brdg.getAddress(), net_brdg.getObjectId(), prop, ii);
					value = val;
					// Each element decodes to at least a device id, a type and a class. When five
					// or more values are present, positions 3 and 4 are the firmware interface and
					// feature numbers.
					BValue[] properties = AsnUtil.fromAsn(value);
					long deviceID = Long.parseLong(properties[0].toString());
					// The cast keeps the low 32 bits of the device id; lookupDevice matches
					// existing devices by this value.
					int mac = (int) (deviceID & 0xffffffff);
					int lmtype = Integer.parseInt(properties[1].toString());
					int lmclass = Integer.parseInt(properties[2].toString());
					int firmware_interface = -1;
					int firmware_feature = -1;
					if (properties.length >= 5)
					{
						firmware_interface = Integer.parseInt(properties[3].toString());
						firmware_feature = Integer.parseInt(properties[4].toString());
						log.message("DeviceID:" + deviceID + " interfaceVer:" + firmware_interface + " featureVer:" + firmware_feature);
					}

					BLMDevice lmdevice = null;
					if (BSegManBacnet.findService().getDebugMode()) log.message("Loading device MAC:" + deviceID + " Class:" + lmclass + " Type:" + lmtype);

					BLMDevice existing = net_brdg.lookupDevice(mac);
					if (existing != null)
					{
						// does the found device have the same class and type
						existing.remove("tmpDiscovery");
						// An existing device with the same class and type is reused, keeping its
						// links and settings. A mismatch means a different kind of device now
						// reports this serial, so the old component is removed and a new one is
						// created in its place.
						if (existing.getLmclass() == lmclass && existing.getLmtype() == lmtype)
						{
							lmdevice = existing;
							rm_device_list.add(lmdevice);
						}
						else
						{
							// type not same - device must have been swapped out - remove old device
							appendReport("Found new device with conflicting serial number and type in room " + net_brdg.getDisplayName(null) + ". Replacing old device");
							log.message("Found new device type is same serial as old device");
							try
							{
								net_brdg.remove(existing.getName());
								lmdevice = addRoomDevice(net_brdg, netbridge_serial, mac, lmclass, lmtype);
								if (lmdevice != null) rm_device_list.add(lmdevice);
							}
							catch (Exception ex)
							{
								appendReport("Unable to remove existing slot for device:" + existing.getName());
								log.message("Unable to remove existing slot for device.");
							}
						}

						if (lmdevice == null && existing != null) lmdevice = existing;
					}
					else
					{
						lmdevice = addRoomDevice(net_brdg, netbridge_serial, mac, lmclass, lmtype);
						if (lmdevice != null) rm_device_list.add(lmdevice);
					}

					// Firmware is stored as interface.feature, with the feature zero-padded to two
					// digits: interface 4 and feature 7 give 4.07, while feature 12 gives 4.12.
					if (lmdevice != null && firmware_interface != -1 && firmware_feature != -1)
					{
						String fV = Integer.toString(firmware_interface) + '.';
						if (firmware_feature < 10) fV += '0' + Integer.toString(firmware_feature);
						else fV += firmware_feature;
						lmdevice.setFirmwareVersion(fV);
					}
				}
				catch (BacnetException ex)
				{
					appendReport("ERROR: Failed to parse item " + ii + " of property " + prop + " for room:" + net_brdg.getDisplayName(null));
					log.message("ERROR: Failed to parse item " + ii + " of property " + prop);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			// Sweep phase: any device still carrying tmpDiscovery was not in the list just read
			// and is removed from the bridge.
			if (blmDeviceClass == null) blmDeviceClass = loadClass("[Lcom.belvanor.device.BLMDevice;", false);
			roomdevices = (BLMDevice[]) net_brdg.getChildren(blmDeviceClass);
			for (int ii = 0; ii < roomdevices.length; ii++)
			{
				if (roomdevices[ii].get("tmpDiscovery") != null)
				{
					// device not in latest list of devices - remove from panel - it no longer exists
					appendReport("Remove missing device (" + roomdevices[ii].getDisplayName(null) + ") from room:" + net_brdg.getDescription() + " - " + net_brdg.getDisplayName(null) + '\n');
					net_brdg.remove(roomdevices[ii]);
				}
			}

			if (rm_device_list.size() > 0)
			{
				// Sorting puts the devices in BLMDevice's natural order. The per-type counters
				// assigned next become object-instance offsets and point names, so this order
				// decides which device is bound to which BACnet objects.
				Collections.sort(rm_device_list);
				// lmswcount numbers switches and IO devices, and lmscount numbers sensors.
				// lmpccount counts photocells, and the two LMLS counters count light sensors.
				// lmrccnt numbers relay controllers, and lmrccount totals the loads they are
				// expected to have, which the load scan below uses as its target.
				int lmswcount = 0;
				int lmrccount = 0;
				int lmscount = 0;
				int lmpccount = 0;
				int lmrccnt = 0;
				int lmls400count = 0;
				int lmls500count = 0;
				for (int ii = 0; ii < rm_device_list.size(); ii++)
				{
					BLMDevice lmdevice = null;
					lmdevice = (BLMDevice) rm_device_list.get(ii);
					switch (lmdevice.getLmtype())
					{
						case 5: // network bridge
							break;
						case 11: // LMSW_101
							lmswcount++;
							boolean locked = false;
							// Switch lock points exist only when the bridge firmware number is
							// above 3.26. The same test is repeated for each switch-like type
							// below.
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 1);
							break;
						case 12: // LMSW_102
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 2);
							break;
						case 13: // LMSW_103
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 3);
							break;
						case 14: // LMSW_104
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 4);
							break;
						case 15: // LMSW_105
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 5);
							break;
						case 16: // LMSW_108
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 8);
							break;
						case 19: // LMDM_101
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 1);
							break;
						case 20: // LMDM_102
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 2);
							break;
						case 32: // LMIO_101
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							// LMIO devices are numbered together with the switches and get two
							// buttons through addLMIOPoints. Their description is then replaced
							// with LMIO_ plus the serial.
							addLMIOPoints(net_brdg, lmdevice, locked, lmswcount, 2);
							lmdevice.setDescription("LMIO_" + lmdevice.getSerialNumber());
							break;
						case 40: // LMPC_100
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 1);
							break;
						case 41: // LMUC_100
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 2);
							break;
						case 42: // LMDC_100
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 3);
							break;
						case 43: // LMPX_100
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 1);
							break;
						case 44: // LMDX_100
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 3);
							break;
						case 50: // LMDW_101
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 3);
							// Types 50 to 53 get both sensor points and switch points, so they
							// advance both the sensor counter and the switch counter.
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 1);
							break;
						case 51: // LMDW_102
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 3);
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 2);
							break;
						case 52: // LMPW_101
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 1);
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 1);
							break;
						case 53: // LMPW_102
							lmscount++;
							addSensorPoints(net_brdg, lmdevice, lmscount, 1);
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addSwitchPoints(net_brdg, lmdevice, locked, lmswcount, 2);
							break;
						case 70: // LMLS_400
							lmls400count++;
							addLMLS400Points(net_brdg, lmdevice, lmls400count);
							break;
						case 71: // LMLS_500
							lmls500count++;
							addLMLS500Points(net_brdg, lmdevice, lmls500count);
							break;
						case 90: // LMIO__301
							lmpccount++;
							addPhotocellPoints(net_brdg, lmdevice, lmpccount);
							break;
						case 102: // LMPL_101
							// The controller index is incremented before the call, and the load
							// total is advanced after it by one per load of that type. For
							// example, an LMRC_102 followed by an LMRC_101 gives controller
							// indexes 1 and 2 and a load total of 3.
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++;
							break;
						case 103: // LMPL_201
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++;
							break;
						case 104: // LMPL_202
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++;
							lmrccount++;
							break;
						case 105: // LMPL_201DK
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++;
							break;
						case 107: // LMPL_202DK
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++;
							lmrccount++;
							break;
						case 110: // LMRC_101
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++;
							break;
						case 111: // LMRC_102
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++; // count relays
							lmrccount++; // count relays
							break;
						case 112: // LMRC_211
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++; // count relays
							break;
						case 113: // LMRC_212
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++; // count relays
							lmrccount++;
							break;
						case 114: // LMRC_213
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++; // count relays
							lmrccount++;
							lmrccount++;
							break;
						case 117: // LMRC_221
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++; // count relays
							break;
						case 118: // LMRC_222
							++lmrccnt;
							addRCPoints(net_brdg, lmdevice, lmrccnt, lmrccount + 1);
							lmrccount++; // count relays
							lmrccount++;
							break;
						case 152: // LMIO_102
							lmswcount++;
							locked = false;
							if (obvious_firmware > 3.26)
							{
								locked = true;
							}
							addLMIOPoints(net_brdg, lmdevice, locked, lmswcount, 2);
							lmdevice.setDescription("LMIO_" + lmdevice.getSerialNumber());
							break;
						default:
							log.message("Failed to find reference for device type " + lmdevice.getLmtype());
							break;
					}
					// Called for every device in the list, including types that matched no case
					// above.
					lmdevice.createBacnetWrites();
				} // for loop of devices

				int load_found_count = 0;
				int tmp_index = 0;
				int rc_index = 0;
				// Load scan: analog output objects 1 to 64 are probed, and each object's serial,
				// read through getPointMac, identifies which relay controller owns it. The loop
				// stops as soon as the number of loads found equals lmrccount.
				for (int ii = 1; ii <= 64; ii++)
				{
					BBacnetObjectIdentifier ident = BBacnetObjectIdentifier.make(1, ii);
					int mac = getPointMac(net_brdg.getAddress(), ident);
					if (mac != -1)
					{
						BLMDevice lmdevice = net_brdg.lookupDevice(mac);
						if (lmdevice instanceof BWSLMRC)
						{
							BWSLMRC lmrc = (BWSLMRC) lmdevice;
							// An existing point for this object is reused and unmarked. Otherwise
							// a new writable numeric point replaces any slot already named
							// Load<n>.
							BComponent bp = findPoint(net_brdg.getPoints(), ident, 85, -1);
							if (bp == null)
							{
								bp = new BNumericWritable();
								String loadName = "Load" + ii;
								if (net_brdg.getPoints().getSlot(loadName) != null) net_brdg.getPoints().remove(loadName);
								net_brdg.getPoints().add(loadName, bp);
							}
							else pointClean((BControlPoint) bp);

							BBacnetNumericProxyExt pe = new BBacnetNumericProxyExt();
							updateProxyExt((BControlPoint) bp, pe, ident);
							((BControlPoint) bp).setFacets(BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0, 100));

							// Firmware above 3.46 reports the load's index within its controller
							// directly in property 8605. Older firmware derives it instead:
							// consecutive objects returning the same property 8600 value count up
							// from 0, and a new value restarts at 0. For example, values A, A, B
							// give indexes 0, 1, 0.
							if (obvious_firmware > 3.46)
								rc_index = BacnetWrite.readBACnetUnsigned(net_brdg.getAddress(), ident, 8605);
							else
							{
								int test_rc_index = BacnetWrite.readBACnetUnsigned(net_brdg.getAddress(), ident, 8600); // find rc index
								if (test_rc_index != tmp_index) rc_index = 0;
								else rc_index++;
								tmp_index = test_rc_index;
							}

							boolean new_load = false;
							// The controller's load at that index is reused when present;
							// otherwise a new BLMLoad is created and added under Load<n>,
							// replacing any slot with that name.
							BLMLoad load = lmrc.getLoad(rc_index);
							if (load == null)
							{
								load = new BLMLoad();
								new_load = true;
							}

							load.setNum(ii);

							String loadName = "Load" + ii;
							String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), ident);
							if (description.equals("")) loadName = loadName;
							load.setRcIndex(rc_index);
							load.setDescription(description.equals("") ? "Load " + ii : description, BacnetWrite.ignore);
							if (new_load)
							{
								if (lmrc.getSlot(loadName) != null) lmrc.remove(loadName);
								lmrc.add(loadName, load);
							}
							else if (!load.getName().equals(loadName))
							{
								Property p = lmrc.getProperty(load.getName());
								lmrc.rename(p, loadName);
							}
							// Existing links into levelIn from this bridge's points are removed
							// before the point's out is linked again, so repeated discovery does
							// not stack links.
							setLink(net_brdg, "levelIn", (BControlPoint) bp, load);
							load.createBacnetWrites();

							// Boolean relay points on binary output objects with the same number
							// are added only when the service option for boolean loads is on.
							if (BSegManBacnet.findService().getDiscoverBooleanLoads())
							{
								BControlPoint boolPt = findPoint(net_brdg.getPoints(), BBacnetObjectIdentifier.make(4, ii), 85, -1);
								if (boolPt == null)
								{
									boolPt = new BBooleanWritable();
									String relayName = "Relay" + ii;
									net_brdg.getPoints().add(relayName, boolPt);
								}
								else pointClean(boolPt);

								BBacnetBooleanProxyExt pbe = new BBacnetBooleanProxyExt();
								updateProxyExt(boolPt, pbe, BBacnetObjectIdentifier.make(4, ii));
								boolPt.setFacets(BFacets.make("trueText", BString.make("On"), "falseText", BString.make("Off")));
							}
							load_found_count++;
						}
					}
					if (load_found_count == lmrccount) break; // total loads found
				}
				// A shortfall is only reported; the loads that were found stay configured.
				if (load_found_count < lmrccount) appendReport("ERROR: Missing loads in room. Expected=" + lmrccount + " Found=" + load_found_count);
			}
		}
		catch (BacnetException ex)
		{
			appendReport("ERROR: Failed to get 8602 item count for room: " + net_brdg.getDisplayName(null));
			log.message("ERROR: Failed to get the 8602 item count");
		}
	}

	/** Add a LMLS_400 ambient light sensor to the bridge * */
	public void addLMLS400Points(BWSNetworkBridge net_brdg, BLMDevice lmdevice, int lmls400count)
	{
		BLMLS lmls = (BLMLS)lmdevice;
		lmls.setNumberInRoom(lmls400count);
		// Object instances are offset by the sensor's number in the room. Sensor 2 reads its
		// description from analog input 4002, gets analog values 4102 to 4502 for rate and
		// setpoints, and gets multistate values 4102 and 4002.
		String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), BBacnetObjectIdentifier.make(0, 4000 + lmls400count));
		// A blank description or the bare model text falls back to LMLS_ plus the unsigned serial.
		if (description.trim().equals("") || description.trim().equals("LMLS-400"))
			lmdevice.setDescription("LMLS_" + Long.toString(0xffffffffL & lmdevice.getSerialNumber()));
		else lmdevice.setDescription(description.trim());

		BFacets facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 1, 0, 65535.5);
		setPoint(net_brdg, 0, (4000 + lmls400count), "LMLS400Sensor" + Integer.toString(lmls400count), facet, lmls, "level");

		facet = BFacets.makeNumeric(UnitDatabase.getUnit("percent per second"), 0, 1, 100);
		setPoint(net_brdg, 2, (4100 + lmls400count), "LMLS" + Integer.toString(lmls400count) + "FadeRate", facet, lmls, "fadeRate");

		facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 1, 255);
		setPoint(net_brdg, 2, (4200 + lmls400count), "LMLS" + Integer.toString(lmls400count) + "DaySetpoint", facet, lmls, "daySetpoint");

		facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 1, 255);
		setPoint(net_brdg, 2, (4300 + lmls400count), "LMLS" + Integer.toString(lmls400count) + "NightSetpoint", facet, lmls, "nightSetpoint");

		facet = BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 3, 30);
		setPoint(net_brdg, 2, (4400 + lmls400count), "LMLS" + Integer.toString(lmls400count) + "OffSetpointDelay", facet, lmls, "offSetpointDelay");

		facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 1, 3000);
		setPoint(net_brdg, 2, (4500 + lmls400count), "LMLS" + Integer.toString(lmls400count) + "SetpointOn", facet, lmls, "setpointOn");

		facet = BFacets.makeEnum(BEnumRange.make(BOffMultiplierType.TYPE));
		setPoint(net_brdg, 19, (4100 + lmls400count), "LMLS" + Integer.toString(lmls400count) + "SetpointOff", facet, lmls, "setpointOff");

		facet = BFacets.makeEnum(BEnumRange.make(BDaylightOperationMode.TYPE));
		setPoint(net_brdg, 19, (4000 + lmls400count), "LMLS" + Integer.toString(lmls400count) + "OperationMode", facet, lmls, "operationMode");

	}

	/** Add a LMLS_500 ambient light sensor to the bridge * */
	public void addLMLS500Points(BWSNetworkBridge net_brdg, BLMDevice lmdevice, int lmls500count)
	{
		BLMLS lmls = (BLMLS)lmdevice;
		lmls.setNumberInRoom(lmls500count);
		String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), BBacnetObjectIdentifier.make(0, 5000 + lmls500count));
		if (description.trim().equals("") || description.trim().equals("LMLS-500"))
			lmdevice.setDescription("LMLS_" + Long.toString(0xffffffffL & lmdevice.getSerialNumber()));
		else lmdevice.setDescription(description.trim());

		BFacets facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 1, 0, 65535.5);
		setPoint(net_brdg, 0, (5000 + lmls500count), "LMLS500_" + Integer.toString(lmls500count), facet, lmls, "level");

		// Zone points are created and the zone slots shown only when the bridge firmware number is
		// above 4.17. Otherwise the slots are hidden and their links from bridge points are
		// removed.
		if (net_brdg.getFirmwareVersionNumber() > 4.17)
		{
			facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 0, 200);
			setPoint(net_brdg, 2, (5100 + lmls500count), "LMLS500_" + Integer.toString(lmls500count) + "Zone1", facet, lmls, "zone1");

			facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 0, 200);
			setPoint(net_brdg, 2, (5200 + lmls500count), "LMLS500_" + Integer.toString(lmls500count) + "Zone2", facet, lmls, "zone2");

			facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 0, 200);
			setPoint(net_brdg, 2, (5300 + lmls500count), "LMLS500_" + Integer.toString(lmls500count) + "Zone3", facet, lmls, "zone3");

			showSlot(lmls, "zone1");
			showSlot(lmls, "zone2");
			showSlot(lmls, "zone3");
		}
		else
		{
			hideSlot(lmls, "zone1");
			hideSlot(lmls, "zone2");
			hideSlot(lmls, "zone3");
		}
	}

	/** Add a LMPL_101 relay panel controller to the bridge * */
	public void addRCPoints(BWSNetworkBridge net_brdg, BLMDevice lmdevice, int rcindex, int relayIndex)
	{
		BWSLMRC lmrc = (BWSLMRC)lmdevice;
		lmrc.setNumberInRoom(rcindex);
		try
		{
			// The description comes from analog value object rcindex. A blank value or one of the
			// listed default texts falls back to LMRC_ plus the unsigned serial. Any exception
			// here is only logged.
			String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), BBacnetObjectIdentifier.make(2, rcindex));
			if (description.trim().equals("") || description.trim().equals("Loads Instaneous Power") || description.trim().equals("Default Description"))
			{
				lmdevice.setDescription("LMRC_" + Long.toString(0xffffffffL & lmdevice.getSerialNumber()));
			}
			else lmdevice.setDescription(description.trim());
		}
		catch (Exception e)
		{
			log.message("ERROR: Unable to set rc description " + rcindex);
		}
		
		// just make sure the names are correct
		for (int ii = 0; ii < lmrc.getLoadCount(); ii++)
		{
			BLMLoad read_load = lmrc.getLoad(ii);
			if (read_load != null)
			{
				String loadName = "Load" + (char) ('A' + ii);
				if (!read_load.getName().equalsIgnoreCase(loadName))
				{
					Slot slot = lmrc.getSlot(read_load.getName());
					lmrc.rename(slot.asProperty(), loadName);
				}
			}
		} // for loop

		BFacets facet = BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 2, 0, 65535);
		// Watts is created read-only because the last argument is false. Voltage on 400+rcindex
		// and current on 500+rcindex are created writable. For controller 2 these are analog
		// values 2, 402 and 502.
		setPoint(net_brdg, 2, rcindex, "RoomController" + Integer.toString(rcindex) + "Watts", facet, lmrc, "watts", null, false);

		facet = BFacets.makeNumeric(UnitDatabase.getUnit("volt"), 0, 0, 400);
		setPoint(net_brdg, 2, (400 + rcindex), "RoomController" + Integer.toString(400 + rcindex) + "Voltage", facet, lmrc, "voltage");

		facet = BFacets.makeNumeric(UnitDatabase.getUnit("ampere"), 0, 0, 25.5);
		setPoint(net_brdg, 2, (500 + rcindex), "RoomController" + Integer.toString(500 + rcindex) + "Current", facet, lmrc, "current");

	}

	/** Add a sensor (LMPC_100,LMUC_100,LMDC_100) to bridge * */
	public void addSensorPoints(BWSNetworkBridge net_brdg, BLMDevice lmdevice, int lmscount, int type)
	{
		// BLMSensor and BLMWallSensor receive the same set of points; any other class is only
		// logged. For sensor n: time delay is analog value 100+n and detection state is binary
		// input n. PIR sensitivity is analog value 200+n for types 1 and 3, and ultrasonic
		// sensitivity is 300+n for types 2 and 3.
		if (lmdevice instanceof BLMSensor)
		{
			BLMSensor lms = (BLMSensor)lmdevice;
			lms.setNumberInRoom(lmscount);
			String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), BBacnetObjectIdentifier.make(3, lmscount));
			if (description.trim().equals("") || description.trim().equals("Default Description"))
				lmdevice.setDescription("Sensor_" + Long.toString(0xffffffffL & lmdevice.getSerialNumber()));
			else lms.setDescription(description.trim());

			BFacets facet = BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 2, 0, 65535);
			setPoint(net_brdg, 2, (100 + lmscount), "Sensor" + Integer.toString(lmscount) + "TimeDelay", facet, lms, "timeDelay");

			facet = BFacets.make("trueText", BString.make("Occupied"), "falseText", BString.make("Unoccupied"));
			setPoint(net_brdg, 3, lmscount, "Sensor" + Integer.toString(lmscount) + "DetectionState", facet, lms, "detectionState");

			if ((type == 1) || (type == 3)) // 1=PIR,2=US,3=both
			{
				facet = BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0, 100);
				// The point name embeds 200+n, so sensor 1 gets Sensor201PIRSensitivity, while its
				// time delay point is named Sensor1TimeDelay.
				setPoint(net_brdg, 2, (200 + lmscount), "Sensor" + Integer.toString(200 + lmscount) + "PIRSensitivity", facet, lms, "pIRSensitivity");
			}
			if ((type == 2) || (type == 3))
			{
				facet = BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0, 100);
				setPoint(net_brdg, 2, (300 + lmscount), "Sensor" + Integer.toString(300 + lmscount) + "UltrasonicSensitivity", facet, lms, "ultrasonicSensitivity");
			}
			lms.createBacnetWrites();
		}
		else if (lmdevice instanceof BLMWallSensor)
		{
			BLMWallSensor ws = (BLMWallSensor)lmdevice;
			ws.setSensorNumberInRoom(lmscount);
			String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), BBacnetObjectIdentifier.make(3, lmscount));
			if (description.trim().equals("") || description.trim().equals("Default Description"))
				lmdevice.setDescription("Sensor_" + Long.toString(0xffffffffL & lmdevice.getSerialNumber()));
			else ws.setDescription(description.trim());

			BFacets facet = BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 2, 0, 65535);
			setPoint(net_brdg, 2, (100 + lmscount), "Sensor" + Integer.toString(lmscount) + "TimeDelay", facet, ws, "timeDelay");

			facet = BFacets.make("trueText", BString.make("Occupied"), "falseText", BString.make("Unoccupied"));
			setPoint(net_brdg, 3, lmscount, "Sensor" + Integer.toString(lmscount) + "DetectionState", facet, ws, "detectionState");

			if ((type == 1) || (type == 3)) // 1=PIR,2=US,3=both
			{
				facet = BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0, 100);
				setPoint(net_brdg, 2, (200 + lmscount), "Sensor" + Integer.toString(200 + lmscount) + "PIRSensitivity", facet, ws, "pIRSensitivity");
			}
			if ((type == 2) || (type == 3))
			{
				facet = BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0, 100);
				setPoint(net_brdg, 2, (300 + lmscount), "Sensor" + Integer.toString(300 + lmscount) + "UltrasonicSensitivity", facet, ws, "ultrasonicSensitivity");
			}
			ws.createBacnetWrites();
		}
		else
			log.error("Unable to handle sensor type:" + lmdevice.getClass().getName());
	}

	/** Add a wall switch (LMSW_1xx) to the bridge * */
	public void addSwitchPoints(BWSNetworkBridge net_brdg, BLMDevice lmdevice, boolean locked, int lmswcount, int buttonCount)
	{
		BBacnetPointDeviceExt deviceExtension = net_brdg.getPoints();
		BLMSwitch lmss = (BLMSwitch)lmdevice;
		lmss.setNumberInRoom(lmswcount);
		// The description is chosen by class in this order. A switch that is none of these gets
		// Switch_ plus the unsigned serial.
		if (lmdevice instanceof BWSLMDM101)
			lmss.setDescription("Dimmer_" + Long.toString(0xffffffffL & lmss.getSerialNumber()));
		else if (lmdevice instanceof BWSLMSW105)
			lmss.setDescription("SceneSwitch_" + Long.toString(0xffffffffL & lmss.getSerialNumber()));
		else if (lmdevice instanceof BLMWallSensor)
		{
			lmss.setNumberInRoom(lmswcount);
			lmss.setDescription("WallMountSensor_" + Long.toString(0xffffffffL & lmss.getSerialNumber()));
		}
		else
			lmss.setDescription("Switch_" + Long.toString(0xffffffffL & lmss.getSerialNumber()));

		// Locked switches get binary value 100+n, named SwitchLockStatus<n>; for the second switch
		// that is object 102.
		if (locked) // if this is a locked switch
		{
			BFacets facet = BFacets.make("trueText", BString.make("Locked"), "falseText", BString.make("Unlocked"));
			setPoint(net_brdg, 5, (100 + lmswcount), "SwitchLockStatus" + lmswcount, facet, lmdevice, "switchLockStatus");
		}
		else
		{
			//we're in unlocked mode - make sure we don't have a bacnet binary on a locked switch slot
			BControlPoint pt = findPoint(deviceExtension, BBacnetObjectIdentifier.make(5, 100 + lmswcount), 85, -1);
			pointClean(pt);
			Slot slot = lmdevice.getSlot("switchLockStatus");
			lmdevice.setFlags(slot, lmdevice.getFlags(slot) | 4); // hidden
			deleteLinks(lmdevice, "switchLockStatus");
		}

		// Button objects are binary inputs numbered switch*100+button: button 3 of switch 2 is
		// object 203, with a point named IO2Button3. Missing buttons are created, and descriptions
		// are refreshed from the device on every pass.
		for (int ii = 1; ii <= buttonCount; ii++)
		{
			BBacnetObjectIdentifier btnIdent = BBacnetObjectIdentifier.make(3, lmswcount * 100 + ii);
			BLMButton btn = ((BLMSwitch) lmdevice).getButton(ii);
			if (btn == null)
			{
				btn = new BLMButton();
				btn.setNum(ii);
				String slotName = "Button" + Integer.toString(ii);
				if (lmdevice.get(slotName) == null)
					lmdevice.add(slotName, btn);
				btn.createBacnetWrites();
			}
			String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), btnIdent);
			btn.setDescription(description);
			btn.doUpdateButtonMode();
			BFacets facet = BFacets.make("trueText", BString.make("On"), "falseText", BString.make("Off"));
			String name = "IO" + Integer.toString(lmswcount) + "Button" + Integer.toString(ii);
			// The tuning policy name Slow$20Polling is applied only when updateProxyExt installs a
			// new proxy on the point.
			setPoint(net_brdg, 3, (lmswcount * 100) + ii, name, facet, btn, "state", "Slow$20Polling");
		}
	}

	/** Add a LMIO_101 relay panel controller to the bridge * */
	public void addLMIOPoints(BWSNetworkBridge net_brdg, BLMDevice lmdevice, boolean locked, int lmswcount, int buttonCount)
	{
		BBacnetPointDeviceExt deviceExtension = net_brdg.getPoints();
		BLMSwitch lmss = (BLMSwitch)lmdevice;
		lmss.setNumberInRoom(lmswcount);
		// Only the two LMIO classes get a new description here; any other class keeps its current
		// one.
		if (lmdevice instanceof BWSLMIO101)
			lmss.setDescription("IO_" + Long.toString(0xffffffffL & lmss.getSerialNumber()));
		else if (lmdevice instanceof BWSLMIO102)
			lmss.setDescription("PartitionIO_" + Long.toString(0xffffffffL & lmss.getSerialNumber()));

		if (locked) // if this is a locked switch
		{
			BFacets facet = BFacets.make("trueText", BString.make("Locked"), "falseText", BString.make("Unlocked"));
			setPoint(net_brdg, 5, (100 + lmswcount), "SwitchLockStatus" + lmswcount, facet, lmss, "switchLockStatus");
		}
		else
		{
			//we're in unlocked mode - make sure we don't have a bacnet binary on a locked switch slot
			BControlPoint pt = findPoint(deviceExtension, BBacnetObjectIdentifier.make(5, 100 + lmswcount), 85, -1);
			pointClean(pt);
			Slot slot = lmss.getSlot("switchLockStatus");
			lmss.setFlags(slot, lmss.getFlags(slot) | 4); // hidden
			deleteLinks(lmss, "switchLockStatus");
		}

		for (int ii = 1; ii <= buttonCount; ii++)
		{
			BBacnetObjectIdentifier btnIdent = BBacnetObjectIdentifier.make(3, lmswcount * 100 + ii);

			BLMButton btn = lmss.getButton(ii);
			if (btn == null)
			{
				btn = new BLMButton();
				btn.setNum(ii);
				// Unlike addSwitchPoints, the button slot is added without first checking for an
				// existing slot of the same name.
				lmss.add("Button" + Integer.toString(ii), btn);
				btn.createBacnetWrites();
			}
			String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), btnIdent);
			btn.setDescription(description);
			btn.doUpdateButtonMode();
			BFacets facet = BFacets.make("trueText", BString.make("On"), "falseText", BString.make("Off"));
			String name = "IO" + Integer.toString(lmswcount) + "Button" + Integer.toString(ii);
			setPoint(net_brdg, 3, (lmswcount * 100) + ii, name, facet, btn, "state", "Slow$20Polling");
		}
	}

	/** Remove all child links of component with slot name * */
	public void deleteLinks(BComponent comp, String slotName)
	{
		// Walks up from comp to the nearest enclosing BBacnetDevice. Only links whose source sits
		// directly in that device's points folder are removed, so links from elsewhere survive.
		BComponent parent = comp;
		while (parent != null)
		{
			if (parent instanceof BBacnetDevice)
			{
				break;
			}
			parent = (BComponent) parent.getParent();
		}
		if (comp == null) return;

		BBacnetPointDeviceExt branch = ((BBacnetDevice) parent).getPoints();
		Slot slot = comp.getSlot(slotName);
		if (slot == null)
		{
			log.error("Inavlid slot name:" + slotName + " for device:" + comp.getName());
			return;
		}
		BLink[] linkArray = comp.getLinks(slot);
		if (linkArray == null)
		{
			log.error("Unable to get links for slot:" + slotName);
			return;
		}
		// go backwards so removal of entries don't affect the index
		for (int ii = linkArray.length; ii > 0; ii--)
		{
			BLink bl = linkArray[ii - 1];
			// Inactive links are resolved through their source ord, and an unresolvable source is
			// skipped. Active links use their source component, and a resolution error is logged.
			if (!bl.isActive())
			{
				BComponent sourceComp = resolveOrd(bl.getSourceOrd());
				if (sourceComp != null && sourceComp.getParent() == branch)
					comp.remove(bl);
			}
			else
			{
				if (!bl.isEnabled()) log.message("Found disabled link");
				try
				{
					if (bl.getSourceComponent().getParent() == branch)
						comp.remove(bl);
				}
				catch (UnresolvedException e)
				{
					log.error("Error resolving link:" + e.getMessage());
				}
			}
		} // for loop of links
	}

	/** Set a bacnet link * */
	private final void setLink(BBacnetDevice room, String slot, BControlPoint bp, BComponent comp)
	{
		// Clearing first leaves exactly one link from bridge points into the slot after each
		// discovery pass.
		deleteLinks(comp, slot);
		BLMDevice.doDisabledLink(bp, "out", comp, slot);
	}

	/** Add LMIO_301 Photocell to bridge * */
	public void addPhotocellPoints(BWSNetworkBridge net_brdg, BLMDevice lmdevice, int lmpccount)
	{
		BWSLMIO301 lmpc = (BWSLMIO301)lmdevice;
		lmpc.setNumberInRoom(lmpccount);
		// Photocell n reads its description from analog input n and binds levelIn to that same
		// object.
		String description = BacnetWrite.readBACnetDescription(net_brdg.getAddress(), BBacnetObjectIdentifier.make(0, lmpccount));
		if (description.trim().equals("") || description.trim().equals("Default Description"))
			lmdevice.setDescription("Photocell_" + Long.toString(0xffffffffL & lmdevice.getSerialNumber()));
		else lmpc.setDescription(description.trim());

		BFacets facet = BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 0, 20000);
		setPoint(net_brdg, 0, (lmpccount), "Photocell" + Integer.toString(lmpccount), facet, lmpc, "levelIn");
	}

	/** Hide the specified device slot * */
	protected void hideSlot(BComponent parent, String slotName)
	{
		// Flag bit 4 is the one this class treats as hidden. Hiding also removes links from bridge
		// points into the slot.
		Slot slot = parent.getSlot(slotName);
		parent.setFlags(slot, parent.getFlags(slot) | 4);
		deleteLinks(parent, slotName);
	}

	/** Show the specified device slot * */
	protected void showSlot(BComponent parent, String slotName)
	{
		Slot slot = parent.getSlot(slotName);
		// Clears only the hidden bit. Links removed by hideSlot are not restored here; setPoint
		// calls recreate them.
		parent.setFlags(slot, parent.getFlags(slot) & ~4);
	}

	/** Scan all properties of room and create entry in device manager * */
	protected void loadRoom(BWSNetworkBridge net_brdg, boolean new_room)
	{
		BBacnetAddress addr = net_brdg.getAddress();
		BBacnetObjectIdentifier ident = net_brdg.getObjectId();

		// The bridge serial is read through getPointMac from the device object. A blank or default
		// description falls back to Room_ plus that serial as unsigned decimal.
		int mac = getPointMac(addr, ident);
		net_brdg.setSerialNumber(mac);
		String roomDescription = BacnetWrite.readBACnetDescription(addr, ident);
		if (roomDescription.trim().equals("") || roomDescription.trim().equals("Default Description") || roomDescription.trim().equals("Network Bridge"))
			net_brdg.setDescription("Room_" + Long.toString(0xffffffffL & mac));
		else net_brdg.setDescription(roomDescription.trim());
		// This value is passed to loadRoomDevices as its netbridge_serial argument.
		int roomServiceNeedUpgrade = BacnetWrite.readBACnetUnsigned(addr, ident, 8604);
		net_brdg.setLocation(BacnetWrite.readBACnetString(addr, ident, 58));
		// The component name uses the device instance number, while the fallback description uses
		// the serial.
		String name = "Room_" + Long.toString(ident.getInstanceNumber());
		net_brdg.setRevision(getDatabaseRevision(addr, ident)); // revision
		// The bridge stays disabled while its points are rebuilt; getDevices enables it after all
		// devices are loaded.
		net_brdg.setEnabled(false);

		if (new_room)
		{
			log.message("Adding room to network: " + name);
			net_brdg.setEnabled(false);
			// Only a new bridge is added to the network; an existing one is updated in place.
			bacnetNetwork.add(name, net_brdg);
		}
		else log.message("Updating room: " + name);

		BFacets facet = BFacets.make("trueText", BString.make("After Hours"), "falseText", BString.make("Normal Hours"));
		setPoint(net_brdg, 5, 1, "AfterHours", facet, net_brdg, "afterHoursIn");

		// The firmware string must be stored before getFirmwareVersionNumber is read, because
		// every version test below and in loadRoomDevices uses that number.
		String strverString = BacnetWrite.readBACnetString(net_brdg.getAddress(), net_brdg.getObjectId(), 44);
		net_brdg.setFirmwareVersion(strverString);
		float obvious_firmware = net_brdg.getFirmwareVersionNumber();
		if (obvious_firmware > 3.26)
		{
			facet = BFacets.make("trueText", BString.make("Locked"), "falseText", BString.make("Unlocked"));
			setPoint(net_brdg, 5, 2, "SwitchLock", facet, net_brdg, "switchLock");
			showSlot(net_brdg, "switchLock");
		}
		else
		{
			hideSlot(net_brdg, "switchLock");
		}

		// Above 4.17, five energy and occupancy points are created and shown, with RoomOccupancy
		// created read-only. On older firmware the same slots are hidden and unlinked.
		if (obvious_firmware > 4.17)
		{
			facet = BFacets.makeNumeric(UnitDatabase.getUnit("square foot"), 0, 0, 65535);
			setPoint(net_brdg, 2, 903, "RoomSize", facet, net_brdg, "roomSize");
			showSlot(net_brdg, "roomSize");

			facet = BFacets.makeNumeric(UnitDatabase.getUnit("watts per square foot"), 0, 0, 65535);
			setPoint(net_brdg, 2, 905, "LightingDensity", facet, net_brdg, "roomWatts");
			showSlot(net_brdg, "roomWatts");

			facet = BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0, 0, 65535);
			setPoint(net_brdg, 2, 904, "LightingWatts", facet, net_brdg, "lightingWatts");
			showSlot(net_brdg, "lightingWatts");

			facet = BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0, 0, 65535);
			setPoint(net_brdg, 2, 906, "PlugLoadWatts", facet, net_brdg, "plugLoadWatts");
			showSlot(net_brdg, "plugLoadWatts");

			facet = BFacets.make("trueText", BString.make("Occupied"), "falseText", BString.make("Unoccupied"));
			setPoint(net_brdg, 5, 3, "RoomOccupancy", facet, net_brdg, "roomOccupancy", null, false);
			showSlot(net_brdg, "roomOccupancy");
		}
		else
		{
			hideSlot(net_brdg, "roomSize");
			hideSlot(net_brdg, "roomWatts");
			hideSlot(net_brdg, "lightingWatts");
			hideSlot(net_brdg, "plugLoadWatts");
			hideSlot(net_brdg, "roomOccupancy");
		}

		facet = BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE));
		// The scene point is multistate value 1, with the scene enum as its range.
		setPoint(net_brdg, 19, 1, "Scene", facet, net_brdg, "scene");

		// Devices are loaded after the bridge's own points exist, and createBacnetWrites runs
		// last, after all points and links are in place.
		loadRoomDevices(net_brdg, obvious_firmware, roomServiceNeedUpgrade);

		net_brdg.createBacnetWrites();

		if (BSegManBacnet.findService().getDebugMode())		appendReport("Finished loading room:" + net_brdg.getName());
	}

	/** Add history to trend writable value changes * */
	private final void addHistory(BWSNetworkBridge net_brdg, BControlPoint pt)
	{
		String histName = pt.getName().toString() + "_History";
		if (pt != null && histName != null && !histName.equals(""))
		{
			if (pt.get(histName) == null)
			{
				BBacnetNumericCovTrendLogExt cov_hist = new BBacnetNumericCovTrendLogExt();
				cov_hist.setHistoryName(BFormat.make("%parent.parent.parent.name%_%parent.name%"));
				pt.add(histName, cov_hist);
			}
		}
	}

	/**
	 * Default overload: no tuning policy name, and a point that may be writable.
	 */
	private final BControlPoint setPoint(BBacnetDevice lmdevice, int objType, int id, String name, BFacets facets, BComponent comp, String slotName)
	{
		return setPoint(lmdevice, objType, id, name, facets, comp, slotName, null, true);
	}

	/** Set point facets and links * */
	private final BControlPoint setPoint(BBacnetDevice lmdevice, int objType, int id, String name, BFacets facets, BComponent comp, String slotName, String tuningName)
	{
		return setPoint(lmdevice, objType, id, name, facets, comp, slotName, tuningName, true);
	}

	/**
	 * Reconciles one proxy point. An existing point for the object is reused and unmarked;
	 * otherwise a point class is chosen from the object type and added under name. When
	 * bPossibleSetPoint is false, a read-only point is created even for output and value types. An
	 * unsupported type is reported and returns null without linking.
	 */
	private final BControlPoint setPoint(BBacnetDevice lmdevice, int objType, int id, String name, BFacets facets, BComponent comp, String slotName, String tuningName, boolean bPossibleSetPoint)
	{
		BBacnetPointDeviceExt modelPoints = lmdevice.getPoints();
		BControlPoint point = null;
		BBacnetObjectIdentifier ident = BBacnetObjectIdentifier.make(objType, id);
		BBacnetProxyExt proxy = null;
		point = findPoint(modelPoints, ident, 85, -1);
		if (point == null)
		{
			switch (objType)
			{
				case 0: //analogInput
					point = new BNumericPoint();
					break;
				case 1: //analogOutput
				case 2://analogValue
					if (bPossibleSetPoint)
						point = new BNumericWritable();
					else point = new BNumericPoint();
					break;
				case 3: //binaryInput
					point = new BBooleanPoint();
					break;
				case 4: //binaryOutput
				case 5: //binaryvalue
					if (bPossibleSetPoint)
						point = new BBooleanWritable();
					else point = new BBooleanPoint();
					break;
				case 13: //multiStateInput
					point = new BEnumPoint();
					break;
				case 14: //multiStateOutput
				case 19: //multiStateValue
					if (bPossibleSetPoint)
						point = new BEnumWritable();
					else point = new BEnumPoint();
					break;
				default: //don't know what to create
					log.message("SetPoint called with invalid Object Type for " + name);
					appendReport("SetPoint called with invalid Object Type for " + name + '\n');
					return null;
			}
			lmdevice.getPoints().add(name, point);
		}
		else pointClean(point);

		// A fresh proxy of the matching kind is built each time, but updateProxyExt keeps the
		// existing one when its type and object id already match.
		switch (objType)
		{
			case 0: //analogInput
			case 1: //analogOutput
			case 2://analogValue
				proxy = new BBacnetNumericProxyExt();
				break;
			case 3: //binaryInput
			case 4: //binaryOutput
			case 5: //binaryvalue
				proxy = new BBacnetBooleanProxyExt();
				break;
			case 13: //multiStateInput
			case 14: //multiStateOutput
			case 19: //multiStateValue
				proxy = new BBacnetEnumProxyExt();
				break;
		} // switch
		updateProxyExt(point, proxy, ident, tuningName);
		point.setFacets(facets);
		// The link runs from the point's out to slotName on comp, after old links from bridge
		// points are cleared.
		setLink(lmdevice, slotName, point, comp);
		return point;
	}

	/** Parse Device onto BWSNetworkBridge and scan * */
	protected BBacnetDevice loadRoomFromDiscovery(BDiscoveryDevice newDevice, int mstpSegment)
	{
		BWSNetworkBridge net_brdg = null;
		boolean new_device = false;
		// An existing device with this object id is refreshed only if it is a network bridge and
		// updates are enabled. A device of any other class is reported and skipped.
		BBacnetDevice bacnetDevice = bacnetNetwork.lookupDevice(newDevice.getObjectId());
		if (bacnetDevice != null)
		{
			if (bacnetDevice instanceof BWSNetworkBridge)
			{
				if (!updateDevices)
				{
					if (BSegManBacnet.findService().getDebugMode())
						log.message("Updates Disabled: Already have device. Ignore Device");
					return null;
				}
				net_brdg = (BWSNetworkBridge) bacnetDevice;
			}
			else
			{
				appendReport("Error:" + bacnetDevice.getName() + ". Not able to add new room with BACnet ID:"
								+ newDevice.getObjectId().getInstanceNumber());
				return null;
			}
		}
		BasicContext cx = new BasicContext();
		// Only a new bridge is given the discovered object id, address and MS/TP segment.
		if (net_brdg == null)
		{
			new_device = true;
			net_brdg = new BWSNetworkBridge();
			net_brdg.setObjectId(newDevice.getObjectId(), cx);
			net_brdg.getAddress().copyFrom(newDevice.getAddress());
			net_brdg.setMstpSegment(mstpSegment);
		}
		// Marking happens before loadRoom, so every point that loadRoom reuses is unmarked.
		// validatePoints afterwards deletes the remaining marked points that have no links or
		// knobs.
		markPoints(net_brdg);
		// COV is enabled on the bridge exactly when the device's supported-services bits include
		// subscribeCov.
		boolean covSubscribe = newDevice.getServicesSupported().getBit(BacnetBitStringUtil.getBitIndex("BacnetServicesSupported", "subscribeCov"));
		net_brdg.setUseCov(covSubscribe);

		loadRoom(net_brdg, new_device);

		validatePoints(net_brdg);

		return net_brdg;
	}

	private final BDiscoveryDevice[] runDiscover(BDeviceDiscoveryConfig config)
	{
		BasicContext cx = new BasicContext();
		// Submits a device-manager discovery job with the config, then resolves the returned ord
		// against the network to reach the job.
		BOrd o = bacnetNetwork.doSubmitDeviceManagerJob(config, cx);
		BSegManBacnet.findService().setDiscoverStatus("Finding Devices");
		BSimpleJob job = (BSimpleJob) o.get(bacnetNetwork);

		String display = job.getType().getDisplayName(null);
		try
		{
			// Polls every two seconds until the job completes, publishing progress and clamping
			// negative values to 0. A stop request from the service cancels the job and returns
			// null. The wait call requires holding this object's monitor, which is why it sits in
			// a synchronized block.
			while (!job.getJobState().isComplete())
			{
				if (BSegManBacnet.findService().isStopDiscover())
				{
					job.cancel();
					log.message("Discover Process Canceled");
					return null;
				}
				synchronized (this)
				{
					wait(2000); // 2 seconds
					int progress = job.getProgress();
					if (progress < 0) progress = 0;
					if (BSegManBacnet.findService().getDebugMode())
					{
						log.message(" Discover Progress is " + progress + '%');
					}
					BSegManBacnet.findService().setDiscoverStatus("Discover Progress is " + progress + '%');
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception while polling, including an interrupt of the wait, abandons discovery
			// and returns null.
			ex.printStackTrace();
			appendReport("Discover job failed.");
			log.message("Discover Pogress " + display + " failed");
			BSegManBacnet.findService().setDiscoverStatus("");
			return null;
		}

		if (discoveryDeviceClass == null) discoveryDeviceClass = loadClass("[Lcom.tridium.bacnet.job.BDiscoveryDevice;", false);
		// The job's discovered devices are its children of type BDiscoveryDevice.
		return (BDiscoveryDevice[]) job.getChildren(discoveryDeviceClass);
	}

	/** Filter out devices with duplicate mac addresses and instance ids * */
	private final Array filterDiscoveredDevices(BDiscoveryDevice[] discovered)
	{
		if (discoveryDeviceClass == null) discoveryDeviceClass = loadClass("[Lcom.tridium.bacnet.job.BDiscoveryDevice;", false);
		Array devices = new Array(discoveryDeviceClass);
		for (int ii = 0; ii < discovered.length; ii++)
		{
			BDiscoveryDevice tempA = discovered[ii];
			boolean matched = false;
			int instanceA = tempA.getObjectId().getInstanceNumber();
			int networkA = tempA.getAddress().getNetworkNumber();
			BBacnetOctetString macA = tempA.getAddress().getMacAddress();
			// Each device is compared with every earlier entry in the raw list, and the first
			// occurrence wins. Same instance plus same MAC on the same network is a silent repeat;
			// a shared MAC or a shared instance alone is reported. For example, (10, net 5, MAC
			// 0A) then (11, net 5, MAC 0A): the second is reported as a duplicate MAC and dropped.
			for (int jj = 0; jj < ii; jj++)
			{
				boolean macMatch = false;
				boolean instanceMatch = false;
				int instanceB = discovered[jj].getObjectId().getInstanceNumber();
				int networkB = discovered[jj].getAddress().getNetworkNumber();
				if (instanceB == instanceA) instanceMatch = true;
				if (discovered[jj].getAddress().getMacAddress().equals(macA) && networkB == networkA) macMatch = true;
				if (macMatch && instanceMatch)
				{
					matched = true;
				}
				else if (macMatch)
				{
					appendReport("Device ID:" + instanceA + "Duplicate MAC address:" + macA.toString() + " with device:" + instanceB + '\n');
					log.message("Duplicate MAC address:" + macA.toString());
					devices.indexOf(discovered[jj]);
					matched = true;
				}
				else if (instanceMatch)
				{
					appendReport("Two devices have the same ID:" + instanceA + " Mac/Network:" + instanceA + '/' + networkA + " Mac/Network:" + instanceB + '/' + networkB + '\n');
					log.message("Two devices have the same ID:" + instanceA);
					devices.indexOf(discovered[jj]);
					matched = true;
				}
			} // end inner for loop
			if (!matched)
			{
				// Unmatched devices are kept only when their vendor id is 0x56; others are only
				// reported.
				if (tempA.getVendorId() != 0x56)
				{
					appendReport("I-Am from device with another vendor id:" + tempA.getVendorId() + '\n');
					if (BSegManBacnet.findService().getDebugMode())
						log.message("I-Am from device with another vendor id:" + tempA.getVendorId());
				}
				else
				{
					appendReport("Found device:" + instanceA + " mac:" + macA.toString() + " model:" + tempA.getModelName() + '\n');
					devices.add(tempA);
				}
			}
		} // end outer for loop
		return devices;
	}

	private final Vector readDeviceDefaults(BBacnetAddress addr, BBacnetObjectIdentifier ident)
	{
		Vector Object = new Vector();
		Object.add(new NReadAccessSpec(ident, 28)); // Object Name
		Object.add(new NReadAccessSpec(ident, 44)); // Model Name

		String oname_deviceName = null;
		String oname_modelName = null;
		String oname_Object = null;
		try
		{
			Vector results = BBacnetNetwork.bacnet().getBacnetComm().readPropertyMultiple(addr, Object);
			Iterator it = ((NReadAccessResult) results.elementAt(0)).getResults();
			while (it.hasNext())
			{
				NReadPropertyResult result = (NReadPropertyResult) it.next();
				int propId = result.getPropertyId();
				try
				{
					if (!result.isError())
					{
						if (propId == 28) //DeviceName
						{

							BValue[] valType = AsnUtil.fromAsn(result.getPropertyValue());
							String temp;
							if (valType != null) temp = valType[0].toString().trim();
							continue;
						}
						if (propId == 44) //ModelName
						{
							BValue[] valType = AsnUtil.fromAsn(result.getPropertyValue());
							String temp;
							if (valType != null) temp = valType[0].toString().trim();
						}
					}
				}
				catch (AsnException ex)
				{
					log.message("Unable to convert encoded value: id=" + propId + ", val=" + ByteArrayUtil.toHexString(result.getPropertyValue()) + '\n' + ex);
				}
				catch (Exception ex)
				{
					if (log.isTraceOn()) ex.printStackTrace();
					log.message("Unable to add/update property: id=" + propId + ", val=" + ByteArrayUtil.toHexString(result.getPropertyValue()) + '\n' + ex);
				}
			}
			return results;
		}
		catch (BacnetException e)
		{}
		return null;
	}

	private final Vector readDeviceHealth(BBacnetAddress addr)
	{
		Vector Object = new Vector();
		BBacnetObjectIdentifier Objectid = BBacnetObjectIdentifier.make(2, 999);
		Object.add(new NReadAccessSpec(Objectid, 85)); // device count
		Object.add(new NReadAccessSpec(Objectid, 111)); // fault flags
		try
		{
			return BBacnetNetwork.bacnet().getBacnetComm().readPropertyMultiple(addr, Object);
		}
		catch (BacnetException e)
		{}
		return null;
	}
	
	FileWriter healthJson;
	
	/**
	 * Opens health.json in the station home on first use, replacing any earlier file. If opening
	 * fails, the text is dropped and the next call tries again; write errors are ignored.
	 */
	private final void appendHealth(String stuff)
	{
		if (healthJson == null) try
		{
			healthJson = new FileWriter(Sys.getStationHome().getCanonicalPath() + "/health.json");
		}
		catch (IOException e)
		{
			return;
		}
		try
		{
			healthJson.write(stuff);
		}
		catch (IOException e)
		{}
	}
	private final void appendReport(String stuff)
	{
		// Opens discover.log in the station home on first use, replacing any earlier file, so each
		// thread starts a fresh report. If opening fails, the text is dropped and the next call
		// retries.
		if (reportFile == null)
		{
			try
			{
				reportFile = new FileWriter(Sys.getStationHome().getCanonicalPath() + "/discover.log");
			}
			catch (IOException e)
			{
				return;
			}
		}
		try
		{
			reportFile.write(stuff);
		}
		catch (IOException e)
		{}
	}

	/** Discover Bacnet devices on the Bacnet Network * */
	public void getDevices()
	{
		// Discovery proceeds only when the discover status is empty. run resets it to empty when a
		// pass ends, so a thread started while another is running just reports and returns.
		if (!BSegManBacnet.findService().getDiscoverStatus().equals("")
				|| BSegManBacnet.findService().getDiscoverStatus().equals("Finished"))
		{
			appendReport("Cannot run discovery. Discovery appears to be already running!");
			return;
		}
		Calendar todp = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE', 'd' 'MMM' 'yyyy' 'HH':'mm':'ss' 'z");
		String dop = sdf.format(todp.getTime());
		if (scanOnly) appendReport("Starting WhoIs [" + dop + "] Range:" + discoveryConfig.getDeviceLowLimit() + '-' + discoveryConfig.getDeviceHighLimit() + '\n');
		else appendReport("Starting Discovery [" + dop + "] Range:" + discoveryConfig.getDeviceLowLimit() + '-' + discoveryConfig.getDeviceHighLimit() + '\n');
		BSegManBacnet.findService().setDiscoverStatus("Starting...");
		// The MS/TP ports are read before the job so that each found device can later be mapped to
		// its trunk.
		Array mstp_networks = getMstpNetworks();
		BDiscoveryDevice[] discoveredDevices = runDiscover(discoveryConfig);
		// A cancelled or failed job returns null and ends the pass here.
		if (discoveredDevices == null) return;
 
		if (bacnetDeviceClass == null) bacnetDeviceClass = loadClass("[Ljavax.baja.bacnet.BBacnetDevice;", false);
		Array New_Objects = new Array(bacnetDeviceClass);
		Array devices = filterDiscoveredDevices(discoveredDevices);
		appendReport("Found " + devices.size() + " Devices" + '\n');
		if (scanOnly)
		{
			// Scan-only output: health.json gets an items array with one row per device and a
			// networks array summarising each network number.
			appendHealth("{\n  \"items\": [\n");
			appendReport("WhoIs Report" + '\n');
			TreeMap netbridges = new TreeMap();
			for (int ii = 0; ii < devices.size(); ii++) // scan found devices
			{
				BDiscoveryDevice tmpWhoIsDevice = (BDiscoveryDevice) devices.get(ii);
				String modelName = tmpWhoIsDevice.getModelName().trim();
				String objectName = BacnetWrite.readBACnetDescription(tmpWhoIsDevice.getAddress(), tmpWhoIsDevice.getObjectId());
				String versionName = BacnetWrite.readBACnetString(tmpWhoIsDevice.getAddress(), tmpWhoIsDevice.getObjectId(), 44);
				int networkNumber = tmpWhoIsDevice.getAddress().getNetworkNumber();
				int nodeNumber = tmpWhoIsDevice.getObjectId().getInstanceNumber();
				// The MAC is parsed as hexadecimal from its string form, so 1F gives 31.
				int Mstp_Mac = Integer.parseInt(tmpWhoIsDevice.getAddress().getMacAddress().toString(),16);
				// A version string that does not parse stays -1, which fails the 6.01 test below
				// and counts toward needUpgrade.
				float raw_version = -1.0f;
				try
				{
					raw_version = Float.parseFloat(versionName);
				}
				catch (NumberFormatException e1)
				{}
				// Each item row is [network, MAC, instance, model, version, device name,
				// description, fault, device count], with the last two written as N/A when not
				// read.
				String health_text = "    [" + networkNumber + ',' + Mstp_Mac + ',' + nodeNumber + ",\"" + modelName + "\",\"" + versionName + "\",\"" + tmpWhoIsDevice.getDeviceName() + "\",\"" + objectName;
				// Every row except the last ends with a comma.
				String ending = ((ii < (devices.size() - 1))) ? "],\n" : "]\n";
				
				int num_dev_count = 0;
				boolean health_fault = false;
				boolean health_power_fail = false;
				boolean health_config_fail = false;
				boolean need_firmware_update = false;
				int min_dev_count = -1;
				String networkhealth_device_count = "\",\"N/A\",\"N/A\"";
				String info_text = "";
				if (modelName.equalsIgnoreCase("lmbc-300"))
				{
					// Only lmbc-300 devices above firmware 6.01, compared case-insensitively, are
					// queried for health. Analog value 999 supplies property 85 as the device
					// count and property 111 as a bit string. Bits 0, 1 and 2 of that string set
					// the config, fault and power flags.
					if (raw_version > 6.01)
					{
						BBacnetObjectIdentifier ident = BBacnetObjectIdentifier.make(2, 999);
						min_dev_count = (int) BacnetWrite.readBACnetAnalog(tmpWhoIsDevice.getAddress(), ident, 85);
						byte[] value = BacnetWrite.readProperty(tmpWhoIsDevice.getAddress(), ident, 111, -1);
						BValue[] bv = null;
						try
						{
							if (value != null) bv = AsnUtil.fromAsn(value);
							if (bv != null && bv.length > 0 && bv[0] instanceof BBacnetBitString)
							{
								BBacnetBitString arup_status_flags = (BBacnetBitString)bv[0];
								health_config_fail = arup_status_flags.getBit(0);
								health_fault = arup_status_flags.getBit(1);
								health_power_fail = arup_status_flags.getBit(2);
								boolean health_alarm = arup_status_flags.getBit(3);
							}
						}
						catch (AsnException e)
						{}
						info_text = " Health: " + ((health_fault) ? "fault" : "no-fault");
						info_text += " DeviceCount:" + min_dev_count;
						networkhealth_device_count = "\",\"" + health_fault + "\",\"" + min_dev_count + '"';
					}
					else
					{
						need_firmware_update = true;
					}
				} // if lmbc-300

				appendHealth(health_text + networkhealth_device_count + ending);
				appendReport("Device: " + nodeNumber + " Model:" + modelName + " Firmware:" + versionName + " Name:\"" + tmpWhoIsDevice.getDeviceName() + "\" Description:\"" + objectName + "\"" + info_text + " \n");

				NetInfo networkBridge = null;
				// Per-network totals are kept in a TreeMap keyed by network number, so networks
				// are written in ascending order.
				networkBridge = (NetInfo) netbridges.get(new Integer(networkNumber));
				if (networkBridge == null)
				{
					networkBridge = new NetInfo(networkNumber);
					netbridges.put(new Integer(networkNumber), networkBridge);
				}
				if (health_fault) networkBridge.fault = true;
				networkBridge.setMinMax(min_dev_count);
				if (need_firmware_update) networkBridge.needUpgrade++;
				networkBridge.counted++;
			}
			appendHealth("  ],\n  \"networks\":[\n");

			for (Iterator i = netbridges.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry me = (Map.Entry) i.next();
				NetInfo networkBridge = (NetInfo)me.getValue();
				// Each network row is [number, devices counted, fault text, max device count, min
				// device count, devices needing upgrade]. A count still at -1 is written as N/A.
				String health_network = "    [" + networkBridge.num + ',' + networkBridge.counted + ",\"" + ((networkBridge.fault) ? "fault-detected" : "no faults") + "\"," + ((networkBridge.max_dev_count >= 0) ? Integer.toString(networkBridge.max_dev_count) : "\"N/A\"") + ',' + ((networkBridge.min_dev_count >= 0) ? Integer.toString(networkBridge.min_dev_count) : "\"N/A\"") + ',' + networkBridge.needUpgrade + ']' + ((i.hasNext()) ? ",\n" : "\n");
				appendHealth(health_network);
			} // for walking network bridge data
			appendHealth("  ]\n}");
			try{ healthJson.close(); } catch (IOException e) {}
			return;
		} // if get WhoIs	
		
		for (int ii = 0; ii < devices.size(); ii++) // scan found devices
		{
			// Progress divides by the unfiltered count: with ii at 5 and 20 discovered devices, it
			// shows 25%.
			BSegManBacnet.findService().setDiscoverStatus("Loading Rooms/Panels progress " + (ii * 100 / discoveredDevices.length) + '%');
			BDiscoveryDevice tmpWhoIsDevice = (BDiscoveryDevice) devices.get(ii);
			String model_name = tmpWhoIsDevice.getModelName().trim();
			// A value of -1 from getTrunkNumForNetwork means the device is not on an enabled MS/TP
			// port.
			int mstp_trunk = getTrunkNumForNetwork(mstp_networks, tmpWhoIsDevice.getAddress().getNetworkNumber());
			if (tmpWhoIsDevice.getObjectId().getInstanceNumber() == -1)
			{
				log.error("Invalid Instance Number " + tmpWhoIsDevice.getAddress().toString(null));
				appendReport("Invalid Instance Number " + tmpWhoIsDevice.getAddress().toString(null) + '\n');
			}
			else if (tmpWhoIsDevice.getObjectId().getInstanceNumber() < discoveryConfig.getDeviceLowLimit() || tmpWhoIsDevice.getObjectId().getInstanceNumber() > discoveryConfig.getDeviceHighLimit())
			{
				continue;
			}
			else
			{
				appendReport("Device: " + tmpWhoIsDevice.getObjectId().getInstanceNumber() + " Name:" + tmpWhoIsDevice.getDeviceName() + " Description:" + BacnetWrite.readBACnetDescription(tmpWhoIsDevice.getAddress(), tmpWhoIsDevice.getObjectId()) + " Model:" + model_name + " \n");
				// The model decides the loader. An exact, case-sensitive LMBC-300 after trimming
				// builds a room, an LI_NB- prefix builds a load interface panel, and an LILM-
				// prefix builds a load manager panel. Other models are ignored.
				if (model_name.trim().equals("LMBC-300"))
				{
					BBacnetDevice newObject = loadRoomFromDiscovery(tmpWhoIsDevice, mstp_trunk);
					if (newObject != null) New_Objects.add(newObject);
				}
				else if (startsWith(model_name, "LI_NB-")) // load interface
				{
					BBacnetDevice newObject = loadLINB(tmpWhoIsDevice, mstp_trunk);
					if (newObject != null) New_Objects.add(newObject);
				}
				else if (startsWith(model_name, "LILM-")) // safety load mananger
				{
					BBacnetDevice newObject = loadLILM(tmpWhoIsDevice, mstp_trunk);
					if (newObject != null) New_Objects.add(newObject);
				}
				else
				{
					if (BSegManBacnet.findService().getDebugMode()) log.message("Unknown device model: >>" + model_name + "<<");
				}
			}
		}

		// Second pass: every loaded device, new or updated, is enabled and uploaded. Each upload
		// is preceded by a 2-second wait and followed by a 3-second wait, so ten devices take at
		// least 50 seconds. Upload failures are logged and the loop continues.
		for (int ii = 0; ii < New_Objects.size(); ii++)
		{
			BSegManBacnet.findService().setDiscoverStatus("Activating Rooms/Panels " + (ii * 100 / New_Objects.size()) + '%');
			BBacnetDevice dev = (BBacnetDevice) New_Objects.get(ii);
			dev.setEnabled(true); // if the device was previously disabled - setting enable will start the comms

			try
			{
				Thread.sleep(2000); // wait for port to start
			}
			catch (InterruptedException e)
			{
			}
			try
			{
				BUploadParameters up = new BUploadParameters();
				dev.upload(up);
			}
			catch (Exception e) // do not let exception stomp parent process
			{
				log.message("Failed to perform upload() on device: " + dev.getObjectId().getInstanceNumber());
			}

			try
			{
				Thread.sleep(3000); // let the communications get started
			}
			catch (InterruptedException e)
			{
			}
		} // spin new devices for loop - second
		if (BSegManBacnet.findService().getDebugMode()) log.message("getDevicesFinished");
		BSegManBacnet.findService().setDiscoverStatus("Finished");
	}

	/** Mark all points so when walking and loading we can revidit and remove bad points * */
	private final void markPoints(BBacnetDevice net_brdg)
	{
		// Mark phase for points: only points without a mark get one, so marking twice does not
		// fail.
		BBacnetPointDeviceExt modelPoints = net_brdg.getPoints();
		if (controlPointClass == null) controlPointClass = loadClass("[Ljavax.baja.control.BControlPoint;", false);
		BControlPoint[] point_array = (BControlPoint[])modelPoints.getChildren(controlPointClass);
		for (int ii = 0; ii < point_array.length; ii++)
		{
			BControlPoint point = point_array[ii];
			if (point.getSlot("tempDiscoverySlot") == null)
			{
				point.add("tempDiscoverySlot", BBoolean.make(true));
			}
		}
	}

	/** Remove the discovery mark from the point * */
	private final void pointClean(BControlPoint point)
	{
		// Null is accepted so that callers can pass findPoint's result directly.
		if (point == null) return;
		if (point.getSlot("tempDiscoverySlot") != null)
		{
			point.remove("tempDiscoverySlot");
		}
	}

	/** Remove unused points from parent * */
	private final void validatePoints(BBacnetDevice lmdevice)
	{
		// Sweep phase: each still-marked point is unmarked, then deleted only if it has no knobs,
		// no links and no discoveryLock slot.
		BBacnetPointDeviceExt modelPoints = lmdevice.getPoints();
		if (controlPointClass == null) controlPointClass = loadClass("[Ljavax.baja.control.BControlPoint;", false);
		BControlPoint[] point_array = (BControlPoint[])modelPoints.getChildren(controlPointClass);
		for (int ii = 0; ii < point_array.length; ii++)
		{
			BControlPoint point = point_array[ii];
			if (point.getSlot("tempDiscoverySlot") != null)
			{
				point.remove("tempDiscoverySlot");
				if (point.getKnobCount() == 0 && point.getLinks().length == 0 && point.getSlot("discoveryLock") == null)
				{
					appendReport("Removed unsed bacnet point:" + point.getDisplayName(null) + '\n');
					modelPoints.remove(point);
				} // if no link
			} // if still marked
		} // for loop of point_array
	}

	/** Create BWSLINB to scan Load Interface * */
	public BBacnetDevice loadLINB(BDiscoveryDevice newDevice, int mstpSegment)
	{
		// The revision is read before the existing-device checks, so it is requested even for
		// devices that are later skipped.
		int revision = getDatabaseRevision(newDevice.getAddress(), newDevice.getObjectId());

		BWSLINB linb = null;
		BBacnetDevice bacnetDevice = bacnetNetwork.lookupDevice(newDevice.getObjectId());
		if (bacnetDevice != null)
		{
			if (bacnetDevice instanceof BWSLINB)
			{
				if (!updateDevices)
				{
					if (BSegManBacnet.findService().getDebugMode())
						log.message("Updates Disabled: Already have device. Ignore Device");
					return null;
				}
				linb = (BWSLINB) bacnetDevice;
			}
			else
			{
				appendReport("Found device:" + bacnetDevice.getName() + ". Not able to add new panel with BACnet ID:" + newDevice.getObjectId().getInstanceNumber());
				return null;
			}
		}
		boolean new_device = false;
		if (linb == null)
		{
			new_device = true;
			linb = new BWSLINB();
			BasicContext cx = new BasicContext();
			linb.setObjectId(newDevice.getObjectId(), cx);
		}
		markPoints(linb);
		// Unlike the room loader, the address and COV setting are refreshed for existing panels as
		// well as new ones.
		linb.getAddress().copyFrom(newDevice.getAddress());
		boolean covSubscribe = newDevice.getServicesSupported().getBit(BacnetBitStringUtil.getBitIndex("BacnetServicesSupported", "subscribeCov"));
		linb.setUseCov(covSubscribe);

		String deviceDescription = BacnetWrite.readBACnetString(newDevice.getAddress(), newDevice.getObjectId(), 28);
		linb.setDescription(deviceDescription);
		String name = "Panel_" + Long.toString(newDevice.getObjectId().getInstanceNumber());
		String tempModel = newDevice.getModelName().trim();

		// Size comes from the model text after six characters: LI_NB-16 gives 16, and an empty or
		// non-numeric suffix keeps 8. The channel loop below walks 8 channels whatever the size.
		int size = 8;
		try
		{
			size = Integer.parseInt(tempModel.substring(6));
		}
		catch (NumberFormatException e)
		{}
		linb.setSize(size);
		linb.setDeviceType("LI_NB-" + size);

		linb.setRevision(revision);
		linb.setDeviceName(newDevice.getDeviceName());
		linb.setMstpSegment(mstpSegment);
		linb.setEnabled(false);

		if (new_device)
		{
			log.message("Adding panel to network: " + name);
			bacnetNetwork.add(name, linb);
		}
		else log.message("Updating panel: " + name);

		BBacnetPointDeviceExt pointDevice = linb.getPoints();

		// For channel n, binary value n supplies the description and the state point. Analog
		// values 100+n and 200+n hold blink warn and time delay, and binary value 100+n holds
		// manual/auto. Each point is linked into the channel slot of the same role.
		for (int ii = 1; ii <= 8; ii++) // walk the 8 channels
		{
			BBacnetObjectIdentifier ident = BBacnetObjectIdentifier.make(5, ii);
			BWSLIChannel channel = linb.getChannel(ii);
			boolean new_channel = false;
			if (channel == null) new_channel = true;
			if (new_channel)
			{
				channel = new BWSLIChannel();
				channel.setEnabled(true);
				channel.setNum(ii);
			}
			String description = BacnetWrite.readBACnetDescription(linb.getAddress(), ident);
			channel.setDescription(description, BacnetWrite.ignore);
			if (new_channel) linb.add("Channel" + Integer.toString(ii), channel);

			// blinkwarn
			ident = BBacnetObjectIdentifier.make(2, 100 + ii);
			BComponent bp = findPoint(pointDevice, ident, 85, -1);
			if (bp == null)
			{
				bp = new BNumericWritable();
				String nadd = "Channel" + Integer.toString(ii) + "BlinkWarn";
				pointDevice.add(nadd, bp);
			}
			else pointClean((BControlPoint) bp);

			BBacnetNumericProxyExt pe = new BBacnetNumericProxyExt();
			updateProxyExt((BControlPoint) bp, pe, ident);
			((BControlPoint) bp).setFacets(BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0, 65535));
			setLink(linb, "blinkWarn", (BControlPoint) bp, channel);

			// time_delay
			ident = BBacnetObjectIdentifier.make(2, 200 + ii);
			bp = findPoint(pointDevice, ident, 85, -1);
			if (bp == null)
			{
				bp = new BNumericWritable();
				String nadd = "Channel" + Integer.toString(ii) + "TimeDelay";
				pointDevice.add(nadd, bp);
			}
			else pointClean((BControlPoint) bp);

			pe = new BBacnetNumericProxyExt();
			updateProxyExt((BControlPoint) bp, pe, ident);
			((BControlPoint) bp).setFacets(BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0, 65535));
			setLink(linb, "timeDelay", (BControlPoint) bp, channel);

			// channel state
			ident = BBacnetObjectIdentifier.make(5, ii);
			BControlPoint boolPt = findPoint(pointDevice, ident, 85, -1);
			if (boolPt == null)
			{
				boolPt = new BBooleanWritable();
				String nadd = "Channel" + Integer.toString(ii) + "State";
				pointDevice.add(nadd, boolPt);
			}
			else pointClean(boolPt);

			BBacnetBooleanProxyExt pbe = new BBacnetBooleanProxyExt();
			updateProxyExt(boolPt, pbe, ident);
			boolPt.setFacets(BFacets.make("trueText", BString.make("On"), "falseText", BString.make("Off")));
			setLink(linb, "stateIn", boolPt, channel);

			// manual_auto
			ident = BBacnetObjectIdentifier.make(5, 100 + ii);
			boolPt = findPoint(pointDevice, ident, 85, -1);
			if (boolPt == null)
			{
				boolPt = new BBooleanWritable();
				String nadd = "Channel" + Integer.toString(ii) + "ManualAuto";
				pointDevice.add(nadd, boolPt);
			}
			else pointClean(boolPt);

			pbe = new BBacnetBooleanProxyExt();
			updateProxyExt(boolPt, pbe, ident);
			boolPt.setFacets(BFacets.make("trueText", BString.make("Manual On"), "falseText", BString.make("Auto On")));
			setLink(linb, "autoOn", boolPt, channel);

			channel.createBacnetWrites();
		}
		
		validatePoints(linb);
		return linb;
	}

	/** Create BWSLILM to scan Safety Load Manager * */
	public BBacnetDevice loadLILM(BDiscoveryDevice newDevice, int mstpSegment)
	{
		int revision = getDatabaseRevision(newDevice.getAddress(), newDevice.getObjectId());

		BLILM lilm = null;
		BBacnetDevice bacnetDevice = bacnetNetwork.lookupDevice(newDevice.getObjectId());
		if (bacnetDevice != null)
		{
			if (bacnetDevice instanceof BLILM)
			{
				if (!updateDevices)
				{
					if (BSegManBacnet.findService().getDebugMode())
						log.message("Updates Disabled: Already have device. Ignore Device");
					return null;
				}
				lilm = (BLILM) bacnetDevice;
			}
			else
			{
				appendReport("Found device:" + bacnetDevice.getName() + ". Not able to add new panel with BACnet ID:" + newDevice.getObjectId().getInstanceNumber() + '\n');
				return null;
			}
		}
		boolean new_device = false;
		if (lilm == null)
		{
			new_device = true;
			lilm = new BLILM();
			BasicContext cx = new BasicContext();
			lilm.setObjectId(newDevice.getObjectId(), cx);
		}
		markPoints(lilm);
		lilm.getAddress().copyFrom(newDevice.getAddress());
		boolean covSubscribe = newDevice.getServicesSupported().getBit(BacnetBitStringUtil.getBitIndex("BacnetServicesSupported", "subscribeCov"));
		lilm.setUseCov(covSubscribe);

		String deviceDescription = BacnetWrite.readBACnetDescription(newDevice.getAddress(), newDevice.getObjectId());
		if (deviceDescription.trim().equals("") || deviceDescription.trim().equals("Default Description"))
			lilm.setDescription("Panel_" + newDevice.getObjectId().getInstanceNumber());
		else lilm.setDescription(deviceDescription.trim());

		String tempModel = newDevice.getModelName().trim();
		// Size comes from the model text after five characters: LILM-24 gives 24, and anything
		// else keeps 8. It sets how many relays are walked below, while channels are always 8.
		int size = 8;
		try
		{
			size = Integer.parseInt(tempModel.substring(5));
		}
		catch (NumberFormatException e)
		{}
		lilm.setSize(size);
		lilm.setDeviceType("LILM_" + size);
		lilm.setRevision(revision);
		lilm.setDeviceName(newDevice.getDeviceName());
		lilm.setMstpSegment(mstpSegment);
		String name = "Panel_" + Long.toString(newDevice.getObjectId().getInstanceNumber());
		if (new_device)
		{
			log.message("Adding panel to network: " + name);
			lilm.setEnabled(false);
			bacnetNetwork.add(name, lilm);
		}
		else log.message("Updating panel: " + name);

		BComponent channelFolder = lilm.getChannelFolder();
		// Disabled again even when the panel already existed; getDevices re-enables it later.
		lilm.setEnabled(false);
		for (int ii = 1; ii <= 8; ii++) // walk the 8 channels
		{
			// Channel n reads its description from multistate value n, which also backs the
			// read-only state point. It uses analog values 100+n and 200+n, and binary values
			// 100+n and n for response and normal hours.
			BBacnetObjectIdentifier ident = BBacnetObjectIdentifier.make(19, ii);
			BWSLMChannel channel = lilm.getChannel(ii);
			boolean new_channel = false;
			if (channel == null) new_channel = true;

			if (new_channel)
			{
				channel = new BWSLMChannel();
				channel.setNum(ii);
			}
			String description = BacnetWrite.readBACnetDescription(lilm.getAddress(), ident);
			channel.setDescription(description, BacnetWrite.ignore);
			if (new_channel) channelFolder.add("Channel" + Integer.toString(ii), channel);

			BFacets facets = BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0, 65535);
			setPoint(lilm, 2, 100 + ii, "Channel" + Integer.toString(ii) + "BlinkWarn", facets, channel, "blinkWarn");

			facets = BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0, 65535);
			setPoint(lilm, 2, 200 + ii, "Channel" + Integer.toString(ii) + "TimeDelay", facets, channel, "timeDelay");

			facets = BFacets.makeEnum(BEnumRange.make(BChannelState.TYPE));
			setPoint(lilm, 19, ii, "Channel" + Integer.toString(ii) + "State", facets, channel, "state", null, false);

			facets = BFacets.make("trueText", BString.make("Manual On"), "falseText", BString.make("Auto On"));
			setPoint(lilm, 5, 100 + ii, "Channel" + Integer.toString(ii) + "Response", facets, channel, "response");

			facets = BFacets.make("trueText", BString.make("Normal Hours"), "falseText", BString.make("After Hours"));
			setPoint(lilm, 5, ii, "Channel" + Integer.toString(ii) + "NormalHours", facets, channel, "normalHours");

			channel.createBacnetWrites();
		}

		BComponent relayFolder = lilm.getRelayFolder();
		for (int ii = 1; ii <= size; ii++) // walk the relays
		{
			BBacnetObjectIdentifier ident = BBacnetObjectIdentifier.make(3, ii);

			BLMRelay relay = lilm.getRelay(ii);
			boolean new_relay = false;
			if (relay == null) new_relay = true;
			if (new_relay)
			{
				relay = new BLMRelay();
				relay.setNum(ii);
			}

			String description = BacnetWrite.readBACnetDescription(lilm.getAddress(), ident);
			relay.setDescription(description, BacnetWrite.ignore);
			// Relay names are zero-padded to two digits: relay 3 becomes Relay03 and relay 12
			// becomes Relay12.
			if (new_relay) relayFolder.add("Relay" + (ii < 10 ? "0" : "") + Integer.toString(ii), relay);

			BFacets facets = BFacets.make("trueText", BString.make("On"), "falseText", BString.make("Off"));
			setPoint(lilm, 3, ii, "Relay" + (ii < 10 ? "0" : "") + Integer.toString(ii) + "State", facets, relay, "state");

			facets = BFacets.makeNumeric(UnitDatabase.getUnit("null"), 0, 0, 8);
			// Relay n binds state to binary input n and channel program to analog value n, with a
			// range of 0 to 8.
			setPoint(lilm, 2, ii, "Relay" + (ii < 10 ? "0" : "") + Integer.toString(ii) + "ChannelProgram", facets, relay, "channelProgram");

		}
		
		validatePoints(lilm);
		if (BSegManBacnet.findService().getDebugMode())
			appendReport("Finished loading panel:" + lilm.getName());
		return lilm;
	}

	private final void updateProxyExt(BControlPoint pt, BBacnetProxyExt ext, BBacnetObjectIdentifier objectIdent)
	{
		updateProxyExt(pt, ext, objectIdent, null);
	}

	private final void updateProxyExt(BControlPoint pt, BBacnetProxyExt ext, BBacnetObjectIdentifier objectIdent, String tuningName)
	{
		// An existing proxy of the same class pointing at the same object is left as is, keeping
		// its current settings and tuning policy. Otherwise ext is configured and replaces the
		// point's proxy.
		if (pt.getProxyExt() != null && pt.getProxyExt().getType() == ext.getType())
		{
			BBacnetProxyExt fext = (BBacnetProxyExt) pt.getProxyExt();
			BBacnetObjectIdentifier foundObjectID = fext.getObjectId();
			if (foundObjectID != null && foundObjectID.equals(objectIdent))
			{
				// just refresh link
				return;
			}
		}
		ext.setObjectId(objectIdent);
		if (tuningName != null) ext.setTuningPolicyName(tuningName);
		pt.setProxyExt(ext);
	}

	private final boolean startsWith(String ip, String comp)
	{
		// Prefix test: a longer ip matches when its first comp.length() characters equal comp, and
		// an equal-length ip matches only when identical. So LILM-24 starts with LILM-, but LILM
		// does not.
		if (ip.length() > comp.length())
		{
			String subText = ip.substring(0, comp.length()); // cut out comp.length() chars starting at offset zero
			if (subText.equals(comp)) return true;
		}
		else
		{
			if (ip.equals(comp)) return true;
		}
		return false;
	}

	/** startup properties of discovery - check bacnet and timeouts* */
	public void findBACnetDevices() throws Exception
	{
		// Checks run in order: network found, not disabled, tuning policies prepared,
		// communication initiation allowed. Each failure ends discovery with a report entry.
		// Tuning policies are set up before getDevices assigns policy names to points.
		bacnetNetwork = (BBacnetNetwork) BBacnetNetwork.bacnet();
		if (bacnetNetwork == null)
		{
			appendReport("Cannot locate bacnet network");
			return;
		}

		if (bacnetNetwork.isDisabled())
		{
			appendReport("BACnet is disabled. Cannot run discovery");
			log.message("WARNING: BACnet is disabled. Cannot run discovery");
			return;
		}
		BSegManBacnet.findService().setupTuningPolicies(bacnetNetwork);
		if (bacnetNetwork.getBacnetComm().isCommInitiationEnabled() == false)
		{
			appendReport("BACnet initiation is not allowed. Cannot run discovery");
			log.message("WARNING: BACnet initiation is not allowed. Cannot run discovery");
			return;
		}

		getDevices();
	}

	/** Resolve bacnet component * */
	public BComponent resolveOrdString(String strOrd)
	{
		// Resolves against the station. Any failure, including an unresolvable ord or a result
		// that is not a component, returns null.
		if (strOrd == null) return null;
		BOrd ord = BOrd.make(strOrd);
        try
        {
            BComponent c = (BComponent) ord.resolve(Sys.getStation()).get();
            return c;
        }
        catch (Exception ex)
        {
            return null;
        }
	}

	public BComponent resolveOrd(BOrd ord)
	{
		// Same resolution as resolveOrdString; deleteLinks uses it for inactive links, treating
		// null as a source to skip.
		if (ord == null) return null;
		try
		{
			BComponent c = (BComponent) ord.resolve(Sys.getStation()).get();
			return c;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public boolean isComplete()
	{
		return complete;
	}

	/*----------------------------------------------------------------------------------------*/

	private final void initFields()
	{
		complete = false;
		updateDevices = false;
		scanOnly = false;
		success = false;
		result = "";
		discoveryConfig = null;
		reportFile = null;
		healthJson = null;
	}

	static Class loadClass(final String className, final boolean bArray)
	{
		// Returns the class for the name, or its component type when bArray is false, so the array
		// descriptor of BControlPoint yields BControlPoint. A missing class becomes a
		// NoClassDefFoundError.
		try
		{
			Class clazz = Class.forName(className);
			if (bArray) return(clazz);
			else return(clazz.getComponentType());
		}
		catch (ClassNotFoundException e)
		{
			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}

	/**
	 * Per-network summary for the WhoIs report. fault is set if any device reported one, counted
	 * and needUpgrade tally devices, and the min and max fields track device counts seen, staying
	 * -1 when none were read.
	 */
	class NetInfo implements Comparable
	{
		boolean fault;
		int needUpgrade;
		int min_dev_count;
		int max_dev_count;
		int counted;
		int num;
		
		public void setMinMax(int howmany)
		{
			// Negative counts never change min, and max starts at -1. For counts -1, 12 and 9 in
			// turn: -1 changes nothing, 12 sets min and max to 12, and 9 lowers min to 9.
			if (howmany >= 0 && min_dev_count == -1) min_dev_count = howmany;
			else if (howmany >= 0 && howmany < min_dev_count) min_dev_count = howmany;
			if (howmany > max_dev_count) max_dev_count = howmany;
		}
		
		public int compareTo(Object c)
		{
			// Orders by network number; an argument that is not a NetInfo compares as equal.
			if (c instanceof NetInfo)
			{
				NetInfo netG = (NetInfo) c;
				if (num > netG.num) return 1;
				else if (num < netG.num) return -1;
			}
			return 0;
		}
		private final void initFields()
		{
			fault = false;
			needUpgrade = 0;
			min_dev_count = -1;
			max_dev_count = -1;
			counted = 0;
			num = -1;
		}

		NetInfo()
		{
			initFields();
		}

		NetInfo(int mstp)
		{
			initFields();
			num = mstp;
		}
	}
	/**
	 * Constructor that accepts a network and a maximun or minimun device range
	 */
	public DiscoverDeviceThread(BDeviceDiscoveryConfig _deviceInfo, BDiscoverType dType)
	{
		super("DiscoverDeviceThread");
		initFields();
		// With no config given, the default configuration built from the enabled MS/TP ports is
		// used.
		if (_deviceInfo == null) _deviceInfo = getDefaultDiscoveryConfig();

		// The networks field is set again from its own all-networks flag and network list.
		_deviceInfo.setNetworks(BDiscoveryNetworks.make(_deviceInfo.getNetworks().isAllNetworks(), _deviceInfo.getNetworks().getNetworks()));
		discoveryConfig = _deviceInfo;
		// whoIs only sets scanOnly. newOnly keeps updateDevices false, so existing devices are
		// skipped. Any other type also refreshes existing devices.
		if (dType == BDiscoverType.whoIs) scanOnly = true;
		else if (dType == BDiscoverType.newOnly) updateDevices = false;
		else updateDevices = true;
	}

	// just the discover type
	public DiscoverDeviceThread(BDiscoverType dType)
	{
		super("DiscoverDeviceThread");
		initFields();
		if (dType == BDiscoverType.whoIs) scanOnly = true;
		else if (dType == BDiscoverType.newOnly) updateDevices = false;
		else updateDevices = true;
		// The config is the default one built from the enabled MS/TP ports.
		discoveryConfig = getDefaultDiscoveryConfig();
	}

	/** Default constructor */
	public DiscoverDeviceThread()
	{
		super("DiscoverDeviceThread");
		initFields();
		// Without a discover type, existing devices are refreshed as well as new ones added.
		updateDevices = true;
		discoveryConfig = getDefaultDiscoveryConfig();
	}

} // class DiscoverDeviceThread
