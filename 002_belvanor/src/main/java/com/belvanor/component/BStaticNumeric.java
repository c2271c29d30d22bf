package com.belvanor.component;

import com.tridium.exporttags.tags.BPointTag;

import javax.baja.control.BNumericPoint;
import javax.baja.control.enums.BPriorityLevel;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStaticNumeric extends BNumericPoint
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//region Property "fallback"

  /**
   * Slot for the <code>fallback</code> property.
   * @see com.belvanor.component.BStaticNumeric#getFallback
   * @see com.belvanor.component.BStaticNumeric#setFallback
   */
  public static final Property fallback = newProperty(0, new BStatusNumeric(0.0, BStatus.nullStatus), null);
    
  /**
   * Get the <code>fallback</code> property.
   * @see com.belvanor.component.BStaticNumeric#fallback
   */
  public BStatusNumeric getFallback() { return (BStatusNumeric)get(fallback); }
    
  /**
   * Set the <code>fallback</code> property.
   * @see com.belvanor.component.BStaticNumeric#fallback
   */
  public void setFallback(BStatusNumeric v) { set(fallback,v,null); }

  //endregion Property "fallback"
    
    //region Type
    
    @Override
    public Type getType() { return TYPE; }
    
    /** Type singletons. */
    public static final Type TYPE = Sys.loadType(BStaticNumeric.class);
    
    //endregion Type
    
    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    
    //region setup
    
    /**
     Function to create an static point with a point tag
     
     @return BStaticNumeric
     @param slotPath slot path of the tagged point below "slot:points/"
     */
    public static BStaticNumeric makeWithPointTag(String slotPath)
    {
     BStaticNumeric p = new BStaticNumeric();
     BPointTag pTag = new BPointTag();
     if (slotPath == null || slotPath.isEmpty())
        slotPath = "%parent.parent.parent.parent.displayName%/%parent.parent.displayName%";
     pTag.setStationSlotPath(BOrd.make("slot:points/" + slotPath));
     p.add("pointTag", pTag);
     return p;
    }

    /**
     Create an BStaticNumeric component
     
     @return BStaticNumeric
     */
    public static BStaticNumeric make()
    {
        return new BStaticNumeric();
    }
    
    //endregion
    
    /*
     Copies the fallback value into the given out value and marks the
     fallback level as the active level.
     
     @param actionValue the out argument value.
     @param cx the context of who called this method
     */
    public void onExecute(BStatusValue actionValue, Context cx)
    {
        actionValue.copyFrom(getFallback());
        actionValue.setStatus("activeLevel", BDynamicEnum.make(BPriorityLevel.fallback));
    }
}
