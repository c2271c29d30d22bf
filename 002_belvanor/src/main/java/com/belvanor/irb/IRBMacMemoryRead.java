/*
 * Carries a 16-bit memory offset: encoding writes it as two big-endian payload bytes, and decoding
 * accepts only mode 2 with function 0x12 before rebuilding the offset from bytes 14 and 15.
 */
package com.belvanor.irb;

public class IRBMacMemoryRead extends IRBMessage {
    int offset;

    @Override
    public byte[] encodeMsg()  {
        byte[] msg = new byte[2];
        // Offset 300 is written as 0x01 then 0x2C; bits above 16 are dropped.
        msg[0] = (byte)((offset & 0xff00) >> 8);
        msg[1] = (byte)(offset & 0x0ff);
        return _encodeMsg(msg);
    }

    public IRBMacMemoryRead() {
        mode = 0;
        functionCode = 0x12;
    }

    static IRBMessage decodeMsg(byte[] msg)
        throws Exception {
        IRBMacMemoryRead retMsg = new IRBMacMemoryRead();
        retMsg.readHeader(msg);
        if (retMsg.getMode() != 2 || retMsg.getFunctionCode() != 0x12)
            throw new Exception("Invalid Mode or Function");
        retMsg.offset = (msg[14] & 0x0ff) << 8 | (msg[15] & 0x0ff);
        return retMsg;
    }
}
