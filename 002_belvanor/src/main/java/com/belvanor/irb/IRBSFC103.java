/*
 * Decodes a raw byte message as an IRBSFC103 and renders it as a one-line, readable description. A
 * null payload is shown as a request to the destination when the first source byte is 0xFF, and
 * otherwise as an ack from the source. A message with a payload is shown as a write or a read in
 * the same way. Its fields follow, some taken from single bits or bit groups within one byte
 * through getPayloadInt and getPayloadBit.
 */
package com.belvanor.irb;

public class IRBSFC103 extends IRBMessage
{
	public static IRBSFC103 decodeMsg(byte[] msg)
	{
		return (IRBSFC103) IRBMessage._decode(new IRBSFC103(), msg);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("Message "+this.getSpecialFunctionCode()+" : ");
		// With no data bytes, the first source byte alone tells a request from an ack.
		if (this.payload==null)
		{
			if (this.src[0]== (byte)-1)
			{
				sb.append("Send Request("+this.getSpecialFunctionCode()+") to: "+ this.getDstLong());
			}
			else
			{
				sb.append("Ack("+this.getSpecialFunctionCode()+") from: "+ this.getSrcLong());
			}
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
			// Type, LEDs and DS are three fields cut from the same byte, so all of them share the
			// length-greater-than-zero guard. Each guard is one less than the first argument of
			// getPayloadInt or getPayloadBit: getPayloadInt(1, …) needs one byte, while
			// inthex(payload[1]) needs two.
			if (this.payload.length>0)
			{
				sb.append(" Type:"+ this.getPayloadInt(1, 0, 2));
			}
			if (this.payload.length>0)
			{
				sb.append(" LEDs:"+ this.getPayloadBit(1, 2));
			}
			if (this.payload.length>0)
			{
				sb.append(" DS:"+ this.getPayloadInt(1, 3, 2));
			}
			if (this.payload.length>1)
			{
				sb.append(" PVON:"+ inthex(payload[1]));
			}
			if (this.payload.length>2)
			{
				sb.append(" PVOFF:"+ inthex(payload[2]));
			}
			if (this.payload.length>3)
			{
				sb.append(" FAHM:"+ this.getPayloadBit(4, 0));
			}
			if (this.payload.length>3)
			{
				sb.append(" OM:"+ this.getPayloadBit(4,1));
			}
			if (this.payload.length>4)
			{
				sb.append(" NHTD:"+ inthex(payload[4]));
			}
			if (this.payload.length>5)
			{
				sb.append(" NHPIR:"+ inthex(payload[5]));
			}
			if (this.payload.length>6)
			{
				sb.append(" NHUS:"+ inthex(payload[6]));
			}
			if (this.payload.length>7)
			{
				// NHDST, NHDSR and NHWT are packed into the byte at position 8 and guarded by
				// length greater than 7; AHDST, AHDSR and AHWT repeat this pattern at position 12.
				sb.append(" NHDST:"+ this.getPayloadInt(8, 0, 2));
			}
			if (this.payload.length>7)
			{
				sb.append(" NHDSR:"+ this.getPayloadInt(8, 2, 2));
			}
			if (this.payload.length>7)
			{
				sb.append(" NHWT:"+ this.getPayloadBit(8, 4));
			}
			if (this.payload.length>8)
			{
				sb.append(" AHTD:"+ inthex(payload[8]));
			}
			if (this.payload.length>9)
			{
				sb.append(" AHPIR:"+ inthex(payload[9]));
			}
			if (this.payload.length>10)
			{
				sb.append(" AHUS:"+ inthex(payload[10]));
			}
			if (this.payload.length>11)
			{
				sb.append(" AHDST:"+ this.getPayloadInt(12, 0, 2));
			}
			if (this.payload.length>11)
			{
				sb.append(" AHDSR:"+ this.getPayloadInt(12, 2, 2));
			}
			if (this.payload.length>11)
			{
				sb.append(" AHWT:"+ this.getPayloadBit(12, 4));
			}
			// The remaining fields are whole bytes, printed in hex, one per index.
			if (this.payload.length>12)
			{
				sb.append(" Profile:"+ inthex(payload[12])); 
			}
			if (this.payload.length>13)
			{
				sb.append(" OS:"+ inthex(payload[13])); 
			}
			if (this.payload.length>14)
			{
				sb.append(" LTB:"+ inthex(payload[14])); 
			}
			if (this.payload.length>15)
			{
				sb.append(" ASID:"+ inthex(payload[15]));
			}
		}
		return sb.toString();
	}

}
