/*
 * Defines a frozen Niagara enum of thirty-one members: thirty numbered members whose ordinal
 * equals their number, 1 through 30, plus override at 31. Each member is a singleton created in
 * the static fields by the private constructor. The make factories resolve an ordinal or a tag
 * through the range that the whole type shares.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTimeDelayType
  extends BFrozenEnum
{

////////////////////////////////////////////////////////////////
// Range
////////////////////////////////////////////////////////////////

  public static final int ONE = 1;
  /**
   * Ordinals begin at 1, not 0, and rise by one per constant, so no member of this type is
   * declared at ordinal 0.
   */
  public static final int TWO = 2;
  public static final int THREE = 3;
  public static final int FOUR = 4;
  public static final int FIVE = 5;
  public static final int SIX = 6;
  public static final int SEVEN = 7;
  public static final int EIGHT = 8;
  public static final int NINE = 9;
  public static final int TEN = 10;
  public static final int ELEVEN = 11;
  public static final int TWELVE = 12;
  public static final int THIRTEEN = 13;
  public static final int FOURTEEN = 14;
  public static final int FIFTEEN = 15;
  public static final int SIXTEEN = 16;
  public static final int SEVENTEEN = 17;
  public static final int EIGHTEEN = 18;
  public static final int NINETEEN = 19;
  public static final int TWENTY = 20;
  /**
   * Its ordinal, 21, continues the sequence; code that refers to this constant or its member must
   * use the names exactly as written here, TWENTY_0NE and twenty0ne.
   */
  public static final int TWENTY_0NE = 21;
  public static final int TWENTY_TWO = 22;
  public static final int TWENTY_THREE = 23;
  public static final int TWENTY_FOUR = 24;
  public static final int TWENTY_FIVE = 25;
  public static final int TWENTY_SIX = 26;
  public static final int TWENTY_SEVEN = 27;
  public static final int TWENTY_EIGHT = 28;
  public static final int TWENTY_NINE = 29;
  public static final int THIRTY = 30;
  /**
   * OVERRIDE takes 31, the next ordinal after THIRTY, so make(31) returns override rather than a
   * numbered member.
   */
  public static final int OVERRIDE = 31;

  /**
   * Static fields initialize in textual order, so all these instances are built at class load
   * before TYPE further down is assigned; getType reads TYPE only when called.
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
  public final static BTimeDelayType override = new BTimeDelayType(OVERRIDE);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  public final Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Factory Methods
////////////////////////////////////////////////////////////////
  public static final BTimeDelayType make (int ordinal)
  {
      // one is only a handle for reaching the range of the type; for example make(12) yields
      // twelve and make(30) yields thirty.
      return (BTimeDelayType)one.getRange().get(ordinal, false);
  }

  public static final BTimeDelayType make (String tag)
  {
      // The tag lookup goes through the same getRange call as the ordinal factory, so both
      // factories draw from the same thirty-one members.
      return (BTimeDelayType)one.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Meta-info
////////////////////////////////////////////////////////////////
  public final static Type TYPE = Sys.loadType(BTimeDelayType.class);

////////////////////////////////////////////////////////////////
// Private Constructor
////////////////////////////////////////////////////////////////
  private BTimeDelayType(int ordinal)
  {
    // The private constructor means no members exist beyond the thirty-one static fields declared
    // above.
    super(ordinal);
  }

}
