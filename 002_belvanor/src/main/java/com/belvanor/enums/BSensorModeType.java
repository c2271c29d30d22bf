package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSensorModeType extends BFrozenEnum {

    /*
     * Lighting Occupancy Sensor Modes
     */
    
    public final static int NOTHING = 0;
    public final static int MANUAL_ON = 1;
    public final static int ON_ONLY = 2;
    public final static int AUTO_ON = 3;
    
    public final static BSensorModeType nothing = new BSensorModeType(NOTHING);
    public final static BSensorModeType manualOn = new BSensorModeType(MANUAL_ON);
    public final static BSensorModeType onOnly = new BSensorModeType(ON_ONLY);
    public final static BSensorModeType autoOn = new BSensorModeType(AUTO_ON);

    /**
     * Get the static type for this enum.
     * All Enum have even TYPE.
     */
    @Override
    public Type getType() { return TYPE; }
    
    public final static Type TYPE = Sys.loadType(BSensorModeType.class);
    
    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BSensorModeType object
     */
    public static BSensorModeType make(int valueInt) {
        return (BSensorModeType) nothing.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BSensorModeType object
     */
    public static BSensorModeType make(String valueString) {
        return (BSensorModeType) nothing.getRange().get(valueString);
    }
    
    /**
     * Private constructor.
     * @param n number
     */
    private BSensorModeType(int n) {
        super(n);
    }

}
