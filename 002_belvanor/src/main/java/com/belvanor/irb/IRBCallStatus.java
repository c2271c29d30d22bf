/*
 * Tracks one parameter request keyed by an SFC and two selector values, where a negative selector
 * acts as a wildcard, so matching and request building stop at the last non-negative level.
 * Storing a received message resets the status to nothing. Equality and hashing use only the three
 * selectors, so status changes never move an instance within a hash set or map.
 */
package com.belvanor.irb;

public class IRBCallStatus {

    private int sfc;
    private int byte2;  // value that must match if not negative
    private int byte3;
    private int status;  // Status of the last call
    static public int nothing = 0;
    static public int needsUpdate = 1;
    /**
     * pendingRead has the same value, 1, as needsUpdate, so setStatus treats needsUpdate exactly
     * like pendingRead.
     */
    static public int pendingRead = 1;
    static public int pendingWrite = 2;

    private byte[] lastMessage = null;

    public byte[] getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(byte[] lastMessage) {
        this.lastMessage = lastMessage;
        this.status = IRBCallStatus.nothing;
    }

    public static IRBCallStatus make(IRBValue val) {
        return new IRBCallStatus(val.getSfc(), val.getByte2(), val.getByte3());
    }

    public IRBCallStatus(int sfc, int b2, int b3) {
        this.sfc = sfc;
        this.byte2 = b2;
        this.byte3 = b3;
        status = 0;
    }

    // does this IRBCall match the sfc, byte2 and byte3 of the value passed in
    public boolean matches(IRBValue val) {
        return (this.sfc == val.getSfc()
                && this.byte2 == val.getByte2()
                && this.byte3 == val.getByte3());
    }

    // Does this IRBCall option Match the packet.
    public boolean matches(byte[] packet) {
        // check three levels of record matching. Find the match as deep as possible and
        // return.
        if (this.byte3 >= 0) {
            // Example: selectors 5, 3, -1 skip this branch and, at the next test, match any packet
            // with SFC 5 and payload int 3 at index 1, whatever index 2 holds.
            return (this.sfc == IRBMessage.getSFC(packet)
                    && byte2 == IRBMessage.getPayloadInt(packet, 1)
                    && byte3 == IRBMessage.getPayloadInt(packet, 2));
        }
        if (this.byte2 >= 0) {
            return (this.sfc == IRBMessage.getSFC(packet)
                    && byte2 == IRBMessage.getPayloadInt(packet, 1));
        } else {
            return (this.sfc == IRBMessage.getSFC(packet));
        }

    }

    // make a request for the SFC and the parameters.
    public byte[] makeGetParameters(long timeout) {
        // Uses the same three-level choice as matches(byte[]), so a request names only the
        // selectors that replies are checked against.
        if (this.byte3 >= 0) {
            return IRBMessage.makeGetParameters(timeout, this.getSfc(), this.getByte2(), this.getByte3());
        }
        if (this.byte2 >= 0) {
            return IRBMessage.makeGetParameters(timeout, this.getSfc(), this.getByte2());
        } else {
            return IRBMessage.makeGetParameters(timeout, this.getSfc());
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Every value is stored except pendingRead (or needsUpdate) while pendingWrite is set, so
        // a pending write is never replaced by a read.
        if (status != IRBCallStatus.pendingRead
                || (status == IRBCallStatus.pendingRead  && this.status != IRBCallStatus.pendingWrite)) {
            this.status = status;
        }
    }

    public int getSfc() {
        return sfc;
    }

    public int getByte2() {
        return byte2;
    }

    public int getByte3() {
        return byte3;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj == null) {
            ret = false;
        } else {
            if (obj instanceof IRBCallStatus) {
                IRBCallStatus tmp = (IRBCallStatus) obj;
                ret = (this.sfc == tmp.getSfc()
                        && this.byte2 == tmp.getByte2()
                        && this.byte3 == tmp.getByte3());
            }

        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Example: sfc 1, byte2 2, byte3 3 gives ((1*41+1)*31+2)*23+3 = 29995.
        int hash = 1;
        hash = hash * 41 + this.sfc;
        hash = hash * 31 + this.byte2;
        hash = hash * 23 + this.byte3;
        return hash;
    }

    @Override
    public String toString() {
        return "Call:" + this.sfc + ":" + this.byte2 + ":" + this.byte3
                + ":" + this.status;
    }
}
