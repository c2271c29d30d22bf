/*
 * Defines a fixed Baja enumeration of point kinds: unknown, read-only and writable numeric,
 * boolean, string and enum points, and two 8-point kinds. Each int constant is the ordinal of the
 * matching singleton instance. The make factories look those singletons up through the range
 * shared by the type instead of creating new objects.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  Enumeration for point types.
 *
 */
public final class BPointType extends BFrozenEnum {

    public final static int V_UNKNOWN = 0;
    public final static int V_NUMERIC_POINT = 1;
    public final static int V_BOOLEAN_POINT = 2;
    public final static int V_STRING_POINT = 3;
    public final static int V_ENUM_POINT = 4;
    public final static int V_NUMERIC_WRITABLE = 5;
    public final static int V_BOOLEAN_WRITABLE = 6;
    public final static int V_STRING_WRITABLE = 7;
    public final static int V_ENUM_WRITABLE = 8;
    public final static int V_BOOLEAN_8POINT = 9;
    public final static int V_NUMERIC_8POINT = 10;
    
    /**
     * Instances are built only here, through the private constructor, so each ordinal has exactly
     * one object.
     */
    public final static BPointType v_unknown = new BPointType(V_UNKNOWN);
    public final static BPointType v_numericPoint = new BPointType(V_NUMERIC_POINT);
    public final static BPointType v_booleanPoint = new BPointType(V_BOOLEAN_POINT);
    public final static BPointType v_stringPoint = new BPointType(V_STRING_POINT);
    public final static BPointType v_enumPoint = new BPointType(V_ENUM_POINT);
    public final static BPointType v_numericWritable = new BPointType(V_NUMERIC_WRITABLE);
    public final static BPointType v_booleanWritable = new BPointType(V_BOOLEAN_WRITABLE);
    public final static BPointType v_stringWritable = new BPointType(V_STRING_WRITABLE);
    public final static BPointType v_enumWritable = new BPointType(V_ENUM_WRITABLE);
    public final static BPointType v_boolean8Point = new BPointType(V_BOOLEAN_8POINT);
    public final static BPointType v_numeric8Point = new BPointType(V_NUMERIC_8POINT);
    
    /**
     * Get the static type for this enum.
     * All Enum have even TYPE.
     */
    @Override
    public Type getType() { return TYPE; }
    
    /**
     * Loaded once for the class; getType returns this same Type for every instance.
     */
    public final static Type TYPE = Sys.loadType(BPointType.class);

    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BPointType object
     */
    public static BPointType make(int valueInt) {
        // Any constant would serve as the receiver, because the range belongs to the whole enum;
        // for example make(5) returns the existing v_numericWritable object.
        return (BPointType) v_unknown.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BPointType object
     */
    public static BPointType make(String valueString) {
        // Looks up by tag instead of by ordinal, through the same shared range.
        return (BPointType) v_unknown.getRange().get(valueString);
    }
    
    /**
     * Private constructor.
     * @param n value
     */
    private BPointType(int n) {
        super(n);
    }

    /**
     * Same object as v_unknown, so DEFAULT == make(0).
     */
    public final static BPointType DEFAULT = v_unknown;

}
