/*
 * Defines a frozen Niagara enum with eighteen members: an undefined value at ordinal 0, sixteen
 * numbered scenes whose ordinal equals their number, and a none value at 17. Members are
 * singletons built in the static fields by the private constructor. The make factories look them
 * up by ordinal or tag in the type's shared range, and getType ties each instance to TYPE.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSceneType
  extends BFrozenEnum
{

////////////////////////////////////////////////////////////////
// Range
////////////////////////////////////////////////////////////////

  public static final int SCENE_UNDEFINED = 0;
  /**
   * Scene ordinals run 1 through 16 with no gaps, so scene number n maps straight to ordinal n;
   * for example SCENE_9 is 9 and make(9) yields scene9.
   */
  public static final int SCENE_1 = 1;
  public static final int SCENE_2 = 2;
  public static final int SCENE_3 = 3;
  public static final int SCENE_4 = 4;
  public static final int SCENE_5 = 5;
  public static final int SCENE_6 = 6;
  public static final int SCENE_7 = 7;
  public static final int SCENE_8 = 8;
  public static final int SCENE_9 = 9;
  public static final int SCENE_10 = 10;
  public static final int SCENE_11 = 11;
  public static final int SCENE_12 = 12;
  public static final int SCENE_13 = 13;
  public static final int SCENE_14 = 14;
  public static final int SCENE_15 = 15;
  public static final int SCENE_16 = 16;
  /**
   * SCENE_NONE sits just past the last scene at 17 and is separate from SCENE_UNDEFINED at 0, so
   * the two non-scene values bracket the numbered range.
   */
  public static final int SCENE_NONE = 17;

  public final static BSceneType sceneUndefined = new BSceneType(SCENE_UNDEFINED);
  public final static BSceneType scene1 = new BSceneType(SCENE_1);
  public final static BSceneType scene2 = new BSceneType(SCENE_2);
  public final static BSceneType scene3 = new BSceneType(SCENE_3);
  public final static BSceneType scene4 = new BSceneType(SCENE_4);
  public final static BSceneType scene5 = new BSceneType(SCENE_5);
  public final static BSceneType scene6 = new BSceneType(SCENE_6);
  public final static BSceneType scene7 = new BSceneType(SCENE_7);
  public final static BSceneType scene8 = new BSceneType(SCENE_8);
  public final static BSceneType scene9 = new BSceneType(SCENE_9);
  public final static BSceneType scene10 = new BSceneType(SCENE_10);
  public final static BSceneType scene11 = new BSceneType(SCENE_11);
  public final static BSceneType scene12 = new BSceneType(SCENE_12);
  public final static BSceneType scene13 = new BSceneType(SCENE_13);
  public final static BSceneType scene14 = new BSceneType(SCENE_14);
  public final static BSceneType scene15 = new BSceneType(SCENE_15);
  public final static BSceneType scene16 = new BSceneType(SCENE_16);
  public final static BSceneType sceneNone = new BSceneType(SCENE_NONE);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  public final Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Factory Methods
////////////////////////////////////////////////////////////////
  public static final BSceneType make (int ordinal)
  {
      // sceneUndefined is only the handle for reaching the range; any member would return the same
      // one, since the range belongs to the type.
      return (BSceneType)sceneUndefined.getRange().get(ordinal, false);
  }

  public static final BSceneType make (String tag)
  {
      return (BSceneType)sceneUndefined.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Meta-info
////////////////////////////////////////////////////////////////
  public final static Type TYPE = Sys.loadType(BSceneType.class);

////////////////////////////////////////////////////////////////
// Private Constructor
////////////////////////////////////////////////////////////////
  private BSceneType(int ordinal)
  {
    // Only this class can call the constructor, so the eighteen static fields are the complete set
    // of members.
    super(ordinal);
  }

}
