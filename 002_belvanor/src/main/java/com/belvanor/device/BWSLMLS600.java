/*
 * Represents a dual-loop daylight controller on top of BLMLS. It reports two measured levels, up
 * and down, plus a dimming setpoint, both in the room report JSON and in the config XML that fills
 * the %SECTIONS% placeholder. A static shared-parameter list exposes name, description, sensor
 * number and the two levels. Unlike the closed- and open-loop controllers, both constructors run
 * init.
 */
package com.belvanor.device;

import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Dual loop daylight controller (LMLS-600).
 */
public class BWSLMLS600  extends BLMLS
{
    ////////////////////////////////////////////////////////////////
    // Property Accesors
    ////////////////////////////////////////////////////////////////

    /** <code>Type</code> information */
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSLMLS600.class);

    /**
     * The no-arg path also calls init, so both construction paths set the same name and type.
     */
    public BWSLMLS600(){init();}
    public BWSLMLS600(long serialNumber, int lmclass, int lmtype) {
        super(serialNumber,lmclass,lmtype);
        init();
    }
    private void init() {
        setDeviceName("Daylight Controller Dual Loop");
        setDeviceType("LMLS-600");
    }
   

    ////////////////////////////////////////////////////////////////
    // DB Import Information
    ////////////////////////////////////////////////////////////////

    private final static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMLS600.png");
    @Override
    public BIcon getIcon()
    {
      return icon;
    }


    @Override
    public String getIconURL() {
        return "/module/lmxm/com/belvanor/icons/default/LMLS600.png";
    }
    @Override
    public String getIconName() {
        return "LMLS600.png";
    }

    
    @Override
    public JSONObject toRoomReportJson(){
        // Starts from the superclass JSON and adds three values. The casts require children named
        // up and down that are BNumericPoint, and dimmingSetpoint as a BNumericWritable.
        JSONObject json = super.toRoomReportJson();
       
       
        BNumericPoint upPoint = (BNumericPoint)get("up");
        json.put("up",upPoint.getNumeric());

        BNumericPoint downPoint = (BNumericPoint)get("down");
        json.put("down",downPoint.getNumeric());

        BNumericWritable dw = (BNumericWritable)get("dimmingSetpoint");
        // Unlike up and down, this value is read from a writable point.
        json.put("dimmingSetpoint",dw.getNumeric());

        return json;
    }

    // ========================================================
    // Interchangeability (begin)
    // ========================================================
   
    ///List of the shared parameters
    public final static List<SharedParamProperty> sharedParams = new ArrayList();
    static {
        // The up and down entries use the raw property names as their display labels.
        sharedParams.add(new SharedParamProperty("LMIO","name","readonly",null, BTilePermission.DEFAULT,true));
        sharedParams.add(new SharedParamProperty("Description", "description", "textbox", null, BTilePermission.configure,false));
        sharedParams.add(new SharedParamProperty("Sensor Number", "numberInRoom", "readonly", null, BTilePermission.DEFAULT,true));
        sharedParams.add(new SharedParamProperty("up", "up", "readonly", null, BTilePermission.DEFAULT,true));
        sharedParams.add(new SharedParamProperty("down", "down", "readonly", null, BTilePermission.DEFAULT,true));
    }
    @Override
    public List<SharedParamProperty> getDeviceSharedParams() {
        // Returns the static list itself, so changes made by a caller are shared by all instances.
        return sharedParams;
    }

    @Override
    public String getDeviceXML() {
        String xml = deviceGeneralXML(this);
        StringBuilder sb = new StringBuilder();

        sb.append("<section label=\"Daylight Parameters\" name=\"Daylight Parameters\">");
        // Up Level allows 0..65535.5, while Down Level and Dimming Setpoint share the narrower
        // 0..65.5355 range. In each case the minimum and maximum arguments match the range text.
        sb.append(getXMLDOUBLE(this,getProperty("up"),"Up Level",0,65535.5,1,"0.0..65535.5","footcandle;fc;;;","",true));
        sb.append(getXMLDOUBLE(this,getProperty("down"),"Down Level",0,65.5355,4,"0.0..65.5355","footcandle;fc;;;","",true));
        sb.append("</section>");
        sb.append("<section label=\"Advanced\" name=\"Advanced\">");
        // Dimming Setpoint is passed 3 where Down Level is passed 4, and true where the
        // closed-loop controller passes false for its setpoints.
        sb.append(getXMLDOUBLE(this,getProperty("dimmingSetpoint"),"Dimming Setpoint",0,65.5355,3,"0.0..65.5355","footcandle;fc;;;","",true));
        sb.append("</section>");
        sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");
        // Refers to the numberInRoom Property constant rather than looking it up by name.
        sb.append(getXMLINT(this,numberInRoom,"Number In Room","","","",true));
       

        sb.append("</section>");
        // Every %SECTIONS% occurrence in the general XML is replaced with the three sections.
        xml = xml.replace("%SECTIONS%",sb);
        return xml;
    }


    // ========================================================
    // Interchangeability (end)
    // ========================================================
}
