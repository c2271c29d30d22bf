/*
 * Defines a frozen enum of eighteen scene values: ordinal 0 for an undefined scene, 1 through 16
 * for the numbered scenes, and 17 for no scene. Each int constant feeds one static instance. The
 * two make factories resolve through the range reached from sceneUndefined and return those shared
 * instances. BSceneBtnSelector uses this type as its property default and, through make, for
 * clamped scene numbers.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSceneType extends BFrozenEnum {
    /*
      Scene Undefined
     */
    
    public final static int SCENE_UNDEFINED = 0;
    
    /*
     Scenes 1 to 16
     */
    public final static int SCENE_1 = 1;
    public final static int SCENE_2 = 2;
    public final static int SCENE_3 = 3;
    public final static int SCENE_4 = 4;
    public final static int SCENE_5 = 5;
    public final static int SCENE_6 = 6;
    public final static int SCENE_7 = 7;
    public final static int SCENE_8 = 8;
    public final static int SCENE_9 = 9;
    public final static int SCENE_10 = 10;
    public final static int SCENE_11 = 11;
    public final static int SCENE_12 = 12;
    public final static int SCENE_13 = 13;
    public final static int SCENE_14 = 14;
    public final static int SCENE_15 = 15;
    public final static int SCENE_16 = 16;
    
    /*
     * No Scene
     */
    public final static int SCENE_NONE = 17;
    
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
    
    /**
     * Get the static type for this enum.
     * All Enum have even TYPE.
     */
    @Override
    public Type getType() { return TYPE; }
    
    /**
     * Loaded after the eighteen instances because static initialisers run in text order; every
     * instance reports this one Type.
     */
    public final static Type TYPE = Sys.loadType(BSceneType.class);
    
    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BSceneType object
     */
    public static BSceneType make(int valueInt) {
        // For example, make(0) returns sceneUndefined, make(16) returns scene16 and make(17)
        // returns sceneNone. Any instance could reach the range; sceneUndefined is the one used
        // here.
        return (BSceneType) sceneUndefined.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BSceneType object
     */
    public static BSceneType make(String valueString) {
        // Looks up by tag in the same range, instead of by ordinal.
        return (BSceneType) sceneUndefined.getRange().get(valueString);
    }
    
    /**
     * Private constructor.
     * @param n number
     */
    private BSceneType(int n) {
        // Private so callers get scenes only through the constants or the factories.
        super(n);
    }

}
