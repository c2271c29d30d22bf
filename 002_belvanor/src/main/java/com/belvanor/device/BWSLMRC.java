/*
 * Models a lighting relay controller as a BLMDevice with BLMLoad children and three integer
 * properties: first load, load count and number in room. Subclasses set the load count, and
 * getLoadSection uses it to bound its loop, matching each index to a child through getLoad.
 * toRoomReportJson adds voltage, current, watts and each load's own report to the parent's JSON. A
 * static list of shared parameters feeds the dashboard.
 */
package com.belvanor.device;

import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;
import com.belvanor.irb.BIRBBooleanWritable;

import java.util.ArrayList;
import java.util.List;

import javax.baja.log.Log;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * LMRC, Lighting Relay Controller
 */
public class BWSLMRC
  extends BLMDevice
{

  /**
   * All three int properties are created with the same newProperty arguments and a default of 0.
   * Their getters and setters go through getInt and setInt with a null context.
   */
  public static final Property firstLoad = newProperty(5, 0, null);

  public int getFirstLoad()
  {
    return getInt(firstLoad);
  }

  public void setFirstLoad(int v)
  {
    setInt(firstLoad, v, null);
  }

  public static final Property loadCount = newProperty(5, 0, null);

  public int getLoadCount()
  {
    return getInt(loadCount);
  }

  public void setLoadCount(int v)
  {
    setInt(loadCount, v, null);
  }

  public static final Property numberInRoom = newProperty(5, 0, null);

  public int getNumberInRoom()
  {
    return getInt(numberInRoom);
  }

  public void setNumberInRoom(int v)
  {
    setInt(numberInRoom, v, null);
  }


  @Override
  public Type getType() { return TYPE; }
  /**
   * TYPE is a static field set when the class loads, so it is ready before any instance can call
   * getType above.
   */
  public static final Type TYPE = Sys.loadType(BWSLMRC.class);

  /*
   ****************************************************************************
   * Constructors
   ****************************************************************************
   */

  public BWSLMRC()
  {
  }

  public BWSLMRC(long serialNumber, int lmclass, int lmtype)
  {
    super(serialNumber, lmclass, lmtype);
  }

  public BLMLoad[] getLoads()
  {
    return getChildren(BLMLoad.class);
  }

  /** Returns the child load with the given relay controller index, or null. */
  public BLMLoad getLoad(int idx)
  {
    // Scans every child load and keeps the first whose relay controller index equals idx. If two
    // loads share an index, the later one is never returned; if none matches, the result stays
    // null.
    BLMLoad load = null;
    BLMLoad[] loads = getChildren(BLMLoad.class);
    for (int i = 0; i < loads.length; i++) {
      if (loads[i].getRcIndex() == idx) {
        load = loads[i];
        break;
      }
    }
    return load;
  }
  
  public void createIRBPoints()
  {
    // Because of the null check, a second call keeps the existing analogOccSensor slot instead of
    // adding another under the same name.
    if (get("analogOccSensor") == null) {
      add("analogOccSensor", BIRBBooleanWritable.makeReadOnly(120, -1, -1, 5, BFacets.makeBoolean("Enabled", "Disabled")));
    }
  }
  public static final Log log = Log.getLog("BLMRC");

  /*
   ****************************************************************************
   * Extensions for generic GUI
   ****************************************************************************
   */
  
  public static final String GUI_DEVICE_TYPE = "rc";
  public static final String GUI_DEVICE_SUMMARY_NAME = "LMRCs";

  @Override
  public JSONObject toRoomReportJson()
  {
    JSONObject json = super.toRoomReportJson();
    
    BLMLoad[] loads = getLoads();
    
    json.put("voltage", getNumericPointValue("voltage"));
    json.put("current", getNumericPointValue("current"));
    json.put("watts", getNumericPointValue("watts"));
    
    // org.json's append creates the loads array on its first call. A controller with no loads
    // therefore has no loads key, and one with two loads gets an array of two.
    for (BLMLoad load : loads) {
      json.append("loads", load.toRoomReportJson());
    }
    
    return json;
  }

  @Override
  public String getGUIDeviceType()
  {
    return GUI_DEVICE_TYPE;
  }

  @Override
  public String getGUIDeviceTypeSummaryName()
  {
    return GUI_DEVICE_SUMMARY_NAME;
  }
  
  @Override
  public List<SharedParamProperty> getDeviceSharedParams(){
    // Returns the one static list, so every instance and caller shares it, and any change to it
    // affects all of them.
    return sharedParams;
  }
  
  public static final List<SharedParamProperty> sharedParams = new ArrayList<SharedParamProperty>();
  
  /**
   * Name and description come first, followed by the three electrical readings, all read only with
   * DEFAULT permission.
   */
  static
  {
    sharedParams.add(new SharedParamProperty("LMRC", "name",
        "readonly", null, BTilePermission.DEFAULT, true));
    sharedParams.add(new SharedParamProperty("Description", "description",
        "textbox", null, BTilePermission.configure, false));
    
    sharedParams.add(new SharedParamProperty("Watts", "watts", "readonly", null, BTilePermission.DEFAULT, true));
    sharedParams.add(new SharedParamProperty("Current", "current", "readonly", null, BTilePermission.DEFAULT, false));
    sharedParams.add(new SharedParamProperty("Voltage", "voltage", "readonly", null, BTilePermission.DEFAULT, true));
  }
  
  public String getDeviceXML(){
    String xml = deviceGeneralXML(this);
    
    StringBuilder sb = new StringBuilder();
    
    sb.append("<section label=\"Advanced\" name=\"Advanced\">");

    sb.append(getXMLDOUBLE(this, getProperty("watts"), "Watts", 0D, 65535D, 1, "0.0..65535.0", "watt;W;(m2)(kg)(s-3);;", "", true));
    sb.append(getXMLDOUBLE(this, getProperty("voltage"), "Voltage", 0D, 400D, 0, "0.0..400.0", "Volt;V;(m2)(kg)(s-3)(A-1);;", "", false));
    sb.append(getXMLDOUBLE(this, getProperty("current"), "Current", 0D, 25.5D, 3, "0.0..25.5", "Ampere;A;(A);;", "", true));
    
    sb.append("</section>");
    
    sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
    sb.append(getXMLINT(this, numberInRoom, "Number In Room", "", "", "", true));
    sb.append(getXMLINT(this, loadCount, "Load Count", "", "", "", true));
    sb.append(getXMLINT(this, firstLoad, "First Load", "", "", "", true));
    sb.append("</section>");
    
    sb.append(getLoadSection());
    
    return xml.replace("%SECTIONS%", sb);
  }
  
  protected String getLoadSection(){
    StringBuilder sb = new StringBuilder();
    
    sb.append("<section label=\"Loads\" name=\"Loads\">");
    // Walks indices 0 to loadCount - 1. An index with no matching child is skipped, and a child
    // indexed at or above loadCount is never listed. For example, with loadCount 2 and children at
    // indices 0 and 3, only index 0 appears.
    for (int i = 0; i < getLoadCount(); i++) {
      BLMLoad load = getLoad(i);
      if(load != null){
        // Shows the load's level property as an integer percentage from 0 to 100 under the load's
        // name, with index i passed as text.
        sb.append(getXMLINT(load, load.getProperty("level"), load.getName(), "0..100", "u:percent;%;;;", Integer.toString(i), true));
      }
    }
    sb.append("</section>");
    
    return sb.toString();
  }

}
