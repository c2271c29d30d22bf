package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BOutputType describes what a specific 'out' is referring to.
 */
public final class BOutputType
    extends BFrozenEnum
{
    //BOutputType PANEL, CHANNEL, RELAY, ROOM, LOAD, OCCUPANCY, DAYLIGHT
  /** PANEL - Control output applies to an entire switchpack */
  public static final int PANEL         = 0;
    /** CHANNEL - Control output applies to a group of relays for a switchpack (Channels) */
  public static final int CHANNEL       = 1;
    /** RELAY - Control output applies to a specific Relays */
  public static final int RELAY         = 2;
  /** ROOM - Control output applies to an entire Room */
  public static final int ROOM          = 3;
    /** LOAD - Control output applies to an entire Load Shed Load */
  public static final int LOAD          = 4;
    /** OCCUPANCY - Control output applies to an entire occupancy block */
  public static final int OCCUPANCY          = 5;
    /** DAYLIGHT - Control output applies to an entire daylight block */
  public static final int DAYLIGHT          = 6;

  public static final BOutputType panel    = 
      new BOutputType(PANEL);
  public static final BOutputType channel   = 
      new BOutputType(CHANNEL);
  public static final BOutputType relay    = 
      new BOutputType(RELAY);
  public static final BOutputType room  = 
      new BOutputType(ROOM);
  public static final BOutputType load  = 
      new BOutputType(LOAD);
  public static final BOutputType occupancy  = 
      new BOutputType(OCCUPANCY);
  public static final BOutputType daylight   = 
      new BOutputType(DAYLIGHT);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOutputType.class);

  public static BOutputType make(int ordinal)
  {
    return (BOutputType)panel.getRange().get(ordinal, false);
  }
  
  public static BOutputType make(String name)
  {
    return (BOutputType)panel.getRange().get(name);
  }

  private BOutputType(int ordinal) { super(ordinal); }

  /** The default value */
  public static final BOutputType DEFAULT = panel;
}
