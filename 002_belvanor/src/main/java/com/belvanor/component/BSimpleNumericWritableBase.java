package com.belvanor.component;

import javax.baja.control.BNumericPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSimpleNumericWritableBase extends BNumericPoint
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "in"

  /**
   * Slot for the <code>in</code> property.
   * @see com.belvanor.component.BSimpleNumericWritableBase#getIn
   * @see com.belvanor.component.BSimpleNumericWritableBase#setIn
   */
  public static final Property in = newProperty(522, new BStatusNumeric(0.0, BStatus.ok), null);
  
  /**
   * Get the <code>in</code> property.
   * @see com.belvanor.component.BSimpleNumericWritableBase#in
   */
  public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }
  
  /**
   * Set the <code>in</code> property.
   * @see com.belvanor.component.BSimpleNumericWritableBase#in
   */
  public void setIn(BStatusNumeric v) { set(in,v,null); }

  //endregion Property "in"

  //region Action "set"

  /**
   * Slot for the <code>set</code> action.
   * @see com.belvanor.component.BSimpleNumericWritableBase#set
   */
  public static final Action set = newAction(256, BDouble.DEFAULT, null);
  
  /**
   * Invoke the <code>set</code> action.
   * @see com.belvanor.component.BSimpleNumericWritableBase#set
   */
  public void set(BDouble v) { invoke(set,v,null); }

  //endregion Action "set"

  //region Type

  @Override
public Type getType() { return TYPE; }
  
  /** Type singleton. */
  public static final Type TYPE = Sys.loadType(BSimpleNumericWritableBase.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    
  /*
     Copies the value and status of the in slot into the given out value
     while the point is running.

     @param in the out argument value, a status numeric.
     @param cx the context of who called this method
    */
    public void onExecute(BStatusValue in, Context cx)
    {
       if(!isRunning())
            return;
       
       BStatusNumeric point = getIn();
       BStatusNumeric inp=(BStatusNumeric)in;
       inp.setValue(point.getValue());
       inp.setStatus(point.getStatus());
       
    }
    
    /**
     The doSet method is the set action on this point.  It writes the given
     value to the in slot with an ok status.

     @param d Double argument value.
    */
    
    public void doSet(BDouble d)
    {
        BStatusNumeric arg=new BStatusNumeric();
        arg.setValue(d.getDouble());
        arg.setStatus(BStatus.ok);
        this.setIn(arg);
    }
    
    public BFacets getSlotFacets(Slot slot)
    {
        if (slot.equals(set))
            return getFacets();
        return super.getSlotFacets(slot);
    }
}
