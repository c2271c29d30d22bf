package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTilePermission extends BFrozenEnum {

    public final static int OBSERVER = 0;
    public final static int CONTROL = 1;
    public final static int CONFIGURE = 2;
    
    public final static BTilePermission observer = new BTilePermission(OBSERVER);
    public final static BTilePermission control = new BTilePermission(CONTROL);
    public final static BTilePermission configure = new BTilePermission(CONFIGURE);

    /**
     * Get the static type for this enum.
     * All Enum have even TYPE.
     */
    @Override
    public Type getType() { return TYPE; }
    
    public final static Type TYPE = Sys.loadType(BTilePermission.class);
    
    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BTilePermission object
     */
    public static BTilePermission make(int valueInt) {
        return (BTilePermission) observer.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BTilePermission object
     */
    public static BTilePermission make(String valueString) {
        return (BTilePermission) observer.getRange().get(valueString);
    }
    
    /**
     * Private constructor.
     * @param n number
     */
    private BTilePermission(int n) {
        super(n);
    }

    public final static BTilePermission DEFAULT = observer;

}
