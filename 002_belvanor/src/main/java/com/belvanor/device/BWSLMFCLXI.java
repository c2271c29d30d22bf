/*
 * Describes a CCT fixture controller on BWSLMRC whose loads are BLMCCTLoad children. getLoad finds
 * a child by its rc index. getLoadSection walks indexes from zero up to the load count, which init
 * sets to one, and builds an XML Loads section of level entries.
 */
package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSLMFCLXI extends BWSLMRC
{
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMFCLXI.class);

  public BWSLMFCLXI()
  {
    init();
  }
  
  public BWSLMFCLXI(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
    init();
  }
  
  private void init()
  {
    setDeviceName("CCT Fixture Controller");
    setDeviceType("LMFC_LXI");
    setLoadCount(1);
  }
  
  public BLMCCTLoad[] getLoads()
  {
    return getChildren(BLMCCTLoad.class);
  }
  
  /**
   * Scans the children in order and returns the first whose rc index equals the argument, or null
   * when none matches. Each call fetches the child list afresh.
   */
  public BLMCCTLoad getLoad(int rcindex)
  {
    BLMCCTLoad[] children = getChildren(BLMCCTLoad.class);
    
    for(int i = 0; i < children.length; i++)
    {
      if(children[i].getRcIndex() == rcindex)
      {
        return children[i];
      }
    }
    
    return null;
  }
  
  protected String getLoadSection()
  {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("<section label=\"Loads\" name=\"Loads\">");
    
    // Looks loads up by index rather than iterating the children. With a load count of one, only
    // the child with rc index 0 appears; a child with rc index 1 is left out, and indexes with no
    // child are skipped.
    for(int i = 0; i < getLoadCount(); i++)
    {
      BLMCCTLoad load = getLoad(i);

      if(load != null)
      {
        // Each entry exposes the load's level property as a 0..100 percent value, tagged with the
        // loop index as a string.
        stringBuilder.append(getXMLINT(load, load.getProperty("level"), load.getName(), "0..100", "u:percent;%;;;", Integer.toString(i), true));
      }
    }

    stringBuilder.append("</section>");
    
    return stringBuilder.toString();
  }
  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMFCLXI.png");

  @Override
  public String getIconURL()
  {
    return "/module/lmxm/com/belvanor/icons/default/LMFCLXI.png";
  }

  @Override
  public String getIconName()
  {
    return "LMFCLXI.png";
  }

}
