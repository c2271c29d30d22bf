/*
 * Carries an arbitrary byte payload under a caller-chosen mode and function code, and decodes only
 * mode 0x10, function 0x12 messages.
 */
package com.belvanor.irb;

public class IRBGeneric extends IRBMessage {
   byte[] data = null;

        public IRBGeneric() {
        mode = -1;
        functionCode = -1;

    }

    public IRBGeneric(int mode, int functionCode) {
        this.mode = mode;
        this.functionCode = functionCode;
    }

    public void setData(byte[] b) {
        data = new byte[b.length];
        for (int nIdx = 0; nIdx < b.length; nIdx++) {
            data[nIdx] = b[nIdx];
        }
    }

    @Override
    public byte[] encodeMsg() {
        return _encodeMsg(data);
    }

    static IRBMessage decodeMsg(byte[] msg)
            throws Exception {
        IRBGeneric retMsg = new IRBGeneric();
        retMsg.readHeader(msg);
        if (retMsg.getMode() != 0x10 || retMsg.getFunctionCode() != 0x12) {
            throw new Exception("Invalid Mode or Function");
        }
        // Byte 13 holds the payload length, and data starts at byte 14. As a signed byte the
        // length runs up to 127, and a higher value gives a negative size and an exception.
        byte length = msg[13];
        retMsg.data = new byte[length];
        for (int nIdx = 0; nIdx < length; nIdx++) {
            retMsg.data[nIdx] =  msg[14 + nIdx];
        }
        return retMsg;
    }

}
