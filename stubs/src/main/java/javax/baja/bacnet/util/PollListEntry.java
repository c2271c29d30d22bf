/* Stand-in for Niagara's javax.baja.bacnet.util.PollListEntry: a BACnet property that the network polls
   for a component (a device object's changing property), and the contexts of a poll read and a forced read. */
package javax.baja.bacnet.util;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.config.BBacnetObject;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.sys.BComponent;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;

public class PollListEntry
{
  /** The context of a value read by the poll. */
  public static final Context pointCx = new BasicContext();

  /** The context of a value read at once (forceRead). */
  public static final Context forceCx = new BasicContext();

  public PollListEntry(BBacnetObjectIdentifier objectId, int propertyId, BBacnetDevice device, BComponent target)
  {
    this.objectId = objectId;
    this.propertyId = propertyId;
    this.device = device;
    this.target = target;
  }

  public boolean isPollable() { return target.isRunning() && device.isPollable(); }

  /** Reads the property into the target's slot for it. */
  public void poll()
  {
    if (!(target instanceof BBacnetObject)) return;
    try { ((BBacnetObject)target).readProperty(propertyId); }
    catch (BacnetException | RuntimeException e) { BBacnetObject.log.trace("poll of " + objectId + " " + propertyId + " failed: " + e); }
  }

  private final BBacnetObjectIdentifier objectId;
  private final int propertyId;
  private final BBacnetDevice device;
  private final BComponent target;
}
