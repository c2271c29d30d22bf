/*
 * Exercises NetworkUtil against the station's BACnet ports, both through the GUI servlet's
 * bacnetNetworks route and by direct calls. The first test records the IP port's UDP port and
 * MS/TP trunk 3's settings, changes them and checks the new values. Its finally block restores
 * those settings and removes the operator user it added. The second test checks
 * updateBacnetProperty's error codes and that trunk 1 is left as it was.
 */
package com.belvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.TestStation;

/** The station's BACnet IP and MS/TP ports read and changed (through the GUI servlet's bacnetNetworks route) (trunk 3 and the UDP port only, put back after:
    the other tests discover devices on networks 1 and 2). */
public class NetworkUtilTest
{
  @Test
  public void readsAndChangesThePorts() throws Exception
  {
    // The route answers JSON with an ip array and an mstp array; this station has one IP port and
    // three MS/TP trunks.
    JSONObject all = new JSONObject(TestStation.get("/gui/bacnetNetworks").body);
    JSONArray ip = all.getJSONArray("ip");
    JSONArray mstp = all.getJSONArray("mstp");
    assertEquals(1, ip.length());
    assertEquals(3, mstp.length());
    String ipName = ip.getJSONObject(0).getString("name");
    String udp = ip.getJSONObject(0).getString("udpPort");
    // A snapshot of trunk 3's settings is taken before any change; the finally block restores each
    // setting from it.
    JSONObject t3 = NetworkUtil.mstpToJSON(NetworkUtil.getMSTPTrunk(3));
    // The rwi letters give no admin write, and the 403 below depends on that.
    BUser operator = TestStation.addUser("operator", "rwi");
    try
    {
      // The port name is URL-encoded because it goes into the query string.
      String change = "/gui/bacnetNetworks?id=" + java.net.URLEncoder.encode(ipName, "UTF-8") + "&property=udpPort&value=47809";
      // a user without admin write may not change a port
      assertEquals(403, TestStation.callAs("operator", "POST", change, null, null).code);
      // The refused call must leave the old UDP port in place.
      assertTrue(NetworkUtil.ipToString(ipName).contains("<udpPort>" + udp + "</udpPort>"));
      // The same request as the web service's default user succeeds with result 0, with an empty
      // form body.
      assertEquals(0, new JSONObject(TestStation.post(change, "", "application/x-www-form-urlencoded").body).getInt("result"));
      assertTrue(NetworkUtil.ipToString(ipName).contains("<udpPort>47809</udpPort>"));

      String port3 = t3.getString("name");
      // updateBacnetProperty takes a lower-case property name and a string value and returns 0 on
      // success.
      assertEquals(0, NetworkUtil.updateBacnetProperty(port3, "baudrate", "76800"));
      assertEquals(0, NetworkUtil.updateBacnetProperty(port3, "mstpaddress", "12"));
      assertEquals(0, NetworkUtil.updateBacnetProperty(port3, "maxmaster", "64"));
      assertEquals(0, NetworkUtil.updateBacnetProperty(port3, "enable", "false"));
      // Max info frames is set through its own setter, which takes the trunk number and returns a
      // boolean.
      assertTrue(NetworkUtil.setMSTPMaxInfoFrames(3, "5"));
      // The trunk is read again after all the changes, so each field confirms that its write
      // reached the trunk.
      JSONObject now = NetworkUtil.mstpToJSON(NetworkUtil.getMSTPTrunk(3));
      assertEquals(76800, now.getInt("baudRate"));
      assertEquals(12, now.getInt("address"));
      assertEquals(64, now.getInt("maxMaster"));
      assertEquals(5, now.getInt("maxInfoFrames"));
      assertEquals(false, now.getBoolean("enabled"));
      assertTrue(NetworkUtil.mstpToString(3).contains("<trunk>3</trunk>"));
    }
    finally
    {
      ((BUserService)Sys.getService(BUserService.TYPE)).remove(operator);
      // The restore runs even when an assertion fails, so later tests in the same run see the
      // original port settings.
      NetworkUtil.setIpUDPPort(ipName, udp);
      NetworkUtil.setMSTPBaudRate(3, t3.getInt("baudRate"));
      NetworkUtil.setMSTPMac(3, t3.getInt("address"));
      NetworkUtil.setMSTPMaxMaster(3, t3.getInt("maxMaster"));
      NetworkUtil.setMSTPMaxInfoFrames(3, t3.getInt("maxInfoFrames"));
      NetworkUtil.enableMSTPTrunk(3, t3.getBoolean("enabled"));
    }
  }

  /** Unknown port -1, property not of that link -2, value out of range -3; nothing is changed then. */
  @Test
  public void refusesUnknownPortsPropertiesAndValues() throws Exception
  {
    TestStation.get();
    // The port names are read from the live station, not written in, so the checks work whatever
    // the ports are called.
    String ipName = NetworkUtil.getAllNetworksJSON().getJSONArray("ip").getJSONObject(0).getString("name");
    // A full JSON snapshot of trunk 1, compared at the end to show that no refused update changed
    // it.
    String trunk1 = NetworkUtil.mstpToJSON(NetworkUtil.getMSTPTrunk(1)).toString();
    String port1 = NetworkUtil.mstpToJSON(NetworkUtil.getMSTPTrunk(1)).getString("name");
    assertEquals(-1, NetworkUtil.updateBacnetProperty("noSuchPort", "networkNumber", "5"));
    // baudrate belongs to MS/TP and udpPort belongs to IP, so using either one on the other kind
    // of port gives -2.
    assertEquals(-2, NetworkUtil.updateBacnetProperty(ipName, "baudrate", "9600"));
    assertEquals(-2, NetworkUtil.updateBacnetProperty(port1, "udpPort", "47808"));
    // -3 covers values out of range or unreadable: 65535 as a UDP port or network number, the text
    // "one", a baud rate of 1200, MS/TP address 128 and zero max info frames.
    assertEquals(-3, NetworkUtil.updateBacnetProperty(ipName, "udpPort", "65535"));
    assertEquals(-3, NetworkUtil.updateBacnetProperty(port1, "networkNumber", "65535"));
    assertEquals(-3, NetworkUtil.updateBacnetProperty(port1, "networkNumber", "one"));
    assertEquals(-3, NetworkUtil.updateBacnetProperty(port1, "baudrate", "1200"));
    assertEquals(-3, NetworkUtil.updateBacnetProperty(port1, "mstpaddress", "128"));
    assertEquals(-3, NetworkUtil.updateBacnetProperty(port1, "maxinfoframes", "0"));
    // This station has no trunk 4, so the lookup gives null.
    assertEquals(null, NetworkUtil.getMSTPTrunk(4));
    assertEquals(trunk1, NetworkUtil.mstpToJSON(NetworkUtil.getMSTPTrunk(1)).toString());
  }
}
