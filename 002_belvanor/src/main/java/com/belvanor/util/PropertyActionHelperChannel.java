/*
 * Keeps only BWSLIChannel and BWSLMChannel components from the given list, so the inherited setAll
 * writes only to those channels.
 */
package com.belvanor.util;

import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSLIChannel;
import com.belvanor.device.BWSLMChannel;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class PropertyActionHelperChannel extends PropertyActionHelper
{
    /**
     * @param remoteProperties- properties that will exist on the components with which we will be working
     */
    public PropertyActionHelperChannel(Property[] remoteProperties)
    {
        super(remoteProperties);
    }

    protected List<? extends BComponent> findComponentsWeCareAbout(List<BComponent> list)
    {
        List<BComponent> returnMe = new ArrayList<BComponent>();

        // Input order is kept and other components are dropped; an empty list, or one with no such
        // channels, yields an empty list and setAll writes nothing.
        for (BComponent c : list)
        {
            if (c instanceof BWSLIChannel || c instanceof BWSLMChannel)
            {
                returnMe.add((BLMDevice) c);
            }
        }

        return returnMe;
    }
}
