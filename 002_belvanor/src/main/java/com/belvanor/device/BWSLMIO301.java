/*
 * Models an exterior photocell module as a BLMDevice with one added integer property,
 * numberInRoom. The light level is read from a child named levelIn, both for the room report JSON
 * and for the config XML. That XML fills the %SECTIONS% placeholder of the general device XML with
 * an Advanced section, an empty hidden Read Only section and the serialised BFCEvent children.
 * Fixed GUI type strings, a static shared-parameter list and an added "Photocell" tag identify the
 * device to the dashboard side.
 */
package com.belvanor.device;

import com.belvanor.component.BFCEvent;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BTilePermission;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BNumericPoint;
import javax.baja.log.Log;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Exterior photocell module (LMIO_301).
 */
public class BWSLMIO301  extends BLMDevice 
{
    ////////////////////////////////////////////////////////////////
    // Property Accesors
    ////////////////////////////////////////////////////////////////
    
    /** Property "numberInRoom" */
    public static final Property numberInRoom = newProperty(1, 0, null);

    /** Property "numberInRoom" accessor methods */
    public int getNumberInRoom() { return getInt(numberInRoom); }
    /**
     * Writes through setInt, so the change goes through the component property system;
     * numberInRoom is declared with a default of 0.
     */
    public void setNumberInRoom(int v) { setInt(numberInRoom, v, null); }

    /** <code>Type</code> information */
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSLMIO301.class);
    
    public BWSLMIO301(long serialNumber, int lmclass, int lmtype) {
        super(serialNumber,lmclass,lmtype);
        init();
    }

    public BWSLMIO301(){
        init();
    }

    private void init(){
        setDeviceName("Exterior Photocell Module");
        setDeviceType("LMIO_301");
    }

    ////////////////////////////////////////////////////////////////
    // DB Import Information
    ////////////////////////////////////////////////////////////////

    public static final Log log =  Log.getLog("com.belvanor.device");

    /**
     * Built once per class from the module's 16x16 image and returned unchanged by getIcon.
     */
    private final static BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/LMIO301.png");
    @Override
    public BIcon getIcon()
    {
      return icon;
    }
    /**
     * Returned by getGUIDeviceType: a lowercase key, paired with the capitalised summary name
     * returned by getGUIDeviceTypeSummaryName.
     */
    public static final String GUI_DEVICE_TYPE = "lmio301s";
    public static final String GUI_DEVICE_SUMMARY_NAME = "LMIO301s";

    // ========================================================
    // Interchangeability (begin)
    // ========================================================


    @Override
    public String getIconURL() {
        return "/module/lmxm/com/belvanor/icons/default/LMIO301.png";
    }
    @Override
    public String getIconName() {
        return "LMIO301.png";
    }
    @Override
    public JSONObject toRoomReportJson() {
        // Extends the superclass report rather than replacing it. The cast and getNumeric require
        // a child named levelIn that is a BNumericPoint. The sensor number is written under the
        // short key "num".
        JSONObject json = super.toRoomReportJson();
        BNumericPoint point = (BNumericPoint)get("levelIn");
        json.put("levelIn",point.getNumeric());
        json.put("num",getNumberInRoom());

        return json;
    }
    @Override 
    public  String getGUIDeviceType(){return GUI_DEVICE_TYPE;}
    @Override 
    public  String getGUIDeviceTypeSummaryName(){return GUI_DEVICE_SUMMARY_NAME;}

    ///List of the shared parameters
    public final static List<SharedParamProperty> sharedParams = new ArrayList(); 
    static {
        sharedParams.add(new SharedParamProperty("LMIO","name","readonly",null,BTilePermission.DEFAULT,true)); 
        sharedParams.add(new SharedParamProperty("Description", "description", "textbox", null,BTilePermission.configure,false)); 
        sharedParams.add(new SharedParamProperty("Sensor Number", "numberInRoom", "readonly", null,BTilePermission.DEFAULT,true)); 
        sharedParams.add(new SharedParamProperty("Level", "levelIn", "readonly", null,BTilePermission.DEFAULT,true)); 
    }
    /**
     * Returns the static list itself, so any caller that modifies it changes the list for every
     * instance of this type.
     */
    public List<SharedParamProperty> getDeviceSharedParams() {
        return sharedParams;
    }
    @Override
    public String getDeviceXML() {
        // deviceGeneralXML supplies the common device markup containing %SECTIONS%. The loop below
        // builds the device-specific sections that replace it.
        String xml = deviceGeneralXML(this);
        StringBuilder sb = new StringBuilder();
        
        sb.append("<section label=\"Advanced\" name=\"Advanced\">");
        // Level is written as an integer field with the range text 0..6000 and a footcandle unit
        // descriptor.
        sb.append(getXMLINT(this,getProperty("levelIn"),"Level","0..6000","footcandle;fc;;;","",true));
        sb.append("</section>");
        // The hidden Read Only section is emitted with no fields inside it.
        sb.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">");


        sb.append("</section>");

        sb.append("<events>");
        // Each BFCEvent child serialises itself with toXML. With no such children the output is an
        // empty events element.
        BFCEvent[] events = (BFCEvent[])getChildren(BFCEvent.class);
        for(int i = 0;i < events.length;i ++){
            sb.append(events[i].toXML());
        }
        sb.append("</events>");

        // String.replace substitutes every occurrence of the placeholder. If the general XML has
        // none, it is returned without the sections.
        xml = xml.replace("%SECTIONS%",sb);
        return xml;
    }
    
    @Override
    public List<String> getTags(){
        // Adds to the list returned by the superclass, so that list must be modifiable.
        List<String> tags = super.getTags();
        tags.add("Photocell");
        return tags;
    }

    
      // ========================================================
      // Interchangeability (end)
      // ========================================================
}
