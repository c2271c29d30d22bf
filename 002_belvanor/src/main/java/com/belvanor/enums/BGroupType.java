package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BGroupType describes the type of group
 */
public final class BGroupType
    extends BFrozenEnum
{
    //BUILDING, FLOOR, AREA, ROOM, CUSTOM
  /** BUILDING - Group is a description of a building */
  public static final int BUILDING   = 0;
    /** FLOOR - Group is a description of a floor */
  public static final int FLOOR      = 1;
    /** AREA - Group is a description of an area */
  public static final int AREA       = 2;
  /** ROOM - Group is a description of a room */
  public static final int ROOM       = 3;
    /** CUSTOM - Group is custom defined */
  public static final int CUSTOM     = 4;


  public static final BGroupType building    = 
      new BGroupType(BUILDING);
  public static final BGroupType floor     = 
      new BGroupType(FLOOR);
  public static final BGroupType area    = 
      new BGroupType(AREA);
  public static final BGroupType room = 
      new BGroupType(ROOM);
  public static final BGroupType custom = 
      new BGroupType(CUSTOM);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGroupType.class);

  public static BGroupType make(int ordinal)
  {
    return (BGroupType)building.getRange().get(ordinal, false);
  }
  
  public static BGroupType make(String name)
  {
    return (BGroupType)building.getRange().get(name);
  }

  private BGroupType(int ordinal) { super(ordinal); }

  /** The default value */
  public static final BGroupType DEFAULT = building;
}
