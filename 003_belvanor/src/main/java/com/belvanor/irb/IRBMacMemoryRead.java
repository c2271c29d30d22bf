/*
 * Carries a memory-read request whose only payload is a 16-bit offset, written and read high byte
 * first.
 */
package com.belvanor.irb;

public class IRBMacMemoryRead extends IRBMessage {

	int offset;
	
	@Override
	public byte[] encodeMsg() {
		 byte[] data = new byte[] { 0x00, 0x00 };
	     // Offset 0x1234 is sent as 0x12 then 0x34, and any bits above 16 are dropped.
	     data[0] = (byte)((offset & 0xFF00) >> 8);
	     data[1] = (byte)(offset & 0xFF);

	     return _encodeMsg(data);
	}
    static IRBMessage decodeMsg(byte[] buffer) throws Exception{
        IRBMacMemoryRead g = new IRBMacMemoryRead();
        g.readHeader(buffer);
        if(g.getMode() != 2 || g.getFunctionCode() != 0x12) throw new Exception("Invalid Mode or Function");
        g.offset = ((buffer[14] & 0xFF) << 8) | (buffer[15] & 0xFF);
        return g;
	}
	
	public IRBMacMemoryRead() {
		super();
        mode = 0x00;
        functionCode = 0x12;
	}

	
}
