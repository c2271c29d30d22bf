/*
 * Builds and parses a go-to-level message. encodeMsg packs two flags, a priority and five one-byte
 * settings into a seven-byte body for the inherited _encodeMsg. decodeMsg reads the header,
 * rejects any mode other than 0x01 or function code other than 0x1A, then fills the fields from
 * buffer bytes 15 to 20.
 */
package com.belvanor.irb;

public class IRBGotoLevel extends IRBMessage
{
	boolean honorGracePeriod;
	boolean honorBlinkWarn;
	int priority;
	int targetLevel;
	int timeDelay;
	int origin;
	int fadeRate;
	int fadeTime;
	

	@Override
	public byte[] encodeMsg() {
        byte[] body = new byte[]{0x02, 0x00, 0x00, 0x00, 0x00, 0x00,  0x00};
        // The top bit is honorGracePeriod, the next is honorBlinkWarn, and the low five bits are
        // priority. For example, grace true, blink false and priority 5 give 0x85, while priority
        // 37 is cut to 5 by the mask.
        body[1] = (byte)((honorGracePeriod ? 1 : 0) << 7 | (honorBlinkWarn ? 1 : 0) << 6 | (priority & 0x1F));
        // Only the low byte of each value is kept, so 300 is sent as 44.
        body[2] = (byte)(targetLevel & 0xFF);
        body[3] = (byte)(timeDelay & 0xFF);
        body[4] = (byte)(origin & 0xFF);
        body[5] = (byte)(fadeRate & 0xFF);
        body[6] = (byte)(fadeTime & 0xFF);

        return(_encodeMsg(body));
	}

    static IRBMessage decodeMsg(byte[] buffer) throws Exception
    {
        IRBGotoLevel g = new IRBGotoLevel();
        g.readHeader(buffer);

        if(g.getMode() != 0x01 || g.getFunctionCode() != 0x1A) throw new Exception("Invalid Mode or Function");

        g.honorGracePeriod = false;
        if ((buffer[15] & 0x80) > 0) g.honorGracePeriod = true;
        
        g.honorBlinkWarn = false;
        if ((buffer[15] & 0x40) > 0) g.honorBlinkWarn = true;

        g.priority = buffer[15] & 0x1F;
        // Masking with 0xFF gives 0 to 255 instead of a negative byte value.
        g.targetLevel = buffer[16] & 0xFF;
        g.timeDelay = buffer[17] & 0xFF;
        g.origin = buffer[18] & 0xFF;
        g.fadeRate = buffer[19] & 0xFF;
        g.fadeTime = buffer[20] & 0xFF;
        
        return g;
    }	
	
	/**
	 * fadeRate and fadeTime default to 0xFF, and the other settings default to zero or false.
	 */
	private void initFields() {
		mode = 1;
		functionCode = 0x1A;
		honorGracePeriod = false;
		honorBlinkWarn = false;
		priority = 0;
		targetLevel = 0;
		timeDelay = 0;
		origin = 0;
		fadeRate = 0xFF;
		fadeTime = 0xFF;
	}
	
	public IRBGotoLevel() {
		super();
		initFields();
	}


	public IRBGotoLevel(boolean _honorGracePeriod, boolean _honorBlinkWarn, int _priority, int _targetLevel,
			int _timeDelay, int _origin, int _fadeRate, int _fadeTime) {
		super();
		// initFields sets the mode and function code, then the arguments replace the defaults
		// without masking.
		initFields();
		honorGracePeriod = _honorGracePeriod;
		honorBlinkWarn = _honorBlinkWarn;
		priority = _priority;
		targetLevel = _targetLevel;
		timeDelay = _timeDelay;
		origin = _origin;
		fadeRate = _fadeRate;
		fadeTime = _fadeTime;
	}
}
