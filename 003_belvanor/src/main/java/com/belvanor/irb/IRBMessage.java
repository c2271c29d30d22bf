/*
 * Models the frame format and gives byte-level helpers for it. A frame is two 0xAA bytes, a
 * control byte holding mode in bits 3–4 and ir in bits 1–2, a sequence byte, four source bytes,
 * four destination bytes, a function code, a payload length, the payload and a trailing XOR
 * checksum, so its size is 15 plus the length. Subclasses call readHeader when decoding and
 * _encodeMsg when encoding; both use the src and dst arrays that the constructor allocates. The
 * static helpers read or patch fields of raw frames directly, and the make* builders address
 * requests from srcSM and leave the final checksum byte at zero for setCRC to fill.
 */
package com.belvanor.irb;

public class IRBMessage {
	
    /**
     * Source address written into every frame built by the make* methods and compared with the
     * destination in isDestSegMan. The constructor gives src the same byte values.
     */
    static byte[] srcSM = new byte[]{ -1, -18, 0, -18 };
    static final String HEXES = "0123456789ABCDEF";

	int mode;
	int functionCode;
	int ir;
	byte[] src;
	byte[] dst;
	/**
	 * Set only in mode 1, from the top two bits of destination byte 3.
	 */
	int type;
	byte[] payload;
	
    /**
     * Fills the fields from a received frame. The src and dst bytes are copied into the existing
     * arrays, so initFields must have allocated them with four bytes each. Example: byte 2 = 0xB0
     * gives mode (0x10 >> 3) = 2 and ir 0.
     */
    protected void readHeader(byte[] buffer) throws Exception
    {
        mode = (buffer[2] & 0x18) >> 3;
        ir = (buffer[2] & 0x06) >> 1;
        functionCode = (buffer[12] & 0xFF);
        
        for (int i = 0; i < 4; i++)
        {
            src[i] = buffer[4 + i];
            dst[i] = buffer[8 + i];
        }

        // In mode 1 the top two bits of destination byte 3 carry the type, so they are split off
        // and cleared from dst. For example, 0xC5 gives type 3 and dst[3] = 0x05.
        if ((mode == 0x01) )
        {
            type = (dst[3] & 0xC0) >> 6;
            dst[3] = (byte)((dst[3] & 0x3F));
        }
        
        // This runs after the fields are read, so the object is already partly filled when it
        // throws. The frame size must equal 15 plus the unsigned length byte; for example, 3
        // payload bytes means 18.
        if(buffer.length != 15 + (buffer[13] & 0xFF)){
        	throw(new Exception("Incorrect Packet Length"));
        }
        
    }
	
	
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getFunctionCode() {
		return functionCode;
	}
	public void setFunctionCode(int functionCode) {
		this.functionCode = functionCode;
	}
	public int getIr() {
		return ir;
	}
	public void setIr(int ir) {
		this.ir = ir;
	}
	/**
	 * Packs the four source bytes big-endian, for example 01 02 03 04 into 0x01020304. The 0xFF
	 * masks stop negative bytes from sign-extending over the higher bytes.
	 */
	public int getSrcInt() {
		return((src[0]&0xFF)<<24 | (src[1]&0xFF)<<16 | (src[2]&0xFF)<<8 | (src[3]&0xFF));
	}
	/**
	 * Returns the internal array itself, so a caller's writes change this message. setSrc likewise
	 * stores the given reference without copying.
	 */
	public byte[] getSrc() {
		return src;
	}
	public void setSrc(byte[] src) {
		this.src = src;
	}
	
	public int getDstInt() {
		return((dst[0]&0xFF)<<24 | (dst[1]&0xFF)<<16 | (dst[2]&0xFF)<<8 | (dst[3]&0xFF));
	}
	public byte[] getDst() {
		return dst;
	}
	public void setDst(byte[] dst) {
		this.dst = dst;
	}
	
	/**
	 * Writes into the existing dst array, high byte first. The byte casts keep only the low eight
	 * bits, so the sign extension from >> on the top byte has no effect.
	 */
	public void setDst(int dst){
		this.dst[0] = (byte) ((dst & 0xFF000000) >> 24);
		this.dst[1] = (byte) ((dst & 0x00FF0000) >> 16);
		this.dst[2] = (byte) ((dst & 0x0000FF00) >> 8);
		this.dst[3] = (byte) ((dst & 0x000000FF));
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

    /**
     * Returns null here; subclasses override it to build their payload and pass it to _encodeMsg.
     */
    public byte[] encodeMsg() { return null; }

    /**
     * Builds a full frame around data and leaves the sequence byte at 0. The control byte is 0xA0
     * with mode and ir packed in; for example, mode 2 and ir 1 give 0xA0 | 0x10 | 0x02 = 0xB2.
     */
    public byte[] _encodeMsg(byte[] data)
    {
        // A null payload becomes empty, giving a 15-byte frame with header and checksum only.
        if (data == null) data = new byte[] { };

        byte[] buffer = new byte[15 + data.length];
        buffer[0] = buffer[1] = (byte) 0xAA;
        buffer[2] = (byte)(0xA0 | ((mode & 0x3) << 3) | ((ir & 0x3) << 1));
        buffer[12] = (byte)functionCode;

        for (int i = 0; i < 4; i++)
        {
            buffer[4 + i] = src[i];
            buffer[8 + i] = dst[i];
        }

        // Mode 1 puts the type back into the top bits of destination byte 3, reversing the split
        // in readHeader. For example, type 3 with dst[3] = 0x05 gives 0xC5.
        if ((mode == 0x01))
        {
            buffer[11] = (byte)(((type & 0x3) << 6) | (dst[3] & 0x3F));
        } 

        buffer[13] = (byte)(data.length & 0xFF);

        int i;
        for (i = 0; i < data.length; i++)
        {
            buffer[14 + i] = data[i];
        }

        // This has to come last, because the checksum covers every byte written before it.
        IRBMessage.setCRC(buffer);

        return buffer;
    }
    

    /**
     * Zeroes the last byte, then XORs every earlier byte into it, and returns the same array. For
     * example, 0x01, 0x02, 0x04 give 0x07. An empty array throws on the first index.
     */
    public static byte[] setCRC(byte[] dataIn)
    {
    	dataIn[dataIn.length-1] = (byte) 0x00;
        for (int i = 0; i < dataIn.length - 1; i++)
        {
        	dataIn[dataIn.length-1] = (byte) (dataIn[dataIn.length-1] ^ dataIn[i]);
        }

        return dataIn;
    }
    
    /**
     * Swaps bytes 4–7 with bytes 8–11 in place. XOR does not depend on byte order, so the existing
     * checksum stays valid.
     */
    public static void swapSrcDst(byte[] buffer)
    {
    	int src = getSrcIrbMac(buffer);
        setSrcIrbMac(buffer,getDstIrbMac(buffer));
        setDstIrbMac(buffer,src);
    }
    
    /**
     * Reads bytes 4–7 big-endian; the masks stop sign extension, as in getSrcInt.
     */
    public static int getSrcIrbMac(byte[] buffer)
    {
    	return (buffer[4]&0xFF)<<24 | (buffer[5]&0xFF)<<16 | (buffer[6]&0xFF)<<8 | (buffer[7]&0xFF);
    }
    
    public static void setSrcIrbMac(byte[] buffer, int mac)
    {
    	buffer[4] = (byte) (0xFF & (mac >> 24));
    	buffer[5] = (byte) (0xFF & (mac >> 16));
    	buffer[6] = (byte) (0xFF & (mac >> 8));
    	buffer[7] = (byte) (0xFF & (mac));
    }
    
    public static int getDstIrbMac(byte[] buffer)
    {
    	return (buffer[8]&0xFF)<<24 | (buffer[9]&0xFF)<<16 | (buffer[10]&0xFF)<<8 | (buffer[11]&0xFF);
    }

    public static void setDstIrbMac(byte[] buffer, int mac)
    {
    	buffer[8] = (byte) (0xFF & (mac >> 24));
    	buffer[9] = (byte) (0xFF & (mac >> 16));
    	buffer[10] = (byte) (0xFF & (mac >> 8));
    	buffer[11] = (byte) (0xFF & (mac));
    }

    /**
     * Validates a frame without throwing. It requires at least 15 bytes, a size equal to 15 plus
     * the length byte, and a last byte equal to the XOR of all others. For example, a 15-byte
     * frame with length 0 passes only if byte 14 equals the XOR of bytes 0–13.
     */
    public static boolean checkCRC(byte[] buffer)
    {   
	    if(buffer.length < 15){
	    	return false;
	    }
	    if(buffer.length != 15 + (buffer[13] & 0xFF)){
	    	return false;
	    }	
        byte checksum = 0x00;
        byte CRC = 0x00;

        for (int i = 0; i < buffer.length-1; i++)
        
        {
            checksum ^= buffer[i];
        }

        CRC = buffer[buffer.length-1];
        
        if(checksum == CRC) return true; else return false;
    }
      
    /**
     * Compares raw destination bytes 8–11 with srcSM, so in a mode 1 frame any type bits in byte
     * 11 take part in the comparison.
     */
    public static boolean isDestSegMan(byte[] buffer)
    {
    	if (
    		((buffer[8] == srcSM[0]) && 
    		 (buffer[9] == srcSM[1]) && 
    		 (buffer[10] == srcSM[2]) && 
    		 (buffer[11] == srcSM[3]))
    	   )
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Prints each byte as two uppercase hex digits and puts a dash before indices 2, 4, 8, 12, 13,
     * 14 and 15, so AA AA B0 prints as AAAA-B0. Null input gives null.
     */
    public static String getHex (byte[] raw) {
        if (raw == null) {
          return null;
        }
        final StringBuffer hex = new StringBuffer();
        for (int i = 0; i < raw.length; i++){
        	if(i == 2 || i == 4 || i == 8 || i == 12 || i == 13 || i == 14 || i == 15) hex.append("-");
        	hex.append(HEXES.charAt((raw[i] & 0xF0) >> 4));
        	hex.append(HEXES.charAt((raw[i] & 0x0F)));
        }
        return hex.toString();
      }
    
    /**
     * Uses the same format over start to start + length, clipped to the array end. Dashes depend
     * on the absolute index, not the position in the range. Null input or a start past the end
     * gives an empty string.
     */
    public static String getHex (byte[] raw, int start, int length) {
        if (raw == null) {
          return "";
        }
        final StringBuffer hex = new StringBuffer();
        
        if(start > raw.length){
        	return "";
        }
        
        for (int i = start; i < raw.length && i < (start + length); i++){
        	if(i == 2 || i == 4 || i == 8 || i == 12 || i == 13 || i == 14 || i == 15) hex.append("-");
        	hex.append(HEXES.charAt((raw[i] & 0xF0) >> 4));
        	hex.append(HEXES.charAt((raw[i] & 0x0F)));
        }
        return hex.toString();
      }
    
    /**
     * Reads payload byte offset, at frame index 14 + offset, as 0–255, and returns -1 if the array
     * is too short. The bound checks only the array, so offset equal to the payload length reads
     * the checksum byte.
     */
    public static int getPayloadInt(byte[] buffer, int offset){
    	if (buffer.length >= (offset + 14 + 1))
        {
    		return (buffer[14 + offset] & 0xFF);
        }
        return -1;
    }


    /**
     * Widths outside 1–8, or fields running past bit 7, return -1. Example: byte 0xB4 with width 3
     * and offset 2 uses mask 0x07 << 2 = 0x1C, so 0xB4 & 0x1C = 0x14, and 0x14 >> 2 = 5.
     */
    public static int getPayloadInt(byte[] buffer, int byteOffset, int bitWidth, int bitOffset)
    {

        if((bitOffset + bitWidth) > 8) return -1;
        if((bitWidth > 8) || bitWidth < 1) return -1;

        if (buffer.length >= (byteOffset + 14 + 1))
        {
        	byte j = 0x00;
        	for(int i = 0; i < bitWidth; i++){
        		j <<= 1;
        		j |= 0x01;
        	}
        	byte mask = (byte) (j << bitOffset);
        			
            return((buffer[14 + byteOffset] & mask & 0xFF) >> bitOffset);
        }
        return -1;
    }
    
    /**
     * Returns the signed byte. A short frame returns -1, the same value as a real 0xFF payload
     * byte, so the two cannot be told apart.
     */
    public static byte getPayloadByte(byte[] buffer, int offset){
    	if (buffer.length >= (offset + 14 + 1))
        {
    		return buffer[14 + offset];
        }
        return (byte) (-1 & 0xFF);
    }
    
    /**
     * Bit 0 is the least significant. A short frame reads as false.
     */
    public static boolean getPayloadBit(byte[] buffer, int offset, int bit){
    	if (buffer.length >= (offset + 14 + 1))
        {
    		if((buffer[14 + offset] & (byte) ((0x01) << bit)) != 0x00){
    			return(true);
    		} else {
    			return(false);
    		}
        }
    	// Error condition
        return false;
    }
    
    /**
     * These setters do nothing if the frame is too short, and they do not update the checksum, so
     * setCRC has to run after patching for checkCRC to pass.
     */
    public static void setPayloadInt(byte[] buffer, int offset, int value){
    	if (buffer.length >= (offset + 14 + 1))
        {
    		buffer[14 + offset] = (byte) (value & 0xFF);
        }
    }

    public static void setPayloadByte(byte[] buffer, int offset, byte value){
    	if (buffer.length >= (offset + 14 + 1)) buffer[14 + offset] = value;
    }
    
    /**
     * Replaces only the bits set in mask with those of origin. For example, old 0xF0, origin 0x0A
     * and mask 0x0F give 0xFA.
     */
    public static void setPayloadByte(byte[] buffer, int offset, byte origin, byte mask){
    	if (buffer.length >= (offset + 14 + 1)) buffer[14 + offset] = (byte) ((buffer[14 + offset] & (byte) (0xFF ^ mask)) | (origin & mask));
    }    
    
    public static void setPayloadBit(byte[] buffer, int offset, int bit, boolean value){
    	if (buffer.length >= (offset + 14 + 1))
        {
    		// The inverted single-bit mask in temp2 clears just this bit and keeps the rest.
    		byte temp = (byte) (0x01 << bit);
    		byte temp2 = (byte) (0xFF ^ temp);
    		if(value){
    			buffer[14 + offset] = (byte) (buffer[14 + offset] | temp);
    		} else {
    			buffer[14 + offset] = (byte) (buffer[14 + offset] & temp2);
    		}
    		
        }
    }

    /**
     * Returns byte 12 sign-extended, so codes above 0x7F come back negative, unlike readHeader,
     * which masks to 0–255. getSFC and getSequenceNumber behave the same way.
     */
    public static int getFC(byte[] buffer)
    {
        if (buffer.length >= 14)
        {
            return(buffer[12]);
        }
        return -1;
    }
    
    public static void setFC(byte[] buffer, int fc){
        if (buffer.length >= 14){
            buffer[12] = (byte) (fc & 0xFF);
        }
    }
    
    /**
     * Reads frame index 14, the first payload byte, which the make* builders use as the
     * subfunction code.
     */
    public static int getSFC(byte[] buffer)
    {
        if (buffer.length >= 15)
        {
            return(buffer[14]);
        }
        return -1;
    }
    
    public static void setSFC(byte[] buffer, int sfc){
        if (buffer.length >= 15){
            buffer[14] = (byte) (sfc & 0xFF);
        }
    }

    public static int getSequenceNumber(byte[] buffer)
    {
        if (buffer.length >= 4)
        {
            return  buffer[3];
        }

        return -1;
    }
    
    /**
     * Builds a 16-byte request with function 0x50 and the single payload byte 0xCA. By
     * readHeader's rules, control byte 0xB0 means mode 2 and ir 0. Byte 15, the checksum, stays 0.
     */
    public static byte[] makeGetGenericParameters(int DstIRBMAC){
    	byte[] retVal = new byte[16];
    	retVal[0] = retVal[1] = (byte) 0xAA;				//	Start of Frame
    	// TODO : Explanation of next byte
    	retVal[2] = (byte) 0xB0;							//	Mode Field + 000 + IR + NACKEnable + Res bits
    	retVal[3] = 0x00;									// 	Sequence Number
    	
    	// TODO make modifibale for boolean IRMAC
    	retVal[4] = srcSM[0];								//	Src IRB MAC
    	retVal[5] = srcSM[1];
    	retVal[6] = srcSM[2];
    	retVal[7] = srcSM[3];
    	
    	retVal[8] = (byte)((DstIRBMAC >> 24) & 0xFF);		//	Dst IRB MAC
    	retVal[9] = (byte)((DstIRBMAC >> 16) & 0xFF);
    	retVal[10] = (byte)((DstIRBMAC >> 8) & 0xFF);
    	retVal[11] = (byte)((DstIRBMAC & 0xFF));
		
		retVal[12] = 0x50;									// Function Code
		retVal[13] = 0x01;									// LNLen
		retVal[14] = (byte) 0xCA;							// SubFunction Code
	
    	return(retVal);
    }    

    /**
     * Same frame with ParamCode as the payload byte; only its low eight bits are kept.
     */
    public static byte[] makeGetParameters(int DstIRBMAC, int ParamCode){
    	byte[] retVal = new byte[16];
    	retVal[0] = retVal[1] = (byte) 0xAA;				//	Start of Frame
    	// TODO : Explanation of next byte
    	retVal[2] = (byte) 0xB0;							//	Mode Field + 000 + IR + NACKEnable + Res bits
    	retVal[3] = 0x00;									// 	Sequence Number
    	
    	// TODO make modifibale for boolean IRMAC
    	retVal[4] = srcSM[0];								//	Src IRB MAC
    	retVal[5] = srcSM[1];
    	retVal[6] = srcSM[2];
    	retVal[7] = srcSM[3];
    	
    	retVal[8] = (byte)((DstIRBMAC >> 24) & 0xFF);		//	Dst IRB MAC
    	retVal[9] = (byte)((DstIRBMAC >> 16) & 0xFF);
    	retVal[10] = (byte)((DstIRBMAC >> 8) & 0xFF);
    	retVal[11] = (byte)((DstIRBMAC & 0xFF));
		
		retVal[12] = 0x50;									// Function Code
		retVal[13] = 0x01;									// LNLen
		retVal[14] = (byte) ParamCode;						// SubFunction Code
    	return(retVal);
    }
    
    /**
     * Two parameter codes. The length byte is 2 and the array has 17 bytes, so the size still
     * equals 15 plus the length.
     */
    public static byte[] makeGetParameters(int DstIRBMAC, int ParamCode1, int ParamCode2){
    	byte[] retVal = new byte[17];
    	retVal[0] = retVal[1] = (byte) 0xAA;				//	Start of Frame
    	// TODO : Explanation of next byte
    	retVal[2] = (byte) 0xB0;							//	Mode Field + 000 + IR + NACKEnable + Res bits
    	retVal[3] = 0x00;									// 	Sequence Number
    	
    	// TODO make modifibale for boolean IRMAC
    	retVal[4] = srcSM[0];								//	Src IRB MAC
    	retVal[5] = srcSM[1];
    	retVal[6] = srcSM[2];
    	retVal[7] = srcSM[3];
    	
    	retVal[8] = (byte)((DstIRBMAC >> 24) & 0xFF);		//	Dst IRB MAC
    	retVal[9] = (byte)((DstIRBMAC >> 16) & 0xFF);
    	retVal[10] = (byte)((DstIRBMAC >> 8) & 0xFF);
    	retVal[11] = (byte)((DstIRBMAC & 0xFF));
		
		retVal[12] = 0x50;									// Function Code
		retVal[13] = 0x02;									// LNLen
		retVal[14] = (byte) ParamCode1;						// SubFunction Code
		retVal[15] = (byte) ParamCode2;
    	return(retVal);
    }    
    
    /**
     * Three parameter codes, with length 3 and 18 bytes; the last byte is left for the checksum.
     */
    public static byte[] makeGetParameters(int DstIRBMAC, int ParamCode1, int ParamCode2, int ParamCode3){
    	byte[] retVal = new byte[18];
    	retVal[0] = retVal[1] = (byte) 0xAA;				//	Start of Frame
    	// TODO : Explanation of next byte
    	retVal[2] = (byte) 0xB0;							//	Mode Field + 000 + IR + NACKEnable + Res bits
    	retVal[3] = 0x00;									// 	Sequence Number
    	
    	// TODO make modifibale for boolean IRMAC
    	retVal[4] = srcSM[0];								//	Src IRB MAC
    	retVal[5] = srcSM[1];
    	retVal[6] = srcSM[2];
    	retVal[7] = srcSM[3];
    	
    	retVal[8] = (byte)((DstIRBMAC >> 24) & 0xFF);		//	Dst IRB MAC
    	retVal[9] = (byte)((DstIRBMAC >> 16) & 0xFF);
    	retVal[10] = (byte)((DstIRBMAC >> 8) & 0xFF);
    	retVal[11] = (byte)((DstIRBMAC & 0xFF));
		
		retVal[12] = 0x50;									// Function Code
		retVal[13] = 0x03;									// LNLen
		retVal[14] = (byte) ParamCode1;						// SubFunction Code
		retVal[15] = (byte) ParamCode2;
		retVal[16] = (byte) ParamCode3;						
    	return(retVal);
    }      
    
    /**
     * The payload is 0xCB followed by the low byte of profileIndex, so the length byte is 2.
     */
    public static byte[] makeGetProfileParameters(int DstIRBMAC, int profileIndex){
    	byte[] retVal = new byte[17];
    	retVal[0] = retVal[1] = (byte) 0xAA;				//	Start of Frame
    	// TODO : Explanation of next byte
    	retVal[2] = (byte) 0xB0;							//	Mode Field + 000 + IR + NACKEnable + Res bits
    	retVal[3] = 0x00;									// 	Sequence Number
    	
    	// TODO make modifibale for boolean IRMAC
    	retVal[4] = srcSM[0];								//	Src IRB MAC
    	retVal[5] = srcSM[1];
    	retVal[6] = srcSM[2];
    	retVal[7] = srcSM[3];
    	
    	retVal[8] = (byte)(0xFF & (DstIRBMAC >> 24));		//	Dst IRB MAC
    	retVal[9] = (byte)(0xFF & (DstIRBMAC >> 16));
    	retVal[10] = (byte)(0xFF & (DstIRBMAC >> 8));
    	retVal[11] = (byte)(0xFF & (DstIRBMAC));
		
		retVal[12] = 0x50;									// Function Code
		retVal[13] = 0x02;									// LNLen
		retVal[14] = (byte) 0xCB;							// SubFunction Code
		retVal[15] = (byte)(0xFF & profileIndex);			// Profile Number
		
    	return(retVal);
    }     
    
	/**
	 * Sends to destination FF FF FF FF with function code _function and payloadLength bytes of
	 * 0xFF. The array is sized 15 plus payloadLength, so it fits the length rule for lengths up to
	 * 255.
	 */
	public static byte[] makeBroadcastMessage(int _function, int payloadLength){
    	byte[] retVal = new byte[14+payloadLength+1];
    	retVal[0] = retVal[1] = (byte) 0xAA;				// Start of Frame
    	retVal[2] = (byte) 0xB0;							// Mode Field + 000 + IR + NACKEnable + Res bits
    	retVal[3] = 0x00;									// Sequence Number
    	
    	// TODO make modifibale for boolean IRMAC
    	retVal[4] = srcSM[0];								// Src IRB MAC
    	retVal[5] = srcSM[1];
    	retVal[6] = srcSM[2];
    	retVal[7] = srcSM[3];
    	
    	retVal[8] = (byte)0xFF ;							// Dst IRB MAC
    	retVal[9] = (byte)0xFF;
    	retVal[10] = (byte)0xFF;
    	retVal[11] = (byte)0xFF;
		
		retVal[12] = (byte)(0xFF & _function);				// Function Code
		retVal[13] = (byte)(0xFF & payloadLength);			// LNLen

		for(int i = 0; i < payloadLength; i++){	
			retVal[14 + i] = (byte)0xFF;					// Content 
		}

		retVal[14 + payloadLength] = (byte) 0x00;
		
		return(retVal);
	}
	
	/**
	 * Default state: -1 marks mode, function code and type as unset. src and dst get four 0xFF
	 * bytes each, the size that readHeader and _encodeMsg index into.
	 */
	private void initFields() {
		mode = -1;
        functionCode = -1;
        ir = 0x00;
        src = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
        dst = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
        type = -1;
        payload = null;
	}

	/**
	 * Package-private, so only classes in this package can construct messages. After the defaults
	 * it sets src to the same bytes as srcSM, in a separate array, so writes to src leave srcSM
	 * unchanged.
	 */
	IRBMessage() {
		super();
		initFields();
        src[0] = (byte) 0xFF;
        src[1] = (byte) 0xEE;
        src[2] = 0;
        src[3] = (byte) 0xEE;
	}
	
}
