package com.belvanor.device;

import com.belvanor.enums.BChannelBlink;
import com.belvanor.enums.BChannelState;
import com.belvanor.util.BacnetWrite;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

public class BWSLMChannel extends BLMDevice
{

  ////////////////////////////////////////////////////////////////
  // Property "num"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>num</code> property.
   * @see #getNum
   * @see #setNum
   */
  public static final Property num = newProperty(Flags.READONLY, 0, null);
  
  /**
   * Get the <code>num</code> property.
   * @see #num
   */
  public int getNum() { return getInt(num); }
  
  /**
   * Set the <code>num</code> property.
   * @see #num
   */
  public void setNum(int v) { setInt(num, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "normalHours"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>normalHours</code> property.
   * @see #getNormalHours
   * @see #setNormalHours
   */
  public static final Property normalHours = newProperty(10, new BStatusBoolean(false,BStatus.stale), BFacets.makeBoolean("Normal Hours", "After Hours"));
  
  /**
   * Get the <code>normalHours</code> property.
   * @see #normalHours
   */
  public BStatusBoolean getNormalHours() { return (BStatusBoolean)get(normalHours); }
  
  /**
   * Set the <code>normalHours</code> property.
   * @see #normalHours
   */
  public void setNormalHours(BStatusBoolean v) { set(normalHours, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "state"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>state</code> property.
   * @see #getState
   * @see #setState
   */
  public static final Property state = newProperty(10, new BStatusEnum(BChannelState.off,BStatus.stale), BFacets.makeEnum(BEnumRange.make(BChannelState.TYPE)));
  
  /**
   * Get the <code>state</code> property.
   * @see #state
   */
  public BStatusEnum getState() { return (BStatusEnum)get(state); }
  
  /**
   * Set the <code>state</code> property.
   * @see #state
   */
  public void setState(BStatusEnum v) { set(state, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "response"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>response</code> property.
   * @see #getResponse
   * @see #setResponse
   */
  public static final Property response = newProperty(2, new BStatusBoolean(false,BStatus.stale), BFacets.makeBoolean("Manual On", "Auto On"));
  
  /**
   * Get the <code>response</code> property.
   * @see #response
   */
  public BStatusBoolean getResponse() { return (BStatusBoolean)get(response); }
  
  /**
   * Set the <code>response</code> property.
   * @see #response
   */
  public void setResponse(BStatusBoolean v) { set(response, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "blinkWarn"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>blinkWarn</code> property.
   * @see #getBlinkWarn
   * @see #setBlinkWarn
   */
  public static final Property blinkWarn = newProperty(2, new BStatusNumeric(0.0,BStatus.stale), BFacets.makeEnum(BEnumRange.make(BChannelBlink.TYPE)));
  
  /**
   * Get the <code>blinkWarn</code> property.
   * @see #blinkWarn
   */
  public BStatusNumeric getBlinkWarn() { return (BStatusNumeric)get(blinkWarn); }
  
  /**
   * Set the <code>blinkWarn</code> property.
   * @see #blinkWarn
   */
  public void setBlinkWarn(BStatusNumeric v) { set(blinkWarn, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "timeDelay"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>timeDelay</code> property.
   * @see #getTimeDelay
   * @see #setTimeDelay
   */
  public static final Property timeDelay = newProperty(2, new BStatusNumeric(0.0,BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0, 240.0));
  
  /**
   * Get the <code>timeDelay</code> property.
   * @see #timeDelay
   */
  public BStatusNumeric getTimeDelay() { return (BStatusNumeric)get(timeDelay); }
  
  /**
   * Set the <code>timeDelay</code> property.
   * @see #timeDelay
   */
  public void setTimeDelay(BStatusNumeric v) { set(timeDelay, v, null); }

  //////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWSLMChannel.class);

  
     private static final BIcon icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/groups.png"); 
     public BIcon getIcon() { return icon; }
  
    public String getIconURL() {
       return "ord?module://segmentManager/com/belvanor/icons/default/groups.png";
    }

    public String getIconName() {
        return "groups.png";
    }
  
  private BacnetWrite bwTimeDelay; 
  private BacnetWrite bwBlinkWarn;   
  private BacnetWrite bwResponse;  
  private BacnetWrite bwNormalHours;  
  private BacnetWrite bwDescription;  
  
  //------------------------------------------------------------------------
  // changed
  //------------------------------------------------------------------------  
  
  public void changed(Property property, Context context)
  {
    if((getNum() >= 1) && (getBacnetDevice() != null))
    {    
     
      //make changes to the nb only if the nb is on line
      if(isRunning() && getBacnetDevice().getEnabled() && !getBacnetDevice().getStatus().isDown())
      {
            
          if ((property == timeDelay) && bwTimeDelay != null)
          {
            if (propertyNeedsWrite(property)) bwTimeDelay.onChange(context);    
          }      
          else if ((property == blinkWarn) && bwBlinkWarn != null)
          {
            if (propertyNeedsWrite(property)) bwBlinkWarn.onChange(context);    
          } 
          else if ((property == response) && bwResponse != null)
          {
            if (propertyNeedsWrite(property)) bwResponse.onChange(context);    
          }     
          else if ((property == normalHours) && bwNormalHours != null)
          {
            if (propertyNeedsWrite(property)) bwNormalHours.onChange(context);    
          }       
           else if ((property == description) && bwDescription != null)
          {
            if (propertyNeedsWrite(property)) bwDescription.onChange(context);    
           }            

     }
        
      super.changed(property, context);
    }
  }  //changed

  public void createBacnetWrites()
  {
    removeBacnetWrites();
    BBacnetDevice bnb = getBacnetDevice();
    if (bnb == null)
    {
      log.message("ERROR: Cannot get bacnet device for channel");
      return;
    }    
    
    //point,bacnet device,property id,object type,instance
    //create the writeproperties()
    bwTimeDelay = new BacnetWrite(this,timeDelay,bnb,85,2,(200+getNum()));
    bwBlinkWarn = new BacnetWrite(this,blinkWarn,bnb,85,2,(100+getNum()));      
    bwResponse = new BacnetWrite(this,response,bnb,85,5,(100+getNum()));      
    bwNormalHours = new BacnetWrite(this,normalHours,bnb,85,5,getNum(),true);        
    bwDescription = new BacnetWrite(this,description,bnb,28,5,getNum());        
    bwDescription.setStringMax(16);
    
  }  
  

 private void resetBacnetWrites()
 {
   bwTimeDelay = null;
   bwBlinkWarn = null;
   bwResponse = null;
   bwNormalHours = null;
   bwDescription = null;
 }  
  
  public BWSLMChannel()
  {
    resetBacnetWrites(); 
    setDeviceName("LMChannel");
  }
  
  public BWSLMChannel(int sn, int lmc, int lmt)
  {
    resetBacnetWrites();
    setSerialNumber(sn);
    setLmclass(lmc);
    setLmtype(lmt);   
    setDeviceName("LMChannel");    
  }  
  
  
 
}
