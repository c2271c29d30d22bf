/*
 * Carries a device type and a device class, one byte each, in a two-byte body. Both constructors
 * set mode 0x00 and function code 0x17, and decodeMsg accepts only that pair.
 */
package com.belvanor.irb;

public class IRBMacReport extends IRBMessage {

	int deviceTypeId;
	int deviceClassId;
	
	@Override
	public byte[] encodeMsg() {
       byte[] data = new byte[] { 0x00, 0x00 };
        // Only the low eight bits are kept, so a value of 300 is sent as 0x2C.
        data[0] = (byte)(deviceTypeId & 0xFF);
        data[1] = (byte)(deviceClassId & 0xFF);

        return _encodeMsg(data);
	}
    static IRBMessage decodeMsg(byte[] buffer) throws Exception{
        IRBMacReport g = new IRBMacReport();
        g.readHeader(buffer);
        if(g.getMode() != 0x00 || g.getFunctionCode() != 0x17) throw new Exception("Invalid Mode or Function");
        // The bytes at 14 and 15 are widened with their sign, so 0x80 reads back as -128. The mask
        // in encodeMsg turns it back into 0x80.
        g.setDeviceTypeId(buffer[14]);
        g.setDeviceClassId(buffer[15]);
        return g;
	}
	public int getDeviceTypeId() {
		return deviceTypeId;
	}
	public void setDeviceTypeId(int deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}
	public int getDeviceClassId() {
		return deviceClassId;
	}
	public void setDeviceClassId(int deviceClassId) {
		this.deviceClassId = deviceClassId;
	}
	public IRBMacReport() {
		super();
        mode = 0x00;
        functionCode = 0x17;
        deviceTypeId = 0;
        deviceClassId = 0;
	}
	public IRBMacReport(int deviceTypeId, int deviceClassId) {
		super();
        mode = 0x00;
        functionCode = 0x17;
        this.deviceTypeId = deviceTypeId;
        this.deviceClassId = deviceClassId;
	}
}
