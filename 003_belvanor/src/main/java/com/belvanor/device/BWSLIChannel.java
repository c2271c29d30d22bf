package com.belvanor.device;

import com.belvanor.util.BacnetWrite;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

public class BWSLIChannel extends BLMDevice
{

  ////////////////////////////////////////////////////////////////
  // Property "enabled"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>enabled</code> property.
   * @see #getEnabled
   * @see #setEnabled
   */
  public static final Property enabled = newProperty(0, false, null);
  
  /**
   * Get the <code>enabled</code> property.
   * @see #enabled
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  
  /**
   * Set the <code>enabled</code> property.
   * @see #enabled
   */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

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
  // Property "out"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>out</code> property.
   * @see #getOut
   * @see #setOut
   */
  public static final Property out = newProperty(10, new BStatusBoolean(false,BStatus.stale), BFacets.makeBoolean("On", "Off"));
  
  /**
   * Get the <code>out</code> property.
   * @see #out
   */
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }
  
  /**
   * Set the <code>out</code> property.
   * @see #out
   */
  public void setOut(BStatusBoolean v) { set(out, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "stateIn"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>stateIn</code> property.
   * @see #getStateIn
   * @see #setStateIn
   */
  public static final Property stateIn = newProperty(14, new BStatusBoolean(false,BStatus.stale), BFacets.makeBoolean("On", "Off"));
  
  /**
   * Get the <code>stateIn</code> property.
   * @see #stateIn
   */
  public BStatusBoolean getStateIn() { return (BStatusBoolean)get(stateIn); }
  
  /**
   * Set the <code>stateIn</code> property.
   * @see #stateIn
   */
  public void setStateIn(BStatusBoolean v) { set(stateIn, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "autoOn"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>autoOn</code> property.
   * @see #getAutoOn
   * @see #setAutoOn
   */
  public static final Property autoOn = newProperty(2, new BStatusBoolean(false,BStatus.stale), BFacets.makeBoolean("Manual On", "Auto On"));
  
  /**
   * Get the <code>autoOn</code> property.
   * @see #autoOn
   */
  public BStatusBoolean getAutoOn() { return (BStatusBoolean)get(autoOn); }
  
  /**
   * Set the <code>autoOn</code> property.
   * @see #autoOn
   */
  public void setAutoOn(BStatusBoolean v) { set(autoOn, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "blinkWarn"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>blinkWarn</code> property.
   * @see #getBlinkWarn
   * @see #setBlinkWarn
   */
  public static final Property blinkWarn = newProperty(2, new BStatusNumeric(0.0,BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("second"), 0, 0.0, 65535.0));
  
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
  public static final Property timeDelay = newProperty(2, new BStatusNumeric(0.0,BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0, 65535.0));
  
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
  public static final Type TYPE = Sys.loadType(BWSLIChannel.class);
  
  
  
  
  private final void init()
  {
     setDeviceName("Channel");
     setDeviceType("Channel");
  }

  
 private void resetBacnetWrites() { bwTimeDelay = null;bwBlinkWarn = null;bwAutoOn = null;bwOut = null;bwDescription = null;}
  
  
  private BacnetWrite bwTimeDelay; 
  private BacnetWrite bwBlinkWarn;   
  private BacnetWrite bwAutoOn;  
  private BacnetWrite bwOut;  
  private BacnetWrite bwDescription;  
  
  //------------------------------------------------------------------------
  // changed
  //------------------------------------------------------------------------  
  
  public void changed(Property property, Context context)
  {
    if((getNum() >= 1) && (getBacnetDevice() != null))
    {
      //mirror the input state onto the output
      if (property == stateIn)
        getOut().copyFrom(getStateIn(),BacnetWrite.ignore);  
      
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
          else if ((property == autoOn) && bwAutoOn != null)
          {
            if (propertyNeedsWrite(property)) bwAutoOn.onChange(context);    
          }     
          else if ((property == out) && bwOut != null)
          {
            if (propertyNeedsWrite(property)) bwOut.onChange(context);    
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
    bwAutoOn = new BacnetWrite(this,autoOn,bnb,85,5,(100+getNum()));      
    bwOut = new BacnetWrite(this,out,bnb,85,5,getNum());        
    bwDescription = new BacnetWrite(this,description,bnb,28,5,getNum());        
  }  
  
  public void removeBacnetWrites()
  {
  }  
  
  
    public int compareTo(Object lmD)
    {
        if (lmD instanceof BLMDevice)
        {
           BLMDevice lmDevice = (BLMDevice) lmD;
           BWSLINB nb = getNB();
           if(nb != null)
           {
             BWSLINB nb1 = lmDevice.getNB();
             if(nb1 == null) return - 1;
             if (nb.getObjectId().getId() < nb1.getObjectId().getId()) {
                 return - 1;
             }               
             if (nb.getObjectId().getId() > nb1.getObjectId().getId()) {
                 return 1;
             }
           }
           return compareIrbmac(this.getSerialNumber(), lmDevice.getSerialNumber());
        }
        else
        {
          String s = "Wrong type sent to LMDevice compareTo()";
          throw new ClassCastException(s);
        }    
    }  

  public void subscribed()
  {
    if (!isRunning()) return;
    if(getNum()<1)return;
    activateLinks(true);
  }

  public void unsubscribed()
  {
    if(getNum()<1)return;
    activateLinks(false);
  } 
  
  
  public BWSLIChannel()
  {
    resetBacnetWrites();
    init();
  }
  
  public BWSLIChannel(int sn, int lmc, int lmt)
  {
    super(sn, lmc, lmt);
    resetBacnetWrites(); 
    init();
  }  
  
 
}
