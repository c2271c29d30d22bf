/*
 * Frozen Baja enumeration of four detection schemes at ordinals 0 to 3, with either and both
 * listed after the two single technologies. The static instances are the declared values, and the
 * make methods map a stored ordinal or tag back onto them.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDetectionScheme extends BFrozenEnum {

    private BDetectionScheme(int ordinal) { super(ordinal); }

    public static final int PASSIVE_INFRARED  = 0;
    public static final int ULTRASONIC  = 1;
    public static final int EITHER  = 2;
    public static final int BOTH  = 3;
    
    public final Type getType() { return TYPE; }

    public static final BDetectionScheme make(int ordinal) {
        // Any declared instance could serve as the handle for this lookup, because the values of
        // one frozen enum share a single range; passiveInfrared is used here.
        return (BDetectionScheme)passiveInfrared.getRange().get(ordinal, false);
    }

    public static final BDetectionScheme make(String tag) {
        return (BDetectionScheme)passiveInfrared.getRange().get(tag);
    }

    public static final BDetectionScheme passiveInfrared = new BDetectionScheme(PASSIVE_INFRARED);
    public static final BDetectionScheme ultrasonic = new BDetectionScheme(ULTRASONIC);
    public static final BDetectionScheme  either = new BDetectionScheme(EITHER);
    public static final BDetectionScheme  both = new BDetectionScheme(BOTH);

    public static final Type TYPE = Sys.loadType(BDetectionScheme.class);
}
