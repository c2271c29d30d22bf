package com.belvanor.dashboard;

import com.belvanor.enums.BTilePermission;

import java.io.IOException;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

import org.json.JSONException;
import org.json.JSONObject;

public interface DashboardDevice
{

    public JSONObject toJSONDevice()
            throws JSONException, IOException;

    public JSONObject toJSONMiniDevice()
            throws JSONException, IOException;

    public List<SharedParamProperty> getDeviceSharedParams();

    public Property getDeviceProperty(String propertyName);

    public BValue getDeviceValue(String propertyName);

    public String getGUIDeviceType();

    public String getGUIDeviceTypeSummaryName();

    public String getIconURL();

    public String getGUIDisplayName();

    /**
     * updateFromJSON
     * <p>
     * Updates the device from a JSON object and returns the resulting JSON object.
     *
     * @param json
     * @param context
     * @param permission - the permission of the client requesting the update
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public JSONObject updateFromJSON(JSONObject json, Context context, BTilePermission permission)
            throws JSONException, IOException;

    public DashboardGroup getGroup();

    public List<String> getTags();

    public BOrd getHandleOrd();

    public BComponent getComponent();

    public void lease();
}
