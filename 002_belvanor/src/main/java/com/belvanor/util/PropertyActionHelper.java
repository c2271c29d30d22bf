/*
 * Writes one value onto chosen components: a subclass picks them in findComponentsWeCareAbout, and
 * setAll stores a separate copy in the first of the remote property names each component has.
 */
package com.belvanor.util;

import com.belvanor.device.BLMDevice;

import java.util.List;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.AlreadyParentedException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Property;

public abstract class PropertyActionHelper
{
    /**
     * @param remoteProperties- properties that will exist on the
     *            components on which we will be setting the value
     */
    public PropertyActionHelper(Property[] remoteProperties)
    {
        this.remoteProperties = remoteProperties;
    }

    public void setAll(final BValue value, List<BComponent> componentsToApplyTo, Context cx)
    {
        for (BComponent componentWeCareAbout : findComponentsWeCareAbout(componentsToApplyTo))
        {
            // Each component needs its own copy, because a value set into one component becomes
            // parented there and could not be set into another.
            BValue valueToSet = value.newCopy(true);
            if (valueToSet instanceof BStatusValue)
            {
                BStatusValue statusValue = (BStatusValue) valueToSet;
                // Status values are written with an ok status, whatever status the incoming value
                // carried.
                statusValue.setStatus(BStatus.ok);
            }

            for (Property p : remoteProperties)
            {
                try
                {
                    if (componentWeCareAbout.getProperty(p.getName()) != null)
                    {
                        componentWeCareAbout.set(p.getName(), valueToSet, cx);
                        // Once one name is set, later names in remoteProperties are not tried.
                        break;
                    }
                }
                catch (NoSuchSlotException e)
                {
                    // A failed write falls through to the next name, so a component may end up
                    // unchanged.
                    continue;
                }
                catch (AlreadyParentedException e)
                {
                    continue;
                }
            }
        }
    }

    protected abstract List<? extends BComponent> findComponentsWeCareAbout(List<BComponent> list);

    protected Class<? extends BLMDevice> remoteClass;
    protected Property[] remoteProperties;
}
