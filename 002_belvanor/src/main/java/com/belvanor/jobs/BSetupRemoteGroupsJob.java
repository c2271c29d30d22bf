package com.belvanor.jobs;

import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import com.tridium.nd.point.BNiagaraPointFolder;
import com.belvanor.component.BWSGroupRoomRemote;
import com.belvanor.component.BWSPanelGroup;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.StationTool;

import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringWritable;
import javax.baja.fox.BFoxProxySession;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * Goes through the points folder of each child station (or of the given station) and adds a
 * remote room/group per child point folder under the "GroupsRemote" root folder.
 *
 * <br>
 * <b> Points Folder Structure </b>
 *
 * A point folder that contains a folder called "Channels" is treated as a panel.
 * Each folder under "Channels" is linked to a panel group, chosen by the remote
 * "group" point and named after the remote "description" point.
 *
 * <pre>
 * <-- Panel Folder
 *   <-- Channels Folder
 *     <-- Channel Folder
 * </pre>
 */
public class BSetupRemoteGroupsJob
  extends BSimpleJob
{
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BSetupRemoteGroupsJob.class);

  private BNiagaraNetwork network;
  private BNiagaraStation station = null;

  public BSetupRemoteGroupsJob()
  {
  }

  public BSetupRemoteGroupsJob(BNiagaraNetwork network)
  {
    this.network = network;
  }

  public BSetupRemoteGroupsJob(BNiagaraNetwork network, BNiagaraStation station){
    this.network = network;
    this.station = station;
  }

  public void run(Context cx)
    throws Exception
  {
    BNiagaraNetwork network = this.network;

    if(this.station == null){
      for( BNiagaraStation station : network.getChildren(BNiagaraStation.class) ) {
        processStation( station );
      }
    } else {
      processStation(this.station);
    }
    // Force rebuild of the cache.
    BSegManBacnet.findService().remoteDeviceCache.build();
  }

  private void processStation( BNiagaraStation station ){
    BComponent remote_root = StationTool.getRootFolder( "GroupsRemote" );
    BValue station_slot = remote_root.get( station.getName() );
    if( station_slot == null ){
      remote_root.add( station.getName(), new BFolder() );
    }
    BComponent remote_station_root = (BComponent) remote_root.get( station.getName() );

    station.setVirtualsEnabled( true );

    log().message( "Found station " + station.getStationName() + ". Setting up connection..." );

    BFoxProxySession foxSession = null;
    try {
      foxSession = BFoxProxySession.make( (BHost) station.getAddress().get(), 4911, true, "lmem_link", "PASSWORD_PLACEHOLDER" );
      foxSession.engageNoRetry( station.getHandleOrd().toString() );

      BStation remote_station = (BStation) BOrd.make( "station:|slot:/" ).get( foxSession );

      for(BNiagaraPointFolder folder : station.getPoints().getChildren(BNiagaraPointFolder.class)){

        BWSGroupRoomRemote remote_group = (BWSGroupRoomRemote)remote_station_root.get( folder.getName() );
        boolean is_panel = folder.get("Channels") != null;
        if( remote_group == null ) {
          if(is_panel)
            remote_group = BWSGroupRoomRemote.makePanel();
          else
            remote_group = BWSGroupRoomRemote.makeRoom();

          remote_station_root.add( folder.getName(), remote_group );

          log().message( "Successfully added a group named " + folder.getName() );
        }
        else {
          log().message( "We already had a group named " + folder.getName() + ", re-linking.");
        }
        // Always update the container and ord, as well as point.
        remote_group.setRemoteOrd( BOrd.make("station:|slot:/Drivers/BacnetNetwork/"+folder.getName()) );
        remote_group.setRemoteStationAddress( station.getAddress() );

        // Get the device ID for that bacnet device.
        try {
          BBacnetDeviceObject device = (BBacnetDeviceObject)BOrd.make( "station:|slot:/Drivers/BacnetNetwork/"+folder.getName() + "/config/deviceObject" ).get(remote_station);
          device.loadSlots();
          remote_group.setRemoteBacnetId(device.getObjectId());
          remote_group.linkPointFolder( folder );
          remote_group.setContainer( folder.getHandleOrd() ); // Point the custom group to the remote group.

          if(is_panel){
            // Find all the groups and their proper position
            BNiagaraPointFolder channel_folder = (BNiagaraPointFolder)folder.get( "Channels" );
            for( BNiagaraPointFolder channel : channel_folder.getChildren( BNiagaraPointFolder.class ) ) {
              try {
                BNumericPoint which_group = (BNumericPoint) BOrd.make( "station:|slot:/Drivers/BacnetNetwork/" + folder.getName() + "/points/Channels/" + channel.getName()+"/group").get(remote_station);
                which_group.loadSlots();
                BWSPanelGroup group = BWSPanelGroup.getGroup((int)which_group.getOut().getValue());
                BStringWritable named = (BStringWritable) BOrd.make( "station:|slot:/Drivers/BacnetNetwork/" + folder.getName() + "/points/Channels/" + channel.getName()+"/description").get(remote_station);
                named.loadSlots();

                // The panel group is named "<folder name> - <description>"
                String group_name = SlotPath.escape(folder.getName() + " - " + named.getOut().getValue());
                BWSGroupRoomRemote remote_channel_group = (BWSGroupRoomRemote) group.get( group_name );
                if(remote_channel_group == null) {
                  remote_channel_group = BWSGroupRoomRemote.makePanelGroup();
                  group.add( group_name, remote_channel_group );
                }
                remote_channel_group.linkPointFolder( channel );
                remote_channel_group.setContainer( channel.getHandleOrd() );
              } catch(Exception e){
                log().message( "Failed to add remote group: " );
                e.printStackTrace();
              }
            }
          }

        } catch(UnresolvedException e){
          log().message( "Failed to add remote room: ", folder.getName() );
          remote_station_root.remove( folder.getName() );
        }

      }
    } catch(Exception e){
      e.printStackTrace();
      log().endFailed(e);
    } finally{
      if( foxSession != null && foxSession.isEngaged( station.getHandleOrd().toString() ) )
        foxSession.disengage( station.getHandleOrd().toString() );
    }

  }
}
