/*
 * Picks out the BLMSensor components a property action should apply to. Each network bridge adds
 * the BLMSensor children taken directly from the bridge, one level down, unlike the load helper,
 * which goes through BWSLMRC children; sensors given directly are kept.
 */
package com.belvanor.util;

import com.belvanor.device.BLMSensor;
import com.belvanor.device.BWSNetworkBridge;

import java.util.ArrayList;
import java.util.List;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class PropertyActionHelperSensor extends PropertyActionHelper 
{
    public PropertyActionHelperSensor(Property[] props)
    {
        super(props);
    }

    /**
     * Other types are skipped and duplicates are not removed, so the order follows the input list.
     */
    protected List<? extends BComponent> findComponentsWeCareAbout(List<BComponent> components)
    {
        List<BComponent>comps = new ArrayList<BComponent>();

        for( BComponent comp : components )
        {
            if(comp instanceof BWSNetworkBridge)
            {
                BLMSensor[] lmsensors =  (BLMSensor[])((BWSNetworkBridge)comp).getChildren(BLMSensor.class);

                for( int c=0;c<lmsensors.length;c++ )
                {
                    comps.add(lmsensors[c]);
                }
            }
            else if( comp instanceof BLMSensor)
            {
                comps.add((BLMSensor)comp);
            }
        }

        return comps;
    }
    
    public static final Log log = Log.getLog( "GroupBoolean" );
    
}
