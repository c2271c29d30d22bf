/*
 * Defines a frozen Niagara enum with seventeen values: ordinal -1 for no priority and ordinals 1
 * through 16 for the numbered levels, with no value at 0. Each int constant supplies the ordinal
 * for one static instance. Both make factories resolve a request through the range reached from
 * the none instance, so callers get the shared constants rather than new objects. DEFAULT is the
 * same instance as none, so a default of this type carries ordinal -1.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Enum representing priority levels 1-16 with none.
 */
public final class BPriorityEnum extends BFrozenEnum {

    /**
     * Ordinal -1 keeps no priority apart from the numbered levels 1 to 16 and leaves 0 unused.
     * Each ordinal here must stay distinct because it identifies exactly one instance below.
     */
    public static final int NONE = -1;
    public static final int PRIORITY_1 = 1;
    public static final int PRIORITY_2 = 2;
    public static final int PRIORITY_3 = 3;
    public static final int PRIORITY_4 = 4;
    public static final int PRIORITY_5 = 5;
    public static final int PRIORITY_6 = 6;
    public static final int PRIORITY_7 = 7;
    public static final int PRIORITY_8 = 8;
    public static final int PRIORITY_9 = 9;
    public static final int PRIORITY_10 = 10;
    public static final int PRIORITY_11 = 11;
    public static final int PRIORITY_12 = 12;
    public static final int PRIORITY_13 = 13;
    public static final int PRIORITY_14 = 14;
    public static final int PRIORITY_15 = 15;
    public static final int PRIORITY_16 = 16;

    /**
     * No Priority (-1)
     */
    public static final BPriorityEnum none = new BPriorityEnum(NONE);
    /**
     * PRIORITY 1
     */ 
    public static final BPriorityEnum priority1 = new BPriorityEnum(PRIORITY_1);
    /**
     * PRIORITY 2
     */ 
    public final static BPriorityEnum priority2 = new BPriorityEnum(PRIORITY_2);
    /**
     * PRIORITY 3
     */ 
    public final static BPriorityEnum priority3 = new BPriorityEnum(PRIORITY_3);
    /**
     * PRIORITY 4
     */ 
    public final static BPriorityEnum priority4 = new BPriorityEnum(PRIORITY_4);
    /**
     * PRIORITY 5
     */ 
    public final static BPriorityEnum priority5 = new BPriorityEnum(PRIORITY_5);
    /**
     * PRIORITY 6
     */ 
    public final static BPriorityEnum priority6 = new BPriorityEnum(PRIORITY_6);
    /**
     * PRIORITY 7
     */ 
    public final static BPriorityEnum priority7 = new BPriorityEnum(PRIORITY_7);
    /**
     * PRIORITY 8
     */ 
    public final static BPriorityEnum priority8 = new BPriorityEnum(PRIORITY_8);
    /**
     * PRIORITY 9
     */ 
    public final static BPriorityEnum priority9 = new BPriorityEnum(PRIORITY_9);
    /**
     * PRIORITY 10
     */ 
    public final static BPriorityEnum priority10 = new BPriorityEnum(PRIORITY_10);
    /**
     * PRIORITY 11
     */ 
    public final static BPriorityEnum priority11 = new BPriorityEnum(PRIORITY_11);
    /**
     * PRIORITY 12
     */ 
    public final static BPriorityEnum priority12 = new BPriorityEnum(PRIORITY_12);
    /**
     * PRIORITY 13
     */ 
    public final static BPriorityEnum priority13 = new BPriorityEnum(PRIORITY_13);
    /**
     * PRIORITY 14
     */ 
    public final static BPriorityEnum priority14 = new BPriorityEnum(PRIORITY_14);
    /**
     * PRIORITY 15
     */ 
    public final static BPriorityEnum priority15 = new BPriorityEnum(PRIORITY_15);
    /**
     * PRIORITY 16
     */ 
    public final static BPriorityEnum priority16 = new BPriorityEnum(PRIORITY_16);

    /**
     * {@code Type} for BPriorityEnum
     */
    @Override
    public Type getType() { return TYPE; }
    /**
     * TYPE is initialised after the seventeen instances because static fields run in text order.
     * getType returns this one shared Type for every instance.
     */
    public static final Type TYPE = Sys.loadType(BPriorityEnum.class);

    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BPriorityEnum object
     */
    public static BPriorityEnum make(int valueInt) {
        // The range belongs to the class, so any instance could reach it. For example, make(5)
        // returns the same object as priority5, while make(0) asks for an ordinal that no constant
        // defines.
        return (BPriorityEnum) none.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BPriorityEnum object
     */
    public static BPriorityEnum make(String valueString) {
        // Resolves by tag rather than by ordinal, through the same range that the int factory
        // uses.
        return (BPriorityEnum) none.getRange().get(valueString);
    }
    
    /**
     * Sole constructor.
     * @param n value
     */
    private BPriorityEnum(int n) {
        // Private so that the static constants above stay the only instances; the ordinal passes
        // unchanged to the frozen enum base.
        super(n);
    }

    public static final BPriorityEnum DEFAULT = none;
}
