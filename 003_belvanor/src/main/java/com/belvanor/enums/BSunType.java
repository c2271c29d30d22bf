/*
 * Defines a frozen Niagara enum with four members at ordinals 0 to 3: ACTUAL first, followed by
 * CIVIL, NAUTICAL and ASTRONOMICAL. Each member is a singleton created once by the private
 * constructor. The make factories look members up by ordinal or tag in the range common to the
 * type.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSunType
  extends BFrozenEnum
{

////////////////////////////////////////////////////////////////
// Range
////////////////////////////////////////////////////////////////

  public static final int ACTUAL = 0;
  /**
   * Ordinals rise by one in declaration order, so make(2) returns nautical.
   */
  public static final int CIVIL = 1;
  public static final int NAUTICAL = 2;
  public static final int ASTRONOMICAL = 3;

  public final static BSunType actual = new BSunType(ACTUAL);
  public final static BSunType civil = new BSunType(CIVIL);
  public final static BSunType nautical = new BSunType(NAUTICAL);
  public final static BSunType astronomical = new BSunType(ASTRONOMICAL);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  public final Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Factory Methods
////////////////////////////////////////////////////////////////
  public static final BSunType make (int ordinal)
  {
      // actual merely gives access to the range that every member of this type shares.
      return (BSunType)actual.getRange().get(ordinal, false);
  }

  public static final BSunType make (String tag)
  {
      return (BSunType)actual.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Meta-info
////////////////////////////////////////////////////////////////
  public final static Type TYPE = Sys.loadType(BSunType.class);

////////////////////////////////////////////////////////////////
// Private Constructor
////////////////////////////////////////////////////////////////
  private BSunType(int ordinal)
  {
    super(ordinal);
  }

}
