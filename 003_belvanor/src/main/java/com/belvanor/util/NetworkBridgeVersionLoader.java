/*
 * Runs on a thread to read version information from a network bridge and its attached devices over
 * BACnet. It first stores the bridge's application software version and firmware revision, read as
 * strings from its device object. It then reads the proprietary list property 8602: index 0 gives
 * the entry count, and each entry gives a serial number, a type id and, when present, a major and
 * minor version. Known serials get a firmware string, and unknown serials other than the bridge's
 * own are logged as needing rediscovery. At the end it always calls updateVersions on the bridge.
 */
package com.belvanor.util;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.types.BLMDeviceType;

import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.AsnException;
import javax.baja.log.Log;
import javax.baja.sys.BValue;

/**
 * Reads the application and firmware versions of a network bridge and of its devices.
 */
public class NetworkBridgeVersionLoader implements Runnable
{
  /**
   * initFields nulls room before the given bridge is stored.
   */
  public NetworkBridgeVersionLoader(BWSNetworkBridge room)
  {
initFields();
this.room = room;
}

  /**
   * Returns the room.
   */
  public BWSNetworkBridge getRoom()
  {
    return room;
  }

  public void run()
  {
    // object type 8 is the device object, property 12 the application software version
    String version = BacnetWrite.readBACnetString(room.getAddress(), BBacnetObjectIdentifier.make(8, room.getObjectId().getInstanceNumber()), 12);

    room.setAppVersion(version);
    // property 44 is the firmware revision
    String fwVersion = BacnetWrite.readBACnetString(room.getAddress(), BBacnetObjectIdentifier.make(8, room.getObjectId().getInstanceNumber()), 44);
    room.setFirmwareVersion(fwVersion);

    BValue devices[] = null;

    // proprietary device version list, index 0 holds the count
    byte data[] = BacnetWrite.readProperty(room.getAddress(), room.getObjectId(), 8602, 0);
    if (data != null)
    {
      try
      {
        devices = AsnUtil.fromAsn(data);
      }
      catch (AsnException e1)
      {
        e1.printStackTrace();
      }
  
      if (devices != null)
      {
        // The first decoded value of entry 0 is the number of device entries, read at indexes 1
        // through count.
        int count = Integer.parseInt(devices[0].toString());
        int deviceSerialNumber, device_version_major, device_version_minor, deviceTypeID;
        for (int i = 1; i <= count; i++)
        {
          try
          {
            // A failure in one entry, whether a BACnet error or a parse error, skips only that
            // entry, and the loop goes on to the next index.
            data = BacnetWrite.readProperty(room.getAddress(), room.getObjectId(), 8602, i);
            devices = AsnUtil.fromAsn(data);
            // The int literal 0xFFFFFFFF widens to a long with all 64 bits set, so only the cast
            // to int limits the serial to its low 32 bits.
            deviceSerialNumber = (int)(Long.parseLong(devices[0].toString())&0xFFFFFFFF);
            deviceTypeID = Integer.parseInt(devices[1].toString());
            device_version_major = -1;
            device_version_minor = -1;
            // The version fields are read from positions 3 and 4 only when the entry has at least
            // five values; otherwise they stay -1 and the device's firmware string is not changed.
            if (devices.length >= 5)
            {
              device_version_major = Integer.parseInt(devices[3].toString());
              device_version_minor = Integer.parseInt(devices[4].toString());
            }
            // lookup serial number.
            BLMDevice lmDevice = room.lookupDevice(deviceSerialNumber);
            if (lmDevice != null)
            {
              if ((device_version_major != -1) && (device_version_minor != -1))
              {
                // The minor part is padded to two digits. Example: major 3 and minor 7 give
                // "3.07", and minor 12 gives "3.12".
                lmDevice.setFirmwareVersion((new StringBuffer().append(device_version_major).append('.').append((device_version_minor < 10) ?  "0"+device_version_minor : device_version_minor+"")).toString());
              }
            }
            else
            {
              // A serial not found under the bridge is logged, unless it is the bridge's own
              // serial.
              if (room.getSerialNumber() != deviceSerialNumber)
                log.message("Room:"+room.getDescription()+" has new device (SER:"+deviceSerialNumber+" TYPE:"+BLMDeviceType.make(deviceTypeID).toString()+") and needs re-discovery");
            }
  
          }
          catch (BacnetException x) {}
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
      // Runs even when the list read returned nothing, so the display refresh always happens.
      room.updateVersions(false); // update the display

  }
  BWSNetworkBridge room;

              private final void initFields()
              {
                room = null;
              }
                            
              public static final Log log = Log.getLog("thread");

}
