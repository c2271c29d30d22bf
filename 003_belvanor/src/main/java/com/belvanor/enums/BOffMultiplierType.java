/*
 * Frozen Baja enumeration of four multiplier choices at ordinals 1 to 4, with nothing declared at
 * 0. The make overloads resolve through the range of mult125, the first value.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOffMultiplierType extends BFrozenEnum {

    private BOffMultiplierType(int ordinal) { super(ordinal); }

    /**
     * Ordinals count from 1 to 4 in the order of the names, so make(3) returns mult175 and make(0)
     * has no declared value to return.
     */
    public static final int MULT_125  = 1;
    public static final int MULT_150  = 2;
    public static final int MULT_175  = 3;
    public static final int MULT_200  = 4;

    
    public final Type getType() { return TYPE; }

    public static final BOffMultiplierType make(int ordinal) {
        return (BOffMultiplierType)mult125.getRange().get(ordinal, false);
    }

    public static final BOffMultiplierType make(String tag) {
        return (BOffMultiplierType)mult125.getRange().get(tag);
    }

    public static final BOffMultiplierType mult125 = new BOffMultiplierType(MULT_125);
    public static final BOffMultiplierType mult150 = new BOffMultiplierType(MULT_150);
    public static final BOffMultiplierType mult175 = new BOffMultiplierType(MULT_175);
    public static final BOffMultiplierType mult200 = new BOffMultiplierType(MULT_200);

    public static final Type TYPE = Sys.loadType(BOffMultiplierType.class);
}
