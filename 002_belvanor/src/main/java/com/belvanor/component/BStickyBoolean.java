package com.belvanor.component;

import javax.baja.history.ext.BBooleanIntervalHistoryExt;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BStickyBoolean extends BSimpleBooleanWritable
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "facets"

  /**
   * Slot for the <code>facets</code> property.
   * @see com.belvanor.component.BStickyBoolean#getFacets
   * @see com.belvanor.component.BStickyBoolean#setFacets
   */
  public static final Property facets = newProperty(Flags.SUMMARY, BFacets.makeBoolean("Occupied", "Unoccupied"), null);
  
  /**
   * Get the <code>facets</code> property.
   * @see com.belvanor.component.BStickyBoolean#facets
   */
  @Override 
  public BFacets getFacets() { return (BFacets)get(facets); }
  
  /**
   * Set the <code>facets</code> property.
   * @see com.belvanor.component.BStickyBoolean#facets
   */
  @Override 
  public void setFacets(BFacets v) { set(facets,v,null); }

  //endregion Property "facets"

  //region Property "history"

  /**
   * Slot for the <code>history</code> property.
   * @see com.belvanor.component.BStickyBoolean#getHistory
   * @see com.belvanor.component.BStickyBoolean#setHistory
   */
  public static final Property history = newProperty(Flags.SUMMARY, new BBooleanIntervalHistoryExt(), null);
  
  /**
   * Get the <code>history</code> property.
   * @see com.belvanor.component.BStickyBoolean#history
   */
  public BBooleanIntervalHistoryExt getHistory() { return (BBooleanIntervalHistoryExt)get(history); }
  
  /**
   * Set the <code>history</code> property.
   * @see com.belvanor.component.BStickyBoolean#history
   */
  public void setHistory(BBooleanIntervalHistoryExt v) { set(history,v,null); }

  //endregion Property "history"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  
  /** Type singleton. */
  public static final Type TYPE = Sys.loadType(BStickyBoolean.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
    public void doSet(BBoolean b)
    {
        if(!isRunning())
            return;
        
        BLink[] links = getLinks(fallback);
        if(links.length>0)
            for(int n=0; n<links.length; ++n)
            {
                if(links[n].isEnabled())
                {
                    try
                    {
                        BComponent comp = links[n].getSourceComponent();
                        Action action = comp.getAction("set");
                        if(action!=null)
                            comp.invoke(action, b);
                    }
                    catch(UnresolvedException e)
                    {
                        // ignore
                    }
                }
            }
        
        super.doSet(b);
    }
}
