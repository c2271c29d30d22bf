/*
 * Defines a fixed Baja enumeration of sensitivity levels from off to one hundred in steps of ten.
 * The ordinals are the levels themselves, so they are not contiguous: 0, 10, 20 and so on up to
 * 100. The make factories return the existing singleton for an ordinal or tag, taken from the
 * range shared by the type.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSensitivityType extends BFrozenEnum {

    /*
     * Sensitivities 
     */
    
    public final static int OFF = 0;
    /**
     * Each ordinal equals its level, so THIRTY is 30, not 3.
     */
    public final static int TEN = 10;
    public final static int TWENTY = 20;
    public final static int THIRTY = 30;
    public final static int FOURTY = 40;
    public final static int FIFTY = 50;
    public final static int SIXTY = 60;
    public final static int SEVENTY = 70;
    public final static int EIGHTY = 80;
    public final static int NINETY = 90;
    public final static int ONE_HUNDRED = 100;

    /**
     * Only these singletons are created through the private constructor; no DEFAULT constant is
     * declared for this enum.
     */
    public final static BSensitivityType off = new BSensitivityType(OFF);
    public final static BSensitivityType ten = new BSensitivityType(TEN);
    public final static BSensitivityType twenty = new BSensitivityType(TWENTY);
    public final static BSensitivityType thirty = new BSensitivityType(THIRTY);
    public final static BSensitivityType fourty = new BSensitivityType(FOURTY);
    public final static BSensitivityType fifty = new BSensitivityType(FIFTY);
    public final static BSensitivityType sixty = new BSensitivityType(SIXTY);
    public final static BSensitivityType seventy = new BSensitivityType(SEVENTY);
    public final static BSensitivityType eighty = new BSensitivityType(EIGHTY);
    public final static BSensitivityType ninety = new BSensitivityType(NINETY);
    public final static BSensitivityType oneHundred = new BSensitivityType(ONE_HUNDRED);
    
    
    /**
     * Get the static type for this enum.
     * All Enum have even TYPE.
     */
    @Override
    public Type getType() { return TYPE; }
    
    public final static Type TYPE = Sys.loadType(BSensitivityType.class);
    
    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BSensitivityType object
     */
    public static BSensitivityType make(int valueInt) {
        // The argument is the level, not a position: make(30) returns thirty, while 3 is not one
        // of the declared ordinals.
        return (BSensitivityType) off.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BSensitivityType object
     */
    public static BSensitivityType make(String valueString) {
        // Same shared-range lookup, keyed by tag instead of level.
        return (BSensitivityType) off.getRange().get(valueString);
    }
    
    /**
     * Private constructor.
     * @param n number
     */
    private BSensitivityType(int n) {
        // Passes the level straight through as the ordinal.
        super(n);
    }

}
