/*
 * Keeps only the BWSNetworkBridge entries of a component list as the targets of a property action,
 * without looking at their children.
 */
package com.belvanor.util;

import com.belvanor.device.BWSNetworkBridge;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class PropertyActionHelperRoom extends PropertyActionHelper 
{
    public PropertyActionHelperRoom(Property[] props)
    {
        super(props);
    }

    /**
     * Builds a new list, so the caller's list is left unchanged, and gives an empty list when no
     * bridge is present.
     */
    protected List<? extends BComponent> findComponentsWeCareAbout(List<BComponent> components)
    {
        List<BComponent>comps = new ArrayList<BComponent>();

        for( BComponent comp : components )
        {
            if(comp instanceof BWSNetworkBridge)
            {
                comps.add(comp);
            }
        }

        return comps;
    }
}
