/*
 * Frozen Baja enumeration with two values, disabled at ordinal 0 and enabled at 1, which the make
 * overloads resolve from an ordinal or a tag.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BEnableType extends BFrozenEnum {

    private BEnableType(int ordinal) { super(ordinal); }

    public static final int DISABLED  = 0;
    public static final int ENABLED  = 1;

    
    public final Type getType() { return TYPE; }

    public static final BEnableType make(int ordinal) {
        // Only ordinals 0 and 1 are declared, so any other ordinal has no matching value in this
        // range.
        return (BEnableType)disabled.getRange().get(ordinal, false);
    }

    public static final BEnableType make(String tag) {
        return (BEnableType)disabled.getRange().get(tag);
    }

    public static final BEnableType disabled = new BEnableType(DISABLED);
    public static final BEnableType enabled = new BEnableType(ENABLED);

    public static final Type TYPE = Sys.loadType(BEnableType.class);
}
