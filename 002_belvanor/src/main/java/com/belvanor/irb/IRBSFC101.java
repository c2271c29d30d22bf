/*
 * Decodes a raw byte message as an IRBSFC101 and turns it into a one-line, readable description
 * for logging. toString picks its wording from the payload. A null payload is shown as an ack
 * naming the source, and fewer than three bytes as a request carrying a button and a profile.
 * Otherwise the message is shown as a write when the first source byte is 0xFF, or as a read,
 * followed by every field the payload is long enough to hold.
 */
package com.belvanor.irb;

public class IRBSFC101 extends IRBMessage
{
	/**
	 * A fresh IRBSFC101 is handed to the shared decoder so the result can be cast back to this
	 * type.
	 */
	public static IRBSFC101 decodeMsg(byte[] msg)
	{
		return (IRBSFC101) IRBMessage._decode(new IRBSFC101(), msg);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("Message "+this.getSpecialFunctionCode()+" : ");
		if (this.payload==null)
		{
			sb.append("Ack("+this.getSpecialFunctionCode()+") to: "+ this.getSrcLong());
		}
		else if (this.payload.length<3)
		{
			sb.append("Send Request("+this.getSpecialFunctionCode()+") to: "+ this.getDstLong()); // send
			// The button is shown one-based, so a payload[0] of 0 prints "Button: 1".
			sb.append(" Button: "+ Integer.toString(payload[0]+1)); // button
			sb.append(" profile:"+ Integer.toString(payload[1])); // profile
		}
		else 
		{
			if (this.src[0]== (byte)-1)
			{
				sb.append("Write To : "+ this.getDstLong());
			}
			else
			{
				sb.append("Read From: "+ this.getSrcLong());
			}
			// Each field has its own length guard, so short payloads print only the bytes they
			// hold; a four-byte payload prints button, profile and c.
			if (this.payload.length>1)
			{
				sb.append(" button:"+ Integer.toString(payload[0]+1));
			}
			if (this.payload.length>2)
			{
				sb.append(" profile:"+ Integer.toString(payload[1]));
			}
			if (this.payload.length>9)
			{
				sb.append(" load_table:"+ hex(payload, 2, 9));
			}
			if (this.payload.length>5)
			{
				sb.append(" NetworkNum:"+ hex(payload, 2, 5));
			}
			if (this.payload.length>3)
			{
				sb.append(" c:"+ inthex(payload[2])); 
			}
			if (this.payload.length>4)
			{
				sb.append(" d:"+ inthex(payload[3])); 
			}
			if (this.payload.length>5)
			{
				sb.append(" e:"+ inthex(payload[4])); 
			}
			if (this.payload.length>6)
			{
				sb.append(" f:"+ inthex(payload[5])); 
			}
			if (this.payload.length>7)
			{
				sb.append(" g:"+ inthex(payload[6])); 
			}
			if (this.payload.length>8)
			{
				sb.append(" h:"+ inthex(payload[7])); 
			}
			if (this.payload.length>9)
			{
				sb.append(" i:"+ inthex(payload[9])); 
			}
			if (this.payload.length>10)
			{
				sb.append(" ProfileMode:"+ inthex(payload[10])); 
			}
		}
		return sb.toString();
	}

}
