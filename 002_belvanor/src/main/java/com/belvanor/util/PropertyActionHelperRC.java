/*
 * Picks out the BWSLMRC components a property action should apply to: each network bridge in the
 * list adds its direct BWSLMRC children, and BWSLMRC entries given directly are kept.
 */
package com.belvanor.util;

import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSNetworkBridge;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class PropertyActionHelperRC extends PropertyActionHelper 
{
    public PropertyActionHelperRC(Property[] props)
    {
        super(props);
    }

    /**
     * Any other component type is skipped, and results keep input order without de-duplication.
     */
    protected List<? extends BComponent> findComponentsWeCareAbout(List<BComponent> components)
    {
        List<BComponent>comps = new ArrayList<BComponent>();

        for( BComponent comp : components )
        {
            if(comp instanceof BWSNetworkBridge)
            {
                BWSLMRC[] lmrcs = (BWSLMRC[])((BWSNetworkBridge)comp).getChildren( BWSLMRC.class );

                for( int c=0;c<lmrcs.length;c++ )
                {
                    comps.add(lmrcs[c]);
                }
            }
            else if( comp instanceof BWSLMRC)
            {
                comps.add((BWSLMRC)comp);
            }
        }

        return comps;
    }
}
