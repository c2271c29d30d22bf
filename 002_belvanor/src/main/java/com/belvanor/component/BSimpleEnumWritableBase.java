package com.belvanor.component;

import javax.baja.control.BEnumPoint;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSimpleEnumWritableBase extends BEnumPoint
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "in"

  /**
   * Slot for the <code>in</code> property.
   * @see com.belvanor.component.BSimpleEnumWritableBase#getIn
   * @see com.belvanor.component.BSimpleEnumWritableBase#setIn
   */
  public static final Property in = newProperty(522, new BStatusEnum(), null);
  
  /**
   * Get the <code>in</code> property.
   * @see com.belvanor.component.BSimpleEnumWritableBase#in
   */
  public BStatusEnum getIn() { return (BStatusEnum)get(in); }
  
  /**
   * Set the <code>in</code> property.
   * @see com.belvanor.component.BSimpleEnumWritableBase#in
   */
  public void setIn(BStatusEnum v) { set(in,v,null); }

  //endregion Property "in"

  //region Action "set"

  /**
   * Slot for the <code>set</code> action.
   * @see com.belvanor.component.BSimpleEnumWritableBase#set
   */
  public static final Action set = newAction(256, BDynamicEnum.DEFAULT, null);
  
  /**
   * Invoke the <code>set</code> action.
   * @see com.belvanor.component.BSimpleEnumWritableBase#set
   */
  public void set(BDynamicEnum v) { invoke(set,v,null); }

  //endregion Action "set"

  //region Type

  @Override
public Type getType() { return TYPE; }
  
  /** Type singleton. */
  public static final Type TYPE = Sys.loadType(BSimpleEnumWritableBase.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    
    // Notify the parent that this point's slot changed
    public void updateParent()
    {
        Property prop = getPropertyInParent();
        if(isRunning() && prop != null)
            getParent().asComponent().changed(prop, null);
    }
    
    @Override
    public void changed(Property p, Context cx)
    {
        super.changed(p, cx);
        if(p==in)
            updateParent();
    }

    /*
     Copies the value and status of the in slot into the given out value.

     @param in the out argument value, a status enum.
     @param cx the context of who called this method
    */
    public void onExecute(BStatusValue in, Context cx)
    {
       BStatusEnum point = getIn();
       BStatusEnum inp=(BStatusEnum)in;
       inp.setValue(point.getValue());
       inp.setStatus(point.getStatus());
    }
    
    
    public BFacets getSlotFacets(Slot slot)
    {
        if (slot.equals(set))
            return getFacets();
        return super.getSlotFacets(slot);
    }
    
    /**
     The doSet method is basically the set action on this point with a dynamic enum
     as the parameter.

     This method looks for links to the in slot, and if it finds any, looks at those
     links the sourceComponent for a set action.  If it finds a set action it invokes
     it with the dynamic enum parameter.

     @param bde Dynamic enum argument value.
    */
    public void doSet(BDynamicEnum bde)
    {
        if(!isRunning())
            return;
        
        BLink[] links = getLinks(in);
        for(int n=0; n<links.length; ++n)
        {
            if(links[n].isEnabled())
            {
                try
                {
                    BComponent comp = links[n].getSourceComponent();
                    Action action = comp.getAction("set");
                    if(action!=null)
                        comp.invoke(action, bde);
                }
                catch(UnresolvedException e)
                {
                    // ignore
                }
            }
        }
    }
}
