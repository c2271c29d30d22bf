/*
 * Defines a frozen enum of three momentary modes with ordinals 0 to 2. Both make factories resolve
 * through the range reached from recallScene.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Enumeration of momentary modes for scene buttons.
 */
public final class BSceneMomentaryModeType extends BFrozenEnum
{

public final static int RECALL_OFF_TOGGLE = 0;

public final static int RECALL_SCENE = 1;

/**
 * For SCENE to turn off.
 */
public final static int SCENE_OFF = 2;

/**
 * Declaration order differs from ordinal order, which does no harm because each instance carries
 * the ordinal passed to it. recallScene is 1 even though it is declared first.
 */
public final static BSceneMomentaryModeType recallScene = new BSceneMomentaryModeType(RECALL_SCENE);
public final static BSceneMomentaryModeType recallOffToggle = new BSceneMomentaryModeType(RECALL_OFF_TOGGLE);
public final static BSceneMomentaryModeType sceneOff = new BSceneMomentaryModeType(SCENE_OFF);

@Override
public Type getType() { return TYPE; }

public static final Type TYPE = Sys.loadType(BSceneMomentaryModeType.class);

/**
 * make(2) returns sceneOff. BSceneBtnSelector.make clamps modes into 0 to 2 before calling here,
 * so it only asks for ordinals that exist.
 */
public static BSceneMomentaryModeType make(int x) { return (BSceneMomentaryModeType)recallScene.getRange().get(x, false); }

public static BSceneMomentaryModeType make(String x) { return (BSceneMomentaryModeType)recallScene.getRange().get(x); }

private BSceneMomentaryModeType(int ordinal) { super(ordinal); }

}
