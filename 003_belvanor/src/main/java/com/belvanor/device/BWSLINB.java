package com.belvanor.device;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

public class BWSLINB extends BBacnetDevice
{

  ////////////////////////////////////////////////////////////////
  // Property "mstpSegment"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>mstpSegment</code> property.
   * @see #getMstpSegment
   * @see #setMstpSegment
   */
  public static final Property mstpSegment = newProperty(Flags.READONLY, -1, null);
  
  /**
   * Get the <code>mstpSegment</code> property.
   * @see #mstpSegment
   */
  public int getMstpSegment() { return getInt(mstpSegment); }
  
  /**
   * Set the <code>mstpSegment</code> property.
   * @see #mstpSegment
   */
  public void setMstpSegment(int v) { setInt(mstpSegment, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "revision"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>revision</code> property.
   * @see #getRevision
   * @see #setRevision
   */
  public static final Property revision = newProperty(5, 0, null);
  
  /**
   * Get the <code>revision</code> property.
   * @see #revision
   */
  public int getRevision() { return getInt(revision); }
  
  /**
   * Set the <code>revision</code> property.
   * @see #revision
   */
  public void setRevision(int v) { setInt(revision, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "deviceName"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>deviceName</code> property.
   * @see #getDeviceName
   * @see #setDeviceName
   */
  public static final Property deviceName = newProperty(0, "LI-NB Panel", null);
  
  /**
   * Get the <code>deviceName</code> property.
   * @see #deviceName
   */
  public String getDeviceName() { return getString(deviceName); }
  
  /**
   * Set the <code>deviceName</code> property.
   * @see #deviceName
   */
  public void setDeviceName(String v) { setString(deviceName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "deviceType"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>deviceType</code> property.
   * @see #getDeviceType
   * @see #setDeviceType
   */
  public static final Property deviceType = newProperty(0, "LINB", null);
  
  /**
   * Get the <code>deviceType</code> property.
   * @see #deviceType
   */
  public String getDeviceType() { return getString(deviceType); }
  
  /**
   * Set the <code>deviceType</code> property.
   * @see #deviceType
   */
  public void setDeviceType(String v) { setString(deviceType, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "description"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>description</code> property.
   * @see #getDescription
   * @see #setDescription
   */
  public static final Property description = newProperty(0, "", null);
  
  /**
   * Get the <code>description</code> property.
   * @see #description
   */
  public String getDescription() { return getString(description); }
  
  /**
   * Set the <code>description</code> property.
   * @see #description
   */
  public void setDescription(String v) { setString(description, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "location"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>location</code> property.
   * @see #getLocation
   * @see #setLocation
   */
  public static final Property location = newProperty(0, "", null);
  
  /**
   * Get the <code>location</code> property.
   * @see #location
   */
  public String getLocation() { return getString(location); }
  
  /**
   * Set the <code>location</code> property.
   * @see #location
   */
  public void setLocation(String v) { setString(location, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "zone1"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>zone1</code> property.
   * @see #getZone1
   * @see #setZone1
   */
  public static final Property zone1 = newProperty(0, "", null);
  
  /**
   * Get the <code>zone1</code> property.
   * @see #zone1
   */
  public String getZone1() { return getString(zone1); }
  
  /**
   * Set the <code>zone1</code> property.
   * @see #zone1
   */
  public void setZone1(String v) { setString(zone1, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "zone2"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>zone2</code> property.
   * @see #getZone2
   * @see #setZone2
   */
  public static final Property zone2 = newProperty(0, "", null);
  
  /**
   * Get the <code>zone2</code> property.
   * @see #zone2
   */
  public String getZone2() { return getString(zone2); }
  
  /**
   * Set the <code>zone2</code> property.
   * @see #zone2
   */
  public void setZone2(String v) { setString(zone2, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "size"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>size</code> property.
   * @see #getSize
   * @see #setSize
   */
  public static final Property size = newProperty(Flags.READONLY, 12, null);
  
  /**
   * Get the <code>size</code> property.
   * @see #size
   */
  public int getSize() { return getInt(size); }
  
  /**
   * Set the <code>size</code> property.
   * @see #size
   */
  public void setSize(int v) { setInt(size, v, null); }

  //////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLINB.class);
  
 


//only allow panels to be added to a bacnet network
  public boolean isParentLegal(BComponent parent)
  {
    if (parent instanceof BBacnetNetwork)
      return true;
    else
      return false;    
  }
  
  public BWSLIChannel getChannel(int ch)
  {
    BWSLIChannel [] cnts = (BWSLIChannel[])getChildren(BWSLIChannel.class);
      for (int i = 0; i < cnts.length; i++ ) 
        if (cnts[i].getNum() == ch)
          return cnts[i];
    
    return null;
  }    
   
  public BComponent getChannelFolder()
  {
    BFolder [] folders = (BFolder[])getChildren(BFolder.class);
    for (int i = 0; i < folders.length; i++ ) { 
      if (folders[i].getName().equals("Channels"))
        return folders[i];
    }
    BFolder newfolder = new BFolder();
    add("Channels",newfolder); 
    return newfolder; 
  }    
 
   

  public void activateLinks(BComponent p_poComponent, boolean p_boActivate)
  {
    BLink[] loLinks = p_poComponent.getLinks();
    if (loLinks != null)
    {
      for (int i = 0; i < loLinks.length; ++i)
      {
        BLink loLink = loLinks[i];
        if (p_boActivate == true)  // if true, then we want to activate the links
        {
          if (loLink.isActive() == false)
          {
            try
            {  
              BOrd loRefOrd = BOrd.make(loLink.getSourceOrd().toString());
              BLink loRefLink;
              loRefLink = new BLink(loRefOrd, loLink.getSourceSlotName(), loLink.getTargetSlotName(), true);
              p_poComponent.remove(loLink);
              p_poComponent.add(null, loRefLink);
              loRefLink.activate();
            }
            catch(Exception e)
            {
              log.message("ERROR: Unable to Activate Link "+loLink.getSourceOrd().toString()+" "+e.toString());
            }
          }
        }
        else  // deactivate the links
        {
          if ((loLink.isActive() == true) && (getPoints() == loLink.getSourceComponent().getParent()))
          {
            try
            {  
              loLink.deactivate();
            }
            catch(Exception e)
            {
              if (p_boActivate == true)
                log.message("ERROR: Unable to Activate Link "+loLink.getSourceOrd().toString()+" "+e.toString());
              else 
                log.message("ERROR: Unable to Deactivate Link "+loLink.getSourceOrd().toString()+" "+e.toString());              
            }
          }
        } 
      }
    }
  }   
    
}
