package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BEnergyTrackLiteContext describes the purpose of the EnergyTrackLite
 */
public final class BEnergyTrackLiteContext
    extends BFrozenEnum
{
    //BEnergyTrackLiteContext = {TOTAL, LIGHTS, PLUGS, HVAC, OCC}
  /** TOTAL - Total watt hours = LightingWatts + PlugLoadWatts */
  public static final int TOTAL         = 0;
  /** LIGHTS - Accumulated watt hours from LightingWatts */
  public static final int LIGHTS        = 1;
  /** PLUGS - Accumulated watt hours from PlugLoadWatts */
  public static final int PLUGS         = 2;
   /** HVAC - No point mapping */
  public static final int HVAC          = 3;
  /** OCC - Overall occupancy percentage from RoomOccupancyNumeric */
  public static final int OCC           = 4;
  

  public static final BEnergyTrackLiteContext total     = 
    new BEnergyTrackLiteContext(TOTAL, new String[]{"lightingWatts","plugLoadWatts"}, "wh"); 
  
  public static final BEnergyTrackLiteContext lights    = 
    new BEnergyTrackLiteContext(LIGHTS, new String[]{"lightingWatts"}, "wh");
  
  public static final BEnergyTrackLiteContext plugs     = 
    new BEnergyTrackLiteContext(PLUGS, new String[]{"plugLoadWatts"}, "wh");
  
  public static final BEnergyTrackLiteContext hvac      = 
    new BEnergyTrackLiteContext(HVAC, new String[]{""}, "");
  
  public static final BEnergyTrackLiteContext occ       = 
    new BEnergyTrackLiteContext(OCC, new String[]{"roomOccupancy"}, "%");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnergyTrackLiteContext.class);

  public static BEnergyTrackLiteContext make(int ordinal)
  {
    return (BEnergyTrackLiteContext)total.getRange().get(ordinal, false);
  }
  
  public static BEnergyTrackLiteContext make(String name)
  {
    return (BEnergyTrackLiteContext)total.getRange().get(name);
  }

  private BEnergyTrackLiteContext(int ordinal, String[] type, String unit) { 
    super(ordinal);
    pointMapping = type; 
    units = unit;
  }
  
  public final String[] pointMapping;
  public final String units;
}
