package com.belvanor.device;

import com.belvanor.irb.IRBCommListener;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.log.Log;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BLink;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLMDevice extends BComponent implements Comparable, IRBCommListener , Displayable
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "serialNumber"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>serialNumber<code> property.
	 * Serial number.
	 * @see #getSerialNumber
	 * @see #setSerialNumber
	 */
	public static final Property serialNumber = newProperty(1, 0, null);
	
	/**
	 * Get the <code>serialNumber</code> property.
	 * Serial number.
	 * @see #serialNumber
	 */
	public int getSerialNumber() { return getInt(serialNumber); }
	
	/**
	 * Set the <code>serialNumber</code> property.
	 * Serial number.
	 * @see #serialNumber
	 */
	public void setSerialNumber(int v) { setInt(serialNumber, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "lmclass"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>lmclass<code> property.
	 * LM Class.
	 * @see #getLmclass
	 * @see #setLmclass
	 */
	public static final Property lmclass = newProperty(5, 0, null);
	
	/**
	 * Get the <code>lmclass</code> property.
	 * LM Class.
	 * @see #lmclass
	 */
	public int getLmclass() { return getInt(lmclass); }
	
	/**
	 * Set the <code>lmclass</code> property.
	 * LM Class.
	 * @see #lmclass
	 */
	public void setLmclass(int v) { setInt(lmclass, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "lmtype"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>lmtype<code> property.
	 * LM Type.
	 * @see #getLmtype
	 * @see #setLmtype
	 */
	public static final Property lmtype = newProperty(5, 0, null);
	
	/**
	 * Get the <code>lmtype</code> property.
	 * LM Type.
	 * @see #lmtype
	 */
	public int getLmtype() { return getInt(lmtype); }
	
	/**
	 * Set the <code>lmtype</code> property.
	 * LM Type.
	 * @see #lmtype
	 */
	public void setLmtype(int v) { setInt(lmtype, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "deviceName"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>deviceName<code> property.
	 * LM Device Name.
	 * @see #getDeviceName
	 * @see #setDeviceName
	 */
	public static final Property deviceName = newProperty(1, "", null);
	
	/**
	 * Get the <code>deviceName</code> property.
	 * LM Device Name.
	 * @see #deviceName
	 */
	public String getDeviceName() { return getString(deviceName); }
	
	/**
	 * Set the <code>deviceName</code> property.
	 * LM Device Name.
	 * @see #deviceName
	 */
	public void setDeviceName(String v) { setString(deviceName, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "deviceType"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>deviceType<code> property.
	 * LM Device Type.
	 * @see #getDeviceType
	 * @see #setDeviceType
	 */
	public static final Property deviceType = newProperty(1, "", null);
	
	/**
	 * Get the <code>deviceType</code> property.
	 * LM Device Type.
	 * @see #deviceType
	 */
	public String getDeviceType() { return getString(deviceType); }
	
	/**
	 * Set the <code>deviceType</code> property.
	 * LM Device Type.
	 * @see #deviceType
	 */
	public void setDeviceType(String v) { setString(deviceType, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "description"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>description<code> property.
	 * Description.
	 * @see #getDescription
	 * @see #setDescription
	 */
	public static final Property description = newProperty(0, "", null);
	
	/**
	 * Get the <code>description</code> property.
	 * Description.
	 * @see #description
	 */
	public String getDescription() { return getString(description); }
	
	/**
	 * Set the <code>description</code> property.
	 * Description.
	 * @see #description
	 */
	public void setDescription(String v) { setString(description, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "firmwareVersion"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>firmwareVersion<code> property.
	 * Firmware Version.
	 * @see #getFirmwareVersion
	 * @see #setFirmwareVersion
	 */
	public static final Property firmwareVersion = newProperty(0, "", null);
	
	/**
	 * Get the <code>firmwareVersion</code> property.
	 * Firmware Version.
	 * @see #firmwareVersion
	 */
	public String getFirmwareVersion() { return getString(firmwareVersion); }
	
	/**
	 * Set the <code>firmwareVersion</code> property.
	 * Firmware Version.
	 * @see #firmwareVersion
	 */
	public void setFirmwareVersion(String v) { setString(firmwareVersion, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Action "updateParameters"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>updateParameters<code> action.
	 * Request the the device parameters are refreshed from the device
	 * @see #updateParameters()
	 */
	public static final Action updateParameters = newAction(16,  null);
	
	/**
	 * Invoke the <code>updateParameters</code> action.
	 * Request the the device parameters are refreshed from the device
	 * @see #updateParameters
	 */
	public void updateParameters() {  invoke(updateParameters, null, null); }
	
	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////
	
	@Override
    public Type getType() { return TYPE; } 
	public static final Type TYPE = Sys.loadType(BLMDevice.class);
	
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	////////////////////////////////////////////////////////////////
	// Private
	////////////////////////////////////////////////////////////////
	
    public static final Log		log				= Log.getLog("device");
	boolean							activatingLinks;

	
	public BLMDevice(int sn, int lmc, int lmt)
	{
		super();
	    activatingLinks = false;
		this.setSerialNumber(sn);
		this.setLmclass(lmc);
		this.setLmtype(lmt);
	}

	
	public BLMDevice()
	{
		super();
	    activatingLinks = false;
	}

	public void setDescription(String v, Context context)
	{
		setString(description, v, context);
	}
	
	public void subscribed()
	{
		activateLinks(true);
	}
	
	public void unsubscribed()
	{
		if (!isRunning()) return;
		activateLinks(false);
	}

    public void started() throws Exception 
    {
    	// initialize links
    	activateLinks(false);
    	
    	createBacnetWrites();
    		
        super.started();
    }

    public void stopped() throws Exception 
    {
    	removeBacnetWrites();
    	
    	super.stopped();
    }

    public void ReceiveMessage(byte[] Message)
    {
    }

    public String getIconName()
    {
        return "";
    }

	public void	createBacnetWrites()
	{
	}

	public void	removeBacnetWrites()
	{
	}

    // creates and activates a link between two slots
    protected void doLink(BComponent scomp, String sslot, BComponent tcomp, String tslot)
    {
        try
        {
        	Slot s = scomp.getSlot(sslot);
            Slot t =  tcomp.getSlot(tslot);
            
            if (s == null || t == null)
            {
            	log.message("Invalid link. not created");
            	return;
            }
            
            if (!tcomp.checkLink(scomp, s, t, null).isValid()) return;
                BLink l = tcomp.makeLink(scomp, s, t, null);
            tcomp.add(null, l);
            l.activate();
        }
        catch (Exception e)
        {
        	log.message("doLink: error " + e.getMessage());
        }
    }

    public static void doDisabledLink(BComponent scomp, String sslot, BComponent tcomp, String tslot)
    {
        try
        {
        	Slot s = scomp.getSlot(sslot);
            Slot t =  tcomp.getSlot(tslot);
            if (!tcomp.checkLink(scomp, s, t, null).isValid()) return;
            tcomp.add(null, tcomp.makeLink(scomp, s, t, null));
        }
        catch (Exception e)
        {
        	log.message("doLink: error " + e.getMessage());
        }
    }

    public void changed(Property property, Context context)
    {
    	if (property == BLMDevice.description)
    	{
    		if (isRunning())
    		{
    			
    		}
    	}
    	
    	super.changed(property, context);
   }

    // returns true if the device or any point is overridden
    public static boolean isOverridden(BComponent component)
    {
    	// run all properties of a BComponent to see if any are overridden
    	Property[] props = component.getPropertiesArray();
    	for (int i = 0; i < props.length; i++)
    	{
    		BValue val = component.get(props[i]);
    		Slot s = component.getSlot(props[i].getName());
            
            // don't check hidden slots
    		if (s != null && (component.getFlags(s) & 4) > 0)
                continue;
      		if (val instanceof BStatusValue)
    		{
    			BStatusValue sval = (BStatusValue) val;
    			if (sval.getStatus().isOverridden())
    				return true;
    		}
    	}
    	
    	return false;
    }

    // returns true if the device or any point is stale
    public static boolean isStale(BComponent component)
    {
    	// run all properties of a BComponent to see if any are stale
    	Property[] props = component.getPropertiesArray();
    	for (int i = 0; i < props.length; i++)
    	{
    		BValue val = component.get(props[i]);
    		Slot s = component.getSlot(props[i].getName());
            
            // don't check hidden slots
    		if (s != null && (component.getFlags(s) & 4) > 0)
                continue;
            if (val instanceof BStatusValue)
    		{
    			BStatusValue sval = (BStatusValue) val;
    			if (sval.getStatus().isStale())
    				return true;
    		}
    	}
    	
    	return false;
    }
	
	public static boolean propertyNeedsWrite(BComponent component, Property prop)
	{
		return propertyNeedsWrite(component, prop, false);
	}

	public static boolean propertyNeedsWrite(BComponent component, Property prop, boolean verbose)
	{
    	BComplex nc = component;
    	// find a bacnet device
    	while (nc != null && !(nc instanceof BBacnetDevice))
    		nc = nc.getParent();
    	
    	if (nc == null)
    		return false;
    	
    	BValue cval = component.get(prop);
    	BStatus cstat = BStatus.ok;
    	if (cval instanceof BStatusValue)
    	{
    		cstat = ((BStatusValue)cval).getStatus();
    	}
    	
    	// abort if stale, fault, down or alarm
    	if (!cstat.isOk() && !cstat.isOverridden() && !cstat.isNull())
    			return false;

    	boolean	pointUnchanged = false;
    	boolean	writeGateway = true;
    	boolean	writelinks = false;
    	
    	BBacnetPointDeviceExt ext = ((BBacnetDevice)nc).getPoints();
       	BLink[] links = component.getLinks(prop);
        	
   		for (int i = 0; i < links.length; i++)
        {
   			if (links[i].isEnabled())
   			{
   				try
   				{
   					Slot s = links[i].getSourceSlot();
   					BStatus stat = BStatus.ok;
   					BComponent sc = links[i].getSourceComponent();
   					if (sc.getParent() == ext)
   					{
   						// the only time we don't need a write is when the LM device 
   						// generated the change, indicated by it hasn't changed
   						BValue sval = sc.get(s.getName());
   						BValue scomp = cval;
   						if (cval instanceof BStatusValue)
   						{
   							stat = ((BStatusValue)cval).getStatus();
       						scomp = ((BStatusValue)cval).getValueValue();
       						sval = ((BStatusValue)sval).getValueValue();
   						}
   						if (!stat.isFault() && !stat.isStale() && !stat.isDown() && scomp.equals(sval))
   							pointUnchanged = true;
   					} else {
   						BValue sval = sc.get(s.getName());
   						BValue scomp = cval;
   						if (cval instanceof BStatusValue)
   						{
   							stat = ((BStatusValue)cval).getStatus();
       						scomp = ((BStatusValue)cval).getValueValue();
       						sval = ((BStatusValue)sval).getValueValue();
   						}
   						if (verbose)
   							log.message("Status: fault=" + stat.isFault() + " stale=" + stat.isStale() + " down=" + stat.isDown());
   						if (!stat.isFault() && !stat.isStale() && !stat.isDown())
   						{
   							if (stat.isNull() && stat.isNull() || scomp.equals(sval))
   							{
   								if (verbose)
   									log.message("Point matches");
   								writelinks = true;
   							}
   							else if (verbose)
   							{
   								log.message("Point does not match");
   							}
   						}
   					}
   				} catch (UnresolvedException e) {
   				}
   			}
        }
   		if (writelinks)
   			return true;
   		
   		// no bacnet point holds the current value yet
   		if (!pointUnchanged)
   			return true;

   		if (!writeGateway)
   			return false;
   		return false;
	}

    public boolean propertyNeedsWrite(Property prop)
    {
    	// when activating links, don't do any writes out
    	if (activatingLinks)
    		return false;
    	
    	return propertyNeedsWrite(this, prop);
    }

    // returns the component with the given navName, or null if there is none
    protected BComponent findBComponent( BComponent[] components, String navName )
    {
    	for ( int i=0 ; i<components.length ; i++ )
    	{
    		if ( components[i].getNavName().equals(navName) ) return components[i];	
    	}
    	return null;
    }

    public boolean isParentLegal(BComponent newParent)
    {
    	if (isRunning())
    		return (newParent instanceof BWSNetworkBridge);
    	else
    		return true;
    }

	public static boolean compareNumericStatus(BStatusNumeric statnum1, BStatusNumeric statnum2)
	{
		
    	if (statnum1.isNull() != statnum2.isNull())
    		return false;
    	
		if (statnum1.getValue() != statnum2.getValue())
			return false;
		
		
		return true;
	}

	protected void activateLinks(boolean enable)
    {
   		activatingLinks  = true;	// prevent bacnet writes during this time

   		BBacnetDevice net = getBacnetDevice();
        if (net != null)
        {
	        if (net.getType() == BWSNetworkBridge.TYPE) 
	        	((BWSNetworkBridge)net).activateLinks(this, enable);
			else
	        if (net.getType() == BWSLINB.TYPE) 
	        	((BWSLINB)net).activateLinks(this, enable);
			else
	        if (net.getType() == BLILM.TYPE) 
	        	((BLILM)net).activateLinks(this, enable);
        }

        activatingLinks = false;
    }

	public BWSNetworkBridge	getBC()
	{
		return getBC(this);
	}
	
	public static BWSNetworkBridge getBC(BComplex comp)
	{
		BComplex bacnetcomp = comp;
		// find a net bridge device
		while (bacnetcomp != null && (bacnetcomp.getType() != BWSNetworkBridge.TYPE))
			bacnetcomp = bacnetcomp.getParent();
		
		return (BWSNetworkBridge)bacnetcomp;
	}
	
	protected BWSLINB	getNB()
	{
		BComplex bacnetcomp = getParent();
		// find a network bridge device
		while (bacnetcomp != null && (bacnetcomp.getType() != BWSLINB.TYPE))
			bacnetcomp = bacnetcomp.getParent();
		
		return (BWSLINB)bacnetcomp;
	}

	public BBacnetDevice getBacnetDevice()
	{
		return getBacnetDevice(this);
	}
	
	public static BBacnetDevice getBacnetDevice(BComplex comp)
	{
		BComplex bacnetcomp = comp;
		while (bacnetcomp != null && !(bacnetcomp instanceof BBacnetDevice))
			bacnetcomp = bacnetcomp.getParent();
		
		return (BBacnetDevice)bacnetcomp;
	}

	public int compareIrbmac(int irb1, int irb2)
   {
		String s1 = Integer.toHexString(irb1);
		long l1 = Long.parseLong(s1,16);
		
		String s2 = Integer.toHexString(irb2);
		long l2 = Long.parseLong(s2,16);
		
		if (l1 != l2)
		{
			if (l1 > l2)
				return -1;
			else
				return 1;
		}
		
		return 0;
   }
 
	public int compareTo(Object arg0)
    {
       	   if (arg0 instanceof BLMDevice)
       	   {
       		   BLMDevice lm1 = this;
       		   BLMDevice lm2 = (BLMDevice) arg0;
       		   int retval = 0;
       		   
       		   // compare bacnet network to resolve differences	   
       		   BWSNetworkBridge bc1 = lm1.getBC();
       		   if (bc1 != null)
       		   {
       			   BWSNetworkBridge bc2 = lm2.getBC();
       			   if (bc2 == null)
       			   {
       				 return -1;
       			   }
       		   
       			   if (bc1.getMstpSegment() != bc2.getMstpSegment())
       			   {
       				   if (bc1.getMstpSegment() < bc2.getMstpSegment())
       					   return -1;
       				   else
       					   return 1;
       			   }
       			   
       			   retval = compareIrbmac(bc1.getSerialNumber(), bc2.getSerialNumber());
       		   }

       		   if (retval == 0)
       			   retval = compareIrbmac(lm1.getSerialNumber(), lm2.getSerialNumber());

       		   return retval;
       	   }
       	   throw new ClassCastException("Wrong type sent to LMDevice compareTo()");
       }

       public String getDisplayValue(Property prop)
       {
    	   return getDisplayValue(this, prop);
       }
	
       
       public static String getDisplayValue(BComponent comp, Property prop)
       {
	   		BValue	value = comp.get(prop);
			// if not facets, this is a string property
	   		if (prop.getFacets() == null)
   			{
	   			if (value instanceof BStatusValue)
	   			{
	   				return ((BStatusValue) value).getValueValue().toString(null);
	   			} else {
	   				return value.toString(null);
	   			}
   			} else {
   				if (value instanceof BStatusValue)
   				{
   					return ((BStatusValue) value).getValueValue().toString(prop.getFacets());
   				} else {
   					return value.toString(prop.getFacets());
   				}
   			}
       }
       
 
       public String getValueOnly(Property prop)
       {
    	   return getValueOnly(this, prop);
       }

       public static String getValueOnly(BComponent comp, Property prop)
       {
	   		BValue	value = comp.get(prop);
	   		if (value instanceof BStatusValue)
	   		{
	   			value = ((BStatusValue) value).getValueValue();
	   		}
    	   
    	   
			if (value instanceof BDynamicEnum)
			{
				return Integer.toString(((BDynamicEnum)value).getOrdinal());
			}
			else
			if (value instanceof BFrozenEnum)
			{
				return Integer.toString(((BFrozenEnum)value).getOrdinal());
			}
			else
			if (value instanceof BNumber)
			{
				if ( prop.getName().equals(BLMDevice.serialNumber.getName()) )  // serial number is unsigned
				{
					return Long.toString(((BNumber)value).getInt() & 0xffffffffL);            		
				}
				else
				{
					return Double.toString(((BNumber)value).getDouble());
				}
			}
			else
			{
				return value.toString(null);
			}
       }
       	

       public String getStatus(Property prop)
       {
    	   return getStatus(this, prop);
       }

       public static String getStatus(BComponent comp, Property prop)
       {
	   		BValue	value = comp.get(prop);
    	   
    	   if (value instanceof BStatusValue)
    	   {
    		   return ((BStatusValue)value).getStatus().toString(null);
    	   }
    	   
    	   return "";
       }

       public String getIconURL()
       {
    	   return null;
       }

	public void doUpdateParameters() 
	{
	}
}
