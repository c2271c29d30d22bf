/*
 * Starts a custom Who-Is over the discovery config for all networks through the service, and
 * silently ignores any failure. Unlike the other report jobs shown, it writes no report file and
 * leaves report progress and type untouched.
 */
package com.belvanor.jobs;

import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.DiscoverDeviceThread;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHealthReportJob extends BReportJob
{
	     @Override
	     public Type getType() { return TYPE; }
	     public static final Type TYPE = Sys.loadType(BHealthReportJob.class);

    public void run(Context cx) throws Exception
    {
        BDeviceDiscoveryConfig cfg = DiscoverDeviceThread.getAllNetworksDiscoveryConfig();
        try{
                BSegManBacnet.findService().doWhoIsCustom(cfg);
        }catch(Exception e){   	
        }
    }    
}
