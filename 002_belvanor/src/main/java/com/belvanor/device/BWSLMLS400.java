/*
 * Represents a closed-loop daylight controller on top of BLMLS. The room report JSON adds the
 * measured level, the fade rate, day and night setpoints, the cut-off delay and the on/off
 * setpoints, and reports the two enum writables by ordinal. A static shared-parameter list exposes
 * name, description, sensor number and level. getDeviceXML fills the %SECTIONS% placeholder with
 * Daylight Parameters, Advanced and hidden Read Only sections built from child points.
 */
package com.belvanor.device;

import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Closed loop daylight controller (LMLS-400).
 */
public class BWSLMLS400  extends BLMLS
{
    ////////////////////////////////////////////////////////////////
    // Property Accesors
    ////////////////////////////////////////////////////////////////

    /** <code>Type</code> information */
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSLMLS400.class);

   
  /**
   * Called only from the serial-number constructor.
   */
  private void init() {
    setDeviceName("Daylight Controller Closed Loop");
    setDeviceType("LMLS-400");   
  }
  /**
   * The no-arg constructor does not call init, so the name and type come only from the superclass
   * in that path.
   */
  public BWSLMLS400(){}
  public BWSLMLS400(long serialNumber, int lmclass, int lmtype) {
    super(serialNumber,lmclass,lmtype);
    init();
  }

    ////////////////////////////////////////////////////////////////
    // DB Import Information
    ////////////////////////////////////////////////////////////////

    private final static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMLS400.png");
    @Override
    public BIcon getIcon()
    {
      return icon;
    }


    @Override
    public String getIconURL() {
        return "/module/lmxm/com/belvanor/icons/default/LMLS400.png";
    }
    @Override
    public String getIconName() {
        return "LMLS400.png";
    }



    @Override
    public JSONObject toRoomReportJson(){
        // Builds on the superclass JSON. Each cast assumes the child exists with that exact point
        // type.
        JSONObject json = super.toRoomReportJson();
       
        
        BNumericPoint point = (BNumericPoint)get("level");
        BNumericWritable dw = (BNumericWritable)get("fadeRate");
        json.put("level",point.getNumeric());
        json.put("fadeRate",dw.getNumeric());

        // Several children are renamed in the JSON: daySetpoint becomes "daySP", nightSetpoint
        // becomes "nightSP" and offSetpointDelay becomes "offSPDelay".
        dw = (BNumericWritable)get("daySetpoint");
        json.put("daySP",dw.getNumeric());

        dw = (BNumericWritable)get("nightSetpoint");
        json.put("nightSP",dw.getNumeric());

        dw = (BNumericWritable)get("offSetpointDelay");
        json.put("offSPDelay",dw.getNumeric());

        dw = (BNumericWritable)get("setpointOn");
        json.put("setpointOn",dw.getNumeric());

        // Enum writables are reported as the ordinal of their current value, not as its tag text.
        BEnumWritable ew = (BEnumWritable)get("setpointOff");
        json.put("setpointOff",ew.getEnum().getOrdinal());

        ew = (BEnumWritable)get("operationMode");
        json.put("operationMode",ew.getEnum().getOrdinal());
        
        return json;
    }
   

    ///List of the shared parameters
    public final static List<SharedParamProperty> sharedParams = new ArrayList(); 
    static {
        // Entries follow the same layout as the other devices: a label, a property name, an editor
        // kind, a null fourth argument, a permission and a flag.
        sharedParams.add(new SharedParamProperty("LMIO","name","readonly",null,BTilePermission.DEFAULT,true)); 
        sharedParams.add(new SharedParamProperty("Description", "description", "textbox", null,BTilePermission.configure,false)); 
        sharedParams.add(new SharedParamProperty("Sensor Number", "numberInRoom", "readonly", null,BTilePermission.DEFAULT,true)); 
        sharedParams.add(new SharedParamProperty("Level", "level", "readonly", null,BTilePermission.DEFAULT,true)); 
    }
    @Override
    public List<SharedParamProperty> getDeviceSharedParams() {
        return sharedParams;
    }

    @Override
    public String getDeviceXML() {
        // The general device XML holds the %SECTIONS% placeholder that the sections built below
        // replace.
        String xml = deviceGeneralXML(this);
        StringBuilder sb = new StringBuilder();
        
        sb.append("<section label=\"Daylight Parameters\" name=\"Daylight Parameters\">");
        // The minimum and maximum arguments repeat the bounds given in the range text, 0 and
        // 65535.5 here.
        sb.append(getXMLDOUBLE(this,getProperty("level"),"Level",0,65535.5,1,"0.0..65535.5","footcandle;fc;;;","",true));
        sb.append("</section>");
        sb.append("<section label=\"Advanced\" name=\"Advanced\">");
        
        sb.append(getXMLDOUBLE(this,getProperty("fadeRate"),"Fade Rate",0,100.0,1,"0.0..100.0","percent per second;%/s;;;","",false));
        
        sb.append(getXMLDOUBLE(this,getProperty("daySetpoint"),"Day Setpoint",0,255.0,1,"0.0..255.0","footcandle;fc;;;","",false));
        sb.append(getXMLDOUBLE(this,getProperty("nightSetpoint"),"Night Setpoint",0,255.0,1,"0.0..255.0","footcandle;fc;;;","",false));
        // Cut Off Delay is the one field here passed 0 where its neighbours pass 1, and its unit
        // is minutes.
        sb.append(getXMLDOUBLE(this,getProperty("offSetpointDelay"),"Cut Off Delay",0,30.0,0,"0.0..30.0","min;m;;;","",false));
        
        sb.append(getXMLDOUBLE(this,getProperty("setpointOn"),"Setpoint On",0,3000.0,1,"0.0..3000.0","footcandle;fc;;;","",false));
        // The option text maps the values 1 to 4 to multiples of the ON setpoint, from 1.25x to
        // 2.0x.
        sb.append(getXMLINT(this,getProperty("setpointOff"),"Setpoint Off","1=1.25x ON Setpoint,2=1.5x ON Setpoint,3=1.75x ON Setponit,4=2.0x ON Setpoint","","",false));
        
        sb.append(getXMLINT(this,getProperty("operationMode"),"Operation Mode","1=On/Off,2=Bi-Level,3=Tri-Level,4=Dimmer","","",false));
       
        
        sb.append("</section>");
        sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
        // Uses the numberInRoom Property constant directly, rather than looking it up by name with
        // getProperty.
        sb.append(getXMLINT(this,numberInRoom,"Number In Room","","","",true));

        sb.append("</section>");
        xml = xml.replace("%SECTIONS%",sb);
        return xml;
    }
}
