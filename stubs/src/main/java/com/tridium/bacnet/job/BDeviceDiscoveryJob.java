/* Stand-in for Niagara's BACnet device-manager discovery job: who-is over the configured networks and instance range; the devices that answer become BDiscoveryDevice children. */
package com.tridium.bacnet.job;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.datatypes.BDiscoveryNetworks;

import standin.SimAsn;
import standin.SimulatedDevice;

public class BDeviceDiscoveryJob extends BSimpleJob
{
  public BDeviceDiscoveryJob() {}

  public BDeviceDiscoveryJob(BBacnetNetwork network, BDeviceDiscoveryConfig config)
  {
    this.network = network;
    this.config = config == null ? new BDeviceDiscoveryConfig() : (BDeviceDiscoveryConfig)config.newCopy(true);
  }

  public void run(Context cx) throws Exception
  {
    BBacnetNetwork net = network != null ? network : BBacnetNetwork.bacnet();
    BBacnetComm comm = net == null ? null : net.getBacnetComm();
    if (comm == null || !comm.isCommInitiationEnabled()) throw new BacnetException("BACnet communication is not enabled");
    int low = config.getDeviceLowLimit();
    int high = config.getDeviceHighLimit();

    // who-is on each network searched (a broadcast on all networks when none is named)
    BDiscoveryNetworks nets = config.getNetworks();
    List<BBacnetAddress> targets = new ArrayList<>();
    int[] numbers = nets.getNetworks();
    if (numbers.length == 0) targets.add(BBacnetAddress.GLOBAL_BROADCAST_ADDRESS);
    else for (int n : numbers) targets.add(BBacnetAddress.make(n < 0 ? 0xFFFF : n, new byte[0]));
    Map<String, SimulatedDevice> found = new LinkedHashMap<>();
    for (BBacnetAddress target : targets)
    {
      log().message("Who-Is " + low + ".." + high + " on network " + target.getNetworkNumber());
      for (SimulatedDevice d : comm.whoIs(target, low, high)) found.put(d.getNetworkNumber() + ":" + d.getMacAddress() + ":" + d.getInstance(), d);
    }
    Thread.sleep(200);   // the I-Am answers come in during a short response window, as on a real network
    setProgress(10);

    int i = 0;
    for (SimulatedDevice d : found.values())
    {
      if (getJobState() == BJobState.canceling) return;
      BDiscoveryDevice dd = new BDiscoveryDevice();
      BBacnetAddress address = d.getAddress();
      BBacnetObjectIdentifier id = BBacnetObjectIdentifier.make(8, d.getInstance());
      dd.setAddress(address);
      dd.setObjectId(id);
      dd.setVendorId(d.getVendorId());
      dd.setDeviceName(readString(comm, address, id, 77));
      dd.setModelName(readString(comm, address, id, 70));
      dd.setServicesSupported(readBits(comm, address, id, 97));
      add("device" + d.getInstance(), dd);
      log().message("Found " + dd.getDeviceName() + " (" + dd.getModelName() + ") id " + d.getInstance() + " vendor " + dd.getVendorId()
        + " at " + address.getNetworkNumber() + ":" + d.getMacAddress());
      setProgress(10 + (90 * ++i) / found.size());
    }
    log().message(found.size() + " devices found");
  }

  private String readString(BBacnetComm comm, BBacnetAddress a, BBacnetObjectIdentifier id, int prop)
  {
    try
    {
      SimAsn.Value v = SimAsn.decodeOne(comm.readProperty(a, id, prop, -1));
      return v.tag == SimAsn.CHARACTER_STRING ? v.asString() : "";
    }
    catch (Exception e)
    {
      log().message("Cannot read property " + prop + " of " + id + ": " + e.getMessage());
      return "";
    }
  }

  private BBacnetBitString readBits(BBacnetComm comm, BBacnetAddress a, BBacnetObjectIdentifier id, int prop)
  {
    try
    {
      SimAsn.Value v = SimAsn.decodeOne(comm.readProperty(a, id, prop, -1));
      if (v.tag == SimAsn.BIT_STRING) return BBacnetBitString.make(v.asBits());
    }
    catch (Exception e)
    {
      log().message("Cannot read property " + prop + " of " + id + ": " + e.getMessage());
    }
    return BBacnetBitString.make(new boolean[0]);
  }

  private BBacnetNetwork network;
  private BDeviceDiscoveryConfig config = new BDeviceDiscoveryConfig();

  public static final Type TYPE = Sys.loadType(BDeviceDiscoveryJob.class);
  public Type getType() { return TYPE; }
}
