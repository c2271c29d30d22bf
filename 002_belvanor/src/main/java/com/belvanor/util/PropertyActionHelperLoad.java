/*
 * Picks out the BLMLoad components that a property action should apply to from a mixed list of
 * components. Each network bridge is expanded two levels, through its BWSLMRC children down to the
 * BLMLoad children of each, and loads given directly are kept as they are.
 */
package com.belvanor.util;

import com.belvanor.device.BLMLoad;
import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSNetworkBridge;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class PropertyActionHelperLoad extends PropertyActionHelper 
{
    public PropertyActionHelperLoad(Property[] props)
    {
        super(props);
    }

    /**
     * Other component types are dropped and nothing is de-duplicated, so a load passed on its own
     * and also through its bridge is returned twice.
     */
    protected List<? extends BComponent> findComponentsWeCareAbout(List<BComponent> components)
    {
        List<BComponent>comps = new ArrayList<BComponent>();

        for( BComponent comp : components )
        {
            if(comp instanceof BWSNetworkBridge)
            {
                BWSLMRC[] lmrcs =  (BWSLMRC[])((BWSNetworkBridge)comp).getChildren(BWSLMRC.class);
                
                for( int c=0;c<lmrcs.length;c++ )
                {
                    BLMLoad loads[] =  (BLMLoad[])((BWSLMRC)lmrcs[c]).getChildren(BLMLoad.class);
                    
                    for( int l=0;l<loads.length;l++ )
                    {
                        comps.add(loads[l]);
                    }
                }
            }
            else if( comp instanceof BLMLoad)
            {
                comps.add((BLMLoad)comp);
            }
        }

        return comps;
    }
}
