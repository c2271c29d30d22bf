/*
 * Defines a frozen Niagara enum of eleven levels whose ordinals are the named values themselves: 0
 * for off, then 10 through 100 in steps of ten. Members are singletons created in the static
 * fields. The make factories fetch them from the type's shared range by ordinal or tag rather than
 * by position in the declarations.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSensitivityType
  extends BFrozenEnum
{

////////////////////////////////////////////////////////////////
// Range
////////////////////////////////////////////////////////////////

  public static final int OFF = 0;
  /**
   * Ordinals step by ten, so only multiples of ten from 0 to 100 match a declared member; for
   * example make(50) gives fifty, while 55 matches none of these fields.
   */
  public static final int TEN = 10;
  public static final int TWENTY = 20;
  public static final int THIRTY = 30;
  public static final int FOURTY = 40;
  public static final int FIFTY = 50;
  public static final int SIXTY = 60;
  public static final int SEVENTY = 70;
  public static final int EIGHTY = 80;
  public static final int NINETY = 90;
  public static final int ONE_HUNDRED = 100;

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

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  public final Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Factory Methods
////////////////////////////////////////////////////////////////
  public static final BSensitivityType make (int ordinal)
  {
      // off is just the handle used to reach the range that all members of the type share.
      return (BSensitivityType)off.getRange().get(ordinal, false);
  }

  public static final BSensitivityType make (String tag)
  {
      return (BSensitivityType)off.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Meta-info
////////////////////////////////////////////////////////////////
  public final static Type TYPE = Sys.loadType(BSensitivityType.class);

////////////////////////////////////////////////////////////////
// Private Constructor
////////////////////////////////////////////////////////////////
  private BSensitivityType(int ordinal)
  {
    // The private constructor keeps the eleven static fields as the whole set of members.
    super(ordinal);
  }

}
