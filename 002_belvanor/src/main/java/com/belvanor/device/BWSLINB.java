/*
 * Models a BACnet device that may only be placed under a BBacnetNetwork. It holds a name, type,
 * description, location, two zone strings, a revision and a size, and it manages channel children.
 * Channels are found by number among the direct BWSLIChannel children. A "Channels" folder is
 * returned if present and created if not. activateLinks walks the links on a given component and
 * either rebuilds and activates the inactive ones or deactivates active ones fed from this
 * device's points.
 */
package com.belvanor.device;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

public class BWSLINB extends BBacnetDevice
{
    /**
     * Defaults: revision starts at 5 and size at 12, and the string properties start with the
     * shown text.
     */
    public static final Property revision = newProperty(5,0,null);
    public int getRevision() { return getInt(revision); }
    public void setRevision(int v) { setInt(revision, v, null); }
    
    public static final Property deviceName = newProperty(0,"LI-NB Panel",null);
    public String getDeviceName() { return getString(deviceName); }
    public void setDeviceName(String v) {	setString(deviceName, v, null); }
    
    public static final Property deviceType = newProperty(0,"LINB",null);
    public String getDeviceType() { return getString(deviceType); }
    public void setDeviceType(String v) {	setString(deviceType, v, null); }
    
    public static final Property description = newProperty(0,"",null);    
    public String getDescription() { return getString(description); }
    public void setDescription(String v) {	setString(description, v, null); }
    
    public static final Property location = newProperty(0,"",null);       
    public String getLocation() { return getString(location); }
    public void setLocation(String v) {	setString(location, v, null); }
    
    public static final Property zone1 = newProperty(0,"",null);       
    public String getZone1() { return getString(zone1); }
    public void setZone1(String v) {	setString(zone1, v, null); }
    
    public static final Property zone2 = newProperty(0,"",null);       
    public String getZone2() { return getString(zone2); }
    public void setZone2(String v) { setString(zone2, v, null); }
    
    public static final Property size = newProperty(1,12,null);
    public int getSize() { return getInt(size); }
    public void setSize(int v) { setInt(size, v, null); }
   
    public Type getType() {	return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSLINB.class);
    
    public boolean isParentLegal(BComponent parent)
    {
        if(parent instanceof BBacnetNetwork)
        	return true;
        
        return false;      
    }
    
    /**
     * Linear search that returns the first direct BWSLIChannel child whose getNum() equals num, or
     * null when there is none or no channels exist.
     */
    public BWSLIChannel getChannel(int num)
    {
    	BWSLIChannel[] kids = (BWSLIChannel[]) getChildren(BWSLIChannel .class);
    	for(int j = 0; j < kids.length; j++)
    	{
    		if(kids[j].getNum() == num)
    			return kids[j];
    	}
    
    	return null;
    }
    
    /**
     * Matches the folder name exactly and case-sensitively, and the first match wins. A call made
     * when no such folder exists adds one, so a later call returns that same folder instead of
     * creating another.
     */
    public BComponent getChannelFolder()
    {
    	BFolder[] folders = (BFolder[]) getChildren(BFolder.class);
    	for(int j = 0; j < folders.length; j++)
    		if(folders[j].getName().equals("Channels"))
    			return folders[j]; 		
    	
    	BFolder channels = new BFolder();
    	add("Channels", channels);    	
    	return channels;
    }
   
    /**
     * Does nothing when the component has no links. With activate true, each inactive link is
     * replaced by a new one rebuilt from its source ord and slot names, then activated. With
     * activate false, only active links whose source's parent is this device's points container
     * are deactivated. A failure on one link is logged, and the loop moves on to the rest.
     */
    public void activateLinks(BComponent comp, boolean activate)
    {
    	BLink[] links = comp.getLinks();
    	
    	
    	if(links != null)
    	{
	    	for(int j = 0; j < links.length; j++)
	    	{
	    		BLink link = links[j];
	    		
	    		if(activate)
	    		{
	    			// activate all the links belonging to 
	    			// components already created 
	    			if(!link.isActive())
	    			{
		    			try
		    			{
		    				// Parses the source ord again from its string form and copies both
		    				// slot names, so the replacement link points at the same source and
		    				// target slot as the one it replaces.
		    				BOrd srcOrd = BOrd.make(link.getSourceOrd().toString());
		    				
		    				BLink newLink = new BLink(srcOrd, 
		    						 		  link.getSourceSlotName(),
		    						 		  link.getTargetSlotName(), true);  
		    				
		    				comp.remove(link); // need to remove current link and create new one and activate it
		    				comp.add(null, newLink);
		    				
	    					newLink.activate(); 				
		    			}
		    			catch(Exception e)
		    			{
		    				log.message("ERROR: Unable to Activate Link " + link.getSourceOrd().toString() + " " + e.toString());
		    			}
	    			    
	    			}  			
	    		}
	    		else
	    		{
	    			// deactivate all of the links whose source is
	    			// a child of this device's points
		    		if(link.isActive() &&  this.getPoints() == link.getSourceComponent().getParent())
		    		{
		    			try
		    			{
		    				link.deactivate();		
		    			}
		    			catch(Exception e)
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

    
}
