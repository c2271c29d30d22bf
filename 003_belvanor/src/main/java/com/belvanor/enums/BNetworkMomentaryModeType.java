/*
 * Frozen Baja enumeration of three network momentary modes whose ordinals are 3, 1 and 2, with no
 * value at 0. onOff is declared first and carries the range that both make lookups use.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This is the list of possible momentary button modes.
 *
 */
public final class BNetworkMomentaryModeType extends BFrozenEnum {

    private BNetworkMomentaryModeType(int ordinal) { super(ordinal); }

    @Override
    public final Type getType() { return TYPE; }

    /**
     * ON_OFF is 3, while ON_ONLY and OFF_ONLY keep 1 and 2, the same ordinals BMomentaryModeType
     * uses for its onOnly and offOnly.
     */
    public static final int ON_OFF = 3;
    public static final int ON_ONLY = 1;
    public static final int OFF_ONLY = 2;

    public static final BNetworkMomentaryModeType onOff  = new BNetworkMomentaryModeType(ON_OFF);
    public static final BNetworkMomentaryModeType onOnly  = new BNetworkMomentaryModeType(ON_ONLY);
    public static final BNetworkMomentaryModeType offOnly  = new BNetworkMomentaryModeType(OFF_ONLY);

    public static final BNetworkMomentaryModeType make(int ordinal) {
        // No value is declared at ordinal 0, so make(0) finds no declared instance; only 1, 2 and
        // 3 map to onOnly, offOnly and onOff.
        return (BNetworkMomentaryModeType)onOff.getRange().get(ordinal, false);
    }

    public static final BNetworkMomentaryModeType make(String tag) {
        return (BNetworkMomentaryModeType)onOff.getRange().get(tag);
    }

    public static final Type TYPE = Sys.loadType(BNetworkMomentaryModeType.class);
}
