/*
 * A BACnet device component that keeps its channel and relay children in two child folders, named
 * "Channels" and "Relays", and creates those folders on first lookup. Display, status and value
 * text come from static BLMDevice helpers called with this component. Around start, subscribe and
 * unsubscribe it swaps, activates or deactivates the links held on itself, setting the
 * activatingLinks flag for that span. On start it also builds a BacnetWrite for the description
 * property, which changed() fires only while the component is running, enabled and not down, the
 * flag is clear, and BLMDevice.propertyNeedsWrite agrees.
 */
package com.belvanor.device;

import com.belvanor.util.BacnetWrite;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * BLILM mixes a BLMDevice's behavior in with BBacnetDevice
 */
public class BLILM extends BBacnetDevice
  implements Displayable
{

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////  	
  	
  	public static final Property mstpSegment = newProperty(1, -1, null);
  	public int getMstpSegment() { return getInt(mstpSegment); }
  	public void setMstpSegment(int v) { setInt(mstpSegment, v, null); }
  	
  	public static final Property revision = newProperty(5, 0, null);   	
  	public int getRevision() { return getInt(revision); }
  	public void setRevision(int v) { setInt(revision, v, null); }
  	
  	public static final Property deviceName = newProperty(0, "LI-LM Panel", null);
  	public String getDeviceName() { return getString(deviceName); }
  	public void setDeviceName(String v) { setString(deviceName, v, null); }
  	
  	public static final Property deviceType = newProperty(0, "LILM", null);
  	public String getDeviceType() { return getString(deviceType); }
  	public void setDeviceType(String v) { setString(deviceType, v, null); }
  	
  	public static final Property description = newProperty(0, "", null);
  	public String getDescription() { return getString(description); }
  	public void setDescription(String v) { setString(description, v, null); }
  	
  	public static final Property location = newProperty(0, "", null);
  	public String getLocation() { return getString(location); }
  	public void setLocation(String v) { setString(location, v, null); }
  	
  	public static final Property zone1 = newProperty(0, "", null);
  	public String getZone1() { return getString(zone1); }
  	public void setZone1(String v) { setString(zone1, v, null); }
  	
  	public static final Property zone2 = newProperty(0, "", null);
  	public String getZone2() { return getString(zone2); }
  	public void setZone2(String v) { setString(zone2, v, null); }  	
  	
  	public static final Property size = newProperty(1, 12, null);
  	public int getSize() { return getInt(size); }
  	public void setSize(int v) { setInt(size, v, null); }  	
    
  	// END PROPERTIES		
  	
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  	public static final Type TYPE = Sys.loadType(BLILM.class);
  	
  	public Type getType() { return TYPE; }
	
  	/**
  	 * The component may only sit directly under a BBacnetNetwork; any other parent is refused.
  	 */
  	public boolean isParentLegal(BComponent c) { return c instanceof BBacnetNetwork; }
  	
  	// END TYPE

	/////////////////////////////////////////////////////////////////
	// Standard Accessors
	/////////////////////////////////////////////////////////////////
	
	public BWSLMChannel getChannel(int num)
	{
	  // getChannels yields null while the component is not running, because the channel folder is
	  // not looked up or created then, so this null check is needed.
	  BWSLMChannel r[] = getChannels();
	  if(r == null)
	    return null;
	  for(int i=0;i<r.length;i++)
	  {
	    // Returns the first channel whose number matches, so a later duplicate is never reached;
	    // with no match the result is null.
	    if(r[i].getNum() == num)
	      return r[i];
	  }
	  return null;
	}
	
	public BLMRelay getRelay(int num)
	{
	  // No null check here because getRelayFolder never returns null, so getRelays always yields
	  // an array, possibly empty.
	  BLMRelay r[] = getRelays();
	  for(int i=0;i<r.length;i++)
	  {
	    if(r[i].getNum() == num)
	      return r[i];
	  }
	  return null;		
	}
	
	public BComponent getChannelFolder()
	{
	  // Unlike getRelayFolder, this returns null when not running instead of creating a folder.
	  if(!isRunning())
	    return null;
	  
	  // Attempt to find an existing folder
	  BFolder[] folders = (BFolder[])getChildren(BFolder.class);
	  for(int i=0;i<folders.length;i++)
	  {
	    // The folder is found by its slot name, so the fixed name used when adding it below is
	    // what lets later calls reuse it instead of adding another.
	    if(folders[i].getName().equals("Channels"))
	      return folders[i];
	  }
	  
	  // Need to create
	  BFolder fld = new BFolder();
	  this.add("Channels", fld);
	  
	  return fld;
	}
	
	public BComponent getRelayFolder()
	{			
	  // Attempt to find an existing folder
	  BFolder[] folders = (BFolder[])getChildren(BFolder.class);
	  for(int i=0;i<folders.length;i++)
	  {
	    if(folders[i].getName().equals("Relays"))
	      return folders[i];
	  }
	  
	  // Need to create
	  BFolder fld = new BFolder();
	  this.add("Relays", fld);
	  
	  return fld;			
	}
	
	public BLMRelay[] getRelays()
	{
	  // getRelayFolder creates the folder if it is absent, so this call can add a child slot as a
	  // side effect.
	  BComponent fld = getRelayFolder();
	  if(fld != null)
	    return (BLMRelay[])fld.getChildren(BLMRelay.class);
	  return null;
	}
	
	public BWSLMChannel[] getChannels()
	{
	  BComponent fld = getChannelFolder();
	  if(fld != null)
	    return (BWSLMChannel[])fld.getChildren(BWSLMChannel.class);
	  return null;				
	}


  /**
   * With activate true, each inactive link is replaced by a new link built from the same source
   * ord and slots; with false, only active links whose source component's parent is this device's
   * points container are deactivated.
   */
  public void activateLinks(BComponent fld,boolean activate)
  {
    BLink[] links = fld.getLinks();
    if(links == null)
      return;
    for(int i=0;i<links.length;i++)
    {
      BLink link = links[i];
      if(activate)
      {
        // skip links that are already active
        if( link.isActive() == true )
          continue;

        //Map the current link to a full ORD, activate the link and copy it into your folder using the ORD
        try
        {
          // The source ord is rebuilt from its string form so the replacement link carries a
          // freshly parsed ord.
          BOrd linkName = BOrd.make(link.getSourceOrd().toString());
          BLink localLink = new BLink(linkName,link.getSourceSlotName(),link.getTargetSlotName(),true);
          // The old link is removed before the replacement is added, and the new link is activated
          // only after it is in the component.
          fld.remove(link);
          fld.add(null,localLink);
          localLink.activate();		          
        }catch(Exception e)
        {
          // A failure on one link is logged and the loop moves on to the rest.
          log.message("ERROR: Unable to Activate Link " + link.getSourceOrd().toString() + " " + e.toString());
        }
      }
      else
      {
        // only deactivate active links whose source lives in this device's points
        if( link.isActive() == true )
        {
          // This is a reference comparison, so only a source whose parent is this exact points
          // container matches.
          if( this.getPoints() ==  link.getSourceComponent().getParent() )
          {
            try
            {
              link.deactivate();
            }catch(Exception e)
            {
              if(activate)
                log.message("ERROR: Unable to Activate Link " + link.getSourceOrd().toString() + " " + e.toString());
              else
                log.message("ERROR: Unable to Deactivate Link " + link.getSourceOrd().toString() + " " + e.toString());
            }		              
          }
        }
      }
    }
  }
  
  @Override
  public String getDisplayValue(Property p)
  {
  	return BLMDevice.getDisplayValue(this,p);
  }
  
  @Override
  public String getStatus(Property p)
  {
    return BLMDevice.getStatus(this,p);
  }
  
  @Override
  public String getValueOnly(Property p)
  {
  	return BLMDevice.getValueOnly(this,p);
  }
  
  @Override
  public String getIconName() { return "Panel.png"; }
  
  @Override
  public BBacnetDevice getBacnetDevice() { return this; }
  
  public BWSNetworkBridge getBC() { return null; }
  
  @Override
  public void changed(Property p, Context cxt)
  {
    if(getBacnetDevice() == null)
      return;
		
    if((this.isRunning()==true)&&
        (getBacnetDevice().getEnabled()==true) &&
        (getBacnetDevice().getStatus().isDown()==false) )
    {
      if(p == description)
      {
        // While activatingLinks is set, description changes made during link handling are not
        // written to the device.
        if((bwDescription != null)&&(activatingLinks == false))
        {
          if(BLMDevice.propertyNeedsWrite(this,p))
            bwDescription.onChange(cxt);
        }
      }		
    }
    // Every property change that gets past the first check reaches the superclass, whether or not
    // a write was sent.
    super.changed(p, cxt);
  }

  boolean activatingLinks = false;
  
  public void subscribed()
  {
    // The flag is raised only for the duration of the link pass and cleared right after, so
    // changed() writes again once it ends.
    activatingLinks = true;
    activateLinks(this,true);
    activatingLinks = false;
  }
  
  public void unsubscribed()
  {
    // Nothing is done when the component has already stopped running.
    if(this.isRunning() == false)
      return;
    activatingLinks = true;
    activateLinks(this,false);
    activatingLinks = false;
  }

  public void started() throws Exception
  {
    activatingLinks = true;
    // Deactivate links on start
    activateLinks(this, false);
    activatingLinks = false;

    createBacnetWrites();

    super.started();
  }
  
  
  
  public void stopped() throws Exception
  {
    removeBacnetWrites();
    super.stopped();
  }
  
	private final void removeBacnetWrites()
	{
		
	}
	
	private BacnetWrite bwDescription;
  public void createBacnetWrites()
  {
    // Without this check no BacnetWrite is built, so bwDescription stays unset and changed() sends
    // no description writes.
    if(this.isRunning() == false)
      return;

    removeBacnetWrites();

    // Binds the description property of this component to a write that uses this device's object
    // instance number.
    bwDescription = new BacnetWrite(this,description,this,28,8,this.getObjectId().getInstanceNumber());
    // The write is given a string limit of 16.
    bwDescription.setStringMax(16);
  }
  
	// This needs to be here for the icon to override the default
  private final static BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/Panel.png");
  
  @Override
  public BIcon getIcon()
  {
    // Returns one shared static icon, built once per class load.
    return icon;
  }
  
  @Override
  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/Panel.png";
  }
  }
