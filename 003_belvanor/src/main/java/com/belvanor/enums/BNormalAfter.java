/*
 * Frozen Baja enumeration of two values, normalHours at ordinal 0 and afterHours at 1. The make
 * overloads return these shared instances from an ordinal or a tag through the range of
 * normalHours.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BNormalAfter extends BFrozenEnum {

    private BNormalAfter(int ordinal) { super(ordinal); }

    public static final int NORMAL_HOURS  = 0;
    public static final int AFTER_HOURS  = 1;

    
    public final Type getType() { return TYPE; }

    public static final BNormalAfter make(int ordinal) {
        // Ordinal 1 returns afterHours; ordinals other than 0 and 1 have no declared value.
        return (BNormalAfter)normalHours.getRange().get(ordinal, false);
    }

    public static final BNormalAfter make(String tag) {
        return (BNormalAfter)normalHours.getRange().get(tag);
    }

    public static final BNormalAfter normalHours = new BNormalAfter(NORMAL_HOURS);
    public static final BNormalAfter afterHours = new BNormalAfter(AFTER_HOURS);

    public static final Type TYPE = Sys.loadType(BNormalAfter.class);
}
