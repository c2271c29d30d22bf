/*
 * Builds, parses and inspects byte frames with a fixed layout. The layout is two 0xAA marker
 * bytes, a control byte packing mode, ir and family bits, a sequence byte, four source and four
 * destination address bytes, a function code, a length byte, the body, and a trailing XOR
 * checksum, 15 bytes plus body in all. An instance holds one frame: decode copies header fields
 * and body out of a received array, and encodeMsg rebuilds an array from the fields and seals it
 * with setCRC. The static helpers read or patch header fields and body bits of a raw array in
 * place by fixed offset. The make* factories return request frames whose last byte is left zero,
 * for setCRC to fill; checkCRC tests both the length byte and the checksum.
 */
package com.belvanor.irb;

import java.nio.ByteBuffer;

public class IRBMessage {

    /**
     * Two-bit field from control bits 3-4; -1 means no frame has set it yet.
     */
    int mode = -1;

    /**
     * readHeader stores this as 0..255, while _decode takes it from getFC, which sign-extends, so
     * values above 127 arrive negative on that path.
     */
    int functionCode = -1;
    /**
     * Byte 14 of the frame; only _decode sets it.
     */
    int specialFunctionCode = -1;

    /**
     * Filled from byte 3 by _decode, but encodeMsg never writes it, so encoded frames carry a zero
     * sequence byte.
     */
    int sequenceNumber = 0;

    /**
     * Two-bit field from control bits 1-2.
     */
    int ir = 0;

    /**
     * encodeMsg shifts this left by 5 and the byte cast keeps only the low 8 bits, so the default
     * 65 contributes 0x20, which getFamily reads back as 1.
     */
    int family = 65;

    /**
     * Four address bytes, read big-endian by getSrcInt and getDstInt; the default destination of
     * all 0xFF matches the one the broadcast factories use.
     */
    byte[] src = {-1, -1, -1, -1};
    byte[] dst = {-1, -1, -1, -1};

    /**
     * Only filled for mode 1 frames, where it is the top two bits of the last destination byte.
     */
    int type = -1;
    /**
     * Null means the frame had no body, which toString reports as an Ack; it must be non-null
     * before any instance getPayload* accessor is called.
     */
    byte[] payload = null;


    /**
     * Address compared by isDestSegMan; the constructor and every factory write these same four
     * bytes as the source address.
     */
    static byte[] srcSM = {-1, -18, 0, -18};

    final static String HEXES = "0123456789ABCDEF";

    /**
     * Copies srcSM byte by byte instead of sharing the array, so a later setSrc(int) on this
     * message cannot alter srcSM.
     */
    IRBMessage() {
        src[0] = -1;
        src[1] = -18;
        src[2] = 0;
        src[3] = -18;

    }

    /**
     * Overwrites this object's existing src and dst arrays from bytes 4-11 and needs at least 14
     * bytes. All fields are already replaced when the length exception is thrown.
     */
    protected void readHeader(byte[] msg) throws Exception {
        mode = (msg[2] & 24) >> 3;
        ir = (msg[2] & 6) >> 1;
        functionCode = (msg[12] & 255);
        for (int i = 0; i < 4; i++) {
            src[i] = msg[4 + i];
            dst[i] = msg[8 + i];
        }
        // In mode 1 the destination's top two bits carry type; they are moved into type and
        // cleared so dst holds only the 6-bit address part.
        if (mode == 1) {
            type = (dst[3] & 192) >> 6;
            dst[3] = (byte)(dst[3] & 63);
        }

        // A frame must be exactly 15 bytes plus its length byte, so a length byte of 3 requires an
        // 18-byte array.
        if (msg.length != 15 + (msg[13] & 0xFF)) {
            throw new java.lang.Exception("Incorrect Packet Length");
        }

    }


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    public int getSpecialFunctionCode() {
        return specialFunctionCode;
    }

    public void setSpecialFunctionCode(int specialFunctionCode) {
        this.specialFunctionCode = specialFunctionCode;
    }

    public int getIr() {
        return ir;
    }

    public void setIr(int ir) {
        this.ir = ir;
    }

    /**
     * The result is negative whenever the first byte is 0x80 or more, e.g. for the default source
     * FF EE 00 EE.
     */
    public int getSrcInt() {
        return (src[0] & 255) << 24 | (src[1] & 255) << 16 | (src[2] & 255) << 8 | (src[3] & 255);
    }

    /**
     * Widening only the first byte before shifting keeps the result in 0..4294967295; the default
     * source gives 4293787886.
     */
    public long getSrcLong() {
        return (((long) (src[0] & 255)) << 24) | (src[1] & 255) << 16 | (src[2] & 255) << 8 | (src[3] & 255);
    }

    public byte[] getSrc() {
        return src;
    }

    /**
     * Adopts the caller's array itself, so setSrc(int) and writes through getSrc then change the
     * caller's array too; encodeMsg reads four bytes from it.
     */
    public void setSrc(byte[] src) {
        this.src = src;
    }

    /**
     * Writes big-endian into the current array rather than allocating, e.g. 0x0A0B0C0D becomes
     * {0A, 0B, 0C, 0D}.
     */
    public void setSrc(int src) {
        this.src[0] = (byte)((src & 0xFF000000) >> 24);
        this.src[1] = (byte)((src & 0x00FF0000) >> 16);
        this.src[2] = (byte)((src & 0x0000FF00) >> 8);
        this.src[3] = (byte)(src & 0x000000FF);
    }

    public int getDstInt() {
        return (dst[0] & 255) << 24 | (dst[1] & 255) << 16 | (dst[2] & 255) << 8 | (dst[3] & 255);
    }

    /**
     * As getSrcLong, for the destination; in mode 1 after readHeader the last byte has had its
     * type bits cleared.
     */
    public long getDstLong() {
        return (((long) (dst[0] & 255)) << 24) | (dst[1] & 255) << 16 | (dst[2] & 255) << 8 | (dst[3] & 255);
    }

    public byte[] getDst() {
        return dst;
    }

    public void setDst(byte[] dst) {
        this.dst = dst;
    }

    /**
     * Writes into the current dst array in place, big-endian, as setSrc(int) does.
     */
    public void setDst(int dst) {
        this.dst[0] = (byte)((dst & 0xFF000000) >> 24);
        this.dst[1] = (byte)((dst & 0x00FF0000) >> 16);
        this.dst[2] = (byte)((dst & 0x0000FF00) >> 8);
        this.dst[3] = (byte)(dst & 0x000000FF);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Shows the signed decimal then the hex, so byte -18 gives "-18(0xEE)".
     */
    static String inthex(byte b) {
        return b + "(0x" + getByteAsHex(b) + ")";
    }

    /**
     * Only the low byte survives the cast: 300 gives "44(0x2C)".
     */
    static String inthex(int i) {
        return inthex((byte) i);
    }

    /**
     * count is used as the last index, inclusive, so hex(b, 2, 4) renders three bytes.
     */
    static String hex(byte[] bytes, int index, int count) {
        StringBuilder v = new StringBuilder();
        for(int i = index; i <= count; i++) {
            v.append(getByteAsHex(bytes[i]));
        }
        return v.toString();
    }

    /**
     * Picks one of three forms: no body means an Ack, a body shorter than two bytes is a send
     * request showing its first byte, and anything longer is a read or write dump.
     */
    public String toString() {
        StringBuffer s = new StringBuffer("Message " + this.getSpecialFunctionCode() + " : ");

        if (payload == null) {
            s.append("Ack(" + this.getSpecialFunctionCode() + ") from: " + this.getSrcLong());
        } else if (payload.length < 2) {
            s.append("Send Request(" + this.getSpecialFunctionCode() + ") to: " + this.getDstLong());
            s.append(" Button: " + payload[0]);
        } else {
            // A first source byte of 0xFF, as in the srcSM source address, selects the write form
            // keyed by destination; any other source selects read form keyed by source.
            if (src[0] == -1) {
                s.append("Write To : " + this.getDstLong());
            } else {
                s.append("Read From: " + this.getSrcLong());
            }

            // At most sixteen body bytes are labelled a through p; any further bytes are not
            // shown.
            if (payload.length > 0) s.append(" a:" + inthex(payload[0]));
            if (payload.length > 1) s.append(" b:" + inthex(payload[1]));
            if (payload.length > 2) s.append(" c:" + inthex(payload[2]));
            if (payload.length > 3) s.append(" d:" + inthex(payload[3]));
            if (payload.length > 4) s.append(" e:" + inthex(payload[4]));
            if (payload.length > 5) s.append(" f:" + inthex(payload[5]));
            if (payload.length > 6) s.append(" g:" + inthex(payload[6]));
            if (payload.length > 7) s.append(" h:" + inthex(payload[7]));
            if (payload.length > 8) s.append(" i:" + inthex(payload[8]));
            if (payload.length > 9) s.append(" j:" + inthex(payload[9]));
            if (payload.length > 10) s.append(" k:" + inthex(payload[10]));
            if (payload.length > 11) s.append(" l:" + inthex(payload[11]));
            if (payload.length > 12) s.append(" m:" + inthex(payload[12]));
            if (payload.length > 13) s.append(" n:" + inthex(payload[13]));
            if (payload.length > 14) s.append(" o:" + inthex(payload[14]));
            if (payload.length > 15) s.append(" p:" + inthex(payload[15]));
        }

        return s.toString();
    }

    public byte[] encodeMsg() {
        return _encodeMsg(payload);
    }

    /**
     * Builds from the given body rather than the field; a null body encodes as a bare 15-byte
     * frame with length byte 0.
     */
    public byte[] _encodeMsg(byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }

        byte[] msg = new byte[15 + payload.length];

        msg[0] = (byte) 170;
        msg[1] = (byte) 170;

        // Packs mode into bits 3-4, ir into bits 1-2 and family from bit 5 up; each field is
        // masked or truncated so one cannot spill into another's bits, except family, whose high
        // bits the byte cast drops.
        msg[2] = (byte)((mode & 3) << 3 | (ir & 3) << 1 | (family << 5));

        msg[12] = (byte)functionCode;
        for (int i = 0; i < 4; i++) {
            msg[4 + i] = src[i];
            msg[8 + i] = dst[i];
        }
        // Runs after the address copy because it overwrites byte 11 with type in the top two bits
        // and the 6-bit address below.
        if (mode == 1) {
            // type occupies the top two bits of the last address byte
            msg[11] = (byte)((((type & 3) << 6) | (dst[3] & 0x3F)));
        }

        // Only the low 8 bits of the body length fit this byte.
        msg[13] = (byte) (payload.length & 255);

        // The body starts at byte 14, the byte getSFC reads, whereas _decode keeps byte 14 apart
        // and takes its body from byte 15.
        for (int i = 0; i < payload.length; i++) {
            msg[14 + i] = payload[i];
        }
        // Must come last, since the checksum covers every earlier byte.
        setCRC(msg);

        return msg;
    }

    /**
     * Returns null for arrays under 15 bytes; the checksum and length byte are not tested here,
     * which checkCRC does.
     */
    public static IRBMessage decode(byte[] msg) {
        return _decode(new IRBMessage(), msg);
    }

    /**
     * Fills the supplied packet and returns it, so callers can pass their own instance.
     */
    static IRBMessage _decode(IRBMessage packet, byte[] msg) {

        if (msg.length < 15) {
            return null;
        }
        // setDst(int) and setSrc(int) write into the packet's own arrays, so no caller array is
        // shared.
        packet.setDst(getDstIrbMac(msg));
        packet.setSrc(getSrcIrbMac(msg));
        packet.setSequenceNumber(IRBMessage.getSequenceNumber(msg));
        packet.setFunctionCode(IRBMessage.getFC(msg));
        packet.setSpecialFunctionCode(IRBMessage.getSFC(msg));

        // Byte 14 is taken as the special function code above, so the body kept here begins one
        // byte later.
        int payloadStart = 14/*Start of Normal Message Body*/ + 1;

        // Counts the bytes from 15 up to the checksum. A 20-byte frame gives 4 (bytes 15-18), and
        // a length byte of 2 cuts that to 2.
        int payloadLen = msg.length - (14 + 2);
        // msg[13] is a signed byte, so a length byte of 0x80 or more is negative here and no body
        // is kept.
        if (msg[13] < payloadLen) {
            payloadLen = msg[13];
        }
        // With nothing to copy the body stays null, so toString reports such a frame as an Ack.
        if (payloadLen > 0) {
            packet.payload = new byte[payloadLen];

            for (int i = 0; i < payloadLen; i++) {
                packet.payload[i] = msg[payloadStart + i];
            }
        }

        packet.setIr(IRBMessage.getIr(msg));
        packet.setMode(IRBMessage.getMode(msg));

        // Reads type from the top two bits of the last destination byte; unlike readHeader, dst
        // keeps those bits.
        if (packet.mode == 1) {
            packet.setType((packet.dst[3] >> 6 & 3));
        }

        return packet;
    }

    /**
     * Index is one-based, so 1 reads payload[0]; an index past the end yields -1, and index 0 goes
     * out of bounds.
     */
    public int getPayloadInt(int index) {//One index
        int i = -1;
        if (payload.length >= index) {
            i = (payload[index - 1] & 255);
        }
        return i;
    }

    /**
     * Extracts bitWidth bits starting at bitOffset from a one-based body byte; width 3, offset 2
     * on 0xFF gives mask 0x1C and result 7. Invalid widths, or width plus offset over 8, return
     * -1.
     */
    public int getPayloadInt(int index, int bitWidth, int bitOffset) {//One index, bit width, offset
        int i = -1;
        if (bitWidth <= 8 && bitWidth >= 1) {
            if (bitOffset + bitWidth > 8) {
                return i;
            }

            // The mask may be a negative byte once bit 7 is in it; the later & 0xFF removes the
            // sign extension.
            byte mask = (byte)(0xFF & (((1 << bitWidth) - 1) << bitOffset));

            if (payload.length >= index) {
                i = ((payload[index - 1] & mask & 0xFF)>> bitOffset);
            }
        }
        return i;
    }

    /**
     * -1 stands both for an index past the end and for a stored 0xFF byte.
     */
    public byte getPayloadByte(int index) {//One index

        byte i = -1;
        if (payload.length >= index) {
            i = payload[index - 1];
        }

        return i;

    }

    /**
     * Bits 8 to 31 cast to a zero byte and always give false; bit 7 works because both operands
     * are sign-extended alike.
     */
    public boolean getPayloadBit(int index, int bit) {//One index, bit number
        boolean bi = false;
        if ((payload.length >= index) && (payload[index - 1] & (byte) (1 << bit)) != 0) {
            bi = true;
        }
        return bi;
    }

    /**
     * Reads ceil(bitcount/8) bytes big-endian from the one-based index and keeps only the mask
     * bits, without shifting them down. bitcount 12, shift 0 reads two bytes masked 0x0F and 0xFF;
     * bitcount 4, shift 4 returns the byte & 0xF0. Too few bytes gives 0.
     */
    public long getPayloadLong(int index, int bitcount, int shift) {//One index index, bitcount
        long l = 0l;
        int count = bitcount / 8;
        if (bitcount % 8 > 0) count++;
        if (payload.length >= index + count - 1) {
            long bitmask = 0xFFFFFFFFFFFFFFFFL;
            if (bitcount < 64) bitmask = (((1L << bitcount) - 1) << shift);
            // Aligns the count bytes read with the low bytes of the 64-bit mask: two bytes use
            // mask bytes 6 and 7.
            int skip = 8 - count;
            for(int i = skip; i < 8; i++) {
                l = l << 8 | ( ( bitmask >> ((7 - i)*8)) & 0xFF) & (payload[(index - 1) + (i - skip)] & 255);
            }
        }
        return l;
    }

    /**
     * Zeroes the last byte first so it does not fold into its own checksum, then XORs every other
     * byte into it; the same array is returned.
     */
    public static byte[] setCRC(byte[] msg) {
        msg[msg.length - 1] = 0;
        for (int i = 0; i < msg.length - 1; i++) {
            msg[msg.length - 1] ^= msg[i];
        }

        return msg;
    }

    /**
     * Control byte 0xB0, used by the factories, reads back as mode 2, ir 0 and family 5.
     */
    public static int getMode(byte[] msg) {
        return ((msg[2] >> 3) & 3);
    }

    public static int getIr(byte[] msg) {
        return ((msg[2] >> 1) & 3);
    }

    public static int getFamily(byte[] msg) {
        return ((msg[2] >> 5) & 7);
    }

    /**
     * Swaps the address fields in place; the XOR checksum stays valid because it does not depend
     * on byte order.
     */
    public static void swapSrcDst(byte[] msg) {
        int dst = getSrcIrbMac(msg);
        setSrcIrbMac(msg, getDstIrbMac(msg));
        setDstIrbMac(msg, dst);
    }

    public static int getSrcIrbMac(byte[] msg) {
        return (msg[4] & 255) << 24 | (msg[5] & 255) << 16 | (msg[6] & 255) << 8 | (msg[7] & 255);
    }

    public static void setSrcIrbMac(byte[] msg, int value) {
        msg[4] = (byte) (255 & value >> 24);
        msg[5] = (byte) (255 & value >> 16);
        msg[6] = (byte) (255 & value >> 8);
        msg[7] = (byte) (255 & value);
    }

    public static int getDstIrbMac(byte[] msg) {
        return (msg[8] & 255) << 24 | (msg[9] & 255) << 16 | (msg[10] & 255) << 8 | (msg[11] & 255);
    }

    public static void setDstIrbMac(byte[] msg, int value) {
        msg[8] = (byte) (255 & value >> 24);
        msg[9] = (byte) (255 & value >> 16);
        msg[10] = (byte) (255 & value >> 8);
        msg[11] = (byte) (255 & value);
    }

    /**
     * An Ack here is a frame addressed to srcSM with at most one byte after the header, i.e. 15 or
     * 16 bytes long.
     */
    public static boolean isAck(byte[] msg) {
        return isDestSegMan(msg) && (msg.length < 17);
    }

    /**
     * Rejects short frames and frames whose length byte disagrees with the array size before
     * comparing the XOR of all other bytes against the last one.
     */
    public static boolean checkCRC(byte[] msg) {
        if (msg.length < 15) {
            return false;
        }
        if (msg.length != 15 + (msg[13] & 0xFF)) {
            return false;
        }
        byte crc = (byte) 0;
        for (int i = 0; i < msg.length - 1; i++) {
            crc = (byte)(crc ^ msg[i]);
        }

        return (crc == msg[msg.length - 1]);
    }


    /**
     * Needs at least 12 bytes; compares all four destination bytes against srcSM.
     */
    public static boolean isDestSegMan(byte[] msg) {
        return ((msg[8] == srcSM[0]) && (msg[9] == srcSM[1]) && (msg[10] == srcSM[2]) && (msg[11] == srcSM[3]));
    }

    /**
     * Always two uppercase digits, so -18 gives "EE".
     */
    public static String getByteAsHex(byte value) {
        int i = ((int) value) & 255;
        return String.valueOf(HEXES.charAt((i & 240) >> 4)) + (String.valueOf(HEXES.charAt(i & 15)));
    }

    public static String getHex(byte[] msg) {
        if (msg == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < msg.length; i++) {
            // Dashes split the header into its fields: markers, control and sequence, source,
            // destination, function code, length, byte 14, then the rest unbroken.
            if ((i == 2) || (i == 4) || (i == 8) || (i == 12) || (i == 13) || (i == 14) || (i == 15)) {
                sb.append("-");
            }
            sb.append(HEXES.charAt((msg[i] & 240) >> 4));
            sb.append(HEXES.charAt(msg[i] & 15));
        }
        return sb.toString();
    }

    /**
     * Returns "" for null or a start past the end; dashes use absolute positions, so a slice keeps
     * the header grouping.
     */
    public static String getHex(byte[] msg, int start, int length) {
        if (msg == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        if (start > msg.length) {
            return "";
        }
        for (int i = start; i < msg.length && i < (start + length); i++) {
            if ((i == 2) || (i == 4) || (i == 8) || (i == 12) || (i == 13) || (i == 14) || (i == 15)) {
                sb.append("-");
            }
            sb.append(HEXES.charAt((msg[i] & 240) >> 4));
            sb.append(HEXES.charAt(msg[i] & 15));
        }
        return sb.toString();
    }

    /**
     * Reads byte 14+index, so index 1 is byte 15, the same byte as the instance getPayloadInt(1)
     * of a decoded frame, and index 0 is byte 14, the special function code.
     */
    public static int getPayloadInt(byte[] msg, int index) {//One index
        int i = -1;
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 1) {
            i = (msg[start + index] & 255);
        }
        return i;
    }


    /**
     * As the instance bit-field reader, on byte 14+index of the raw frame; invalid widths return
     * -1.
     */
    public static int getPayloadInt(byte[] msg, int index, int bitWidth, int bitOffset) {//One index, bit width, offset
        int i = -1;
        if (bitWidth <= 8 && bitWidth >= 1) {
            if (bitOffset + bitWidth > 8) {
                return i;
            }

            byte mask = (byte)(0xFF & (((1 << bitWidth) - 1) << bitOffset));

            int start = 14/*Start of Normal Message Body*/;
            if (msg.length >= start + index + 1) {
                i = ((msg[start + index] & mask & 0xFF)>> bitOffset);
            }
        }
        return i;
    }


    /**
     * -1 also stands for a missing byte, as in the instance version.
     */
    public static byte getPayloadByte(byte[] msg, int index) {//One index
        byte i = -1;
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 1) {
            i = msg[start + index];
        }

        return i;

    }

    /**
     * As the instance getPayloadBit: bits 8 to 31 always give false.
     */
    public static boolean getPayloadBit(byte[] msg, int index, int bit) {//One index, bit number
        boolean bi = false;
        int start = 14/*Start of Normal Message Body*/;
        if ((msg.length >= start + index + 1) && (msg[start + index] & (byte) (1 << bit)) != 0) {
            bi = true;
        }
        return bi;
    }

    /**
     * Like every static setter here, this edits in place without touching the checksum, so setCRC
     * must run afterwards for checkCRC to pass.
     */
    public static void setPayloadInt(byte[] msg, int index, int value) {//One index
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 1) {
            msg[start + index] = (byte) (value & 255);
        }
    }


    public static void setPayloadByte(byte[] msg, int index, byte value) {//One index

        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 1) {
            msg[start + index] = value;
        }
    }

    /**
     * Needs all eight bytes present; otherwise returns 0, which a stored zero also gives.
     */
    public static long getPayloadLong(byte[] msg, int index) {//One index index
        long l = 0L;
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 8) {
            for (int i = 0; i < 8; i++) {
                l = l << 8 | (msg[start + index + i] & 255);
            }
        }
        return l;
    }

    /**
     * Writes the value big-endian, most significant byte first; a frame too short for eight bytes
     * is left unchanged.
     */
    public static void setPayloadLong(byte[] msg, int index, long value) {//One index index
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 8) {
            for (int i = 0; i < 8; i++) {
                msg[start + index + i] = (byte) (0xFFL & (value) >> (8 * (7-i)));
            }
        }
    }

    /**
     * Same masking as the instance getPayloadLong, reading count bytes from byte 14+index.
     */
    public static long getPayloadLong(byte[] msg, int index, int bitcount, int shift) {//One index index, bitcount
        long l = 0L;
        int count = bitcount / 8;
        if (bitcount % 8 > 0) count++;
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + count - 1) {
            long bitmask = 0xFFFFFFFFFFFFFFFFL;
            if (bitcount < 64) bitmask = (((1L << bitcount) - 1) << shift);
            int skip = 8 - count;
            for(int i = skip; i < 8; i++) {
                l = l << 8 | ( ( bitmask >> ((7 - i)*8)) & 0xFF) & (msg[start + index + (i - skip)] & 255);
            }
        }
        return l;
    }

    /**
     * Keeps bits outside the mask and takes masked bits from value, which must already be shifted
     * into place. bitcount 4, shift 4, value 0xA0 on byte 0x3C gives 0x0C | 0xA0 = 0xAC.
     */
    public static void setPayloadLong(byte[] msg, int index, long value, int bitcount, int shift) {//One index index, bitcount
        if (bitcount > 64) {
            bitcount = 64;
        }
        int count = bitcount / 8;
        if (bitcount % 8 > 0) count++;
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + count - 1) {
            long bitmask = 0xFFFFFFFFFFFFFFFFL;
            if (bitcount < 64) bitmask = (((1L << bitcount) - 1) << shift);
            long bitmaskNot = ~bitmask;
            int skip = 8 - count;

            for(int i = skip; i < 8; i++) {
                msg[start + index + (i - skip)] = (byte)((msg[start + index + (i - skip)] & ((bitmaskNot >> ((7 - i)*8)) & 0xFF))
                        | ((value >> ((7 - i)*8)) & ((bitmask >> ((7 - i)*8)) & 0xFF)));
            }
        }
    }

    /**
     * Replaces only the bits set in bitmask: byte 0x3C, value 0xA5, mask 0xF0 gives 0xAC.
     */
    public static void setPayloadByte(byte[] msg, int index, byte value, byte bitmask) {//One index bitmask
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 1) {
            msg[start + index] = (byte)((byte)(msg[start + index] & (byte)((byte)0xFF ^ bitmask))| (value & bitmask));
        }
    }

    /**
     * The mask covers bitcount bits from shift, capped at 8 bits; value is not shifted, so with
     * bitcount 3 and shift 2 it must already sit under mask 0x1C.
     */
    public static void setPayloadByte(byte[] msg, int index, byte value, int bitcount, int shift) {//One index bitcount
        if (bitcount > 8) bitcount = 8;
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 1) {
            byte bitmask = (byte)(0xFF & (((1 << bitcount) - 1) << shift));
            msg[start + index] = (byte)((byte)(msg[start + index] & (byte)((byte) 0xFF ^ bitmask)) | (value & bitmask));
        }
    }


    /**
     * Bit is 0-7; the other bits of the byte are preserved either way.
     */
    public static void setPayloadBit(byte[] msg, int index, int bit, boolean set) {//One index, set or clear bit, bit number(0-7)
        int start = 14/*Start of Normal Message Body*/;
        if (msg.length >= start + index + 1) {
            byte bitmask = (byte)(1 << bit);
            byte bitmaskNot = (byte)((byte)255 ^ bitmask);
            if (set) {
                msg[start + index] = (byte) (msg[start + index] | bitmask);
            } else {
                msg[start + index] = (byte) (msg[start + index] & bitmaskNot);
            }
        }
    }

    /**
     * Sign-extends byte 12, so 0x80 and above come back negative; -1 for arrays under 14 bytes is
     * also a possible stored value.
     */
    public static int getFC(byte[] msg) {
        int i = -1;
        int start = 12;
        if (msg.length >= 14) {
            i = msg[start] ;
        }
        return i;
    }

    public static byte getFCbyte(byte[] msg) {
        byte i = -1;
        int start = 12;
        if (msg.length >= 14) {
            i = msg[start];
        }
        return i;
    }

    /**
     * Stores the low 8 bits of fc.
     */
    public static void setFC(byte[] msg, int fc) {
        int start = 12;
        if (msg.length >= 14) {
            msg[start] = (byte) (255 & fc);
        }
    }

    /**
     * Byte 14, sign-extended; an array of exactly 15 bytes has its checksum at this position.
     */
    public static int getSFC(byte[] msg) {
        int start = 14;
        int i = -1;
        if (msg.length >= start + 1) {
            i = msg[start];
        }
        return i;
    }

    public static byte getSFCbyte(byte[] msg) {
        byte i = -1;
        int start = 14;
        if (msg.length >= start + 1) {
            i = msg[start];
        }
        return i;
    }

    public static void setSFC(byte[] msg, int sfc) {
        int start = 14;
        if (msg.length >= start + 1) {
            msg[start] = (byte) (255 & sfc);
        }
    }

    /**
     * Byte 3, sign-extended; -1 is returned both for short arrays and for a stored 0xFF.
     */
    public static int getSequenceNumber(byte[] msg) {
        int i = -1;
        int start = 3;
        if (msg.length >= start + 1) {
            i = msg[start];
        }
        return i;
    }

    public static byte getSequenceNumberByte(byte[] msg) {
        byte i = -1;
        int start = 3;
        if (msg.length >= start + 1) {
            i = msg[start];
        }
        return i;
    }


    /**
     * Returns a 16-byte frame from the srcSM source to the low 32 bits of dest, function code
     * 0x50, length 1 and byte 14 set to 0xCA; its checksum byte is zero until setCRC runs.
     */
    public static byte[] makeGetGenericParameters(long dest) {
        int proxy = (int) dest;

        byte buffByte[] = {(byte)0xAA, (byte)0xAA, (byte)0xB0,0x00,(byte)0xFF,(byte)0xEE,0x00,(byte)0xEE,
                (byte)(255&((proxy & 0xFF000000)) >> 24),
                (byte)(255&((proxy & 0x00FF0000)) >> 16),
                (byte)(255&((proxy & 0x0000FF00)) >> 8),
                (byte)(255&((proxy & 0x000000FF))),
                ((byte)0x50),0x01,(byte)0xCA,0x00};
        return buffByte;
    }


    /**
     * Size is 14 header bytes, the index byte, the args and the checksum, which satisfies
     * checkCRC's rule of 15 plus the length byte.
     */
    public static byte[] makeGetParameters(long dest, int index, byte[] args) {
        int proxy = (int) dest;

        byte buffByte[] = new byte[14 + 1 + (args.length) + 1];

        int pos = 0;

        buffByte[pos++]=(byte)0xAA;
        buffByte[pos++]=(byte)0xAA;
        buffByte[pos++]=(byte)0xB0;
        buffByte[pos++]=(byte)0x00;
        buffByte[pos++]=(byte)0xFF;
        buffByte[pos++]=(byte)0xEE;
        buffByte[pos++]=(byte)0x00;
        buffByte[pos++]=(byte)0xEE;
        buffByte[pos++]=(byte)(255&((proxy & 0xFF000000)) >> 24);
        buffByte[pos++]=(byte)(255&((proxy & 0x00FF0000)) >> 16);
        buffByte[pos++]=(byte)(255&((proxy & 0x0000FF00)) >> 8);
        buffByte[pos++]=(byte)(255&((proxy & 0x000000FF)));
        buffByte[pos++]=(byte)0x50;
        // The length counts the index byte as well as the args.
        buffByte[pos++]=(byte)((args.length+1) & 255);
        buffByte[pos++]=(byte)(index &255);

        for(byte b: args) {
            buffByte[pos++]=b;
        }

        // Checksum placeholder; setCRC fills it.
        buffByte[pos++]=0;

        return buffByte;
    }

    /**
     * Fixed-size form of the request with one index byte and length 1: 16 bytes.
     */
    public static byte[] makeGetParameters(long dest, int index) {
        int proxy = (int) dest;

        byte buffByte[] = {(byte)0xAA, (byte)0xAA,
                (byte)0xB0,0x00,
                (byte)0xFF,(byte)0xEE,0x00,(byte)0xEE,
                (byte)(255&((proxy & 0xFF000000)) >> 24),
                (byte)(255&((proxy & 0x00FF0000)) >> 16),
                (byte)(255&((proxy & 0x0000FF00)) >> 8),
                (byte)(255&((proxy & 0x000000FF))),
                ((byte)0x50),0x01,(byte)index,0x00};
        return buffByte;
    }

    /**
     * Two index bytes and length 2, giving 17 bytes.
     */
    public static byte[] makeGetParameters(long dest, int index, int index2) {
        int proxy = (int) dest;

        byte buffByte[] = {(byte)0xAA, (byte)0xAA,
                (byte)0xB0,0x00,
                (byte)0xFF,(byte)0xEE,0x00,(byte)0xEE,
                (byte)(255&((proxy & 0xFF000000)) >> 24),
                (byte)(255&((proxy & 0x00FF0000)) >> 16),
                (byte)(255&((proxy & 0x0000FF00)) >> 8),
                (byte)(255&((proxy & 0x000000FF))),
                ((byte)0x50),(byte)0x02,(byte)index,(byte)index2,0x00};
        return buffByte;
    }

    /**
     * Three index bytes and length 3, giving 18 bytes.
     */
    public static byte[] makeGetParameters(long dest, int index, int index2, int index3) {
        int proxy = (int) dest;

        byte buffByte[] = {(byte)0xAA, (byte)0xAA,
                (byte)0xB0,0x00,
                (byte)0xFF,(byte)0xEE,0x00,(byte)0xEE,
                (byte)(255&((proxy & 0xFF000000)) >> 24),
                (byte)(255&((proxy & 0x00FF0000)) >> 16),
                (byte)(255&((proxy & 0x0000FF00)) >> 8),
                (byte)(255&((proxy & 0x000000FF))),
                ((byte)0x50),(byte)0x03,(byte)index,(byte)index2,(byte)index3,0x00};
        return buffByte;
    }


    /**
     * Same layout as makeGetParameters with args, except that byte 12 carries index instead of
     * 0x50 and byte 14 carries subindex.
     */
    public static byte[] makeSetParameters(long dest, int index, int subindex, byte[] args) {
        int proxy = (int) dest;


        byte buffByte[] = new byte[14 + 1 + (args.length) + 1];

        int pos = 0;

        buffByte[pos++]=(byte)0xAA;
        buffByte[pos++]=(byte)0xAA;
        buffByte[pos++]=(byte)0xB0;
        buffByte[pos++]=(byte)0x00;
        buffByte[pos++]=(byte)0xFF;
        buffByte[pos++]=(byte)0xEE;
        buffByte[pos++]=(byte)0x00;
        buffByte[pos++]=(byte)0xEE;
        buffByte[pos++]=(byte)(255&((proxy & 0xFF000000)) >> 24);
        buffByte[pos++]=(byte)(255&((proxy & 0x00FF0000)) >> 16);
        buffByte[pos++]=(byte)(255&((proxy & 0x0000FF00)) >> 8);
        buffByte[pos++]=(byte)(255&((proxy & 0x000000FF)));
        buffByte[pos++]=(byte)(index &255);
        buffByte[pos++]=(byte)((args.length+1) & 255);
        buffByte[pos++]=(byte)(subindex & 255);


        for(byte b: args) {
            buffByte[pos++]=b;
        }

        buffByte[pos++]=0;

        return buffByte;
    }

    /**
     * Body of two bytes, 0xCB then the low byte of index, giving 17 bytes.
     */
    public static byte[] makeGetProfileParameters(long dest, int index) {
        int proxy = (int) dest;

        byte buffByte[] = {(byte)0xAA, (byte)0xAA,
                (byte)0xB0,0x00,
                (byte)0xFF,(byte)0xEE,0x00,(byte)0xEE,
                (byte)(255&((proxy & 0xFF000000)) >> 24),
                (byte)(255&((proxy & 0x00FF0000)) >> 16),
                (byte)(255&((proxy & 0x0000FF00)) >> 8),
                (byte)(255&((proxy & 0x000000FF))),
                ((byte)0x50),0x02,(byte) 0xCB,(byte)(255&(index)),0x00};

        return buffByte;
    }

    /**
     * Frame addressed to FF FF FF FF with every body byte 0xFF and a zero sequence byte; only the
     * low 8 bits of payloadLength fit the length byte.
     */
    public static byte[] makeBroadcastMessage(int fc, int payloadLength) {
        byte msg[] = new byte[14 + payloadLength + 1];

        msg[0] = (byte) 170;
        msg[1] = (byte) 170;
        msg[2] = (byte)0xB0;

        msg[4] = (byte) 255;
        msg[5] = (byte) 238;
        msg[6] = 0;
        msg[7] = (byte) 238;

        msg[8] = (byte) 255;
        msg[9] = (byte) 255;
        msg[10] = (byte) 255;
        msg[11] = (byte) 255;

        msg[12] = (byte)(255 & fc);
        msg[13] = (byte)(255 & payloadLength);

        for (int i = 0; i < payloadLength; i++) {
            msg[14 + i] = (byte) 255;
        }

        // Last byte, left zero for setCRC.
        msg[14 + payloadLength] = 0;

        return msg;

    }

    /**
     * Differs from makeBroadcastMessage only in control byte 0xA8, which reads back as mode 1; in
     * mode 1 the 0xFF in byte 11 decodes as type 3.
     */
    public static byte[] makeMulticastBroadcastMessage(int fc, int payloadLength) {
        byte msg[] = new byte[14 + payloadLength + 1];

        msg[0] = (byte) 170;
        msg[1] = (byte) 170;
        msg[2] = (byte)0xA8;

        msg[4] = (byte) 255;
        msg[5] = (byte) 238;
        msg[6] = 0;
        msg[7] = (byte) 238;

        msg[8] = (byte) 255;
        msg[9] = (byte) 255;
        msg[10] = (byte) 255;
        msg[11] = (byte) 255;

        msg[12] = (byte)(255 & fc);
        msg[13] = (byte)(255 & payloadLength);

        for (int i = 0; i < payloadLength; i++) {
            msg[14 + i] = (byte) 255;
        }

        msg[14 + payloadLength] = 0;

        return msg;

    }


    /**
     * Pairs the function code and sequence byte; ByteBuffer equality and hashing compare the
     * remaining content, so frames sharing both give equal signatures.
     */
    public static ByteBuffer createSignature(byte[] msg) {
        byte[] signature = {IRBMessage.getFCbyte(msg), IRBMessage.getSequenceNumberByte(msg)};
        return ByteBuffer.wrap(signature);
    }

    public static String printSignature(byte[] msg) {
        return printSignature(createSignature(msg));
    }

    /**
     * Uses absolute gets, so the buffer's position is not moved; a signature of 0x50 and 0 prints
     * "[ FC:50 SEQ:00 ]".
     */
    public static String printSignature(ByteBuffer buffer) {
        int idx = 0;
        String sig = "[ ";
        sig += "FC:" + IRBMessage.getByteAsHex(buffer.get(idx++));
        sig += " SEQ:" + IRBMessage.getByteAsHex(buffer.get(idx++));
        sig += " ]";

        return sig;
    }

}
