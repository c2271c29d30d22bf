/*
 * Defines a frozen enum of thirty-one time-delay values: ordinals 1 through 30 for the numbered
 * delays and 31 for override, with no value at 0. Each int constant feeds one static instance.
 * Both make factories resolve through the range reached from the instance one, so callers share
 * those constants instead of building new ones.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTimeDelayType extends BFrozenEnum {

    /*
     * Time Delays
     */
    
    public final static int ONE = 1;
    /**
     * Each numbered constant's ordinal equals the number its name spells, running from 1 to 30
     * without gaps.
     */
    public final static int TWO = 2;
    public final static int THREE = 3;
    public final static int FOUR = 4;
    public final static int FIVE = 5;
    public final static int SIX = 6;
    public final static int SEVEN = 7;
    public final static int EIGHT = 8;
    public final static int NINE = 9;
    public final static int TEN = 10;
    public final static int ELEVEN = 11;
    public final static int TWELVE = 12;
    public final static int THIRTEEN = 13;    
    public final static int FOURTEEN = 14;
    public final static int FIFTEEN = 15;
    public final static int SIXTEEN = 16;    
    public final static int SEVENTEEN = 17;
    public final static int EIGHTEEN = 18;
    public final static int NINETEEN = 19;
    public final static int TWENTY = 20;
    public final static int TWENTY_0NE = 21;
    public final static int TWENTY_TWO = 22;
    public final static int TWENTY_THREE = 23;
    public final static int TWENTY_FOUR = 24;
    public final static int TWENTY_FIVE = 25;
    public final static int TWENTY_SIX = 26;
    public final static int TWENTY_SEVEN = 27;
    public final static int TWENTY_EIGHT = 28;
    public final static int TWENTY_NINE = 29;
    public final static int THIRTY = 30;
    /**
     * OVERRIDE takes the next ordinal after the numbered delays, 31, which keeps it apart from
     * every numbered value.
     */
    public final static int OVERRIDE = 31;
    
    /**
     * The instances mirror the int constants one for one, and each instance name matches its
     * constant apart from case and word joins.
     */
    public final static BTimeDelayType one = new BTimeDelayType(ONE);
    public final static BTimeDelayType two = new BTimeDelayType(TWO);
    public final static BTimeDelayType three = new BTimeDelayType(THREE);
    public final static BTimeDelayType four = new BTimeDelayType(FOUR);
    public final static BTimeDelayType five = new BTimeDelayType(FIVE);
    public final static BTimeDelayType six = new BTimeDelayType(SIX);
    public final static BTimeDelayType seven = new BTimeDelayType(SEVEN);
    public final static BTimeDelayType eight = new BTimeDelayType(EIGHT);
    public final static BTimeDelayType nine = new BTimeDelayType(NINE);
    public final static BTimeDelayType ten = new BTimeDelayType(TEN);
    public final static BTimeDelayType eleven = new BTimeDelayType(ELEVEN);
    public final static BTimeDelayType twelve = new BTimeDelayType(TWELVE);
    public final static BTimeDelayType thirteen = new BTimeDelayType(THIRTEEN);    
    public final static BTimeDelayType fourteen = new BTimeDelayType(FOURTEEN);
    public final static BTimeDelayType fifteen = new BTimeDelayType(FIFTEEN);
    public final static BTimeDelayType sixteen = new BTimeDelayType(SIXTEEN);    
    public final static BTimeDelayType seventeen = new BTimeDelayType(SEVENTEEN);
    public final static BTimeDelayType eighteen = new BTimeDelayType(EIGHTEEN);
    public final static BTimeDelayType nineteen = new BTimeDelayType(NINETEEN);
    public final static BTimeDelayType twenty = new BTimeDelayType(TWENTY);
    public final static BTimeDelayType twenty0ne = new BTimeDelayType(TWENTY_0NE);
    public final static BTimeDelayType twentyTwo = new BTimeDelayType(TWENTY_TWO);
    public final static BTimeDelayType twentyThree = new BTimeDelayType(TWENTY_THREE);
    public final static BTimeDelayType twentyFour = new BTimeDelayType(TWENTY_FOUR);
    public final static BTimeDelayType twentyFive = new BTimeDelayType(TWENTY_FIVE);
    public final static BTimeDelayType twentySix = new BTimeDelayType(TWENTY_SIX);
    public final static BTimeDelayType twentySeven = new BTimeDelayType(TWENTY_SEVEN);
    public final static BTimeDelayType twentyEight = new BTimeDelayType(TWENTY_EIGHT);
    public final static BTimeDelayType twentyNine = new BTimeDelayType(TWENTY_NINE);
    public final static BTimeDelayType thirty = new BTimeDelayType(THIRTY);
    /**
     * override is the last of the thirty-one instances and the only one whose ordinal is not a
     * delay number.
     */
    public final static BTimeDelayType override = new BTimeDelayType(OVERRIDE);
    
    /**
     * Get the static type for this enum.
     * All Enum have even TYPE.
     */
    @Override
    public Type getType() { return TYPE; }
    
    /**
     * Loaded after the instances because static fields initialise in text order; getType returns
     * this one Type for every value.
     */
    public final static Type TYPE = Sys.loadType(BTimeDelayType.class);
    
    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BTimeDelayType object
     */
    public static BTimeDelayType make(int valueInt) {
        // For example, make(30) returns thirty and make(31) returns override, while make(0) asks
        // for an ordinal that no constant defines. The range is reached from one, the lowest
        // value.
        return (BTimeDelayType) one.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BTimeDelayType object
     */
    public static BTimeDelayType make(String valueString) {
        // Resolves by tag instead of ordinal, using the same range as the int factory.
        return (BTimeDelayType) one.getRange().get(valueString);
    }
    
    /**
     * Private constructor.
     * @param n number
     */
    private BTimeDelayType(int n) {
        // Private so the thirty-one constants are the only instances; the ordinal passes unchanged
        // to the frozen enum base.
        super(n);
    }

}
