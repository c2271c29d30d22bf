package com.belvanor.irb;

//SFC 26
/**
 * <b>Payload[0]</b> <br> Bit 0-4: Priority
 * <br> Bit 6: Blink Warn
 * <br> Bit 7: Grace Period
 * <br><b>Payload[1]</b> <br> Level
 * <br><b>Payload[2]</b><br> Time Delay
 * <br><b>Payload[3]</b><br> Origin
 * <p>
 * <i>New Telegrams</i><br>
 * <br><b>Payload[4]</b><br> Fade Rate
 * <br><b>Payload[5]</b><br> Fade Time
 */
public class IRBGotoLevel extends IRBMessage {
  /**
   * <i> 0xxxxxxx - Do not honor grace period when changing state<br>
   * 1xxxxxxx - Honor grace period. <i>Note: Important for Occupancy
   * Control.</i></i><br>
   */
  boolean honorGracePeriod = false;
  /**
   * <i> x0xxxxxx - Do not honor blink warn setting. Relay may not transfer to
   * off during a blink warn.<br>
   * x1xxxxxx - Force relay to turn off even during blink warn. i>Note: Reserved
   * for external systems, not for occupancy sensors.</i><br><i> Note 1: The
   * programming commands still function during blink warn. Blink warn can be
   * cleared by ending the command to a higher priority using the clear priority
   * ID command. This does not free the relays to respond to other devices.
   * Another goto level (22) must be sent to turn off relays during a blink
   * warn.</i><br><i> Note 2: This only has an effect if a blink warn is
   * underway. If a blink warn is not underway, this bit has no effect.</i></i>
   */
  boolean honorBlinkWarn = false;
  /**
   * <i>Priority – Priority level. <br> Note: Do not use priorities 30 or 31 via
   * external systems. These two priority levels are used for system level
   * changes.</i>
   */
  int priority = 0;
  /**
   * <i>Level - Up to 255 steps. i>Note: Follow manual switch movement: Each
   * blink warn takes 10 steps. Default steps for 0 to 100% change is 255
   * steps.</i>
   */
  int targetLevel = 0;
  /**
   * <i>Time Delay - Specifies the length of time in one tenth (0.1) second
   * increments before executing commands.</i>
   */
  int timeDelay = 0;
  /**
   * <i>Origin – Used to assign origin</i>
   */
  int origin = 0;
  /**
   * <i> Fade Rate - Specifies the number of steps traversed per one (1) second
   * increments to turn off the load. A step value of 1-255 is sent to the IRB
   * when this field is used.<br> Note: Infinity fade rate can be achieved by
   * populating the Fade Rate, Fade Time, and Level bytes with the value 255.</i>
   */
  int fadeRate = 255;
  /**
   * <i> Fade Time - Specifies the length of time in one tenth (0.1) second
   * increments to turn off the load. A time value of 1-255 is sent to the IRB
   * when this field is used.</i>
   */
  int fadeTime = 255;

  
  @Override
  public byte[] encodeMsg() {
    byte[] msg = new byte[7];
    msg[0] = 2; // SFC
    msg[1] = (byte) (((this.honorGracePeriod ? 1 : 0) << 7)
        | ((this.honorBlinkWarn ? 1 : 0) << 6)
        | (this.priority & 0x1f));
    msg[2] = (byte) (this.targetLevel & 0x0ff);
    msg[3] = (byte) (this.timeDelay & 0x0ff);
    msg[4] = (byte) (this.origin & 0x0ff);
    msg[5] = (byte) (this.fadeRate & 0x0ff);
    msg[6] = (byte) (this.fadeTime & 0x0ff);
    return _encodeMsg(msg);
  }

  public IRBGotoLevel() {
    this.mode = 1;
    this.functionCode = 0x1A;
  }

  public IRBGotoLevel(boolean honorGracePeriod,
      boolean honorBlinkWarn,
      int priority,
      int targetLevel,
      int timeDelay,
      int origin,
      int fadeRate,
      int fadeTime) {
    this.mode = 1;
    this.functionCode = 0x1A;
    this.honorGracePeriod = honorGracePeriod;
    this.honorBlinkWarn = honorBlinkWarn;
    this.priority = priority;
    this.targetLevel = targetLevel;
    this.timeDelay = timeDelay;
    this.origin = origin;
    this.fadeRate = fadeRate;
    this.fadeTime = fadeTime;
  }

  static IRBMessage decodeMsg(byte[] msg)
      throws Exception {
    IRBGotoLevel retMsg = new IRBGotoLevel();
    retMsg.readHeader(msg);
    if (retMsg.getMode() != 0x01 || retMsg.getFunctionCode() != 0x1A) {
      throw new Exception("Invalid Mode or Function");
    }
    retMsg.honorGracePeriod = ((msg[15] & 0x80) > 0);
    retMsg.honorBlinkWarn = ((msg[15] & 0x40) > 0);
    retMsg.priority = msg[15] & 0x1f;
    retMsg.targetLevel = msg[16] & 0x0ff;
    retMsg.timeDelay = msg[17] & 0x0ff;
    retMsg.origin = msg[18] & 0x0ff;
    retMsg.fadeRate = msg[19] & 0x0ff;
    retMsg.fadeTime = msg[20] & 0x0ff;

    return retMsg;
  }
}
