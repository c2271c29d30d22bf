/*
 * Computes a logical OR of the boolean values linked into the fallback slot and writes it to out
 * with ok status. onExecute returns early while the point is stopped, hands off to the inherited
 * logic when nothing is linked, and otherwise reads each enabled link's source slot directly,
 * while make returns an instance with the given facets and a history name.
 */
package com.belvanor.component;

import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

public class BStickyBooleanOrType extends BStickyBoolean
{
//region Type

  @Override
  public Type getType() { return TYPE; }

  /** Type singleton. */
  public static final Type TYPE = Sys.loadType(BStickyBooleanOrType.class);

//endregion Type

public void onExecute(BStatusValue out, Context cx)
{
        if(!isRunning())
            return;
        //With no true source, the out will be off.
        BStatusBoolean bo=(BStatusBoolean)out;
        boolean flag=false;

        BLink[] links = getLinks(fallback);
        // Unlike the AND variant, the running check comes before this, so a stopped point never
        // runs the inherited logic either.
        if(links.length == 0)
        {
            super.onExecute(out, cx);
            return;
        }
        for(int n=0; n<links.length; ++n)
        {
            //if the link is disabled then we're done with it.
            if(links[n].isEnabled())
            {
                try
                {
                    Slot sourceSlot = links[n].getSourceSlot();
                    BComponent comp = links[n].getSourceComponent();
                    BValue v = comp.get(sourceSlot.getName());

                    // Only boolean values with ok status count, so false-ok plus true-fault gives
                    // false, while false-ok plus true-ok gives true.
                    if(v instanceof BStatusBoolean)
                    {
                        BStatusBoolean b= (BStatusBoolean)v;
                        //any true source with ok status makes the out true
                        if(b.getValue() && b.getStatus().isOk())
                        {
                            flag=true;
                        }
                    }
                }
                catch(UnresolvedException e)
                {
                    //skip unresolved sources and continue
                }
            }
        }

        // If every link is disabled or skipped, flag stays false and out is false.
        bo.setValue(flag);
        bo.setStatus(BStatus.ok);
    }

    public static BStickyBooleanOrType make(BFacets facets)
    {
         BStickyBooleanOrType p = new BStickyBooleanOrType();

         p.setFacets(facets);
         BHistoryExt ext = (BHistoryExt) p.getHistory();
         ext.setHistoryName(BFormat.make("%parent.parent.name%_%parent.name%") );

         return p;
    }
}
