/* Stand-in for Niagara's javax.baja.bacnet.BBacnetNetwork: the BACnet driver, a service under
   Drivers holding the BACnet devices, the local device (export table), the tuning policies and the
   comm stack. Its worker thread pings the enabled devices (status down/up) and polls their proxy
   points through the comm at the rate of each point's tuning policy. */
package javax.baja.bacnet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.bacnet.point.BBacnetTuningPolicy;
import javax.baja.bacnet.point.BBacnetTuningPolicyMap;
import javax.baja.bacnet.util.PollListEntry;
import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.job.BJobService;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.job.BDeviceDiscoveryJob;
import com.tridium.bacnet.stack.BBacnetStack;

public class BBacnetNetwork extends BAbstractService
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property tuningPolicies = newProperty(0, new BBacnetTuningPolicyMap(), null);
  public static final Property localDevice = newProperty(0, new BLocalBacnetDevice(), null);
  public static final Property bacnetComm = newProperty(0, new BBacnetStack(), null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public BTuningPolicyMap getTuningPolicies() { return (BTuningPolicyMap)get(tuningPolicies); }
  public BLocalBacnetDevice getLocalDevice() { return (BLocalBacnetDevice)get(localDevice); }
  public BBacnetComm getBacnetComm() { return (BBacnetComm)get(bacnetComm); }

  /** The running BACnet network of the station, or null if there is none. */
  public static BBacnetNetwork bacnet()
  {
    try { return (BBacnetNetwork)Sys.getService(TYPE); }
    catch (ServiceNotFoundException e) { return null; }
  }

  public boolean isDisabled() { return !getEnabled(); }

////////////////////////////////////////////////////////////////
// Devices
////////////////////////////////////////////////////////////////

  /** All the BACnet devices of this network (in folders too). */
  public BBacnetDevice[] getDevices()
  {
    List<BBacnetDevice> list = new ArrayList<>();
    collect(this, list);
    return list.toArray(new BBacnetDevice[0]);
  }

  private static void collect(BComponent c, List<BBacnetDevice> list)
  {
    for (BComponent k : c.getChildComponents())
    {
      if (k instanceof BBacnetDevice) list.add((BBacnetDevice)k);
      else if (!(k instanceof BBacnetComm) && !(k instanceof BLocalBacnetDevice) && !(k instanceof BTuningPolicyMap)) collect(k, list);
    }
  }

  public BBacnetDevice lookupDeviceById(BBacnetObjectIdentifier id)
  {
    if (id == null) return null;
    for (BBacnetDevice d : getDevices()) if (id.equals(d.getObjectId())) return d;
    return null;
  }

  public BBacnetDevice doLookupDeviceById(BBacnetObjectIdentifier id) { return lookupDeviceById(id); }

  public BBacnetDevice lookupDeviceByAddress(BBacnetAddress address)
  {
    if (address == null) return null;
    for (BBacnetDevice d : getDevices()) if (address.equals(d.getAddress())) return d;
    return null;
  }

  /** Starts the device manager's discovery job; the answer is the job's ord. */
  public BOrd doSubmitDeviceManagerJob(BValue arg, Context cx)
  {
    return BJobService.getService().submit(new BDeviceDiscoveryJob(this, (BDeviceDiscoveryConfig)arg), cx);
  }

////////////////////////////////////////////////////////////////
// Status and the worker
////////////////////////////////////////////////////////////////

  public void started() throws Exception
  {
    updateStatus();
    worker = new Thread(this::work, "BacnetNetwork");
    worker.setDaemon(true);
    worker.start();
  }

  public void stopped() throws Exception
  {
    Thread t = worker;
    worker = null;
    if (t != null) t.interrupt();
  }

  public void changed(Property p, Context cx)
  {
    if (p == enabled)
    {
      updateStatus();
      for (BBacnetDevice d : getDevices()) d.updateStatus();
    }
  }

  void updateStatus()
  {
    BStatus s = getEnabled() ? BStatus.ok : BStatus.disabled;
    if (!s.equals(getStatus())) set(status, s, null);
  }

  /** A proxy point to poll (from its start until it stops). */
  public void register(BBacnetProxyExt ext) { polls.put(ext, 0L); }

  public void unregister(BBacnetProxyExt ext) { polls.remove(ext); }

  /** A device object property to poll. */
  public void register(PollListEntry entry) { entries.put(entry, 0L); }

  public void unregister(PollListEntry entry) { entries.remove(entry); }

  /** Milliseconds between polls of a tuning policy (a COV policy is polled fast, as COV would tell at once). */
  public static long pollPeriod(BBacnetTuningPolicy policy)
  {
    if (policy == null) return NORMAL_RATE;
    // A COV policy is simply polled at the fast rate here, whereas Niagara's BACnet driver
    // subscribes for COV notifications instead of polling.
    if (policy.getUseCov()) return FAST_RATE;
    BPollFrequency f = policy.getPollFrequency();
    return f == BPollFrequency.fast ? FAST_RATE : f == BPollFrequency.slow ? SLOW_RATE : NORMAL_RATE;
  }

  private void work()
  {
    long nextPing = 0;
    while (worker == Thread.currentThread())
    {
      try
      {
        if (getEnabled() && isRunning())
        {
          long now = System.currentTimeMillis();
          if (now >= nextPing)
          {
            for (BBacnetDevice d : getDevices()) d.ping();
            nextPing = now + PING_PERIOD;
          }
          for (Map.Entry<BBacnetProxyExt, Long> e : polls.entrySet())
          {
            BBacnetProxyExt ext = e.getKey();
            if (e.getValue() > now || !ext.isPollable()) continue;
            polls.replace(ext, now + pollPeriod(ext.getTuningPolicy()));
            try { ext.forceRead(); }
            catch (RuntimeException x) { log.error("poll of " + ext.getSlotPath() + " failed", x); }
          }
          for (Map.Entry<PollListEntry, Long> e : entries.entrySet())
          {
            if (e.getValue() > now || !e.getKey().isPollable()) continue;
            entries.replace(e.getKey(), now + NORMAL_RATE);
            e.getKey().poll();
          }
        }
        Thread.sleep(TICK);
      }
      catch (InterruptedException e) { return; }
      catch (RuntimeException e) { log.error("BACnet worker", e); }
    }
  }

  /**
   * These poll rates are fixed constants in this stub, whereas Niagara's network takes its fast,
   * normal and slow rates from its configurable poll scheduler.
   */
  public static final long FAST_RATE = 1000;
  public static final long NORMAL_RATE = 5000;
  public static final long SLOW_RATE = 30000;
  /**
   * Devices are pinged on this fixed 10-second period, whereas Niagara's network takes the ping
   * frequency from its configurable monitor.
   */
  public static final long PING_PERIOD = 10000;
  private static final long TICK = 250;

  private final Map<BBacnetProxyExt, Long> polls = new ConcurrentHashMap<>();
  private final Map<PollListEntry, Long> entries = new ConcurrentHashMap<>();
  private volatile Thread worker;

  public static final Log log = Log.getLog("bacnet");

  public static final Type TYPE = Sys.loadType(BBacnetNetwork.class);
  public Type getType() { return TYPE; }
}
