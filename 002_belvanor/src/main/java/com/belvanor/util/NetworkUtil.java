/*
 * Reads and changes the BACnet network ports of the station's BACnet stack, and renders IP and
 * MS/TP ports as JSON objects or as indented XML-like text. Every lookup goes the same way:
 * BSegManBacnet.findBACnetService gives the BACnet network, its comm object is cast to
 * BBacnetStack, and the BNetworkPort children of the stack's network are scanned. IP ports are
 * matched by name or display name, MS/TP ports by trunk number or network number, and
 * updateBacnetProperty matches any port by handle, name or display name. The class keeps no
 * fields, so each lookup re-scans the live ports. The setters check their input before looking up
 * a port and report the result as a boolean, or as an int code from updateBacnetProperty.
 */
package com.belvanor.util;

import com.tridium.bacnet.enums.BBacnetMstpBaudRate;
import com.tridium.bacnet.stack.BBacnetStack;
import com.tridium.bacnet.stack.link.BBacnetLinkLayer;
import com.tridium.bacnet.stack.link.ip.BBacnetIpLinkLayer;
import com.tridium.bacnet.stack.link.mstp.BBacnetMstpLinkLayer;
import com.tridium.bacnet.stack.network.BNetworkPort;
import com.belvanor.service.BSegManBacnet;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.sys.BComplex;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Sys;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers only. Because there is no cached state, two calls in a row can see different
 * ports if the station configuration changes between them.
 */
public class NetworkUtil {
   // TODO I guess I'd rather return JSONObjects or Collections 

   public static JSONObject getAllNetworksJSON() {
	   // The result has the shape {"ip":[...],"mstp":[...]}. If no BACnet service is found, the
	   // returned object has neither key, so callers must handle missing keys.
	   JSONObject out = new JSONObject();
	   JSONArray ip = new JSONArray(); // IP
	   JSONArray mstp = new JSONArray(); // MSTP

	   BBacnetStack bacnetStack = null;
	   BBacnetNetwork service = null;
	   try {

		   service = (BBacnetNetwork) Sys.getService(BBacnetNetwork.TYPE);
		   // Only the value from findBACnetService is kept. An exception from either lookup is
		   // caught and treated the same as having no service.
		   service = BSegManBacnet.findBACnetService();
	   } catch (Exception e) {
		   service = null;
	   }
	   if (service == null) {
		   // Bacnet Server not running
		   return out;
	   }
	   bacnetStack = (BBacnetStack) service.getBacnetComm();

	   // The array follows the child order of the network node, so the JSON arrays list ports in
	   // that order, not by network number.
	   BNetworkPort[] ports = (BNetworkPort[]) bacnetStack.getNetwork().getChildren(BNetworkPort.class);
	   // TODO sort by networkNumber
	   for (BNetworkPort port : ports) {
		   // Only support ip and mstp BACnet link layers
		   BBacnetLinkLayer links = port.getLink();

		   // Ports with any other link type, or with no link at all (instanceof is false for
		   // null), are skipped without notice.
		   if (links instanceof BBacnetIpLinkLayer) {
			   // If the IP link's parent is not a BNetworkPort, ipToJSON returns an empty object,
			   // and that empty object is still appended.
			   ip.put(ipToJSON((BBacnetIpLinkLayer) links));
		   } else if (links instanceof BBacnetMstpLinkLayer ) {
			   // MSTP
			   mstp.put(mstpToJSON((BBacnetMstpLinkLayer) links));
		   }
	   }
	   // Once a service has been found, both keys are always present, even when an array is empty.
	   out.put("ip",ip);
	   out.put("mstp",mstp);
	   return out;
   }

   public static JSONObject netToJSON(BNetworkPort port) {
	   // Returns null both for a null port and for a link type other than IP or MS/TP.
	   if (port != null) {
		   BBacnetLinkLayer links = port.getLink();
		   if (links instanceof BBacnetIpLinkLayer) {
			   return ipToJSON((BBacnetIpLinkLayer) links);
		   } else if (links instanceof BBacnetMstpLinkLayer ) {
			   return mstpToJSON((BBacnetMstpLinkLayer) links);
		   }
	   }
	   return null;
   }

   public static String netToString(BNetworkPort port) {
	   // Unlike netToJSON, the fallback here is an empty string, never null.
	   String out = "";
	   if (port != null) {
		   BBacnetLinkLayer links = port.getLink();
		   if (links instanceof BBacnetIpLinkLayer) {
			   return ipToString((BBacnetIpLinkLayer) links);
		   } else if (links instanceof BBacnetMstpLinkLayer ) {
			   return mstpToString((BBacnetMstpLinkLayer) links);
		   }
	   }
	   return out;
   }

   /* Update IP or MSTP network property */
   public static int updateBacnetProperty(String id, String property, String value) {
	   // Return codes: 0 on success, -1 when no port matched id, -2 for an unknown property, -3
	   // for a value out of range or not parseable. The first port whose handle string, name or
	   // display name equals id is the one used.
	   BBacnetNetwork service = BSegManBacnet.findBACnetService(); // TODO error check
	   BBacnetStack bacnetStack = (BBacnetStack) service.getBacnetComm();// TODO error check

	   BNetworkPort[] ports = (BNetworkPort[]) bacnetStack.getNetwork().getChildren(BNetworkPort.class);
	   int networkNumber = -1;
	   try {
		   // The value is parsed once as a decimal int, and that number is reused for network
		   // number and for every MS/TP property, which is passed on as the networkNumber
		   // argument.
		   networkNumber = Integer.parseInt(value);
	   } catch (NumberFormatException e) {
		   // Value is not numeric
		   networkNumber = Integer.MIN_VALUE;
	   }
	   for (BNetworkPort port : ports) {
		   if (port.getHandle().toString().equals(id) || port.getName().equals(id) || port.getDisplayName(null).equals(id)) {
			   BBacnetLinkLayer link = port.getLink();
			   // Property names are compared case-insensitively, so "NetworkNumber" and
			   // "networknumber" behave the same.
			   if (property.equalsIgnoreCase("networknumber")) {
				   // TODO Network Number can be in 0 to 65535 range
				   if ( networkNumber < -1 ||  networkNumber > 65534) {
					   // Invalid network number
					   return -3;
				   }
				   // This accepts -1 through 65534. For example, "65535" returned -3 above, while
				   // "-1" reaches this line.
				   port.setNetworkNumber(networkNumber);
				   return 0;
			   } else if (property.equalsIgnoreCase("enable")) {
				   // Any value other than "true" (in any case) disables the port, including "1" or
				   // "yes".
				   if (value.equalsIgnoreCase("true")) {
					   port.enable();
				   } else {
					   port.disable();
				   }
				   return 0;
			   }
			   // Else property might be specific to the link 
			   if (link instanceof BBacnetIpLinkLayer) {
				   // The network number and enable properties are handled for every port type
				   // before these link-specific ones. A matched port with another link type does
				   // not return here, so the loop goes on and can end in -1.
				   return updateBacnetProperty((BBacnetIpLinkLayer) link, property, value, networkNumber);
			   } else if (link instanceof BBacnetMstpLinkLayer ) {
				   return updateBacnetProperty((BBacnetMstpLinkLayer) link, property, value, networkNumber);
			   }
		   }
	   }
	   // failed to locate network port
	   return -1; 
   }

   /* Update IP specific property */
   // IP properties
   // - network number (defined above)
   // - udp port
   protected static int updateBacnetProperty(BBacnetIpLinkLayer ip, String property, String value, int networkNumber) {
	   // Apart from "udpport", every property name returns -2 for an IP link.
	   if (property.equalsIgnoreCase("udpport")) {
		   // udp port
		   int udpPort = -1;
		   try {
			   // Integer.decode also accepts hex and octal forms. For example, "0xBAC0" decodes to
			   // 47808 and passes the range check, while "abc" returns -3.
			   udpPort = Integer.decode(value);
		   } catch (NumberFormatException e) {
			   return -3; // Invalid UDP Port Number
		   }
		   // Accepted UDP port range is 1 to 65534
		   if (udpPort < 1 || udpPort > 65534) {
			   // Invalid UDP Port Number
			   return -3;
		   }
		   // The string is passed on as received, not as the decoded int.
		   ip.setUdpPort(value);
		   return 0;
	   }
	   // invalid property
	   return -2;
   }

   /* Update MSTP specific property */
   // MSTP properties
   // - network number (defined above)
   // - baudrate
   // - max info frames
   // - max master
   // - mstp mac address
   protected static int updateBacnetProperty(BBacnetMstpLinkLayer mstp, String property, String value, int networkNumber) {
	   // The baud rate comes from the decimal parse in the caller. "19200" selects baud_19200, but
	   // a name such as "baud_19200" became Integer.MIN_VALUE and returns -3 here, unlike
	   // setMSTPBaudRate(int, String).
	   if (property.equalsIgnoreCase("baudrate")) {
		   if (setMSTPBaudRate(mstp, networkNumber) == false) {
			   // Baudrate not supported
			   return -3;
		   }
	   } else if (property.equalsIgnoreCase("mstpaddress")) {
		   // TODO mstp mac address 7 bit value
		   if (networkNumber < 0 || networkNumber > 127) {
			   // Invalid mstp address
			   return -3;
		   }
		   // The MS/TP address accepts 0 through 127. Max info frames must be 1 through 100 and
		   // max master 1 through 127.
		   mstp.setMstpAddress(networkNumber);
	   } else if ( property.equalsIgnoreCase("maxinfoframes")) {
		   // TODO max info frames between 1 and 100
		   if (networkNumber < 1 || networkNumber > 100) {
			   // Invalid max info frames value
			   return -3;
		   }
		   mstp.setMaxInfoFrames(networkNumber);
	   } else if ( property.equalsIgnoreCase("maxmaster")) {
		   // TODO max master between 1 and 127
		   if (networkNumber < 1 || networkNumber > 127) {
			   // Invalid max master value
			   return -3;
		   }
		   mstp.setMaxMaster(networkNumber);
	   } else {
		   // invalid property
		   return -2;
	   }
	   // Reached only after one of the four setters has run.
	   return 0;
   }

   /** IP network management */
   // TODO Add enabled attribute - add for status too
   public static BBacnetIpLinkLayer getIp(String name) {
	   BBacnetStack bacnetStack = null;
	   // Unlike updateBacnetProperty, this matches only by name or display name, not by handle
	   // string.
	   BBacnetNetwork service = BSegManBacnet.findBACnetService();
	   bacnetStack = (BBacnetStack) service.getBacnetComm();


	   BNetworkPort[] ports = (BNetworkPort[]) bacnetStack.getNetwork().getChildren(BNetworkPort.class);

	   for (BNetworkPort port : ports) {
		   if (port.getName().equals(name) || port.getDisplayName(null).equals(name)) {
			   BBacnetLinkLayer links = port.getLink();
			   // A port whose name matches but whose link is MS/TP is skipped, and scanning
			   // continues, so a later IP port with the same name can still be returned.
			   if (links instanceof BBacnetIpLinkLayer) {
				   return (BBacnetIpLinkLayer) links;
			   }
		   }
	   }
	   // Null when no IP port carries that name, so every caller below checks for null before
	   // using the result.
	   return null;
   }

   public static boolean setIpUDPPort(String name, String value) {
	   int udpPort = -1;
	   try {
		   // The value is checked before the port lookup, so false can mean either a bad value or
		   // no such IP port. Hex such as "0x1F90" (8080) is accepted.
		   udpPort = Integer.decode(value);
	   } catch (NumberFormatException e) {
		   return false;
	   }
	   // Accepted UDP port range is 1 to 65534
	   if ( udpPort < 1 || udpPort > 65534) {
		   return false;
	   }
	   // get ip port
	   BBacnetIpLinkLayer ip = getIp(name);
	   if (ip != null) {
		   ip.setUdpPort(value);
		   return true;
	   }
	   return false;
   }

   public static boolean setIpUDPPort(String name, int udpPort) {
	   // The int overload applies the same 1 to 65534 range and stores the value as a decimal
	   // string.
	   if ( udpPort < 1 || udpPort > 65534) {
		   return false;
	   }
	   // get ip port
	   BBacnetIpLinkLayer ip = getIp(name);
	   if (ip != null) {
		   ip.setUdpPort(Integer.toString(udpPort));
		   return true;
	   }
	   return false;
   }

   public static boolean setIpNetworkNumber(String name, String value) {
	   int networkNumber = -1;
	   try {
		   // Decimal only, so "0x10" returns false, unlike the UDP port parsing.
		   networkNumber = Integer.parseInt(value);
	   } catch (NumberFormatException e) {
		   return false;
	   }
	   return setIpNetworkNumber(name, networkNumber);
   }

   public static boolean setIpNetworkNumber(String name, int networkNumber) {
	   // Accepts -1 through 65534, the same range as updateBacnetProperty.
	   if ( networkNumber < -1 || networkNumber > 65534) {
		   return false;
	   }
	   // get ip port
	   BBacnetIpLinkLayer ip = getIp(name);
	   if (ip != null) {
		   BComplex complex = ip.getParent();
		   if (complex instanceof BNetworkPort) {
			   BNetworkPort port = (BNetworkPort) complex;
			   // The network number belongs to the BNetworkPort parent, not to the link layer. A
			   // link whose parent is not a port gives false.
			   port.setNetworkNumber(networkNumber);
			   return true;
		   }
	   }
	   return false;
   }

   public static boolean enableIp(String name, boolean enable) {
	   // get ip port
	   BBacnetIpLinkLayer ip = getIp(name);
	   if (ip != null) {
		   BComplex complex = ip.getParent();
		   if (complex instanceof BNetworkPort) {
			   BNetworkPort port = (BNetworkPort) complex;
			   if (enable) {
				   // The port's enable or disable action is invoked, not called directly as
				   // updateBacnetProperty does. True means only that the action was invoked.
				   port.invoke(BNetworkPort.enable,null);
			   } else {
				   port.invoke(BNetworkPort.disable,null);
			   }
			   return true;
		   }
	   } 
	   return false;
   }

   public static String ipToString(String name) {
	   BBacnetIpLinkLayer ip = getIp(name);
	   // Gives an empty string when no IP port has that name.
	   return ipToString(ip);
   }

   public static String ipToString(BBacnetIpLinkLayer ip) {
	   StringBuffer out = new StringBuffer();
	   if (ip != null) {
		   BComplex complex = ip.getParent();
		   if (complex instanceof BNetworkPort) {
			   BNetworkPort port = (BNetworkPort) complex;
			   // Each field is one line, indented three tabs, inside an <ip> element indented two
			   // tabs. Values are inserted as they come from the getters.
			   out.append("\t\t<ip>\n");
			   out.append("\t\t\t<handle>"+port.getHandle().toString()+"</handle>\n");
			   out.append("\t\t\t<name>"+port.getDisplayName(null)+"</name>\n");
			   out.append("\t\t\t<adapterId>"+ip.getAdapterId().getOrdinal()+"</adapterId>\n");
			   out.append("\t\t\t<networkNumber>"+port.getNetworkNumber()+"</networkNumber>\n");
			   out.append("\t\t\t<status>"+port.getStatus().toString()+"</status>\n");
			   out.append("\t\t\t<faultCause>"+port.getFaultCause()+"</faultCause>\n");
			   out.append("\t\t\t<portId>"+port.getPortId()+"</portId>\n");
			   out.append("\t\t\t<portInfo>"+port.getPortInfo()+"</portInfo>\n");
			   out.append("\t\t\t<enabled>"+port.getEnabled()+"</enabled>\n");

			   out.append("\t\t\t<bbmdAddress>"+ip.getBbmdAddress()+"</bbmdAddress>\n");
			   out.append("\t\t\t<maxAPDU>"+ip.getMaxAPDULengthAccepted()+"</maxAPDU>\n");
			   out.append("\t\t\t<address>"+ip.getIpAddress().toString()+"</address>\n");
			   out.append("\t\t\t<ipDeviceType>"+ip.getIpDeviceType().toString()+"</ipDeviceType>\n");
			   out.append("\t\t\t<udpPort>"+ip.getUdpPort()+"</udpPort>\n");
			   out.append("\t\t</ip>\n");
		   }
	   }
	   // Empty when ip is null or its parent is not a BNetworkPort.
	   return out.toString();
   }

   public static JSONObject ipToJSON(BBacnetIpLinkLayer ip) {
	   JSONObject out = new JSONObject();
	   if (ip != null) {
		   BComplex complex = ip.getParent();
		   if (complex instanceof BNetworkPort) {
			   BNetworkPort port = (BNetworkPort) complex;
			   out.put("handle",port.getHandle().toString());
			   out.put("name",port.getDisplayName(null));
			   // The adapter is given both as its enum ordinal and, in the next entry, as its
			   // display text in the default context.
			   out.put("adapterId",ip.getAdapterId().getOrdinal());
			   out.put("adapterName", ip.getAdapterId().toString(null));
			   out.put("networkNumber",port.getNetworkNumber());
			   out.put("status",port.getStatus().toString());
			   out.put("faultCause",port.getFaultCause());
			   out.put("portId",port.getPortId());
			   out.put("portInfo",port.getPortInfo());
			   out.put("enabled",port.getEnabled());

			   out.put("bbmdAddress",ip.getBbmdAddress());
			   out.put("maxAPDU",ip.getMaxAPDULengthAccepted());
			   out.put("address",ip.getIpAddress().toString());
			   out.put("ipDeviceType",ip.getIpDeviceType().toString());
			   out.put("udpPort",ip.getUdpPort());
		   }
	   }
	   // An empty object, never null, for a null link. This differs from mstpToJSON.
	   return out;
   }

   /** MSTP Network management */
   public static BBacnetMstpLinkLayer getMSTPTrunk(int trunk) {
	   // Trunk can be 1,2 or 3
	   if (trunk < 1 || trunk > 3) {
		   // Trunks outside 1 to 3 return null before the BACnet service is touched, so for
		   // example trunk 4 makes every trunk setter return false.
		   return null; // out of range
	   }
	   BBacnetStack bacnetStack = null;
	   BBacnetNetwork service = BSegManBacnet.findBACnetService(); 
	   bacnetStack = (BBacnetStack) service.getBacnetComm();

	   BNetworkPort[] ports = (BNetworkPort[]) bacnetStack.getNetwork().getChildren(BNetworkPort.class);

	   for (BNetworkPort port : ports) {

		   BBacnetLinkLayer links = port.getLink();
		   if (links instanceof BBacnetMstpLinkLayer ) {
			   BBacnetMstpLinkLayer mstp = (BBacnetMstpLinkLayer) links;
			   // If two MS/TP ports share a trunk number, the first one in child order wins.
			   if (mstp.getMstpTrunk() == trunk) {
				   return mstp;
			   }
		   }
	   }
	   return null;
   }

   // get mstp network port by network number
   public static BBacnetMstpLinkLayer getMSTPNetwork(int networkNumber) {
	   BBacnetStack bacnetStack = null;
	   BBacnetNetwork service = BSegManBacnet.findBACnetService();
	   bacnetStack = (BBacnetStack) service.getBacnetComm();

	   BNetworkPort[] ports = (BNetworkPort[]) bacnetStack.getNetwork().getChildren(BNetworkPort.class);

	   for (BNetworkPort port : ports) {
		   // Only the network number is matched here, and the link type is checked after it. A
		   // matching port with an IP link is passed over and the scan continues.
		   if (port.getNetworkNumber() == networkNumber) {
			   BBacnetLinkLayer links = port.getLink();
			   if (links instanceof BBacnetMstpLinkLayer) {
				   return (BBacnetMstpLinkLayer) links;
			   }
		   }
	   }
	   return null;
   }



   // SETTER for trunk properties

   public static boolean setMSTPNetworkNumber(int trunk, String value) {
	   int networkNumber = -1;
	   try {
		   // Decimal parse. A parse failure returns false before the trunk is looked up.
		   networkNumber = Integer.parseInt(value);
	   } catch (NumberFormatException e) {
		   return false;
	   }
	   return setMSTPNetworkNumber(trunk, networkNumber);
   }

   public static boolean setMSTPNetworkNumber(int trunk, int networkNumber) {
	   // The same -1 to 65534 range as the IP variant. The number is set on the port that owns the
	   // trunk's link.
	   if ( networkNumber < -1 || networkNumber > 65534) {
		   return false;
	   }
	   // get mstp port
	   BBacnetMstpLinkLayer mstp = getMSTPTrunk(trunk);
	   if (mstp != null) {
		   BComplex complex = mstp.getParent();
		   if (complex instanceof BNetworkPort) {
			   BNetworkPort port = (BNetworkPort) complex;
			   port.setNetworkNumber(networkNumber);
			   return true;
		   }
	   } 
	   return false;
   }

   public static boolean setMSTPMaxInfoFrames(int trunk, String value) {
	   int maxInfoFrames = -1;
	   try {
		   // On a parse failure maxInfoFrames stays -1, which the int overload rejects, so "abc"
		   // gives false.
		   maxInfoFrames = Integer.parseInt(value);
	   } catch (NumberFormatException e) {

	   }
	   return setMSTPMaxInfoFrames(trunk, maxInfoFrames);
   }

   public static boolean setMSTPMaxInfoFrames(int trunk, int maxInfoFrames) {
	   // Accepts 1 through 100 frames.
	   if ( maxInfoFrames < 1 || maxInfoFrames > 100) {
		   return false;
	   }
	   // get mstp port
	   BBacnetMstpLinkLayer mstp = getMSTPTrunk(trunk);
	   if (mstp != null) {
		   mstp.setMaxInfoFrames(maxInfoFrames);
		   return true;
	   }
	   return false;
   }

   public static boolean setMSTPMaxMaster(int trunk, String value) {
	   int maxMaster = -1;
	   try {
		   // On a parse failure maxMaster stays -1, which fails the 0 to 127 check below.
		   maxMaster = Integer.parseInt(value);
	   } catch (NumberFormatException e) {

	   }
	   return setMSTPMaxMaster(trunk, maxMaster);
   }

   public static boolean setMSTPMaxMaster(int trunk, int maxMaster) {
	   // This overload accepts 0, while updateBacnetProperty requires at least 1 for max master.
	   if ( maxMaster < 0 || maxMaster > 127) {
		   return false;
	   }
	   // get mstp port
	   BBacnetMstpLinkLayer mstp = getMSTPTrunk(trunk);
	   if (mstp != null) {
		   mstp.setMaxMaster(maxMaster);
		   return true;
	   }
	   return false;
   }

   public static boolean setMSTPMac(int trunk, String value) {
	   int address = -1;
	   try {
		   // On a parse failure the address stays -1, which fails the range check below.
		   address = Integer.parseInt(value);
	   } catch (NumberFormatException e) {

	   }
	   return setMSTPMac(trunk, address);
   }

   public static boolean setMSTPMac(int trunk, int address) {
	   // The MS/TP address accepts 0 through 127.
	   if ( address < 0 || address > 127) {
		   return false;
	   }
	   // get mstp port
	   BBacnetMstpLinkLayer mstp = getMSTPTrunk(trunk);
	   if (mstp != null) {
		   mstp.setMstpAddress(address);
		   return true;
	   }
	   return false;
   }

   public static boolean setMSTPBaudRate(int trunk, String value) {
	   int baudRate = -1;
	   try {
		   // A decimal rate such as "38400" is tried first.
		   baudRate = Integer.parseInt(value);
	   } catch (NumberFormatException e) {
		   try {
			   // Otherwise the text is read as a BBacnetMstpBaudRate tag, and the tag's ordinal is
			   // treated as a rate by the int overload. Text that is neither stays -1 and gives
			   // false.
			   BBacnetMstpBaudRate type = BBacnetMstpBaudRate.make(value);
			   baudRate = type.getOrdinal();
		   } catch (Exception ex) {
		   }
	   }    
	   return setMSTPBaudRate(trunk, baudRate);
   }

   public static boolean setMSTPBaudRate(int trunk, int baudRate) {
	   // get mstp port
	   BBacnetMstpLinkLayer mstp = getMSTPTrunk(trunk);
	   // An unknown or out-of-range trunk gives a null link, which the next overload turns into
	   // false.
	   return setMSTPBaudRate(mstp, baudRate);
   }

   public static boolean setMSTPBaudRate(BBacnetMstpLinkLayer mstp, int baudRate) {
	   if (mstp != null) {
		   // Only the four rates 9600, 19200, 38400 and 76800 are accepted. For example, 115200 or
		   // -1 returns false and leaves the link unchanged.
		   if (baudRate == 9600) {
			   mstp.setBaudRate(BBacnetMstpBaudRate.baud_9600);
			   return true;
		   } else if (baudRate == 19200) {
			   mstp.setBaudRate(BBacnetMstpBaudRate.baud_19200);
			   return true;
		   } else if (baudRate == 38400) {
			   mstp.setBaudRate(BBacnetMstpBaudRate.baud_38400);
			   return true;
		   } else if (baudRate == 76800) {
			   mstp.setBaudRate(BBacnetMstpBaudRate.baud_76800);
			   return true;
		   }
	   }
	   return false;
   }
   // End of setter for trunk properties

   public static boolean enableMSTPTrunk(int trunk, boolean enable) {
	   // Same as enableIp, but the port is found by trunk number. The trunk range check in
	   // getMSTPTrunk applies here too.
	   BBacnetMstpLinkLayer mstp = getMSTPTrunk(trunk);
	   if (mstp != null) {
		   BComplex complex = mstp.getParent();
		   if (complex instanceof BNetworkPort) {
			   BNetworkPort port = (BNetworkPort) complex;
			   if (enable) {
				   port.invoke(BNetworkPort.enable,null);
			   } else {
				   port.invoke(BNetworkPort.disable,null);
			   }
			   return true;
		   } 
	   }
	   return false;
   }

   public static String mstpToString(int trunk) {
	   BBacnetMstpLinkLayer mstp = getMSTPTrunk(trunk);
	   // Gives an empty string for an invalid or missing trunk.
	   return mstpToString( mstp);
   }

   public static String mstpBaudRates() {
	   StringBuffer out = new StringBuffer();
	   // Any constant gives the enum's whole range, so 9600 is only used to get at it.
	   BEnumRange range = BBacnetMstpBaudRate.baud_9600.getRange();
	   for (int ordinal : range.getOrdinals()) {
		   // The first ordinal is written without a comma and the rest with a leading comma, so
		   // the list has no trailing separator.
		   if (out.length() == 0) {
			   out.append(Integer.toString(ordinal));
		   } else {
			   out.append(","+Integer.toString(ordinal));
		   }
	   }
	   return out.toString();
   }

   public static String mstpToString(BBacnetMstpLinkLayer mstp) {
	   StringBuffer out = new StringBuffer();
	   if (mstp != null) {
		   BComplex complex = mstp.getParent();
		   if (complex instanceof BNetworkPort) {
			   BNetworkPort port = (BNetworkPort) complex;
			   // Same layout as ipToString. It also carries the trunk, the serial port name, the
			   // baud rate ordinal, and the list of all rate ordinals from mstpBaudRates.
			   out.append("\t\t<mstp>\n");
			   out.append("\t\t\t<handle>"+port.getHandle().toString()+"</handle>\n");
			   out.append("\t\t\t<name>"+port.getDisplayName(null)+"</name>\n");
			   out.append("\t\t\t<trunk>"+mstp.getMstpTrunk()+"</trunk>\n");
			   out.append("\t\t\t<networkNumber>"+port.getNetworkNumber()+"</networkNumber>\n");
			   out.append("\t\t\t<status>"+port.getStatus().toString()+"</status>\n");
			   out.append("\t\t\t<faultCause>"+port.getFaultCause()+"</faultCause>\n");
			   out.append("\t\t\t<portId>"+port.getPortId()+"</portId>\n");
			   out.append("\t\t\t<portInfo>"+port.getPortInfo()+"</portInfo>\n");
			   out.append("\t\t\t<enabled>"+port.getEnabled()+"</enabled>\n");
			   out.append("\t\t\t<portName>"+mstp.getPortName()+"</portName>\n");
			   out.append("\t\t\t<baudRate>"+mstp.getBaudRate().getOrdinal()+"</baudRate>\n");
			   out.append("\t\t\t<rates>"+mstpBaudRates()+"</rates>\n");
			   out.append("\t\t\t<maxAPDU>"+mstp.getMaxAPDULengthAccepted()+"</maxAPDU>\n");
			   out.append("\t\t\t<maxInfoFrames>"+mstp.getMaxInfoFrames()+"</maxInfoFrames>\n");
			   out.append("\t\t\t<maxMaster>"+mstp.getMaxMaster()+"</maxMaster>\n");
			   out.append("\t\t\t<address>"+mstp.getMstpAddress()+"</address>\n");
			   out.append("\t\t</mstp>\n");
		   }
	   }
	   return out.toString();
   }
   
   public static void disableFaultedMSTPPorts() {
	   BBacnetStack bacnetStack = null;
	   BBacnetNetwork service = null;
	   try {

		   service = (BBacnetNetwork) Sys.getService(BBacnetNetwork.TYPE);
		   // As in getAllNetworksJSON, only the findBACnetService result is used, and any
		   // exception means no service.
		   service = BSegManBacnet.findBACnetService();
	   } catch (Exception e) {
		   service = null;
	   }
	   // With no service found, nothing is changed and nothing is reported.
	   if (service == null) {
		   // Bacnet Server not running
		   return;
	   }
	   bacnetStack = (BBacnetStack) service.getBacnetComm();

	   BNetworkPort[] ports = (BNetworkPort[]) bacnetStack.getNetwork().getChildren(BNetworkPort.class);
	   for (BNetworkPort port : ports) {
		   BBacnetLinkLayer links = port.getLink();

		   if (links instanceof BBacnetMstpLinkLayer ) {
			   // This is a case-sensitive substring test on the status text. Only enabled MS/TP
			   // ports are disabled, and IP ports are never touched.
			   if (port.getStatus().toString().contains("fault") && port.getEnabled()) {
				   // MSTP
				   port.setEnabled(false);
				   
			   }
		   }
	   }
   }

   public static JSONObject mstpToJSON(BBacnetMstpLinkLayer mstp) {
	   // Null for a null link, but an empty object when the parent is not a BNetworkPort. ipToJSON
	   // returns an empty object in both cases.
	   JSONObject out = null;
	   if (mstp != null) {
		   out = new JSONObject();
		   BComplex complex = mstp.getParent();
		   if (complex instanceof BNetworkPort) {
			   BNetworkPort port = (BNetworkPort) complex;
			   out.put("handle",port.getHandle().toString());
			   out.put("name",port.getDisplayName(null));
			   out.put("trunk",mstp.getMstpTrunk());
			   out.put("networkNumber",port.getNetworkNumber());
			   out.put("status",port.getStatus().toString());
			   out.put("faultCause",port.getFaultCause());
			   out.put("portId",port.getPortId());
			   out.put("portInfo",port.getPortInfo());
			   out.put("enabled",port.getEnabled());
			   out.put("portName",mstp.getPortName());
			   // The rate is given as an enum ordinal, and "rates" lists all valid ordinals as a
			   // comma-separated string, not a JSON array.
			   out.put("baudRate",mstp.getBaudRate().getOrdinal());
			   out.put("rates", mstpBaudRates());
			   out.put("maxAPDU",mstp.getMaxAPDULengthAccepted());
			   out.put("maxInfoFrames",mstp.getMaxInfoFrames());
			   out.put("maxMaster",mstp.getMaxMaster());
			   out.put("address",mstp.getMstpAddress());
		   }
	   }
	   return out;
   }

}
