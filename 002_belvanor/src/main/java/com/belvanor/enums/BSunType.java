package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSunType extends BFrozenEnum {

    /*
     * Sun position types
     */
    
    public final static int ACTUAL = 0;
    public final static int CIVIL = 1;
    public final static int NAUTICAL = 2;
    public final static int ASTRONOMICAL = 3;
    
    public final static BSunType actual = new BSunType(ACTUAL);
    public final static BSunType civil = new BSunType(CIVIL);
    public final static BSunType nautical = new BSunType(NAUTICAL);
    public final static BSunType astronomical = new BSunType(ASTRONOMICAL);

    /**
     * Get the static type for this enum.
     * All Enum have even TYPE.
     */
    @Override
    public Type getType() { return TYPE; }
    
    public final static Type TYPE = Sys.loadType(BSunType.class);
    
    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BSunType object
     */
    public static BSunType make(int valueInt) {
        return (BSunType) actual.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BSunType object
     */
    public static BSunType make(String valueString) {
        return (BSunType) actual.getRange().get(valueString);
    }
    
    /**
     * Private constructor.
     * @param n number
     */
    private BSunType(int n) {
        super(n);
    }

}
