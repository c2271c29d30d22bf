/*
 * Decodes a raw byte message as an IRBSFC107 and renders it as readable text. A null payload is
 * shown as an ack, and a payload under two bytes as a request, with a one-based button number when
 * one byte is present. A longer payload is labelled a write when the first source byte is 0xFF,
 * and otherwise a read. Up to sixteen bytes are then printed in hex, each only when the payload
 * reaches it.
 */
package com.belvanor.irb;

public class IRBSFC107 extends IRBMessage
{
	public static IRBSFC107 decodeMsg(byte[] msg)
	{
		return (IRBSFC107) IRBMessage._decode(new IRBSFC107(), msg);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("Btn Prop 107: ");
		if (this.payload==null)
		{
			sb.append("Ack("+this.getSpecialFunctionCode()+") to: "+ this.getSrcLong());
		}
		else if (this.payload.length<2)
		{
			sb.append("Send Request("+this.getSpecialFunctionCode()+") to: "+ this.getDstLong()); // read
			if (this.payload.length>0)
			{
				sb.append(" Button: "+ Integer.toString(payload[0]+1)); // button
			}
		}
		else 
		{
			// (byte)0xff is the same value that the other messages compare as (byte)-1.
			if (this.src[0]== (byte)0xff)
			{
				sb.append("Write To : "+ this.getDstLong());
			}
			else
			{
				sb.append("Read From: "+ this.getSrcLong());
			}
			// For example, a three-byte payload prints Button, BM and FR and stops there.
			if (this.payload.length>0)
			{
				sb.append(" Button: "+ Integer.toString(payload[0]+1)); // button
			}
			if (this.payload.length>1)
			{
				sb.append(" BM: "+ inthex(payload[1]));
			}
			if (this.payload.length>2)
			{
				sb.append(" FR: "+ inthex(payload[2]));
			}
			if (this.payload.length>3)
			{
				sb.append(" RR: "+ inthex(payload[3]));
			}
			if (this.payload.length>4)
			{
				sb.append(" PVON: "+ inthex(payload[4]));
			}
			if (this.payload.length>5)
			{
				sb.append(" PVOFF: "+ inthex(payload[5]));
			}
			if (this.payload.length>6)
			{
				sb.append(" TDO: "+ inthex(payload[6]));
			}
			if (this.payload.length>7)
			{
				sb.append(" MM: "+ inthex(payload[7]));
			}
			if (this.payload.length>8)
			{
				sb.append(" EP: "+ inthex(payload[8]));
			}
			if (this.payload.length>9)
			{
				sb.append(" LED: "+ inthex(payload[9]));
			}
			if (this.payload.length>10)
			{
				// Bytes labelled N/A are still printed, so a dump of a full payload keeps every
				// position.
				sb.append(" N/A: "+ inthex(payload[10]));
			}
			if (this.payload.length>11)
			{
				sb.append(" SL: "+ inthex(payload[11]));
			}
			if (this.payload.length>12)
			{
				sb.append(" FTON: "+ inthex(payload[12]));
			}
			if (this.payload.length>13)
			{
				sb.append(" FTOFF: "+ inthex(payload[13]));
			}
			if (this.payload.length>14)
			{
				sb.append(" N/A: "+ inthex(payload[14]));
			}
			if (this.payload.length>15)
			{
				sb.append(" N/A: "+ inthex(payload[15]));
			}
		}
		return sb.toString();
	}

}
