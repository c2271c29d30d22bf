package com.belvanor.device;

import com.belvanor.enums.BChannelProgram;
import com.belvanor.util.BacnetWrite;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Lighting-module relay exposed as a component. Its state, channel program and description are
 * written back to the BACnet device, addressed by num.
 */
public class BLMRelay extends BLMDevice
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "num"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>num<code> property.
	 * Device channel or relay number.
	 * @see #getNum
	 * @see #setNum
	 */
	public static final Property num = newProperty(1, 0, null);
	
	/**
	 * Get the <code>num</code> property.
	 * Device channel or relay number.
	 * @see #num
	 */
	public int getNum() { return getInt(num); }
	
	/**
	 * Set the <code>num</code> property.
	 * Device channel or relay number.
	 * @see #num
	 */
	public void setNum(int v) { setInt(num, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "state"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>state<code> property.
	 * Relay state.
	 * @see #getState
	 * @see #setState
	 */
	public static final Property state = newProperty(2, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("On", "Off"));
	
	/**
	 * Get the <code>state</code> property.
	 * Relay state.
	 * @see #state
	 */
	public BStatusBoolean getState() { return (BStatusBoolean)get(state); }
	
	/**
	 * Set the <code>state</code> property.
	 * Relay state.
	 * @see #state
	 */
	public void setState(BStatusBoolean v) { set(state, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "channelProgram"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>channelProgram<code> property.
	 * Channel program.
	 * @see #getChannelProgram
	 * @see #setChannelProgram
	 */
	public static final Property channelProgram = newProperty(2, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BChannelProgram.TYPE)));
	
	/**
	 * Get the <code>channelProgram</code> property.
	 * Channel program.
	 * @see #channelProgram
	 */
	public BStatusNumeric getChannelProgram() { return (BStatusNumeric)get(channelProgram); }
	
	/**
	 * Set the <code>channelProgram</code> property.
	 * Channel program.
	 * @see #channelProgram
	 */
	public void setChannelProgram(BStatusNumeric v) { set(channelProgram, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Action "sendOn"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>sendOn<code> action.
	 * Send an on request to the device.
	 * @see #sendOn()
	 */
	public static final Action sendOn = newAction(16,  null);
	
	/**
	 * Invoke the <code>sendOn</code> action.
	 * Send an on request to the device.
	 * @see #sendOn
	 */
	public void sendOn() {  invoke(sendOn, null, null); }
	
	////////////////////////////////////////////////////////////////
	// Action "sendOff"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>sendOff<code> action.
	 * Send an Off request to the device.
	 * @see #sendOff()
	 */
	public static final Action sendOff = newAction(16,  null);
	
	/**
	 * Invoke the <code>sendOff</code> action.
	 * Send an Off request to the device.
	 * @see #sendOff
	 */
	public void sendOff() {  invoke(sendOff, null, null); }
	
	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////
	
	@Override
	public Type getType() { return TYPE; } 
	public static final Type TYPE = Sys.loadType(BLMRelay.class);
	
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
    private BacnetWrite		bwState;
    private BacnetWrite		bwChannelProgram;
    private BacnetWrite		bwDescription;

    /**
     * The 16x16 image used in the tree. getIconURL points at the default-size copy of the same
     * image.
     */
    private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LightBulb.png");
	   
	public BIcon getIcon()
	{
		return icon;
	}

	public BLMRelay(int serialNum, int lmclass, int lmtype)
	{
		super(serialNum, lmclass, lmtype);
		bwState = null;
	    bwChannelProgram = null;
        bwDescription = null;

		this.setSerialNumber(serialNum);
		this.setLmclass(lmclass);
		this.setLmtype(lmtype);
		this.setDeviceName("LMRelay");
	}

	/**
	 * Public no-argument constructor, so Niagara can create the type when loading it from storage.
	 * The serial, class and type keep their defaults.
	 */
	public BLMRelay()
	{		
		setDeviceName("LMRelay");
	}

  public void doSendOn()
   {
	   // Sets the state first so that bwState reads the new value. The write is then started
	   // directly, without the running, enabled and down checks that changed applies.
	   setState((BStatusBoolean) BStatusBoolean.make(BBoolean.make(true)));
	   if (bwState != null)
		   bwState.onChange(null);
   }
  

   public void doSendOff()
   {
       setState((BStatusBoolean) BStatusBoolean.make(BBoolean.make(false)));
       if (bwState != null)
           bwState.onChange(null);
   }


   /**
    * Sends a write only for the three written properties, only while running with an enabled
    * device that is not down, and only when propertyNeedsWrite agrees.
    */
   public void changed(Property property, Context context)
   {
       // A num below 1 or a missing device returns here, so super.changed is also skipped for
       // every property.
       if ((getNum() < 1) || (getBacnetDevice() == null))
           return;

       if (isRunning() && getBacnetDevice().getEnabled() && !getBacnetDevice().getStatus().isDown())
       {
           if (property == BLMRelay.state && bwState != null)
           {
     	      if (propertyNeedsWrite(property))
    		  	  bwState.onChange(context);
           }
           else if (property == BLMRelay.channelProgram && bwChannelProgram != null)
          {
     	      if (propertyNeedsWrite(property))
    		  	  bwChannelProgram.onChange(context);
          }
          else if (property == BLMDevice.description && bwDescription != null)
          {
    	      if (propertyNeedsWrite(property))
    		  	  bwDescription.onChange(context);
          }
       }
       
       // Reached for every property once the guard passes, whether or not a write was sent.
       super.changed(property, context);
   }
   
   /**
    * Builds one write per written property, each bound to the num current at this call. A later
    * change to num takes effect only after this is called again.
    */
   public void createBacnetWrites()
   {
      removeBacnetWrites();

   // create bacnet writes as necessary to ensure write back to device is made
      BBacnetDevice net = getBacnetDevice();
       // With no device the writes stay null, so changed and the send actions write nothing.
       if (net == null)
       {
           log.message("ERROR: Cannot get bacnet device for channel");
           return;
       }

       bwState = new BacnetWrite(this, BLMRelay.state, net, BLMRelay.PROP_PRESENT_VALUE, 4, getNum(), true);
       bwChannelProgram = new BacnetWrite(this, BLMRelay.channelProgram, net, BLMRelay.PROP_PRESENT_VALUE, 2, getNum());
       bwDescription = new BacnetWrite(this, BLMRelay.description, net, BLMRelay.PROP_DESCRIPTION, 4, getNum());
   }
   
   public String getIconURL()
   {
   	  return "ord?module://segmentManager/com/belvanor/icons/default/LightBulb.png";
   }

   public String getIconName()
   {
       return "LightBulb.png";
   }

   /**
    * BACnet property identifiers: 85 is present-value and 28 is description.
    */
   private static final int PROP_PRESENT_VALUE = 85;
   private static final int PROP_DESCRIPTION = 28;
}
