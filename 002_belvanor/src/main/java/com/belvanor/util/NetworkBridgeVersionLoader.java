/*
 * Reads version data from a bridge or control panel over BACnet and stores it on that device and
 * on the devices it knows. run first reads a string property and stores it as both the app and
 * firmware version. It then walks the proprietary device array: index 0 gives the entry count, and
 * each later entry gives a serial number, a type and an optional version. Matched devices get
 * their firmware version set, and unmatched serials are logged as needing re-discovery. The room's
 * version refresh runs last.
 */
package com.belvanor.util;

import com.tridium.bacnet.asn.AsnUtil;
import com.belvanor.device.BLMBacnetDevice;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.types.BLMDeviceType;

import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.AsnException;
import javax.baja.log.Log;
import javax.baja.sys.BValue;

/**
 * Background thread for network bridge to load firmware/application version.
 *
 */
public class NetworkBridgeVersionLoader implements Runnable{

	/**
	 * Set by either constructor; only BWSNetworkBridge and BLMCP rooms get versions stored,
	 * lookups done and the final refresh.
	 */
	BLMBacnetDevice room = null;

	/**
	 * Init for request background thread
	 * @param bridge
	 */
	public NetworkBridgeVersionLoader(BWSNetworkBridge bridge){
		this.room = bridge;
	}

	/**
	 * Init for request background thread
	 * @param room
	 */
	public NetworkBridgeVersionLoader(BLMBacnetDevice room){
		this.room = room;
	}

	/**
	 * Requests version and reads all data from bridge.
	 */
	@Override
	public void run(){
		BacnetWrite.readBACnetString(this.room.getAddress(), BBacnetObjectIdentifier.make(8, this.room.getObjectId().getInstanceNumber()),12);

		// The same string is stored as both the app version and the firmware version.
		String appVer = BacnetWrite.readBACnetString(this.room.getAddress(), BBacnetObjectIdentifier.make(8, this.room.getObjectId().getInstanceNumber()),44);

		if(this.room instanceof BWSNetworkBridge){
			((BWSNetworkBridge)this.room).setAppVersion(appVer);
			((BWSNetworkBridge)this.room).setFirmwareVersion(appVer);
		}else if(this.room instanceof BLMCP){
			((BLMCP)this.room).setAppVersion(appVer);
			((BLMCP)this.room).setFirmwareVersion(appVer);
		}

		byte[] data=null;
		// Array index 0 is decoded as the number of entries, which are then read from index 1 up
		// to and including that count.
		data =BacnetWrite.readProperty(this.room.getAddress(), this.room.getObjectId(), BWSNetworkBridge.proprietary.DEVICE_ARRAY, 0);
		if (data!=null)
		{
			BValue[] v=null;
			try
			{
				v = AsnUtil.fromAsn(data);
			}
			catch (AsnException e1)
			{
				e1.printStackTrace();
			}
			if(v!=null){
				int nodes = Integer.parseInt(v[0].toString());
				for (int i=1;i<=nodes;i++)
				{
					BLMDevice device = null;
					try {
						// Each entry is read and decoded inside its own try, so a failure on one
						// entry skips it and the loop goes on to the next.
						data = BacnetWrite.readProperty(this.room.getAddress(), this.room.getObjectId(), BWSNetworkBridge.proprietary.DEVICE_ARRAY, i);
						v = AsnUtil.fromAsn(data);
						//Read serial number and device type
						long serialNumber = Long.parseLong(v[0].toString());
						int type = Integer.parseInt(v[1].toString());

						// -1 marks a missing version; both parts are parsed only when the entry
						// has at least five values, taken from positions 3 and 4.
						int ver_maj = -1;
						int ver_min = -1;
						if(v.length >=5){ //check if there is data for an app version
							ver_maj = Integer.parseInt(v[3].toString());
							ver_min = Integer.parseInt(v[4].toString());
						}
						long deviceSerial = -1;
						String roomDesc = "";

						if(room instanceof BWSNetworkBridge){
							device = ((BWSNetworkBridge)this.room).lookupDevice(serialNumber);
							deviceSerial = ((BWSNetworkBridge)this.room).getSerialNumber();
							roomDesc = ((BWSNetworkBridge)this.room).getDescription();
						}else if(room instanceof BLMCP){
							device = ((BLMCP)this.room).lookupDevice(serialNumber);
							deviceSerial = ((BLMCP)this.room).getSerialNumber();
							roomDesc = ((BLMCP)this.room).getDescription();
						}

						if (device!=null){
							if (ver_maj != -1 && ver_min  != -1)
							{
								// Minor versions below 10 are zero-padded, so major 3, minor 7
								// gives "3.07" and minor 12 gives "3.12".
								String min = ver_min  < 10 ? "0" + ver_min : "" + ver_min ;
								device.setFirmwareVersion(ver_maj + "." + min );
							}
						}else{
							// An unmatched entry carrying the room's own serial number is not
							// logged.
							if (deviceSerial != serialNumber){
								log.message("Room:" + roomDesc + " has new device (SER:" + serialNumber + " TYPE:" + BLMDeviceType.make(type).toString() + ") and needs re-discovery");
							}
						}
					} catch (BacnetException e) {
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		if (this.room instanceof BWSNetworkBridge)
		{
			((BWSNetworkBridge)this.room).updateVersions(false);
		}
		else if (this.room instanceof BLMCP)
		{
			((BLMCP)this.room).updateVersions(false);
		}

	}

	/**
	 * Shared by every instance under the log name "thread".
	 */
	public static final Log log = Log.getLog("thread");
}
