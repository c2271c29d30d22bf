/*
 * Runs as a background job that clears a station of its BACnet devices and, optionally, its
 * groups. It first disables and then removes each BBacnetDevice among the LocationMarker children
 * of the BACnet network, then re-verifies the network groups. When the removeGroups flag is set,
 * it also strips groups from the Groups, GroupsCustom, GroupsRemote and GlobalPanelGroups root
 * folders and empties the points of every Niagara station. In every case it then sets up the base
 * groups again and saves the station.
 */
package com.belvanor.jobs;

import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import com.belvanor.component.LocationMarker;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.NetworkGroups;
import com.belvanor.util.SlotTool;
import com.belvanor.util.StationTool;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRemoveAllGroupsAndDevices extends BSimpleJob
{
	     /**
	      * Chosen once at construction; false means only devices are removed and the group folders
	      * are left alone.
	      */
	     private boolean removeGroups;

	     public BRemoveAllGroupsAndDevices(boolean g)
	     {
	         removeGroups = g;
	     }
	     
	     /**
	      * The no-argument form keeps groups, so only devices are cleared.
	      */
	     public BRemoveAllGroupsAndDevices()
	     {
	         this(false);
	     }
	     
	  public void run(Context context) throws Exception
	  {
		  log().message("Removing Devices...");
		  
		  //Remove Devices
	        BBacnetNetwork network = BSegManBacnet.findBACnetService();
	        // With no BACnet network, device removal is skipped but group handling and the final
	        // save still run.
	        if(network!=null){
		        LocationMarker[] lm = network.getChildren(LocationMarker.class);
		        log().message("Disabling "+lm.length+" devices...");
		        // Every matching device is disabled in a full pass before the second loop removes
		        // any of them.
		        for(int i=0;i<lm.length; i++){
		    			// Children that are LocationMarkers but not BBacnetDevices are counted in
		    			// the logged totals yet neither disabled nor removed.
		    			if(lm[i] instanceof BBacnetDevice)
		    				((BBacnetDevice)lm[i]).setEnabled(false);
		        }
		        log().message("Deleting "+lm.length+" devices...");
		        for(int i=0;i<lm.length; i++){
		        	if(lm[i] instanceof BBacnetDevice){
		        		BBacnetDevice dev = (BBacnetDevice)lm[i];
		        		network.remove(dev);
		        	}
		        }  
		        NetworkGroups.verifyAllNetworkGroups();  
	        }else{
	  			log().message("No BACnet network found, skipping device deletion.");        	
	        }
	        	//Remove Groups
        if(removeGroups){
            BComponent groupsFolder = StationTool.getRootFolder("Groups");
  	        log().message("Removing "+groupsFolder.getChildComponents().length+" from "+"Groups");
            SlotTool.removeGroupsFromComponent(groupsFolder);

            BComponent customGroupsFolder = StationTool.getRootFolder("GroupsCustom");
    	        log().message("Removing "+customGroupsFolder.getChildComponents().length+" from "+"GroupsCustom");
    	   	 // Custom groups sit one level down in a CustomGroups child, which is cleared only
    	   	 // when present.
    	   	 BComponent customGroups = (BComponent)customGroupsFolder.get("CustomGroups");
    	   	 if(customGroups!=null)
                SlotTool.removeGroupsFromComponent(customGroups);
 
            BComponent remoteGroupsFolder = StationTool.getRootFolder("GroupsRemote");
    	        log().message("Removing "+remoteGroupsFolder.getChildComponents().length+" from "+"GroupsRemote");
            SlotTool.removeGroupsFromComponent(remoteGroupsFolder);
            //the remote groups are set up in a folder per station
            for (BComponent stationFolder : remoteGroupsFolder.getChildComponents())
                SlotTool.removeGroupsFromComponent(stationFolder);

            BComponent panelGroupsFolder = StationTool.getRootFolder("GlobalPanelGroups");
    	        log().message("Removing "+panelGroupsFolder.getChildComponents().length+" from "+"GlobalPanelGroups");
            SlotTool.removeGroupsFromComponent(panelGroupsFolder);                
            
            log().message("Removing All LMEM related points under the Niagara Network (if any)...");  
            // A fixed station path is resolved here, and the cast throws if that slot holds
            // anything other than a Niagara network.
            BNiagaraNetwork nn = (BNiagaraNetwork)BOrd.make("station:|slot:/Drivers/NiagaraNetwork").get();
            BNiagaraStation[] ns = nn.getChildren(BNiagaraStation.class);
            for (BNiagaraStation station : ns)
            {
              station.getPoints().removeAll();
            }
            if(BSegManBacnet.findService().isLMEM())
                log().message("NOTE (LMEM only): You will now need to re-run the Sync remote points, setup remote groups, and LMCS import tasks to restore your dashboard.");
        }else{
            log().message("NOT removing groups.");        
        }
        
  		log().message("Re-setting up the base groups.");
  		// Runs whether or not groups were removed.
  		StationTool.setupGroups();
  		
	    log().message("Saving station.");
	    // Persists the removals and the rebuilt base groups.
	    Sys.getStation().save();	  
	  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRemoveAllGroupsAndDevices.class);
}
