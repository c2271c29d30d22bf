package com.belvanor.util;

import com.belvanor.device.BLILM;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BSegManBacnet;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.log.Log;

public class EnableThread implements Runnable
{
  private static Log log = Log.getLog("belvanor.EnableThread");
  public EnableThread()
  {
initFields();
}

  public void stop()
  {
    keepRunning = false;
  }

  public void run()
  {
    // make sure automatic things are not happening at startup
    BSegManBacnet segman = BSegManBacnet.findService();
    if (segman == null)
      return;

    try
    {
      Thread.sleep(2000);
    }
    catch (InterruptedException e) {}

    if (segman.isDiscovering())
      return; // do not run it during a discovery
    if (segman.isBootloading())
      return;
    BBacnetNetwork bacnet = BBacnetNetwork.bacnet();
    BWSNetworkBridge[] rooms = (BWSNetworkBridge[])bacnet.getChildren(com.belvanor.device.BWSNetworkBridge.class);
    String version;

    // enable all bridges
    for (int i = 0; (i < rooms.length) && keepRunning; i++)
    {
      // read the application software version to detect rooms booted into bootloader mode.
      version = BacnetWrite.readBACnetString(rooms[i].getAddress(), rooms[i].getObjectId(), 12);
      if (version.equals(""))
        log.warning("Cannot Read firmware version. Unable to enable room("+rooms[i].getDescription()+')');
      else
      if (version.equals("BOOTLOADER"))
        log.message("Cannot enable room("+rooms[i].getDescription()+"), still in bootloader mode");
      else
      {
        if (keepRunning)
        {
          rooms[i].setEnabled(true);
          // trigger an upload of the room
          try {
        
            rooms[i].doUpload(new javax.baja.driver.loadable.BUploadParameters(false), null);
            
            // let bridge run uploads a bit between starts
            try
            {
              Thread.sleep(1000);
            }
            catch (InterruptedException e) {}
        
          }   catch (Exception e) {}
        }
      }
    }

    BLILM[] lilms = (BLILM[])bacnet.getChildren(com.belvanor.device.BLILM.class);
    // enable all lilms
    for (int i = 0; (i < lilms.length) && keepRunning; i++)
    {
      if (keepRunning)
      {
        lilms[i].setEnabled(true);
        // trigger an upload of the lilm
        try {
      
          lilms[i].doUpload(new javax.baja.driver.loadable.BUploadParameters(false), null);
          
          // let it run uploads a bit between starts
          try
          {
            Thread.sleep(1000);
          }
          catch (InterruptedException e) {}
      
        }   catch (Exception e) {}
      }
    }
  }
  boolean keepRunning;

private final void initFields()
{
keepRunning = true;
}        
}
