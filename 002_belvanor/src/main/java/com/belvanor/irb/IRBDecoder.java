package com.belvanor.irb;

/**
 *  Routine to take an array of bytes sent from the gateway and turns this into a human
 *  readeable message.
 */
public class IRBDecoder {

    /**
     * Take the IRB message  packet and get back the Identifier value.
     * returns -1 if it is not a good message
     */
    static int getIdentifier(byte[] msg) {
        int identifier = -1;
        if (msg.length >= 14) {
            identifier = ((msg[2] & 0x18) << 5) + (msg[12] & 0x00ff);
        }
        return identifier;
    }

    /**
     * Decode the message buffer into the matching IRB message type.
     * returns null if the identifier is unknown or decoding fails.
     */
    static IRBMessage decodeMessageBuffer(byte[] msg) {
        IRBMessage retMsg = null;
        try {
            int id = getIdentifier(msg);
            switch (id) {
                case 530:
                    retMsg = IRBMacMemoryRead.decodeMsg(msg);
                    break;
                case 23:
                    retMsg = IRBMacReport.decodeMsg(msg);
                    break;
                default:
                    break;
            }
            switch (id) {
                case 528:// fall through for remote id.
                case 592:
                    switch (IRBMessage.getSFC(msg)) {
                        case 101:
                           retMsg = IRBSFC101.decodeMsg(msg);
                           break;
                        case 107:
                            retMsg = IRBSFC107.decodeMsg(msg);
                            break;
                        case 103:
                            retMsg = IRBSFC103.decodeMsg(msg);
                            break;
                          case 123:
                            retMsg = IRBSFC123.decodeMsg(msg);
                            break;
                           case 124:
                            retMsg = IRBSFC124.decodeMsg(msg);
                            break;
                        default:
                            retMsg = IRBMessage.decode(msg);
                            System.out.println(retMsg.getFunctionCode() + " " + retMsg.getSpecialFunctionCode());
                            break;
                    }
                    break;
                case 529:
                    retMsg = IRBMacClearDevice.decodeMsg(msg);
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retMsg;

    }
    // Take the incoming message and return a string representation for debugging.

    public static String decodeToString(byte[] msg) {
        if (msg == null || msg.length == 0) {
            return "";
        }
        IRBMessage retMsg = decodeMessageBuffer(msg);
        if (retMsg != null) {
            try {
                return retMsg.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return IRBMessage.getHex(msg);
   }
}
