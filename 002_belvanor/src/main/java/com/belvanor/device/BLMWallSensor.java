package com.belvanor.device;

import com.belvanor.dashboard.SharedParamProperty;

import java.util.List;

import javax.baja.log.Log;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * BLMWallSensor is a wall switch with an occupancy sensor: its buttons are those of a switch,
 * its sensor settings (message 103) are the IRB points of an occupancy sensor (see BLMSensor).
 */
public class BLMWallSensor extends BLMSwitch
{
    public int getSensorNumberInRoom()
    {
        return getInt(sensorNumberInRoom);
    }

    public void setSensorNumberInRoom(int number)
    {
        setInt(sensorNumberInRoom, number, null);
    }

    public Type getType()
    {
        return TYPE;
    }

    /*
     * The sensitivity points of the sensor (see BLMSensor).
     */
    public static final String[] _pir_points = BLMSensor._pir_points;

    /** The sensitivity points this sensor has. */
    protected String[] _points = BLMSensor._dt_points;

    /**
     * Add the sensor settings points that are missing.
     */
    public void createPoints()
    {
        // Uses the dual technology list, so all sensitivity and detection scheme points are added.
        BLMSensor.createSensorPoints(this, _points);
    }

    public String getDeviceXML()
    {
        // String.replace inserts the sensor section before every "  </node>" in the switch XML.
        // The two leading spaces must match exactly, or the section is left out.
        return super.getDeviceXML().replace("  </node>", BLMSensor.getSensorXML(this) + "  </node>");
    }

    public JSONObject toRoomReportJson()
    {
        JSONObject obj = super.toRoomReportJson();
        obj.put("sensorNum", getSensorNumberInRoom());
        return obj;
    }

    public String getGUIDeviceType()
    {
        return BLMSensor.GUI_DEVICE_TYPE;
    }

    public String getGUIDeviceTypeSummaryName()
    {
        return BLMSensor.GUI_DEVICE_SUMMARY_NAME;
    }

    public List<SharedParamProperty> getDeviceSharedParams()
    {
        return sharedParams;
    }

    /**
     * This is the same list object as BLMSensor's, so wall sensors show the sensor rows, and a
     * change to one list changes both.
     */
    public static final List<SharedParamProperty> sharedParams = BLMSensor.sharedParams;

    public BLMWallSensor(long serialNumber, int lmclass, int lmtype)
    {
        super(serialNumber, lmclass, lmtype);
    }

    public BLMWallSensor()
    {
    }

    public static final Property sensorNumberInRoom = newProperty(1, 0, null);
    public static final Type TYPE = Sys.loadType(BLMWallSensor.class);
    /**
     * Logs under the BLMSensor name, so messages from both classes share one log.
     */
    public static final Log log = Log.getLog("BLMSensor");
}
