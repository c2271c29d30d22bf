/*
 * Frozen Baja enumeration of three states ordered inactive, delayed and active at ordinals 0 to 2,
 * so delayed sits between the other two. The make overloads resolve a value from an ordinal or a
 * tag.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFCEventState extends BFrozenEnum {

    private BFCEventState(int ordinal) { super(ordinal); }

    public static final int INACTIVE  = 0;
    public static final int DELAYED  = 1;
    public static final int ACTIVE  = 2;

    
    public final Type getType() { return TYPE; }

    public static final BFCEventState make(int ordinal) {
        // Resolves through the range of inactive; the int constants above give the ordinals to
        // pass, so make(DELAYED) returns delayed.
        return (BFCEventState)inactive.getRange().get(ordinal, false);
    }

    public static final BFCEventState make(String tag) {
        return (BFCEventState)inactive.getRange().get(tag);
    }

    public static final BFCEventState inactive = new BFCEventState(INACTIVE);
    public static final BFCEventState delayed = new BFCEventState(DELAYED);
    public static final BFCEventState active = new BFCEventState(ACTIVE);

    public static final Type TYPE = Sys.loadType(BFCEventState.class);
}
