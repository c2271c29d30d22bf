/* Stand-in for Niagara's javax.baja.bacnet.io.BBacnetComm: the BACnet communication of the network, carried out against the simulated devices of standin.SimulatedBacnet. */
package javax.baja.bacnet.io;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.bacnet.enums.BCharacterSetEncoding;
import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import standin.SimulatedBacnet;
import standin.SimulatedDevice;

public class BBacnetComm extends BComponent
{
  public BBacnetComm() {}

  public BBacnetComm(SimulatedBacnet simulation) { setSimulation(simulation); }

  /** The simulated network this comm talks to. */
  public void setSimulation(SimulatedBacnet simulation)
  {
    if (this.simulation != null) this.simulation.detach(this);
    this.simulation = simulation;
    if (simulation != null) simulation.attach(this);
  }

  /** The simulated network: the one set, else the one loaded last. */
  public SimulatedBacnet getSimulation()
  {
    if (simulation == null && SimulatedBacnet.current() != null) setSimulation(SimulatedBacnet.current());
    return simulation;
  }

  public boolean isCommInitiationEnabled() { return getSimulation() != null; }

////////////////////////////////////////////////////////////////
// Confirmed services
////////////////////////////////////////////////////////////////

  public byte[] readProperty(BBacnetAddress address, BBacnetObjectIdentifier objectId, int propertyId, int arrayIndex)
    throws BacnetException
  {
    return device(address).readProperty(objectId.getObjectType(), objectId.getInstanceNumber(), propertyId, arrayIndex);
  }

  public void writeProperty(BBacnetAddress address, BBacnetObjectIdentifier objectId, int propertyId, int arrayIndex, byte[] value)
    throws BacnetException
  {
    writeProperty(address, objectId, propertyId, arrayIndex, value, -1);
  }

  public void writeProperty(BBacnetAddress address, BBacnetObjectIdentifier objectId, int propertyId, int arrayIndex, byte[] value,
    int priority) throws BacnetException
  {
    if (value == null) throw new BacnetException("Property:Invalid Data Type");
    device(address).writeProperty(objectId.getObjectType(), objectId.getInstanceNumber(), propertyId, arrayIndex, value, priority);
  }

  /**
   * The ids of an object's properties, as a read-property-multiple asks for them:
   * which = 8 (all), 105 (required), 80 (optional), or one property id.
   */
  public int[] listProperties(BBacnetAddress address, BBacnetObjectIdentifier objectId, int which) throws BacnetException
  {
    return device(address).listProperties(objectId.getObjectType(), objectId.getInstanceNumber(), which);
  }

  public void reinitializeDevice(BBacnetAddress address, BBacnetReinitializedDeviceState state, String password,
    BCharacterSetEncoding encoding) throws BacnetException
  {
    device(address).reinitialize(state == null ? 0 : state.getOrdinal(), password);
  }

  public void atomicWriteFileStream(BBacnetAddress address, BBacnetObjectIdentifier fileId, long fileStartPosition, byte[] fileData)
    throws BacnetException
  {
    device(address).atomicWriteFile(fileId.getObjectType(), fileId.getInstanceNumber(), fileStartPosition, fileData);
  }

  public FileData atomicReadFileStream(BBacnetAddress address, BBacnetObjectIdentifier fileId, long fileStartPosition,
    int requestedOctetCount) throws BacnetException
  {
    return device(address).atomicReadFile(fileId.getObjectType(), fileId.getInstanceNumber(), fileStartPosition,
      requestedOctetCount);
  }

  /**
   * A missing or offline device fails at once here, while a real confirmed request waits out the
   * APDU timeout and its retries before it reports a timeout.
   */
  private SimulatedDevice device(BBacnetAddress address) throws BacnetException
  {
    SimulatedBacnet sim = getSimulation();
    if (sim == null) throw new BacnetException("Communication:Comm Not Initialized");
    SimulatedDevice d = address == null ? null : sim.findDevice(address);
    if (d == null || !d.isOnline()) throw new BacnetException("Timeout: no response from " + address);
    return d;
  }

////////////////////////////////////////////////////////////////
// Unconfirmed services
////////////////////////////////////////////////////////////////

  /** Send an unconfirmed private transfer; a broadcast address reaches every device of the network (or all). */
  public void unconfirmedPrivateTransfer(BBacnetAddress address, int vendorId, int serviceNumber, byte[] serviceParameters)
    throws BacnetException
  {
    SimulatedBacnet sim = getSimulation();
    if (sim == null) throw new BacnetException("Communication:Comm Not Initialized");
    for (SimulatedDevice d : sim.devicesAt(address))
    {
      if (d.isOnline()) d.receivePrivateTransfer(vendorId, serviceNumber, serviceParameters == null ? new byte[0] : serviceParameters);
    }
  }

  /** Who-Is: the devices that answer with an I-Am. */
  public List<SimulatedDevice> whoIs(BBacnetAddress address, int lowInstance, int highInstance)
  {
    SimulatedBacnet sim = getSimulation();
    if (sim == null) return new java.util.ArrayList<>();
    return sim.whoIs(address == null ? BBacnetAddress.GLOBAL_BROADCAST_ADDRESS : address, lowInstance, highInstance);
  }

////////////////////////////////////////////////////////////////
// Private transfers from the devices
////////////////////////////////////////////////////////////////

  public void registerBacnetListener(PrivateTransferListener listener, int serviceChoice)
  {
    if (listener != null && !listeners.contains(listener)) listeners.add(listener);
  }

  public void unregisterBacnetListener(PrivateTransferListener listener, int serviceChoice)
  {
    listeners.remove(listener);
  }

  /**
   * A device sent a private transfer to the station: it reaches the listeners of that vendor on the comm's own
   * thread, shortly after, as a frame from the wire would.
   */
  public void deliverPrivateTransfer(BBacnetAddress source, int vendorId, int serviceNumber, byte[] serviceParameters, boolean confirmed)
  {
    long invokeId = confirmed ? invokeIds.incrementAndGet() & 0xFF : 0;
    byte[] p = serviceParameters.clone();
    dispatcher().schedule(() -> {
      for (PrivateTransferListener l : listeners)
      {
        if (l.getVendorId() != vendorId) continue;
        try
        {
          if (confirmed) l.receiveConfirmedPrivateTransfer(invokeId, serviceNumber, p.clone(), source);
          else l.receiveUnconfirmedPrivateTransfer(invokeId, serviceNumber, p.clone(), source);
        }
        catch (Throwable e)
        {
          log.error("private transfer " + vendorId + "/" + serviceNumber + " from " + source + " failed in " + l, e);
        }
      }
    }, DELIVERY_DELAY_MS, TimeUnit.MILLISECONDS);
  }

  private synchronized ScheduledExecutorService dispatcher()
  {
    if (dispatcher == null)
    {
      dispatcher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "BacnetComm");
        t.setDaemon(true);
        return t;
      });
    }
    return dispatcher;
  }

  /** Time between a device's answer and its arrival at the listeners. */
  static final long DELIVERY_DELAY_MS = 20;

  private volatile SimulatedBacnet simulation;
  private final List<PrivateTransferListener> listeners = new CopyOnWriteArrayList<>();
  private final AtomicLong invokeIds = new AtomicLong();
  private ScheduledExecutorService dispatcher;

  private static final Log log = Log.getLog("bacnet.comm");

  public static final Type TYPE = Sys.loadType(BBacnetComm.class);
  public Type getType() { return TYPE; }
}
