/*
 * Turns a group on or off with a three-byte payload under mode 0, function 0x3C, and reads the
 * same layout back.
 */
package com.belvanor.irb;

public class IRBGroupStatus extends IRBMessage {
   //Mode 0
   //Function code 3C
   /**
    * <i>Group Code ID</i>
    */
   int groupCodeID = 0;
   /**
    * <i>Status - {True|False} - Turn on</i>
    */
   boolean statusOn = false;


    public  IRBGroupStatus(int groupCodeID, boolean statusOn) {
        this.mode = 0;
        this.functionCode = 0x3C;
                this.groupCodeID = groupCodeID;
        this.statusOn = statusOn;
    }
   @Override
   public byte[] encodeMsg() {
        byte[] msg = new byte[3];
        // Only the low 16 bits of the ID are sent, high byte first: ID 0x0102 gives 0x01, 0x02,
        // then 100 for on or 0 for off.
        msg[0] = (byte) ((this.groupCodeID >> 8) & 0x0ff);
        msg[1] = (byte) (this.groupCodeID & 0x0ff);
        msg[2] = (byte) (statusOn ? 100 : 0);
        return _encodeMsg(msg);
    }

   public void decodeMessage( byte[] payload ){
        if( payload.length == 3 ){
            this.groupCodeID = (payload[0] & 0x0ff) << 8;
            this.groupCodeID |= (payload[1] & 0x0ff);
            // Any non-zero third byte counts as on, not only 100. A payload of any other length
            // resets both fields.
            if( payload[2] == 0 ){
                this.statusOn = false;
            }
              else{
                this.statusOn = true;
            }
        }
        else{
            this.groupCodeID = 0;
            this.statusOn = false;
        }
    }
}
