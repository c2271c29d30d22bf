/*
 * Frozen Baja enumeration of occupancy sensor types whose ordinals are 0, 1 and 3. passiveInfrared
 * is declared first, and its range serves both make lookups.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * These are the possible occupancy sensor types for sensor inputs.
 * 
 *
 */
public final class BOccSensorType extends BFrozenEnum {

    private BOccSensorType(int ordinal) { super(ordinal); }
    
    public static final int PASSIVE_INFRARED  = 0;
    public static final int ULTRASONIC = 1;
    /**
     * DUAL_TECH skips to 3, so no value has ordinal 2 and make(2) finds no declared instance.
     * Ordinals also differ from BDetectionType, where ultrasonic is 2 rather than 1.
     */
    public static final int DUAL_TECH = 3;
    
    public final Type getType() { return TYPE; }

    public static final BOccSensorType make(int ordinal) {
        return (BOccSensorType)passiveInfrared.getRange().get(ordinal, false);
    }

    public static final BOccSensorType make(String tag) {
        return (BOccSensorType)passiveInfrared.getRange().get(tag);
    }

    public static final BOccSensorType passiveInfrared = new BOccSensorType(PASSIVE_INFRARED);
    public static final BOccSensorType ultrasonic = new BOccSensorType(ULTRASONIC);
    public static final BOccSensorType dualTech = new BOccSensorType(DUAL_TECH);
    
    
    public static final Type TYPE = Sys.loadType(BOccSensorType.class);
}
