/*
 * Represents a message with mode 0 and function code 0x17 that carries a device type ID and a
 * device class ID. decodeMsg checks the header of a received buffer and reads the two IDs,
 * encodeMsg packs them as a two-byte body for _encodeMsg, and toString prints the inherited
 * payload for debugging. IRBDecoder routes identifier 23 here.
 */
package com.belvanor.irb;

public class IRBMacReport extends IRBMessage {
    int deviceTypeId;
    int deviceClassId;

    @Override
    public byte[] encodeMsg() {
        // Each ID keeps only its low 8 bits, so 0x123 encodes as 0x23.
        byte[] msg = new byte[2];
        msg[0] = (byte) (this.deviceTypeId & 0x0ff);
        msg[1] = (byte) (this.deviceClassId & 0x0ff);
        return _encodeMsg(msg);
    }

    public IRBMacReport() {
        this.mode = 0;
        this.functionCode = 0x17;
        this.deviceTypeId = 0;            //0=ERROR, must be a value
        this.deviceClassId = 0;            //0=Catchall
    }

    public IRBMacReport(int deviceTypeId, int deviceClassId) {
        this.mode = 0;
        this.functionCode = 0x17;
        this.deviceTypeId = deviceTypeId;
        this.deviceClassId = deviceClassId;
    }

    static IRBMessage decodeMsg(byte[] msg)
        throws Exception {
        IRBMacReport retMsg = new IRBMacReport();
        retMsg.readHeader(msg);
        // Any other mode or function code throws, and IRBDecoder catches this and returns null.
        if (retMsg.getMode() != 0x00 || retMsg.getFunctionCode() != 0x17)
            throw new Exception("Invalid Mode or Function");
        // The IDs come from the bytes right after the header. They are signed Java bytes, so 0xF0
        // is stored as -16.
        retMsg.setDeviceTypeId(msg[14]);
        retMsg.setDeviceClassId(msg[15]);
        return retMsg;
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

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("Arb Req 01: ");
        if (payload == null)
            return buf.toString();
        // A payload of up to two bytes shows only the device type. Longer payloads add the channel
        // count, the module and the calibration relay bytes in hex.
        if (payload.length <= 2) {
            buf.append(" Device Type: " + payload[0]);
        } else {
            buf.append(" Dev Type: "      + payload[0]);
            buf.append(" Channel Count: " + inthex(payload[1]));
            buf.append(" Module: "        + inthex(payload[2]));
            buf.append(" Calibration Relay: 0x" + hex(payload,3,8));
        }
        return buf.toString();
    }
}
