/*
 * Models one lighting-interface channel as a Baja component beneath a BACnet device. When stateIn
 * changes, changed() copies it into out. When the BACnet device is enabled and not down, changed()
 * passes edits of timeDelay, blinkWarn, autoOn or out to the matching BacnetWrite helper, so
 * createBacnetWrites() must run before any of those edits reach the device. getDeviceXML()
 * describes the same properties as XML settings sections, and compareTo() orders channels by NB
 * object id, then serial number.
 */
package com.belvanor.device;

import com.belvanor.util.BacnetWrite;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

public class BWSLIChannel extends BLMDevice
{

    public static final Property enabled = newProperty(0,false,null);
    
    public boolean getEnabled() { return getBoolean(enabled); }
    public void setEnabled(boolean v) { setBoolean(enabled,  v,         null); }
    
    /**
     * Channel number; any value below 1 makes changed() return at once, and createBacnetWrites()
     * uses it as the offset of every BACnet instance number.
     */
    public static final Property num = newProperty(1,0,null); 
    public int getNum() { return getInt(num); }
    public void setNum(int v) { setInt(num, v, null); }
    
    /**
     * Follows stateIn through changed(), and is written to the Binary Value whose instance equals
     * the channel number.
     */
    public static final Property out =
               newProperty(10,new BStatusBoolean(false, BStatus.stale),
                           BFacets.makeBoolean("On", "Off"));  
    public BStatusBoolean getOut() { return (BStatusBoolean) get(out); }
    public void setOut(BStatusBoolean v) { set(out,        v,         null); }
               
    public static final Property stateIn =
               newProperty(14,new BStatusBoolean(false, BStatus.stale),
                           BFacets.makeBoolean("On", "Off"));  
    public BStatusBoolean getStateIn() { return (BStatusBoolean) get(stateIn); }
    public void setStateIn(BStatusBoolean v) { set(stateIn,        v,         null); }
    
    /**
     * With these facets, true shows as "Manual On" and false as "Auto On"; it is written to Binary
     * Value 100 + num.
     */
    public static final Property autoOn =
                    newProperty(2,new BStatusBoolean(false, BStatus.stale),
                    BFacets.makeBoolean("Manual On", "Auto On"));  
    public BStatusBoolean getAutoOn() { return (BStatusBoolean) get(autoOn); }
    public void setAutoOn(BStatusBoolean v) { set(autoOn,        v,         null); }
                
    /**
     * Whole seconds from 0 to 65535, written to Analog Value 100 + num.
     */
    public static final Property blinkWarn = newProperty(2,new BStatusNumeric(0.0, BStatus.stale),
    		BFacets.makeNumeric(UnitDatabase.getUnit("second"),0,0.0,65535.0));
    	public BStatusNumeric getBlinkWarn() { return (BStatusNumeric) get(blinkWarn); }
    	public void setBlinkWarn(BStatusNumeric v) { set(blinkWarn,        v,         null); }
    	
        /**
         * Whole minutes from 0 to 65535, written to Analog Value 200 + num.
         */
        public static final Property timeDelay = newProperty(2,new BStatusNumeric(0.0, BStatus.stale),
                BFacets.makeNumeric(UnitDatabase.getUnit("minute"),0,0.0,65535.0));
    	public BStatusNumeric getTimeDelay() { return (BStatusNumeric) get(timeDelay); }
    	public void setTimeDelay(BStatusNumeric v) { set(timeDelay, v, null); }
    	
   
    
    @Override
    public Type getType()
    {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BWSLIChannel.class);

    
    public BWSLIChannel()
    {
        super();
        init();
    }
    
    public BWSLIChannel(long serialNumber, int lmclass, int lmtype)
    { 
       super(serialNumber, lmclass, lmtype);
       init();
    }
    
    /**
     * Both constructors call this, so every channel starts with the same device name and type,
     * whatever its serial number or class.
     */
    private void init()
    {
        //all the types are the same
        this.setDeviceName("Channel");
        this.setDeviceType("Channel");
    
    }
    
    
   
    public void changed(Property prop,Context context)
    {
        // This early return also skips super.changed(), so channels without a number or BACnet
        // device never reach the parent's handling.
        if (getNum() < 1 || this.getBacnetDevice() == null)
                 return;
             
        if (prop == stateIn)
        {
            // The mirror runs even when the component is not running or the device is down, so out
            // tracks stateIn locally.
            getOut().copyFrom(getStateIn(),BacnetWrite.ignore);
        }
             
        if (isRunning())
        {
            boolean enabled = this.getBacnetDevice().getEnabled();
            boolean isdown = this.getBacnetDevice().getStatus().isDown();
            if (enabled && !isdown)
            {
                // Each property reaches the device only if its helper already exists and
                // propertyNeedsWrite() agrees; otherwise the change stays local.
                if (prop == timeDelay && bwTimeDelay != null)
                {
                	if (propertyNeedsWrite(prop))
                		bwTimeDelay.onChange(context);
                }
                else if (prop == blinkWarn && bwBlinkWarn != null)
                {
                	if (propertyNeedsWrite(prop))
                		bwBlinkWarn.onChange(context);
                }
                else if (prop == autoOn && bwAutoOn != null)
                {
                	if (propertyNeedsWrite(prop))
                		bwAutoOn.onChange(context);
                }
                else if (prop == out && bwOut != null)
                {
                	if (propertyNeedsWrite(prop))
                		bwOut.onChange(context);
                }
            }
        }
        super.changed(prop,context);
    }
    
	  /**
	   * These stay null until createBacnetWrites() finds a BACnet device, and changed() checks
	   * each one for null before use.
	   */
	  private BacnetWrite bwTimeDelay = null;
	  private BacnetWrite bwBlinkWarn = null;
	  private BacnetWrite bwAutoOn = null;
	  private BacnetWrite bwOut = null;
    
    public void removeBacnetWrites()
    {
    }
    
    /**
     * For num = 3 this builds writers to Analog Value 203 (timeDelay) and 103 (blinkWarn), and to
     * Binary Value 103 (autoOn) and 3 (out), all on property 85.
     */
    public void createBacnetWrites()
    {
    	removeBacnetWrites();
        
        BBacnetDevice bd = getBacnetDevice();
        if (bd == null)
        {
            // Returns after logging, leaving any existing helpers as they were.
            log.message("ERROR: Cannot get bacnet device for channel");
            return;
        }
        
        // 0x55 = 85 = PRESENT_VALUE
        // 2 = Analog Value
        this.bwTimeDelay = new BacnetWrite(this,timeDelay,bd,0x55,2,200 + this.getNum());
        this.bwBlinkWarn = new BacnetWrite(this,blinkWarn,bd,0x55,2,100 + this.getNum());
        // 5 = Binary Value
        this.bwAutoOn = new BacnetWrite(this,autoOn,bd,0x55,5,100 + this.getNum());
        // 5 = Binary Value
        this.bwOut = new BacnetWrite(this,out,bd,0x55,5,this.getNum());
    }
	
	/**
	 * Orders by the object id of the NB first: a channel whose NB has id 4 sorts before one whose
	 * NB has id 7. It falls back to compareIrbmac on serial numbers when the ids match or this
	 * channel has no NB.
	 */
	public int compareTo(Object obj)
    {
        
		int retVal = 0; 
			
    	if (obj instanceof BLMDevice)
    	{	
    	  BLMDevice g1 = this;
    	  BLMDevice g2 = (BLMDevice) obj;
    	  
    	  BWSLINB nb = getNB();
    	  if(nb != null)
  		  {
    		BWSLINB nb2 = g2.getNB();
    		// A channel with an NB sorts before one without.
    		if( nb2 == null)
    			return -1;
    		
    		if(nb.getObjectId().getId() < nb2.getObjectId().getId())
    			return -1;
    		if(nb.getObjectId().getId() > nb2.getObjectId().getId())
    			return 1;
  		  }
    	  
    	  retVal =  compareIrbmac(g1.getSerialNumber(), g2.getSerialNumber());
    		
    		return retVal;
    	
    	}
    	else 
  			throw new ClassCastException("Wrong type sent to LMDevice compareTo()");
    		
 
    }
    
    public void subscribed()
    {
        if (!isRunning()) return;
        if (getNum() < 1) return;
    }
    
    public void unsubscribed()
    {
        if (getNum() < 1) return;
    }
    
    //-------------------------------------------------------------------
    // GUI stuff
    //-------------------------------------------------------------------
    
    public String getGUIDeviceType()
    {
        return GUI_DEVICE_TYPE;    
    }
        
    public String getGUIDeviceTypeSummaryName()
    {
        return GUI_DEVICE_SUMMARY_NAME;    
    }
    
    public static final String GUI_DEVICE_TYPE = "lichannel";
    public static final String GUI_DEVICE_SUMMARY_NAME = "LI Channels";
    
       
    public String getDeviceXML()
    {
        // Each %NAME%-style token is a placeholder filled in below; %HANDLE% appears twice and
        // String.replace fills both.
        String xml = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<root>  " +
            "  <node label=\"%HANDLE%\"  name=\"%NAME%\"  parent=\"%PNAME%\" icon=\"%ICONURL%\"  handle=\"%HANDLE%\"  enabled=\"%ENABLED%\" >" +
            "    <section label=\"General\" name=\"General\" >" +
            "      <setting type=\"boolean\" trueText=\"Enabled\" falseText=\"Disabled\" hidden=\"true\" isHidden=\"false\"><name>enabled</name><description>Enabled</description><value>%ENABLED%</value><ref></ref><status/><facet/></setting>" +
            "      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\"><name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>" +
            "      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>" +
            "      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>" +
            "    </section>" +
           "%SECTIONS%" +
            "  </node>" +
            "</root>";
        
        // literal replacement, values may contain '$' (escaped slot names)
        xml = xml.replace("%HANDLE%",this.getHandleOrd().toString());
        xml = xml.replace("%DESCR%",this.getDescription());
        xml = xml.replace("%NAME%",this.getName());
        xml = xml.replace("%PNAME%",this.getParent().getName());
        xml = xml.replace("%ICONURL%",this.getIconURL());
        // The enabled flag comes from the BACnet device rather than this component's own enabled
        // property, and reads false when no device is attached.
        xml = xml.replace("%ENABLED%",this.getBacnetDevice() != null && this.getBacnetDevice().getEnabled() ? "true" : "false");      
        // This caps the description field in the GUI at 16 characters.
        xml = xml.replace("%DESCRLEN%","16");
        xml = xml.replace("%DEVICETYPE%",getDeviceType());
        xml = xml.replace("%DEVICENAME%",getDeviceName());
                     
        
        StringBuilder sb = new StringBuilder();
        sb.append("<section label=\"Channel\" name=\"Channel\" hidden=\"false\">");
        sb.append(getXMLBOOL(this, out,"State","On","Off","",false));
        sb.append("</section>");
    
        
        sb.append("<section label=\"Advanced\" name=\"Advanced\" hidden=\"false\">");
        // The range text limits the GUI input to 0..240 minutes, a narrower range than the
        // property facet allows.
        sb.append(getXMLINT(this, timeDelay,"Time Delay","0..240","min;m;;;","",false));
        // The options text closes its own quoted attribute and appends min="0" max="240"
        // attributes to the setting.
        sb.append(getXMLINT(this, blinkWarn,"Blink Warn","0=None,5=Blink Warn,240=AS 100\" min=\"0\" max=\"240","","",false));
        sb.append(getXMLBOOL(this, autoOn,"Response","Manual On","Auto On","",false));
        sb.append("</section>");
        
        sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"false\">");
        // The final true makes the channel number read-only in the GUI.
        sb.append(getXMLINT(this, num,"Channel Number","","","",true));
        sb.append("</section>");
        
        // The generated sections take the place of %SECTIONS%, after the General section and
        // inside the node.
        return xml.replace("%SECTIONS%",sb);
    }
}
