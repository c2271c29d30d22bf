/*
 * Frozen Baja enumeration of three discovery modes: plain, newOnly and whoIs at ordinals 0 to 2.
 * The make overloads turn a stored ordinal or tag back into one of these shared instances, and the
 * constructor stays private so no further values can be created.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Discovery types
 *
 */
public final class BDiscoverType extends BFrozenEnum {

    private BDiscoverType(int ordinal) { super(ordinal); }

    public static final int PLAIN  = 0;
    public static final int NEW_ONLY  = 1;
    public static final int WHO_IS  = 2;

    
    public final Type getType() { return TYPE; }

    public static final BDiscoverType make(int ordinal) {
        // Looks up the ordinal in the range shared by all three values, reached through plain.
        return (BDiscoverType)plain.getRange().get(ordinal, false);
    }

    public static final BDiscoverType make(String tag) {
        return (BDiscoverType)plain.getRange().get(tag);
    }

    public static final BDiscoverType plain = new BDiscoverType(PLAIN);
    public static final BDiscoverType newOnly = new BDiscoverType(NEW_ONLY);
    public static final BDiscoverType whoIs = new BDiscoverType(WHO_IS);

    public static final Type TYPE = Sys.loadType(BDiscoverType.class);
}
