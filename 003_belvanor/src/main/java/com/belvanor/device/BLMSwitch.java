package com.belvanor.device;

import com.belvanor.irb.IRBMessage;
import com.belvanor.service.BIRBComm;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLMSwitch extends BLMDevice
{

  ////////////////////////////////////////////////////////////////
  // Property "numberInRoom"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>numberInRoom</code> property.
   * @see #getNumberInRoom
   * @see #setNumberInRoom
   */
  public static final Property numberInRoom = newProperty(Flags.READONLY, 0, null);
  
  /**
   * Get the <code>numberInRoom</code> property.
   * @see #numberInRoom
   */
  public int getNumberInRoom() { return getInt(numberInRoom); }
  
  /**
   * Set the <code>numberInRoom</code> property.
   * @see #numberInRoom
   */
  public void setNumberInRoom(int v) { setInt(numberInRoom, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "buttons"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>buttons</code> property.
   * @see #getButtons
   * @see #setButtons
   */
  public static final Property buttons = newProperty(Flags.READONLY, 0, null);
  
  /**
   * Get the <code>buttons</code> property.
   * @see #buttons
   */
  public int getButtons() { return getInt(buttons); }
  
  /**
   * Set the <code>buttons</code> property.
   * @see #buttons
   */
  public void setButtons(int v) { setInt(buttons, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "switchLockStatus"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>switchLockStatus</code> property.
   * @see #getSwitchLockStatus
   * @see #setSwitchLockStatus
   */
  public static final Property switchLockStatus = newProperty(10, new BStatusBoolean(false,BStatus.stale), BFacets.makeBoolean("Locked", "Unlocked"));
  
  /**
   * Get the <code>switchLockStatus</code> property.
   * @see #switchLockStatus
   */
  public BStatusBoolean getSwitchLockStatus() { return (BStatusBoolean)get(switchLockStatus); }
  
  /**
   * Set the <code>switchLockStatus</code> property.
   * @see #switchLockStatus
   */
  public void setSwitchLockStatus(BStatusBoolean v) { set(switchLockStatus, v, null); }

  //////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLMSwitch.class);
   
  
  //children buttons(s)
  public BLMButton [] getBtns() {
    return (BLMButton[])getChildren(BLMButton.class);
  }   
  
  //get the button with the mentioned number
  public BLMButton getButton(int n)
  {
    BLMButton [] buttons = getBtns();
        for (int i = 0; i < buttons.length; i++) {
          if (buttons[i].getNum() == n)
            return buttons[i];
        }
    return null;  
  }

  //process response for messages sent to this lighting module
  public void ReceiveMessage(byte[] msg)
  {
    //checking function code for this quepa message
    int fcode = IRBMessage.getFC(msg);
    
    //set the corresping queued sfc for this message
    getBC().setMessageSFCFromQueue(msg);
    
    //checking for the Sub-function code for this quepa message
    int sfcode = IRBMessage.getSFC(msg);  

if (BIRBComm.findIRBComm().getDebugMode())    
log.message("Received message("+fcode+"-"+sfcode+"):"+IRBMessage.getHex(msg));        
    
    switch(fcode)
    {
      case 80: //lighting module
        switch(sfcode)
        {
          case 107: //load parameters
            int numberInRoom = IRBMessage.getPayloadInt(msg,1);  
            BLMButton button = getButton(numberInRoom+1);  
            if(button != null) 
              button.ReceiveMessage(msg);
            else
              log.message("Revieced Load Parameters for unknown Load:");
          break;
        }
      break;  
    }
  }  
  
  
    public BLMSwitch(int sn, int lmc, int lmt)
    {
        super(sn, lmc, lmt);
    }    
  
  public BLMSwitch()
  {
  }

}
