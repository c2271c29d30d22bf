/*
 * Drives a CCT fixture controller as a BWSLMRC with a single load. Loads are BLMCCTLoad children,
 * found by their rcIndex. getLoadSection turns each found load's level into a 0..100 percent
 * integer field in a Loads XML section.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * CCT fixture controller (LMLM_101).
 */
public class BWSLMLM101  extends BWSLMRC 
{
    ////////////////////////////////////////////////////////////////
    // Property Accesors
    ////////////////////////////////////////////////////////////////

    /** <code>Type</code> information */
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSLMLM101.class);

  
  public BWSLMLM101(){init();}
  public BWSLMLM101(long serialNumber, int lmclass, int lmtype) {
    super(serialNumber,lmclass,lmtype);
    init();
  }
  private void init() {
    setDeviceName("CCT Fixture Controller");
    setDeviceType("LMLM_101");
    
    // With a load count of 1, the loop in getLoadSection only asks for the load with rcIndex 0.
    setLoadCount(1);

  }

  @Override
  public BLMCCTLoad[] getLoads(){
     return (BLMCCTLoad[])getChildren(BLMCCTLoad.class);
  }
  @Override
  public BLMCCTLoad getLoad(int rcIndex){
     // A linear scan of the BLMCCTLoad children that returns the first one whose rcIndex matches,
     // or null when none does.
     BLMCCTLoad[] loads=(BLMCCTLoad[])getChildren(BLMCCTLoad.class);
     for(int i=0;i < loads.length;i ++){
        if(loads[i].getRcIndex() == rcIndex)return loads[i];
     }
     return null;
  }

  @Override
  protected String getLoadSection(){
    StringBuilder sb = new StringBuilder();

    sb.append("<section label=\"Loads\" name=\"Loads\">");
    // Indices run from 0 up to getLoadCount minus 1, and each one is looked up by rcIndex. Missing
    // loads are skipped, so the section can be empty; for example, with one load whose rcIndex is
    // 1, nothing is written.
    for(int i=0;i < getLoadCount();i ++){
      BLMCCTLoad load = getLoad(i);
      if(load == null)continue;

      // Each field is labelled with the load's component name and carries the index as a string
      // argument.
      sb.append(getXMLINT(load,load.getProperty("level"),load.getName(),"0..100","u:percent;%;;;",Integer.toString(i),true));
    }
    sb.append("</section>");
    return sb.toString();
  }

 
    // ========================================================
    // Interchangeability (begin)
    // ========================================================
    private final static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMLM100.png");
    @Override
    public BIcon getIcon()
    {
      return icon;
    }


    @Override
    public String getIconURL() {
        return "/module/lmxm/com/belvanor/icons/default/LMLM100.png";
    }
    @Override
    public String getIconName() {
        return "LMLM100.png";
    }
 

    // ========================================================
    // Interchangeability (end)
    // ========================================================
}
