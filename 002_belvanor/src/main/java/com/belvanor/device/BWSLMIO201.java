/*
 * Describes the analog sensor device as a Baja component built on BLMSensor. Both constructors end
 * in init, which sets the display name and the device type string and replaces the inherited
 * _points value with _no_points. A static list of shared parameters describes the fields offered
 * for this device type. The icon methods supply a 16x16 tree icon and a web path to the
 * default-size image.
 */
package com.belvanor.device;

import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Analog sensor device (LMIO_201).
 */
public class BWSLMIO201  extends BLMSensor
{
    ////////////////////////////////////////////////////////////////
    // Property Accesors
    ////////////////////////////////////////////////////////////////

    /** <code>Type</code> information */
    @Override
    public Type getType() { return TYPE; }
    /**
     * Sys.loadType registers this class with the Baja type system once, when the class loads, and
     * getType hands back that single instance for every object of this class.
     */
    public static final Type TYPE = Sys.loadType(BWSLMIO201.class);


  

  ////////////////////////////////////////////////////////////////
  // Construction
  ////////////////////////////////////////////////////////////////
  
  public BWSLMIO201(){init();}
  /**
   * The serial number and the two class/type codes go to the superclass first, so init's setters
   * run after base construction and override any name or type the superclass assigned.
   */
  public BWSLMIO201(long serialNumber, int lmclass, int lmtype) {
    super(serialNumber,lmclass,lmtype);
    init();
  }
  private void init() {
    setDeviceName("Analog Sensor");
    setDeviceType("LMIO_201");
    
    // Replaces the inherited _points reference with _no_points for every instance, whichever
    // constructor was used.
    _points=_no_points;
    
  }

  ////////////////////////////////////////////////////////////////
  // Interchangeability Methods
  ////////////////////////////////////////////////////////////////

    ///List of the shared parameters
    public final static List<SharedParamProperty> sharedParams = new ArrayList(); 
    static {
        // Each entry gives a display label, a property name, an editor kind, a null fourth
        // argument, a tile permission and a flag; here the textbox fields use
        // BTilePermission.configure and the readonly ones use DEFAULT.
        sharedParams.add(new SharedParamProperty("Sensor","name","readonly",null,BTilePermission.DEFAULT,true)); 
        sharedParams.add(new SharedParamProperty("Description", "description", "textbox", null,BTilePermission.configure,false)); 
        sharedParams.add(new SharedParamProperty("Sensor Number", "numberInRoom", "readonly", null,BTilePermission.DEFAULT,false)); 
        sharedParams.add(new SharedParamProperty("Sensor Type", "occSensorType", "readonly", null,BTilePermission.DEFAULT,true)); 
        sharedParams.add(new SharedParamProperty("State", "detectionState", "readonly", null,BTilePermission.DEFAULT,true)); 
        sharedParams.add(new SharedParamProperty("Time Delay NH", "timeDelayNH", "textbox", null,BTilePermission.configure,false)); 
        sharedParams.add(new SharedParamProperty("Time Delay AH", "timeDelayAH", "textbox", null,BTilePermission.configure,false)); 
    }

    // ========================================================
    // Interchangeability (begin)
    // ========================================================
    
  private final static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMIO201.png");
  /**
   * Returns the one BIcon built when the class loaded, so no icon object is created per call or
   * per instance.
   */
  @Override
  public BIcon getIcon()
  {
    return icon;
  }


    @Override
    public String getIconURL() {
        // The web path uses the same file name that getIconName returns, but from the default-size
        // icon folder rather than 16x16.
        return "/module/lmxm/com/belvanor/icons/default/LMIO201.png";
    }
    @Override
    public String getIconName() {
        return "LMIO201.png";
    }

    // ========================================================
    // Interchangeability (end)
    // ========================================================
  
}
