/*
 * Frozen Baja enumeration with three values: unlocked at ordinal 0, pNGLock at 1 and PngPNLLocks
 * at 2. The make overloads map an ordinal or a tag onto these instances through the range read
 * from unlocked.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPNGType
 *
 */
public final class BPNGType extends BFrozenEnum {

    private BPNGType(int ordinal) { super(ordinal); }

    public static final int UNLOCKED  = 0;
    public static final int P_NGLOCK = 1;
    public static final int PNG_PNLLOCKS = 2;

    
    public final Type getType() { return TYPE; }

    public static final BPNGType make(int ordinal) {
        // Resolves ordinals 0 to 2, so make(PNG_PNLLOCKS) returns PngPNLLocks.
        return (BPNGType)unlocked.getRange().get(ordinal, false);
    }

    public static final BPNGType make(String tag) {
        return (BPNGType)unlocked.getRange().get(tag);
    }

    public static final BPNGType unlocked = new BPNGType(UNLOCKED);
    public static final BPNGType pNGLock = new BPNGType(P_NGLOCK);
    public static final BPNGType PngPNLLocks = new BPNGType(PNG_PNLLOCKS);

    public static final Type TYPE = Sys.loadType(BPNGType.class);
}
