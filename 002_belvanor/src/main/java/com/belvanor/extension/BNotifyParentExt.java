package com.belvanor.extension;

import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.control.BControlPoint;
import javax.baja.control.BPointExtension;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNotifyParentExt notifies the parent component when a driver sets its point out value.
 */
public class BNotifyParentExt extends BPointExtension
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Action "sendNotification"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>sendNotification</code> action.
   */
  public static final Action sendNotification = newAction(4,null);
  
  /**
   * Invoke the action <code>sendNotification</code> on this 
   * component.
   */
  public void sendNotification() {
    invoke(sendNotification,null,null);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNotifyParentExt.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  // private fields
  private boolean dropone = true;  // drop the first out change
  
  
  @Override
  public void onExecute(BStatusValue value, Context cx)
  {
    if (!isRunning()) return;
    if (value.getStatus().isStale())
      return;     // don't care about these
    if (dropone)  // and drop the first value
    {
      dropone = false;  // next change will be more interesting
      return;
    }
    post(sendNotification, null, cx);
  }   

  /**
   * doSendNotification tells the parent component that the point's property changed.
   */
  public void doSendNotification()
  {    
    if (!isRunning()) return;
    // notify parent
    BControlPoint parent  = getParentPoint();
    if (parent == null || !parent.isRunning()) return;
    BComponent gpComp = (BComponent)parent.getParent();
    if (gpComp == null) return;
    Property pip = parent.getPropertyInParent();
    if (pip == null) return;
    
    if (gpComp instanceof BBacnetPointDeviceExt)
    {
      // point lives under a BACnet point device ext, so notify the component above it
      BComponent gpgpComp = (BComponent)gpComp.getParent();
      gpgpComp.changed(pip, null);
    }
    else
      gpComp.changed(pip, null);
  }
 
}
