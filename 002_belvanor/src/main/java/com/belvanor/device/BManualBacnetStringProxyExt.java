/*
 * Converts BACnet reads of a single property into a string-valued status and converts string
 * values back into ASN.1 bytes for writes. fromEncodedValue copies the current read value and
 * applies the given status. It decodes only poll or forced reads that carry data: it peeks the
 * application tag, records its type name, and renders the matching primitive, or a constructed
 * value via the device's property info, as text. Each good read is also stored as the fallback of
 * a writable string parent. started reports that stored fallback before the base startup read
 * runs. toEncodedValue picks its encoder from asnType and parses the string for that type.
 */
package com.belvanor.device;

import com.tridium.bacnet.asn.AsnInputStream;
import com.tridium.bacnet.asn.AsnUtil;

import javax.baja.bacnet.datatypes.BBacnetArray;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetDate;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetOctetString;
import javax.baja.bacnet.datatypes.BBacnetTime;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.util.PollListEntry;
import javax.baja.bacnet.util.PropertyInfo;
import javax.baja.control.BControlPoint;
import javax.baja.control.BStringWritable;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BACnet point proxy type for ASN.1 primitive data types. The value read
 * is presented as a string.
 */
public class BManualBacnetStringProxyExt
extends BManualBacnetProxyExt
{

	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BManualBacnetStringProxyExt.class);

	//endregion Type

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	/*+ ------------ BEGIN USER CODE SECTION ------------- +*/

	@Override
	public void fromEncodedValue(byte[] data, BStatus status, Context cx)
	{
		// Changes are made to a copy, so the point's read value stays as it was until readOk or
		// readFail reports the outcome.
		BStatusString sv = (BStatusString)getReadValue().newCopy();

		Context callerCx = cx.getBase();
		try
		{
			if( status == null )
			{
				sv.setStatusDown(false);
			} else {
				sv.setStatus(status);
			}
			// Null data, or any context other than the point poll or forced read (checked on both
			// the context and its base), skips decoding: the copy with the new status is reported
			// as a good read.
			if( data == null || !(callerCx == PollListEntry.pointCx || cx == PollListEntry.pointCx || cx == PollListEntry.forceCx) )
			{
				readOk(sv);
				setLastReadError(null);
				if (cx == PollListEntry.pointCx)
				{
					setReadStatus(POLLED);
				}
				if ( sv.getStatus().isOk() )
				{
					BControlPoint bcp = ((BControlPoint)this.getParentPoint());
					if( bcp instanceof BStringWritable )
					{
						((BStringWritable)bcp).setFallback(new BStatusString(sv.getValue(), BStatus.ok));
					}
				}
				return;
			}

			dataSize = data.length;
			AsnInputStream asnIn = AsnInputStream.make(data);
			// The finally releases the stream even when a typed read throws AsnException, which
			// then reaches the outer catch and fails the read.
			try   // finally
			{
				// Peeking leaves the tag in the stream, so the typed read in each case still
				// starts at the tag.
				int tag = asnIn.peekApplicationTag();
				this.setDataType(AsnUtil.getAsnTypeName(tag));
				switch (tag)
				{
				case 0: // null
					sv.setStatusNull(true);
					break;
				case 1: // boolean
					sv.setStatusNull(false);
					boolean bool = asnIn.readBoolean();
					sv.setValue(bool ? "true" : "false" );
					break;
				case 2: // unsigned integer
					sv.setStatusNull(false);
					long num = asnIn.readUnsignedInteger();
					sv.setValue( String.valueOf(num));
					break;
				case 3: // signed integer
					sv.setStatusNull(false);
					num = asnIn.readSignedInteger();
					sv.setValue( String.valueOf(num));
					break;
				case 4: // real
					sv.setStatusNull(false);
					float flt = asnIn.readReal();
					sv.setValue( String.valueOf(flt));
					break;
				case 5: // double
					sv.setStatusNull(false);
					double dbl = asnIn.readDouble();
					sv.setValue( String.valueOf(dbl));
					break;
				case 6: // octet string
					sv.setStatusNull(false);
					BBacnetOctetString boctStr = asnIn.readBacnetOctetString();
					String octStr = boctStr.toString();
					sv.setValue(octStr);
					break;
				case 7: // character string
					sv.setStatusNull(false);
					String str = asnIn.readCharacterString();
					sv.setValue(str);
					break;
				case 8: // bit string
					sv.setStatusNull(false);
					BBacnetBitString bitStr = asnIn.readBitString();
					String s = bitStr.toString();
					sv.setValue(s);
					break;
				case 9: // enumerated
					sv.setStatusNull(false);
					int enc = asnIn.readEnumerated();
					sv.setValue( String.valueOf(enc));
					break;
				case 10: // date
					sv.setStatusNull(false);
					BBacnetDate date = asnIn.readDate();
					String sdate = date.toString();
					sv.setValue(sdate);
					break;
				case 11: // time
					sv.setStatusNull(false);
					BBacnetTime time = asnIn.readTime();
					String stime = time.toString();
					sv.setValue(stime);
					break;
				case 12: // object identifier
					sv.setStatusNull(false);
					BBacnetObjectIdentifier objId = asnIn.readObjectIdentifier();
					String sobjId = objId.toString();
					sv.setValue(sobjId);
					break;
				// These tags only clear the null status; the string keeps whatever value the copy
				// already had.
				case 13:
				case 14:
				case 15:
					sv.setStatusNull(false);
					break;
				default:	// Contructed data types go here so they are rendered well.

					sv.setStatusNull(false); // we got a value
					// Constructed types are decoded from the device's property info for this
					// object type and property id; without that info the read fails instead.
					PropertyInfo pi = device().getPropertyInfo(getObjectId().getObjectType(), getPropertyId().getOrdinal());
					if( pi == null )
					{
						readFail("no property info");
						setLastReadError(ERROR_DEVICE_OTHER);
						return;
					}
					BValue value = AsnUtil.asnToValue(pi, data);   // If this blows, the point will fault
					if( pi.isArray() )
					{
						// An index above zero shows element 1 of the decoded array, and index zero
						// shows the array size; a three-element array read at index 0 gives "3".
						int idx = getPropertyArrayIndex();
						if( idx > 0 )
						{
							sv.setValue(((BBacnetArray)value).getElement(1).toString());
						}
						else if( idx == 0 )
						{
							int size = ((BBacnetArray)value).getSize();
							sv.setValue(String.valueOf(size));
						}
						else // the property is an array but not using index.
						{
							sv.setValue(value.toString());
						}
					}
					else
					{
						sv.setValue(value.toString());
					}
					break;

				}
			}
			finally
			{
				asnIn.release();
			}
			readOk(sv);
			setLastReadError(null);
			if (cx == PollListEntry.pointCx)
			{
				setReadStatus(POLLED);
			}
			if ( sv.getStatus().isOk() )
			{
				// Keeping the last good value as the fallback lets started restore it as the
				// initial reading.
				BControlPoint bcp = ((BControlPoint)this.getParentPoint());
				if( bcp instanceof BStringWritable )
				{
					((BStringWritable)bcp).setFallback(new BStatusString(sv.getValue(), BStatus.ok));
				}
			}
		}
		catch (AsnException e)
		{
			readFail(e.toString());
			setLastReadError(ERROR_DEVICE_OTHER);
		}
	}

	@Override
	public void started() throws Exception
	{
		BControlPoint bcp = ((BControlPoint)this.getParentPoint());
		// An empty fallback is skipped so that a blank string is not reported as a good read.
		if( bcp instanceof BStringWritable && !(((BStringWritable)bcp).getFallback().getValue()).equals("") )
		{
			readOk(new BStatusString(((BStringWritable)bcp).getFallback().getValue(), BStatus.ok));
		}
		super.started();
	}

	@Override
	public byte[] toEncodedValue(BStatusValue sv)
	{
		if( sv == null ) return AsnUtil.toAsnNull();
		// For numeric types the string is parsed without a catch, so with asnType 2 the text "abc"
		// throws NumberFormatException to the caller.
		String val = ((BStatusString)sv).getValue();

		// Boolean, Null, Real, Enumerated, Character, Unsigned Integer, Signed Integer, Double, Object Type,
		// Property Identifier, Constructed objects, Array Constructed, Double, Octet String, Bit String
		switch (asnType)
		{
		case 0: // null
			return AsnUtil.toAsnNull();
		case 1: // boolean
			// Any text other than "true", ignoring case, encodes false.
			return AsnUtil.toAsnBoolean(val.equalsIgnoreCase("true") ? true : false);
		case 2: // unsigned integer
			final long unsignedInt = Long.parseLong(val);
			return AsnUtil.toAsnUnsigned(unsignedInt);
		case 3: // signed integer
			int signedInt= Integer.parseInt(val);
			return AsnUtil.toAsnInteger(signedInt);
		case 4: // real
			float flt = Float.parseFloat(val);
			return AsnUtil.toAsnReal(flt);
		case 5: // double
			double dbl = Double.parseDouble(val);
			return AsnUtil.toAsnDouble(dbl);
		case 	6: // octet string
			byte[] octetString = ((BBacnetOctetString)BBacnetOctetString.DEFAULT.decodeFromString(val)).getBytes();
		return  AsnUtil.toAsnOctetString(octetString); 
		case    7: // character string
			return AsnUtil.toAsnCharacterString(val);
		case 	9: // enumerated
			final int enumValue = Integer.parseInt(val);
			return AsnUtil.toAsnEnumerated(enumValue);
		// These types are not written from text and return NO_VALUE.
		case 8:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			//do not support value types.
			return NO_VALUE;
		// Unlisted types are sent as a character string.
		default:
			return AsnUtil.toAsnCharacterString(val);

		}
	}
}
