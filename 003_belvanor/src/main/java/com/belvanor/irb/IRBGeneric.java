/*
 * Carries an arbitrary payload as a message. setData copies the caller's bytes, and encodeMsg
 * wraps them in the shared header and checksum through _encodeMsg. decodeMsg runs the shared
 * header check, then copies the payload out of a received frame.
 */
package com.belvanor.irb;

public class IRBGeneric extends IRBMessage{

	byte data[];
	
	@Override
	public byte[] encodeMsg() {
		return(_encodeMsg(data));
	}
	
	/**
	 * Copies element by element, so later changes to the caller's array do not affect this
	 * message.
	 */
	public void setData(byte[] _data){
		data = new byte[_data.length];
		for(int i = 0; i < _data.length; i++){
			data[i] = _data[i];
		}
	}

	static IRBMessage decodeMsg(byte[] buffer) throws Exception{
        IRBGeneric g = new IRBGeneric();
        g.readHeader(buffer);

        if (g.getMode() != 0x10 || g.getFunctionCode() != 0x12) throw new Exception("Invalid Mode or Function");
                
        byte len = buffer[13];
        g.data = new byte[len];

        // The payload starts at frame index 14. readHeader has already required the frame size to
        // equal 15 plus this length, so the copy stays inside the buffer.
        for(int i = 0; i < len; i++){
        	g.data[i] = buffer[14 + i]; 
        }
        return g;
	}	
	
	private void initFields() {
		data = null;
	}	

	public IRBGeneric() {
		super();
		initFields();
        mode = -1;
        functionCode = -1;
	}

	public IRBGeneric(int mode, int functionCode) {
		super();
		initFields();
        this.mode = mode;
        this.functionCode = functionCode;
	}
}
