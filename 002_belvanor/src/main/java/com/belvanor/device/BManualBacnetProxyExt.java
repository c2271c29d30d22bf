package com.belvanor.device;

import com.tridium.bacnet.asn.NErrorType;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.io.ErrorType;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public abstract class BManualBacnetProxyExt
extends BBacnetProxyExt 
{


	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//region Action "manualRead"

	/**
	 * Slot for the {@code manualRead} action.
	 * @see #manualRead()
	 */
	public static final Action manualRead = newAction(0, null);

	/**
	 * Invoke the {@code manualRead} action.
	 * @see #manualRead
	 */
	public void manualRead() { invoke(manualRead, null, null); }

	//endregion Action "manualRead"

	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BManualBacnetProxyExt.class);

	//endregion Type

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	static Lexicon lex = Lexicon.make("bacnet");
	static String COV = lex.getText("point.cov");
	static String POLLED = lex.getText("point.polled");
	static String COV_PENDING = lex.getText("point.covPending");
	static String COV_FAILED = lex.getText("point.covFailed");
	static String UNSUBSCRIBED = lex.getText("point.unsubscribed");
	static String WRITABLE = lex.getText("point.writable");
	static String READONLY = lex.getText("point.readonly");
	static String OK = lex.getText("point.ok");

	/*+ ------------ BEGIN USER CODE SECTION ------------- +*/


	
	private boolean hasread = false;

	/**
	 * Do a manual read on the proxy point.
	 */
	public void doManualRead()
	{
		super.forceRead();
	}

	@Override
	public void forceRead()
	{
		boolean networkEnabled = false;
		if(  BBacnetNetwork.bacnet() != null )
		{
			networkEnabled = BBacnetNetwork.bacnet().getEnabled();
		}
		if( this.isRunning() && this.getDevice().getEnabled() && networkEnabled && !hasread )
		{
			this.hasread = true;
			super.forceRead();
		}
	}

	@Override
	public void started() throws Exception
	{
		boolean networkEnabled = false;
		if(  BBacnetNetwork.bacnet() != null )
		{
			networkEnabled = BBacnetNetwork.bacnet().getEnabled();
		}

		if( this.getDevice().getEnabled() && networkEnabled )
		{
			this.doManualRead();
		}

		super.started();
	}

	/**
	 * Return the address of the {@link BBacnetDevice} which belongs to this
	 * point.
	 *
	 * @return The address of this points {@link BBacnetDevice}.
	 */
	protected BBacnetAddress getDeviceAddress()
	{
		return ((BBacnetDevice)this.getDevice()).getAddress();
	}
	
	
	
	/**
	 * Does nothing here; subclasses decode the value.
	 * 
	 * @param data The encoded value to convert to a status value.
	 * @param status An input status to place on the new status. If null,
	 * create a normal status.
	 * @param cx The context of the read.
	 */
	
	public void fromEncodedValue(byte[] data, BStatus status, Context cx)
	{
		//Do nothing
	
	}

	/**
	 * Convert a status value to an encoded value. Always null here.
	 *
	 * @param sv the status value
	 * @return An asn encoded object.
	 */
	public byte[] toEncodedValue(BStatusValue sv)
	{
		return null;

	}

	
	// error class device, error code other
	static final ErrorType ERROR_DEVICE_OTHER = new NErrorType(0, 0);
}
