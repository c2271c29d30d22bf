/*
 * Declares what each dashboard group exposes: JSON views for lists, the groups view and leader
 * info, current and past alarm state, a parent and child hierarchy of other groups, the devices it
 * holds, descriptive settings, tags and performance data. The filters in this package rank and
 * select groups through toJSONLeaderInfo and the alarm states, and devices build their own tags on
 * top of getTags.
 */
package com.belvanor.dashboard;

import com.belvanor.dashboard.performance.PerformanceData;
import com.belvanor.dashboard.performance.PerformanceDataCompare;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.service.BTilePermissions;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

import org.json.JSONException;
import org.json.JSONObject;

public interface DashboardGroup {

    JSONObject toJSONListGroup() throws JSONException, IOException;
	JSONObject toJSONGroupsViewModel(DashboardFilter filter, BTilePermissions permissions) throws JSONException, IOException;
    /**
     * The filters expect a "usage" object and the trouble filter also a "goalUsage" object, each
     * with a numeric "value"; the bottom filter treats a missing value as a tie, while the trouble
     * filter lets the error propagate.
     */
    JSONObject toJSONLeaderInfo();

    /**
     * The trouble filter counts a group when either the current or the past state reports
     * alarming.
     */
    AlarmState getAlarmState();
    AlarmState getPastAlarmState();
    boolean clearAlarm();

    boolean isCustom();
    boolean isCustomRoot();
    boolean isRoot();

    void addParentGroup(BComponent parentGroups) throws Exception;
    void removeChildGroup(DashboardGroup childGroup) throws Exception;
    void addChildGroup(BComponent childGroup) throws Exception;
    Set<DashboardGroup> getChildGroups();
    Set<DashboardGroup> getParentGroups();
    boolean isParentGroup(DashboardGroup dg);

    String getIconURL();
    BOrd getHandleOrd();
    BOrd getSlotPathOrd();
    String getGUIDisplayName();
    String getGuiType();
    long getGroupNumber();
    
    void setDescription(String descriptionArg);
    String getDescription();
    void setSiteMap(String siteMapOrdinalArg);
    String getSiteMap();
    void setCCTOverrideProp(boolean cctOverRideProp);
    boolean getCCTOverrideProp();
    
    
    
    void setGroupValue(String property, BValue value);
	BValue getGroupValue(String property);
    PerformanceData getPerformanceData(String interval, String usageType);
    PerformanceDataCompare getPerformanceDataCompare(String startTime, long annualPowerCosts, long annualEnergyUsage, long numberOfResults);
    boolean isParentable();
    Set<DashboardDevice> getDevices();
    /**
     * DashboardDeviceRemote appends two entries to the returned list, so the list must support
     * add.
     */
    List<String> getTags();
    boolean getManageable();
    String getIconNType();
    void doSetDRMode(BLoadShedState newDRMode);
    void updateTags();
    List<String> getTagList();
    
}
