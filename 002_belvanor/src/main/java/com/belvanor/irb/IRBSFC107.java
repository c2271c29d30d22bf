package com.belvanor.irb;

public class IRBSFC107 extends IRBMessage
{
	public static IRBSFC107 decodeMsg(byte[] msg)
	{
		return (IRBSFC107) IRBMessage._decode((IRBMessage) new IRBSFC107(), msg);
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
				sb.append(" Button: "+ Integer.toString((int)(payload[0]+1))); // button
			}
		}
		else 
		{
			if (this.src[0]== (byte)0xff)
			{
				sb.append("Write To : "+ this.getDstLong());
			}
			else
			{
				sb.append("Read From: "+ this.getSrcLong());
			}
			if (this.payload.length>0)
			{
				sb.append(" Button: "+ Integer.toString((int)(payload[0]+1))); // button
			}
			if (this.payload.length>1)
			{
				sb.append(" BM: "+ inthex((int)payload[1]));
			}
			if (this.payload.length>2)
			{
				sb.append(" FR: "+ inthex((int)payload[2]));
			}
			if (this.payload.length>3)
			{
				sb.append(" RR: "+ inthex((int)payload[3]));
			}
			if (this.payload.length>4)
			{
				sb.append(" PVON: "+ inthex((int)payload[4]));
			}
			if (this.payload.length>5)
			{
				sb.append(" PVOFF: "+ inthex((int)payload[5]));
			}
			if (this.payload.length>6)
			{
				sb.append(" TDO: "+ inthex((int)payload[6]));
			}
			if (this.payload.length>7)
			{
				sb.append(" MM: "+ inthex((int)payload[7]));
			}
			if (this.payload.length>8)
			{
				sb.append(" EP: "+ inthex((int)payload[8]));
			}
			if (this.payload.length>9)
			{
				sb.append(" LED: "+ inthex((int)payload[9]));
			}
			if (this.payload.length>10)
			{
				sb.append(" N/A: "+ inthex((int)payload[10]));
			}
			if (this.payload.length>11)
			{
				sb.append(" SL: "+ inthex((int)payload[11]));
			}
			if (this.payload.length>12)
			{
				sb.append(" FTON: "+ inthex((int)payload[12]));
			}
			if (this.payload.length>13)
			{
				sb.append(" FTOFF: "+ inthex((int)payload[13]));
			}
			if (this.payload.length>14)
			{
				sb.append(" N/A: "+ inthex((int)payload[14]));
			}
			if (this.payload.length>15)
			{
				sb.append(" N/A: "+ inthex((int)payload[15]));
			}
		}
		return sb.toString();
	}

}
