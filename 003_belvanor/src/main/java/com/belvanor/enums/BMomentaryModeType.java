/*
 * Frozen Baja enumeration of four momentary button modes at ordinals 0 to 3. The instances are
 * declared before the make methods and TYPE, and both lookups run through the range reached from
 * toggle.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This is the list of possible momentary button modes.
 * 
 */
public final class BMomentaryModeType extends BFrozenEnum {

    private BMomentaryModeType(int ordinal) { super(ordinal); }
    
    @Override
    public final Type getType() { return TYPE; }
    
    public static final int TOGGLE = 0;
    public static final int ON_ONLY = 1;
    public static final int OFF_ONLY = 2;
    /**
     * TOGGLE_NON_TRACKING takes ordinal 3, which BNetworkMomentaryModeType gives to ON_OFF.
     * ON_ONLY and OFF_ONLY match at 1 and 2 in both types, but ordinal 3 names a different mode in
     * each, so ordinals are not interchangeable between the two types.
     */
    public static final int TOGGLE_NON_TRACKING = 3;
    
    public static final BMomentaryModeType toggle  = new BMomentaryModeType(TOGGLE);
    public static final BMomentaryModeType onOnly  = new BMomentaryModeType(ON_ONLY);
    public static final BMomentaryModeType offOnly  = new BMomentaryModeType(OFF_ONLY);
    public static final BMomentaryModeType toggleNonTracking  = new BMomentaryModeType(TOGGLE_NON_TRACKING);

    public static final BMomentaryModeType make(int ordinal) {
        return (BMomentaryModeType)toggle.getRange().get(ordinal, false);
    }

    public static final BMomentaryModeType make(String tag) {
        return (BMomentaryModeType)toggle.getRange().get(tag);
    }

    public static final Type TYPE = Sys.loadType(BMomentaryModeType.class);
}
