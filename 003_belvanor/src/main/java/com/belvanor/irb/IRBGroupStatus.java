/*
 * Carries a 16-bit group code and an on/off status in a three-byte body. The constructor fixes the
 * mode at 0x00 and the function code at 0x3C.
 */
package com.belvanor.irb;

public class IRBGroupStatus extends IRBMessage
{
	int groupCodeID; 
    boolean statusOn;


	
	public byte[] encodeMsg() {
		 byte[] data = new byte[] { 0x00, 0x00, 0x00 };
	        // The group code is split high byte first, so 0x1234 is sent as 0x12 then 0x34, and
	        // bits above 16 are dropped.
	        data[0] = (byte)(((groupCodeID & 0xFFFF) >> 8) & 0xFF);
	        data[1] = (byte)(groupCodeID & 0xFF);
	        data[2] = (byte)((statusOn) ? 0x64 : 0x00);
	        return _encodeMsg(data);
	}

    public void decodeMessage(byte[] msg)
    {
        // decodeMessage expects only the three body bytes; any other length resets the fields to 0
        // and false.
        if (msg.length == 3)
        {
        	groupCodeID = ((msg[0] & 0xFF) << 8);
        	groupCodeID |= (msg[1] & 0xFF);
            // Any nonzero byte reads as on, not only the 0x64 that encodeMsg writes.
            if (msg[2] == 0x00)
            {
                statusOn = false;
            }
            else
            {
                statusOn = true;
            }
        }
        else
        {
        	groupCodeID = 0;
            statusOn = false;
        }
    }

	private void initFields() {
		groupCodeID = 0;
	    statusOn = false;
	}

	public IRBGroupStatus(int _groupCodeID, boolean _statusOn) {
		super();
		initFields();
        mode = 0x00;
        functionCode = 0x3C;
        groupCodeID = _groupCodeID;
        statusOn = _statusOn;
	}	
}
