/*
 * Defines the fixed set of button operation modes as a Niagara frozen enum, where each constant is
 * tied to an integer ordinal. The make methods turn an ordinal or a tag back into one of the
 * shared instances. After sixteen scene values from 0 to 15, the ordinals jump to 29, 30, 31, 170,
 * 238 and 255. Lookups go by ordinal value through the range that every constant shares.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BButtonOperationModeType
    extends
      BFrozenEnum
{  
          
  /**
   * Scene N uses ordinal N minus one, so SCENE_16 is 15.
   */
  public static final int SCENE_1 = 0;
  public static final int SCENE_2 = 1;
  public static final int SCENE_3 = 2;
  public static final int SCENE_4 = 3;
  public static final int SCENE_5 = 4;
  public static final int SCENE_6 = 5;
  public static final int SCENE_7 = 6;
  public static final int SCENE_8 = 7;
  public static final int SCENE_9 = 8;
  public static final int SCENE_10 = 9;
  public static final int SCENE_11 = 10;
  public static final int SCENE_12 = 11;
  public static final int SCENE_13 = 12;
  public static final int SCENE_14 = 13;
  public static final int SCENE_15 = 14;
  public static final int SCENE_16 = 15;
  /**
   * These three ordinals, 29 to 31, are consecutive, but they do not follow on from the scene
   * block, which ends at 15.
   */
  public static final int NETWORK_GROUP = 29;
  public static final int NORMAL_AFTER_HOURS = 30;
  public static final int KEY_LOCK = 31;
  /**
   * UNKNOWN is an ordinary member with ordinal 170. make does not return it for an ordinal that is
   * not listed here.
   */
  public static final int UNKNOWN = 170;
  public static final int ROCKER = 238;
  /**
   * In BButtonChannelModeType, 255 is LOAD_CONTROLAND_SPECIALTY, so a raw value must be decoded
   * with the matching enum type.
   */
  public static final int LOAD = 255;
  
  public static final BButtonOperationModeType scene1 = new BButtonOperationModeType(SCENE_1);
  public static final BButtonOperationModeType scene2 = new BButtonOperationModeType(SCENE_2);
  public static final BButtonOperationModeType scene3 = new BButtonOperationModeType(SCENE_3);
  public static final BButtonOperationModeType scene4 = new BButtonOperationModeType(SCENE_4);
  public static final BButtonOperationModeType scene5 = new BButtonOperationModeType(SCENE_5);
  public static final BButtonOperationModeType scene6 = new BButtonOperationModeType(SCENE_6);
  public static final BButtonOperationModeType scene7 = new BButtonOperationModeType(SCENE_7);
  public static final BButtonOperationModeType scene8 = new BButtonOperationModeType(SCENE_8);
  public static final BButtonOperationModeType scene9 = new BButtonOperationModeType(SCENE_9);
  public static final BButtonOperationModeType scene10 = new BButtonOperationModeType(SCENE_10);
  public static final BButtonOperationModeType scene11 = new BButtonOperationModeType(SCENE_11);
  public static final BButtonOperationModeType scene12 = new BButtonOperationModeType(SCENE_12);
  public static final BButtonOperationModeType scene13 = new BButtonOperationModeType(SCENE_13);
  public static final BButtonOperationModeType scene14 = new BButtonOperationModeType(SCENE_14);
  public static final BButtonOperationModeType scene15 = new BButtonOperationModeType(SCENE_15);
  public static final BButtonOperationModeType scene16 = new BButtonOperationModeType(SCENE_16);
  public static final BButtonOperationModeType networkGroup = new BButtonOperationModeType(NETWORK_GROUP);
  public static final BButtonOperationModeType normalAfterHours = new BButtonOperationModeType(NORMAL_AFTER_HOURS);
  public static final BButtonOperationModeType keyLock = new BButtonOperationModeType(KEY_LOCK);
  public static final BButtonOperationModeType unknown = new BButtonOperationModeType(UNKNOWN);
    public static final BButtonOperationModeType rocker = new BButtonOperationModeType(ROCKER);
  public static final BButtonOperationModeType load = new BButtonOperationModeType(LOAD);

  public static final Type TYPE = Sys.loadType(BButtonOperationModeType.class);
  @Override
  public final Type getType() { return TYPE; } 

  public static final BButtonOperationModeType make(int ordinal)
  {
    // The range reached through scene1 belongs to the whole type, and the result is cast from the
    // general enum type to this class.
    return (BButtonOperationModeType)scene1.getRange().get(ordinal, false);
  }

  public static final BButtonOperationModeType make(String tag)
  {
    // Looks up a constant by its tag string instead of its number, using the same shared range.
    return (BButtonOperationModeType)scene1.getRange().get(tag);
  }
  
  /**
   * The constructor is private, so only the constants declared above exist.
   */
  private BButtonOperationModeType(int ordinal) { super(ordinal); }

}
