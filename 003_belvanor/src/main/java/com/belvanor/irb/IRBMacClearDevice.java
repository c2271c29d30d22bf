/*
 * Carries a clear-device command with an empty body. decodeMsg reads only the header and rejects a
 * mismatched mode or function code 0x11.
 */
package com.belvanor.irb;

public class IRBMacClearDevice extends IRBMessage {
	@Override
	public byte[] encodeMsg() {
        byte[] data = new byte[]{};
        return(_encodeMsg(data));
	}

	static IRBMessage decodeMsg(byte[] buffer) throws Exception{
        IRBMacClearDevice g = new IRBMacClearDevice();
        g.readHeader(buffer);
        if(g.getMode() != 2 || g.getFunctionCode() != 0x11) throw new Exception("Invalid Mode or Function");
        return g;
	}
	public IRBMacClearDevice() {
		super();
        mode = 0x00;
        functionCode = 0x11;

	}
}
