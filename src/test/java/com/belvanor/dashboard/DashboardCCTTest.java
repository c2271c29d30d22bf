package com.belvanor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.baja.control.BBooleanWritable;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;

import org.junit.Test;

import com.belvanor.component.BWSPanelGroup;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BSegManBacnet;

import standin.SimAsn;
import standin.SimulatedDevice;
import standin.TestStation;

/** Colour temperature of a bridge's room and of a panel: set, get and the override released, down to the device. */
public class DashboardCCTTest
{
  private static final String V1 = "/dashboard/v1/groups/";

  @Test
  public void colourTemperatureIsSentReadAndOverrideReleased() throws Exception
  {
    TestStation.discover();
    SimulatedDevice sim = TestStation.devices().findDevice(1001);
    BWSNetworkBridge bridge = (BWSNetworkBridge)BSegManBacnet.findBACnetService().get("Room_1001");
    String id = DashboardOpStation.createUniqueId(bridge);

    // set-cct: the go-to-CCT message (4200 K = 10 68, fade 5) goes to the bridge
    int sent = sim.getReceivedFrames().size();
    TestStation.Response r = TestStation.get(V1 + id + "/set-cct?kelvin=4200&fade=5");
    assertEquals("Successfully wrote 4200 to Room_1001", r.body.trim());
    TestStation.waitFor(() -> containsFrame(sim.getReceivedFrames(), sent,
      new byte[] { 0x0d, 0x00, 0x10, 0x68, 0x00, 0x65, 0x00, 0x05 }), 5000);

    // get-cct: a load ack query is sent; the answer is the bridge's last reported kelvin
    int before = sim.getReceivedFrames().size();
    // The answer does not wait for the device's reply. The query is seen only as the frame count
    // growing.
    assertEquals("Load Ack Query Sent - Last Reported Value: 3500.0", TestStation.get(V1 + id + "/get-cct").body.trim());
    TestStation.waitFor(() -> sim.getReceivedFrames().size() > before, 5000);

    // toggle-cct-override releases an override (on at the bridge and in the station): the bridge's object goes back to inactive
    BBooleanWritable override = (BBooleanWritable)bridge.getPoints().get("CCTOverride");
    // The override is set on the device and in the station, and the station's out is awaited, so
    // the toggle starts from an active override.
    sim.writeProperty(5, 301, 85, -1, SimAsn.encodeEnumerated(1), 16);
    override.setFallback(new BStatusBoolean(true, BStatus.ok));
    TestStation.waitFor(() -> override.getOut().getValue(), 5000);
    assertEquals("Override State: false", TestStation.get(V1 + id + "/toggle-cct-override").body.trim());
    // A release is confirmed only when the device's own object reads back 0.
    TestStation.waitFor(() -> SimAsn.decodeOne(sim.readProperty(5, 301, 85, -1)).asLong() == 0, 5000);

    // mistakes: no kelvin, and a group that is not a bridge or panel
    assertEquals(500, TestStation.get(V1 + id + "/set-cct").code);
    String panelGroup = DashboardOpStation.createUniqueId(BWSPanelGroup.getGroup(10));
    assertTrue(TestStation.get(V1 + panelGroup + "/get-cct").body.contains("designed for the LMBC and LMCP"));
  }

  /** The same three routes on an LMCP panel with a colour-temperature load reach the panel itself. */
  @Test
  public void panelColourTemperatureIsSentReadAndOverrideReleased() throws Exception
  {
    TestStation.discover();
    SimulatedDevice sim = TestStation.devices().findDevice(2001);
    BLMCP panel = (BLMCP)BSegManBacnet.findBACnetService().get("Panel_2001");
    String id = DashboardOpStation.createUniqueId(panel);

    int sent = sim.getReceivedFrames().size();
    assertEquals("Successfully wrote 4000 to Panel_2001", TestStation.get(V1 + id + "/set-cct?kelvin=4000&fade=3").body.trim());
    TestStation.waitFor(() -> containsFrame(sim.getReceivedFrames(), sent,
      new byte[] { 0x0d, 0x00, 0x0f, (byte)0xa0, 0x00, 0x65, 0x00, 0x03 }), 5000);

    // the panel's own kelvin object (2700 K), not a bridge's
    TestStation.waitFor(() -> panel.getKelvin().getValue() == 2700, 5000);
    assertEquals("Load Ack Query Sent - Last Reported Value: 2700.0", TestStation.get(V1 + id + "/get-cct").body.trim());

    BBooleanWritable override = (BBooleanWritable)panel.getPoints().get("CCTOverride");
    sim.writeProperty(5, 309, 85, -1, SimAsn.encodeEnumerated(1), 16);
    override.setFallback(new BStatusBoolean(true, BStatus.ok));
    TestStation.waitFor(() -> override.getOut().getValue(), 5000);
    assertEquals("Override State: false", TestStation.get(V1 + id + "/toggle-cct-override").body.trim());
    TestStation.waitFor(() -> SimAsn.decodeOne(sim.readProperty(5, 309, 85, -1)).asLong() == 0, 5000);
  }

  /**
   * Searches frames[from..] for part as a contiguous run anywhere in one frame, and stops at the
   * first match. An empty part matches any frame at or after from.
   */
  private static boolean containsFrame(List<byte[]> frames, int from, byte[] part)
  {
    for (int i = from; i < frames.size(); i++)
    {
      byte[] f = frames.get(i);
      // On a mismatch, the labelled continue moves to the next start offset.
      outer:
      for (int s = 0; s + part.length <= f.length; s++)
      {
        for (int k = 0; k < part.length; k++) if (f[s + k] != part[k]) continue outer;
        return true;
      }
    }
    return false;
  }
}
