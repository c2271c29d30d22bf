/*
 * Uploads a BACnet device object's properties from the remote device. It stamps fixed vendor,
 * protocol and APDU values and reads two revision properties one at a time. It then sends two
 * read-property-multiple requests and merges each result into the component's slots.
 * updateProperties matches each returned property id to an existing slot through that slot's "pId"
 * facet: it overwrites slots it finds and adds new ones for unknown ids. The status carries an
 * upload-pending marker during the multi-reads and is set to ok at the end, with every request
 * going through the client layer of the shared BACnet service.
 */
package com.belvanor.device;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.asn.NReadAccessResult;
import com.tridium.bacnet.asn.NReadAccessSpec;
import com.tridium.bacnet.asn.NReadPropertyResult;
import com.tridium.bacnet.stack.BBacnetStack;
import com.tridium.bacnet.stack.client.BBacnetClientLayer;
import com.belvanor.service.BSegManBacnet;

import java.util.Iterator;
import java.util.Vector;

import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.bacnet.datatypes.BBacnetUnsigned;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.util.PollListEntry;
import javax.baja.bacnet.util.PropertyInfo;
import javax.baja.driver.loadable.BUploadParameters;
import javax.baja.naming.SlotPath;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatus;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.ByteArrayUtil;

public class BWSBacnetDeviceObject extends BBacnetDeviceObject{
	public Type getType(){
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BWSBacnetDeviceObject.class);	

	
	/**
	 * Returns without touching status if the device is disabled, this object is down or its id is
	 * invalid. The same checks run again after the single reads, so an object that went down
	 * meanwhile is not marked pending. Failures in either read block are only traced, so the
	 * upload still finishes with status ok.
	 */
	public void doUpload( BUploadParameters context, Context guiContext )
 {
			if (!device().getEnabled() || getStatus().isDown())
					return;

			if (!getObjectId().isValid())
					return;

			// set fixed first level object properties, then read the revisions
			set( vendorIdentifier,         BBacnetUnsigned.make(86L),   this.noWrite );
			set( protocolRevision,      BBacnetUnsigned.make(9L),   this.noWrite );
			set( maxAPDULengthAccepted, BBacnetUnsigned.make(480L), this.noWrite );
			// Both reads share one catch, so if the firmwareRevision read throws,
			// applicationSoftwareVersion is not read at all.
			try
			{

				readProperty( firmwareRevision );
				readProperty( applicationSoftwareVersion );
			}
			catch( Exception e )
			{
					log.trace( "Exception uploading BACnet deviceObject " + this + ":" + e , e );
			}

			BStatus oldStatus = getStatus();
			if (!device().getEnabled() || oldStatus.isDown())
					return;
			if (!getObjectId().isValid())
					return;

			// mark the upload as pending
			setStatus( BStatus.make( oldStatus.getBits() | 0x10, BFacets.make( "upload", "PENDING" ) ) );

			try  {
					// read property multiple: 105 = required properties, 80 = optional properties
					Vector rpm = new Vector();
					rpm.add( new NReadAccessSpec( getObjectId(), 105 ) );
					// Only element 0 of the response is used because the request vector holds
					// exactly one access spec. The second request reuses the vector after clear()
					// for the same reason. If the first request throws, the optional read is
					// skipped too.
					NReadAccessResult result = (NReadAccessResult)client().readPropertyMultiple( device().getAddress(), rpm ).elementAt(0);
					updateProperties( result.getResults() );

					rpm.clear();
					rpm.add( new NReadAccessSpec( getObjectId(), 80 ) );
					result = (NReadAccessResult)client().readPropertyMultiple( device().getAddress(), rpm ).elementAt(0);
					updateProperties( result.getResults() );
			}
			catch( Exception e )  {
					log.trace( "Exception uploading " + this + " using rpm(REQ/OPT):" + e );
			}

			setOutputFacets();

			BComponentSpace space = getComponentSpace();
			if( space != null )
					space.update( this, 0 );

			buildPolledProperties();

			// Replaces the pending status with ok even when both multi-reads failed.
			setStatus(BStatus.ok);
	}
  
	
	// Convenience method to return the shared bacnet client layer,
	// general scheme is all the components use the same bacnet client comm.
	private static final BBacnetClientLayer client()  {
			// The client is looked up anew on each call. If the service's comm is not a
			// BBacnetStack, the cast throws, and doUpload's catch blocks only trace it.
			return ( (BBacnetStack)BSegManBacnet.findBACnetService().getBacnetComm() ).getClient();
	}
	
	/**
	 * Scans the property slots in order and returns the first one whose integer "pId" facet equals
	 * pid, or null if there is none. A null result makes updateProperties add a new slot. Slots
	 * with no "pId" facet, or with a non-BInteger one, throw inside the try and are skipped by the
	 * empty catch.
	 */
	private Property lookupBacnetProperty( int pid ) {
			SlotCursor i = getProperties();
			while( i.next() )
			{
				try
				{
					BInteger tmp = (BInteger) i.property().getFacets().getFacet("pId");
					if (pid == tmp.getInt())
					{
						return i.property();
					}
				}
				catch (Exception ex)
				{
				}
			}
			return null;
	}
	
	/**
	 * Error results for unknown ids are dropped silently, while errors for known slots are traced.
	 * A conversion failure or any other exception is logged with the value in hex, and the loop
	 * moves on to the next result.
	 */
	private void updateProperties( Iterator it ) {
    while( it.hasNext() )  {
      NReadPropertyResult readRes = (NReadPropertyResult)it.next();
				int pid = readRes.getPropertyId();
			  Property prop = lookupBacnetProperty( pid );
			  try  {
					if( prop == null )
					{
						if( readRes.isError() ) continue;
						// add the property
						PropertyInfo pi  = getPropertyInfo( pid );
						BValue value = AsnUtil.asnToValue( pi, readRes.getPropertyValue() );
						// SlotPath.escape turns the property name into a legal slot name. The new
						// slot's facets come from makeFacets on the property info and the decoded
						// value.
						prop = add( SlotPath.escape( pi.getName() ), value, 0, makeFacets( pi, value ), null );
						if( shouldPoll( pid ) )
						{
							polledProperties.add( new  PollListEntry( getObjectId(), pid, device(), this ) );
						}
						// Add to the device's enumeration list
						if( !device().getEnumerationList().getPropertyIdRange().isOrdinal( pid ) )
						{
								// Registers the id only when the enumeration list's property-id
								// range does not already treat it as an ordinal, so repeat uploads
								// do not add it twice.
								device().getEnumerationList().addNewPropertyId( pi.getName(), pid );
						}
					}
					else
					{
						if( readRes.isError() )
						{
								log.trace("Error uploading property " + prop + ":" + readRes.getPropertyAccessError() );
								continue;
						}
						// The slot's "asn" facet selects the decoding, and the current value is
						// passed to fromAsn along with the encoded bytes. If the facet is missing,
						// the generic catch logs it.
						BInteger asn = (BInteger)prop.getFacets().getFacet( "asn" );
						set( prop, AsnUtil.fromAsn( asn.getInt(), readRes.getPropertyValue(), get( prop ) ), this.noWrite );
					}
				} catch( AsnException e )  {
					log.message( "Unable to convert encoded value: prop=" + prop + ", id=" + pid + ", val=" +
								ByteArrayUtil.toHexString( readRes.getPropertyValue() ) + "\n" + e );
				}catch( Exception e )  {
					if(log.isTraceOn()){e.printStackTrace();}
						log.message( "Unable to add/update property: prop=" + prop + ", id=" + pid + ", val=" +
							ByteArrayUtil.toHexString( readRes.getPropertyValue() ) + "\n" + e );
				}
      }
  }
	
	/**
	 * Prefers the device's table entry for this object type and id, and otherwise builds one named
	 * by BBacnetPropertyIdentifier.tag(pid).
	 */
	private PropertyInfo getPropertyInfo( int pid )  {
			PropertyInfo pInfo = device().getPropertyInfo( getObjectId().getObjectType(), pid );
			if( pInfo == null )
				pInfo = new PropertyInfo( BBacnetPropertyIdentifier.tag(pid), pid, -6 );  // proprietary property will have null pInfo
			return pInfo;
	}
  
}
