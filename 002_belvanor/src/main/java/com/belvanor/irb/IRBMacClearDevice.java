/*
 * Encodes a clear-device request with an empty payload, and decodes one by reading the header and
 * checking for mode 2 and function code 0x11.
 */
package com.belvanor.irb;

public class IRBMacClearDevice extends IRBMessage {
    
    public IRBMacClearDevice() {
        mode = 0;
        functionCode = 0x11;
    }
    
    @Override
    public byte[] encodeMsg() {
        byte[] msg = new byte[0];
        return  _encodeMsg(msg);
     }
    
    static IRBMessage decodeMsg(byte[] msg) throws Exception {
        IRBMacClearDevice retMsg = new IRBMacClearDevice();
        retMsg.readHeader(msg);
        // Any other header throws; the decoder catches this and returns null.
        if (retMsg.getMode() != 2 || retMsg.getFunctionCode() != 0x11)
            throw new Exception("Invalid Mode or Function");
        return retMsg;
    }
}
