/*
 * Frozen Baja enumeration of four detection types, with none at ordinal 0. Ordinals here do not
 * line up with BDetectionScheme: 1 is passiveInfrared in this type but ultrasonic there, so an
 * ordinal taken from one type names a different value in the other.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Detection type
 *
 *
 */
public final class BDetectionType extends BFrozenEnum {

    private BDetectionType(int ordinal) { super(ordinal); }

    public static final int NONE  = 0;
    public static final int PASSIVE_INFRARED  = 1;
    public static final int ULTRASONIC  = 2;
    public static final int BOTH  = 3;
    
    public final Type getType() { return TYPE; }

    public static final BDetectionType make(int ordinal) {
        // Lookups go through the range of none, the first declared value.
        return (BDetectionType)none.getRange().get(ordinal, false);
    }

    public static final BDetectionType make(String tag) {
        return (BDetectionType)none.getRange().get(tag);
    }

    public static final BDetectionType none = new BDetectionType(NONE);
    public static final BDetectionType passiveInfrared = new BDetectionType(PASSIVE_INFRARED);
    public static final BDetectionType ultrasonic = new BDetectionType(ULTRASONIC);
    public static final BDetectionType both = new BDetectionType(BOTH);

    public static final Type TYPE = Sys.loadType(BDetectionType.class);
}
