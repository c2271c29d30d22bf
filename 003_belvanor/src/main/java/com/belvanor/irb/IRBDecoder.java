/*
 * Routes a raw frame to a message decoder using one key built from bits 3–4 of byte 2 and the
 * function code in byte 12. It returns null for an unmatched key, for a frame under 14 bytes, or
 * when the decoder throws.
 */
package com.belvanor.irb;

public class IRBDecoder {
	
    static int getIdentifier(byte[] data)
    {
        int response = -1;
        
        if (data.length >= 14)
        {
            // mode bits shifted above the function code
            response = ((data[2] & 0x18) << 16) + (data[12] & 0xFF);
        }
        return response;
    }
    
    static IRBMessage decodeMessageBuffer(byte[] buffer)
    {
        IRBMessage msg = null;

        try
        {
            switch (getIdentifier(buffer))
            {
                case 0x100012:
                    msg = IRBMacMemoryRead.decodeMsg(buffer); break;
                case 0x17:
                    msg = IRBMacReport.decodeMsg(buffer); break;
                case 0x100011: 
                    msg = IRBMacClearDevice.decodeMsg(buffer); break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return msg;
    }
}
