/*
 * Decodes a raw byte message as an IRBSFC123 and renders it as readable text. A null payload is
 * shown as an ack, and a payload under two bytes as a request for a one-based load number. A
 * longer payload is labelled a write when the first source byte is 0xFF, and otherwise a read. It
 * then prints the load, the operating mode and the remaining hex fields that the length allows.
 */
package com.belvanor.irb;

public class IRBSFC123 extends IRBMessage
{
	public static IRBSFC123 decodeMsg(byte[] msg)
	{
		return (IRBSFC123) IRBMessage._decode(new IRBSFC123(), msg);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("Load Prop 123: ");
		if (this.payload==null)
		{
			sb.append("Ack("+this.getSpecialFunctionCode()+") to: "+ this.getSrcLong());
		}
		else if (this.payload.length<2)
		{
			sb.append("Send Request("+this.getSpecialFunctionCode()+") to: "+ this.getDstLong()); // read
			sb.append(" Load: "+ Integer.toString(payload[0]+1)); // load
		}
		else 
		{
			if (this.src[0]== (byte)0xff)
			{
				sb.append("Write To: "+ this.getDstLong());
			}
			else
			{
				sb.append("Read From: "+ this.getSrcLong());
			}
			if (this.payload.length>0)
			{
				// The load is shown one-based: a payload[0] of 2 prints "Load: 3".
				sb.append(" Load: "+ Integer.toString(payload[0]+1)); // load
			}
			if (this.payload.length>1)
			{
				// Only a byte value of exactly 0 is shown as NormalHours; any other value prints
				// AfterHours.
				sb.append(" Operating Mode: "+ (payload[1]==0?"NormalHours":"AfterHours"));
			}
			if (this.payload.length>2)
			{
				sb.append(" Local Fade Time: "+ inthex(payload[2])); 
			}
			if (this.payload.length>4)
			{
				sb.append(" Local Fade Rate: "+ inthex(payload[4]));
			}
			if (this.payload.length>5)
			{
				sb.append(" Fade Trip Point Up: "+ inthex(payload[5]));
			}
			if (this.payload.length>6)
			{
				sb.append(" Fade Trip Point Down: "+ inthex(payload[6]));
			}
			if (this.payload.length>7)
			{
				sb.append(" Load High Trim Level: "+ inthex(payload[7]));
			}
			if (this.payload.length>8)
			{
				sb.append(" Load Low Trim Level: "+ inthex(payload[8]));
			}
		}
		return sb.toString();
	}

}
