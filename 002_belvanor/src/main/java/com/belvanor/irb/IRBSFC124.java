/*
 * Decodes a raw buffer into this message type through the inherited _decode and renders it as
 * readable text. toString picks one of three shapes from the payload. A null payload prints as an
 * acknowledgement to the source, a two-byte payload prints as a send request, and any longer
 * payload prints as a read or write with its fields in hex.
 */
package com.belvanor.irb;

public class IRBSFC124 extends IRBMessage
{
	
	public static IRBSFC124 decodeMsg(byte[] buf)
	{
		// Hands a new empty instance to the inherited _decode and casts the result back, so
		// callers get this subclass type.
		return (IRBSFC124)_decode(new IRBSFC124(), buf);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer("Load Prop 124: ");	
		
        if(payload == null)
        	sb.append("Ack(" + this.getSpecialFunctionCode() + ") to: " + this.getSrcLong());
        else
        {
        	if(payload.length == 2)
        	{
        		sb.append("Send Request(" + this.getSpecialFunctionCode() + ") to: " + this.getDstLong());
        		// The load byte is zero-based for display, so a stored 0 prints as "Load: 1".
        		sb.append(" Load: " + (payload[0]+1));
        		sb.append(" OM: " + (payload[1] == 0x00 ? "NormalHours" : "AfterHours"));
        	}
        	else
        	{
        		// A first source byte of 0xFF marks a write to the destination; any other value is
        		// shown as a read from the source.
        		if(src[0] == (byte)0xFF)
        			sb.append("Write To : "+ this.getDstLong());
        		else
        			sb.append("Read From: "+ this.getSrcLong());
        		

        		// This branch indexes up to payload[15], so any payload that is not two bytes long
        		// must hold at least 16 bytes or an array index exception is thrown.
        		sb.append(" Load: " + (payload[0]+1));
        		sb.append(" OM: " + (payload[1] == 0x00 ? "NormalHours" : "AfterHours"));
        		sb.append(" SM: " + inthex(payload[2]));
        		sb.append(" BM: " + inthex(payload[3]));
        		sb.append(" BW: " + inthex(payload[4]));
        		sb.append(" BWTGP: " + inthex(payload[5]));
        		sb.append(" OTD: " + inthex(payload[6]));
        		sb.append(" TAO: " + inthex(payload[7]));
        		sb.append(" RD: " + inthex(payload[9]));
        		sb.append(" PUM: " + inthex(payload[10]));
        		sb.append(" PL: " + inthex(payload[11]));
        		sb.append(" FD: " + inthex(payload[12]));
        		sb.append(" IHO: " + inthex(payload[13]));
        		sb.append(" TS: " + inthex(payload[14]));
        		sb.append(" TL: " + inthex(payload[15]));
        	}
        }

        return sb.toString();
	}
}
