/*
 * Defines the fixed set of button channel modes as a Niagara frozen enum, where each constant
 * pairs a name with an integer ordinal. Both make methods turn a raw ordinal or a tag string back
 * into one of the shared instances declared here. The ordinals are sparse: sixteen scene values
 * from 0 to 15, then 238, 239, 254 and 255, all within one unsigned byte.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BButtonChannelModeType
    extends
      BFrozenEnum
{  
          
  /**
   * Scene N is stored as ordinal N minus one, so SCENE_1 is 0 and SCENE_16 is 15.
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
   * Values jump from 15 straight to 238, and make looks ordinals up by value rather than by
   * position, so make(16) does not give rocker.
   */
  public static final int ROCKER = 238;
  public static final int ROCKER_SPECIALTY = 239;
  public static final int LOAD_CONTROL = 254;
  public static final int LOAD_CONTROLAND_SPECIALTY = 255; 
  
  public static final BButtonChannelModeType scene1 = new BButtonChannelModeType(SCENE_1);
  public static final BButtonChannelModeType scene2 = new BButtonChannelModeType(SCENE_2);
  public static final BButtonChannelModeType scene3 = new BButtonChannelModeType(SCENE_3);
  public static final BButtonChannelModeType scene4 = new BButtonChannelModeType(SCENE_4);
  public static final BButtonChannelModeType scene5 = new BButtonChannelModeType(SCENE_5);
  public static final BButtonChannelModeType scene6 = new BButtonChannelModeType(SCENE_6);
  public static final BButtonChannelModeType scene7 = new BButtonChannelModeType(SCENE_7);
  public static final BButtonChannelModeType scene8 = new BButtonChannelModeType(SCENE_8);
  public static final BButtonChannelModeType scene9 = new BButtonChannelModeType(SCENE_9);
  public static final BButtonChannelModeType scene10 = new BButtonChannelModeType(SCENE_10);
  public static final BButtonChannelModeType scene11 = new BButtonChannelModeType(SCENE_11);
  public static final BButtonChannelModeType scene12 = new BButtonChannelModeType(SCENE_12);
  public static final BButtonChannelModeType scene13 = new BButtonChannelModeType(SCENE_13);
  public static final BButtonChannelModeType scene14 = new BButtonChannelModeType(SCENE_14);
  public static final BButtonChannelModeType scene15 = new BButtonChannelModeType(SCENE_15);
  public static final BButtonChannelModeType scene16 = new BButtonChannelModeType(SCENE_16);
  public static final BButtonChannelModeType rocker = new BButtonChannelModeType(ROCKER);
  public static final BButtonChannelModeType rockerSpecialty = new BButtonChannelModeType(ROCKER_SPECIALTY);
  public static final BButtonChannelModeType loadControl = new BButtonChannelModeType(LOAD_CONTROL);
  public static final BButtonChannelModeType loadControlandSpecialty = new BButtonChannelModeType(LOAD_CONTROLAND_SPECIALTY);

  /**
   * Registers the class with the Niagara type system, and getType returns this one Type for every
   * constant.
   */
  public static final Type TYPE = Sys.loadType(BButtonChannelModeType.class);
  @Override
  public final Type getType() { return TYPE; } 

  public static final BButtonChannelModeType make(int ordinal)
  {
    // Every constant shares one range, so scene1 only serves as a way to reach it. The cast is
    // needed because the range returns the general enum type.
    return (BButtonChannelModeType)scene1.getRange().get(ordinal, false);
  }

  public static final BButtonChannelModeType make(String tag)
  {
    return (BButtonChannelModeType)scene1.getRange().get(tag);
  }
  
  /**
   * The constructor is private, so the twenty constants above are the only instances and can be
   * compared by identity.
   */
  private BButtonChannelModeType(int ordinal) { super(ordinal); }

}
