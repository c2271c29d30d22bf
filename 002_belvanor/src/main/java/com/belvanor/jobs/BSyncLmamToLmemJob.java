/*
 * Job that gets each station under a Niagara network ready for an export-tags join, then starts
 * the join from the network side. run first enables the join profile slot on every child station.
 * It then looks up the subordinate export-tag extension on the network and calls join on it, so
 * the profiles are already enabled when the join fires.
 */
package com.belvanor.jobs;

import com.tridium.exporttags.BJoinProfile;
import com.tridium.exporttags.BSubordinateExportTagNetworkExt;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;

import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.sys.Context;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSyncLmamToLmemJob
  extends BSimpleJob
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSyncLmamToLmemJob.class);

  public BSyncLmamToLmemJob() { this(null); }

  /**
   * The network is kept for run; the no-argument constructor passes null, so a job built that way
   * fails as soon as run starts.
   */
  public BSyncLmamToLmemJob(BNiagaraNetwork network){
    this.network = network;
  }
  private BNiagaraNetwork network;

  public void run(Context cx)
    throws Exception
  {
    BNiagaraNetwork network = this.network;
    if(this.network == null)
      throw new Exception( "No Niagara Network Found. Check license." );

    BNiagaraStation[] stations = network.getChildren(BNiagaraStation.class);
    if(stations.length == 0){
      log().message( "No Stations found, this job will do nothing." );
    }
    for(BNiagaraStation station : stations){
      try {
        log().message( "Found station " + station.getName() );
        // The cast assumes the slot holds a BJoinProfile; any other value throws
        // ClassCastException, which the catch below does not handle, so the job ends.
        BJoinProfile slot = (BJoinProfile)station.get("exportTags_JoinProfile");
        if( slot != null ) {
          slot.setEnabled(true);
        } else {
          // Log the error, continue trying to enable the join profile on the other stations
          log().message( "Station " + station.getName() + " did not have an export tags action, did you properly setup the BSupervisorExportTagNetworkExt under the NiagaraNetwork?" );
        }

      }catch(NoSuchSlotException nse){
        // Ignore stations without export tags.
      }
    }

    // This lookup comes after the station loop, so a missing extension is reported only once every
    // profile has been enabled.
    BSubordinateExportTagNetworkExt lmam_slot = (BSubordinateExportTagNetworkExt)network.get( "SubordinateExportTagNetworkExt" );
    if( lmam_slot == null )
      throw new Exception( "This LMAM has no BSubordinateExportTagNetworkExt, meaning it isn't properly configured to work with a supervisor. Use workbench to correct." );

    log().message( "Firing join, this will show as a separate job." );
    lmam_slot.join();

    setJobState( BJobState.success );
  }
}
