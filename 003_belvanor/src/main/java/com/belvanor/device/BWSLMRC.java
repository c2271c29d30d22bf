/*
 * Models a room controller on the IRB link and mirrors its power, voltage and current readings and
 * an occupancy-sensor setting as status properties. A timer started by initTicket keeps invoking
 * updateParameters, whose handler sends a get-parameters request for sub-function 122 through the
 * network bridge. Replies arrive in ReceiveMessage, which caches the settings frame, copies the
 * sensor flag and routes 123/124 frames to child loads. A user change to analogOccSensor marks it
 * overridden and sets writePending, so the next 122 reply is cloned into a write frame and sent
 * back. Once nothing is pending, overridden or stale, the timer is cancelled.
 */
package com.belvanor.device;

import com.belvanor.irb.IRBMessage;
import com.belvanor.service.BIRBComm;
import com.belvanor.util.BacnetWrite;

import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

/**
 * BWSLMRC
 */

public class BWSLMRC
  extends BLMDevice
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  public static final Property      firstLoad = newProperty(5, 0, null);
  public static final Property      loadCount = newProperty(5, 0, null);
  public static final Property      numberInRoom = newProperty(5, 0, null);
  /**
   * Readings start at 0 with stale status. The facets give unit, precision and range, for example
   * current shows 3 decimals up to 25.5.
   */
  public static final Property      watts = newProperty(10, new BStatusNumeric(0., BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("watt"), 0, 0.0, 65535.));
  public static final Property      voltage = newProperty(10, new BStatusNumeric(0., BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("volt"), 0, 0.0, 400.));
  public static final Property      current = newProperty(10, new BStatusNumeric(0., BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("ampere"), 3, 0.0, 25.5));
  public static final Property      analogOccSensor = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("Enabled", "Disabled"));

////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////

  public static final Action        updateParameters = newAction(16, null);
  /**
   * Invoking the action dispatches to doUpdateParameters, and the tickets in initTicket fire it
   * the same way.
   */
  public void                       updateParameters()         { invoke(updateParameters, null, null); }

////////////////////////////////////////////////////////////////
// Property Accessors
////////////////////////////////////////////////////////////////

  public int  getFirstLoad()                      { return getInt(firstLoad); }
  public void setFirstLoad(int v)                 { setInt(firstLoad, v, null); }

  public int  getLoadCount()                      { return getInt(loadCount); }
  public void setLoadCount(int v)                 { setInt(loadCount, v, null); }

  public int                getNumberInRoom()                  { return getInt(numberInRoom); }
  public void               setNumberInRoom(int  v)            { setInt(numberInRoom, v, null); }

  public BStatusNumeric     getWatts()                  { return (BStatusNumeric)get(watts); }
  public void               setWatts(BStatusNumeric v)           { set(watts, v, null); }

  public BStatusNumeric     getVoltage()                { return (BStatusNumeric)get(voltage); }
  public void               setVoltage(BStatusNumeric v)         { set(voltage, v, null); }

  public BStatusNumeric     getCurrent()                { return (BStatusNumeric)get(current); }
  public void               setCurrent(BStatusNumeric v)         { set(current, v, null); }

  public BStatusBoolean     getAnalogOccSensor()        { return (BStatusBoolean)get(analogOccSensor); }
  public void               setAnalogOccSensor(BStatusBoolean v)                { set(analogOccSensor, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMRC.class);

////////////////////////////////////////////////////////////////
//Methods
////////////////////////////////////////////////////////////////
  public void stopped() throws Exception
  {
    // Stopping the timer first keeps a scheduled updateParameters from firing on a stopped
    // component, and it also drops the cached settings frame.
    cancel();
    super.stopped();
  }

  public void started() throws Exception
  {
    super.started();
  }

  public void changed(Property p, Context cx)
  {
    BWSNetworkBridge bc = getBC();
    // Nothing is forwarded unless the bridge exists and is enabled, this component is running and
    // the BACnet device is not down. In any other case only super.changed runs.
    if (bc != null && isRunning() && bc.getEnabled() && !getBacnetDevice().getStatus().isDown())
    {
      // Each mirrored property goes to its BacnetWrite only when createBacnetWrites has made one
      // and propertyNeedsWrite agrees.
      if (p == watts && bwWatts != null)
      {
        if (propertyNeedsWrite(p)) bwWatts.onChange(cx);
      }
      else if (p == voltage && bwVoltage != null)
      {
        if (propertyNeedsWrite(p)) bwVoltage.onChange(cx);
      }
      else if (p == current && bwCurrent != null)
      {
        if (propertyNeedsWrite(p)) bwCurrent.onChange(cx);
      }
      else if (p == description && bwDescription != null)
      {
        if (propertyNeedsWrite(p)) bwDescription.onChange(cx);
      }

      // Changes made with the ignore context or with no context come from code such as
      // loadExtendedParameters. Treating them as user edits would mark the device's own reply as
      // overridden and queue a write.
      if (cx == BacnetWrite.ignore || cx == null)
      {
        // Ignore
      }
      else if (p == analogOccSensor)
      {
        BStatusValue value = (BStatusValue) get(p);
        // Overridden status is what updateMessage checks to put this value into the next write
        // frame.
        value.setStatus(BStatus.overridden);
        if (!isSubscribed())
        {
          lease();
        }
        if (getBC().getEnabled())
        {
          // Restarting the timer triggers a read about 100 ms later. writePending makes that 122
          // reply carry the override back to the device.
          initTicket();
          writePending = true;
        }
      }
    }
    super.changed(p, cx);
  }

  public void removeBacnetWrites()
  {

  }
  public void createBacnetWrites()
  {
    removeBacnetWrites();
    BWSNetworkBridge bc = getBC();
    // Instances are offset from the room number. With numberInRoom 3, watts uses 3, voltage 403
    // and current 503, and the description uses 3 with a different first argument (28 instead of
    // 85).
    bwWatts = new BacnetWrite(this, watts, bc, 85, 2, getNumberInRoom());
    if (bwWatts == null) log.message("Unable to create time delay timer");
    bwVoltage = new BacnetWrite(this, voltage, bc, 85, 2, getNumberInRoom()+400);
    bwCurrent = new BacnetWrite(this, current, bc, 85, 2, getNumberInRoom()+500);
    bwDescription = new BacnetWrite(this, description, bc, 28, 2, getNumberInRoom());
    bwDescription.setStringMax(16);
  }

  public void subscribed()
  {
    // A stopped component, or one with a room number below 1, starts no polling, and the base
    // subscribed is skipped as well.
    if(!isRunning() || getNumberInRoom() < 1)
    {
      return;
    }

    initTicket();
    super.subscribed();
  }

  public void unsubscribed()
  {
    // Matches subscribed: with no room number nothing was started, so neither cancel nor the base
    // handler runs.
    if(getNumberInRoom() < 1)
    {
      return;
    }

    cancel();
    super.unsubscribed();
  }
  public BLMLoad[] getLoads()
  {
    return (BLMLoad[])getChildren(BLMLoad.class);
  }

  /**
   * Searches the child loads in order for a matching rcIndex and returns null when none matches, a
   * case ReceiveMessage logs.
   */
  public BLMLoad getLoad(int rcIndex)
  {
    BLMLoad[] loads = (BLMLoad[])getChildren(BLMLoad.class);
    for(int ii = 0; ii < loads.length; ii++)
    {
      if(loads[ii].getRcIndex() == rcIndex)
      {
        return loads[ii];
      }
    }
    return null;
  }

  public void ReceiveMessage(byte[] message)
  {
    int fc = IRBMessage.getFC(message);
    BWSNetworkBridge bc = getBC();
    bc.setMessageSFCFromQueue(message);
    int sfc = IRBMessage.getSFC(message);
    if (BIRBComm.findIRBComm().getDebugMode())
    {
      log.message("Received message(" + fc + '-' + sfc + "):" + IRBMessage.getHex(message));
    }
    // Only function code 80 frames are decoded. Every other frame goes straight to the cancel
    // check at the end.
    if (fc == 80)
    {
      switch (sfc)
      {
        // A 122 reply refreshes the cached settings. If an override is pending, the same frame
        // becomes a write and is sent. writePending clears either way, so a single reply ends the
        // pending state.
        case 122:
          loadExtendedParameters(message);
          if (writePending && settingsMessage != null)
          {
            byte[] m = updateMessage();
            if (m != null)
            {
              if (BIRBComm.findIRBComm().getDebugMode())
              {
                log.message("Send message(" + fc + '-' + sfc + "):" + IRBMessage.getHex(m));
              }
              getBC().sendMessage(m, false);
              settingsMessage = null; //we've updated so kill it.
            }
          }
          writePending = false;
          break;
        case 123:
        case 124:
          // Payload integer 1 holds the load's rcIndex, and the whole frame is passed to that
          // child load.
          BLMLoad load = getLoad(IRBMessage.getPayloadInt(message, 1));
          if (load != null)
          {
            load.ReceiveMessage(message);
          }
          else
          {
            log.message("Revieced Load Parameters for unknown Load:");
          }
          break;
        default:
          break;
      }
    }

    // Polling stops once no write is pending and the device is neither overridden nor stale. Until
    // then the timer keeps requesting parameters.
    if(!writePending && !BLMDevice.isOverridden(this) && !BLMDevice.isStale(this))
    {
      cancel();
    }
  }

  public void doUpdateParameters()
  {
    BWSNetworkBridge bc = getBC();
    // With a disabled bridge the timer still fires, but nothing is sent.
    if (!bc.isDisabled())
    {
      // Requests the 122 parameter block from the device with this serial number. The reply comes
      // back through ReceiveMessage.
      byte[] m = IRBMessage.makeGetParameters(getSerialNumber(), 122);
      if (BIRBComm.findIRBComm().getDebugMode())
      {
        log.message("Sending Message Get RC Properties: "  + IRBMessage.getHex(m));
      }
      getBC().sendMessage(m, true);
    }
  }

  public void loadExtendedParameters(byte[] message)
  {
    // Only 122 frames are cached, because updateMessage builds its write from this frame.
    if (IRBMessage.getSFC(message) == 122)
    {
      this.settingsMessage = message;
      // A pending user override wins over the device's value. Otherwise payload integer 5 equal to
      // 1 gives true and anything else gives false. The ignore context keeps changed from treating
      // this as a user edit.
      if (!getAnalogOccSensor().getStatus().isOverridden())
      {
        set(analogOccSensor, BStatusBoolean.make(BBoolean.make(IRBMessage.getPayloadInt(message, 5)==1), BacnetWrite.ignore));
      }
    }
  }

  // Builds the write message from the last received settings; null when nothing is overridden.
  private final byte[] updateMessage()
  {
    // Works on a copy so the cached frame stays intact. Swapping source and destination and
    // setting function 16 with sub-function 122 turns the received reply into a write addressed to
    // the device.
    byte[] m = settingsMessage.clone();
    boolean doit = false;
    IRBMessage.swapSrcDst(m);
    IRBMessage.setFC(m, 16);
    IRBMessage.setSFC(m, 122);

    if(getAnalogOccSensor().getStatus().isOverridden())
    {
      doit = true;
      int val = 0;
      if(getAnalogOccSensor().getValue() == true)
      {
        val = 1;
      }
      IRBMessage.setPayloadInt(m, 5, val);
      // Setting the status back to stale clears the override, so later replies update the value
      // again and no second write is built.
      getAnalogOccSensor().setStatus(BStatus.stale);
    }

    if(doit)
    {
      return m;
    }
    else
    {
      return null;
    }
  }
  public void initTicket()
  {
    if(!isRunning())
    {
      return;
    }
    // The previous periodic ticket is cancelled first, so repeated calls never leave two periodic
    // timers running.
    if (timer != null)
    {
      timer.cancel();
      timer = null;
    }
    // Fires updateParameters every REFRESH_TIMER period, plus once after 100 ms so the first read
    // does not wait a full period.
    timer = Clock.schedulePeriodically(this, BRelTime.make(BIRBComm.REFRESH_TIMER), updateParameters, null);
    Clock.schedule(this, BRelTime.make(100L), updateParameters, null);
  }

  public void cancel()
  {
    if(timer != null)
    {
      timer.cancel();
      timer = null;
    }
    // With the cached frame gone, no write can be built until a fresh 122 reply arrives.
    settingsMessage = null;
  }
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BacnetWrite bwWatts;
  private BacnetWrite bwCurrent;
  private BacnetWrite bwVoltage;
  private BacnetWrite bwDescription;
  /**
   * Holds the last 122 reply, used as the write template. It is null before any reply arrives and
   * after cancel.
   */
  private byte[] settingsMessage;
  /**
   * Set by a user change to analogOccSensor and cleared by the next 122 reply.
   */
  private boolean writePending;
  /**
   * Periodic polling ticket from initTicket, null while polling is off.
   */
  Clock.Ticket timer;

  static
  {
    log = Log.getLog("BLMRC");
  }

  /**
   * Both constructors start with no writers, no cached frame, nothing pending and no timer.
   */
  private final void clearState()
  {
    bwWatts = null;
    bwCurrent = null;
    bwVoltage = null;
    bwDescription = null;
    settingsMessage = null;
    writePending = false;
    timer = null;
  }

  public BWSLMRC()
  {
    super();
    clearState();
  }

  public BWSLMRC(int handle, int parent, int target)
  {
    super(handle, parent, target);
    clearState();
  }
  public static final Log log;
}
