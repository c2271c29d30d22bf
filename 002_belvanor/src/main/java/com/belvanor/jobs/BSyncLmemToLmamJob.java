/*
 * Job that asks stations under a Niagara network to run their export-tags join action. When a
 * default station is given, run handles only that station; otherwise it walks every station child
 * of the network. Each handled station is enabled, and then its join action, if present, is
 * invoked with the job's context. The job reports success after the last station.
 */
package com.belvanor.jobs;

import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;

import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSyncLmemToLmamJob
  extends BSimpleJob
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSyncLmemToLmamJob.class);

  private BNiagaraNetwork network = null;
  /**
   * When this is non-null, run skips the network's other stations and works on this one only; the
   * network must still be set, because run checks it first.
   */
  private BNiagaraStation default_station = null;

  public BSyncLmemToLmamJob() { this( null ); }

  public BSyncLmemToLmamJob(BNiagaraNetwork network){
    this.network = network;
  }

  public BSyncLmemToLmamJob(BNiagaraNetwork network, BNiagaraStation default_station){
    this.network = network;
    this.default_station = default_station;
  }

  public void run(Context cx)
    throws Exception
  {
    BNiagaraNetwork network = this.network;
    if( this.network == null )
      throw new Exception( "No Niagara Network Found. Check license." );

    if( this.default_station != null ) {
      BNiagaraStation station = this.default_station;
      try {
        log().message( "Found station " + station.getName() );
        // Enabling happens before the action lookup, so a station stays enabled even when it has
        // no join action or the lookup throws.
        station.setEnabled( true );
        Action action = (Action) station.getAction( "exportTags_JoinAction" );
        if( action != null ) {
          log().message( "Invoking Join on station " + station.getName() + ". This will show up as a separate job in the log." );
          // The action is given no argument, so null is passed; the context handed to run is
          // passed on to the invocation.
          station.doInvoke( action, null, cx );
        } else {
          log().message( "Station " + station.getName() + " did not have an export tags action, did you properly setup the BSupervisorExportTagNetworkExt under the NiagaraNetwork?" );
        }
      } catch(NoSuchSlotException nse){
        // Ignore stations without export tags.
      }
    } else {
      BNiagaraStation[] stations = network.getChildren( BNiagaraStation.class );
      if( stations.length == 0 ) {
        log().message( "No Stations found, this job will do nothing." );
      }

      for( BNiagaraStation station : stations ) {
        try {
          log().message( "Found station " + station.getName() );
          station.setEnabled( true );
          Action action = (Action) station.getAction( "exportTags_JoinAction" );
          if( action != null ) {
            log().message( "Invoking Join on station " + station.getName() + ". This will show up as a separate job in the log." );
            station.doInvoke( action, null, cx );
          } else {
            // Log the error, continue with the other stations
            log().message( "Station " + station.getName() + " did not have an export tags action, did you properly setup the BSupervisorExportTagNetworkExt under the NiagaraNetwork?" );
          }
        } catch( NoSuchSlotException nse ) {
          // Ignore stations without export tags.
        }
      }
    }

    // This is reached even when no station had a join action, because problems with single
    // stations are only logged.
    setJobState( BJobState.success );
  }
}
