/*
 * Frozen Baja enumeration of occupancy with two values, vacant at ordinal 0 and occupied at 1.
 * Callers use the static instances or turn a stored ordinal or tag back into one through the make
 * overloads, which read the range from vacant.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * OccupancyState
 *
 *
 */
public final class BOccupancyState extends BFrozenEnum {

    private BOccupancyState(int ordinal) { super(ordinal); }

    public static final int VACANT  = 0;
    public static final int OCCUPIED  = 1;

    
    public final Type getType() { return TYPE; }

    public static final BOccupancyState make(int ordinal) {
        return (BOccupancyState)vacant.getRange().get(ordinal, false);
    }

    public static final BOccupancyState make(String tag) {
        return (BOccupancyState)vacant.getRange().get(tag);
    }

    public static final BOccupancyState vacant = new BOccupancyState(VACANT);
    public static final BOccupancyState occupied = new BOccupancyState(OCCUPIED);

    public static final Type TYPE = Sys.loadType(BOccupancyState.class);
}
