package com.belvanor.component;

import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.AlarmState;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardFilter;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.performance.PerformanceData;
import com.belvanor.dashboard.performance.PerformanceDataCompare;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BSceneType;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BTilePermissions;
import com.belvanor.util.CompTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.baja.agent.AgentList;
import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.ext.BAlarmSourceExt;
import javax.baja.control.BControlPoint;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.util.BFolder;
import javax.baja.util.BFormat;

import nhaystack.BHDict;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract dashboard group backed by a component: it holds the aggregate lighting, plug, area and
 * occupancy points. Parent and child group links are set through ord actions, and subclasses
 * decide how links are removed.
 */
public abstract class BWSGroupRoom
        extends BComponent implements DashboardGroup {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "key"

    /**
     * Slot for the {@code key} property.
     *
     * @see #getKey
     * @see #setKey
     */
    public static final Property key = newProperty(5, "", null);

    /**
     * Get the {@code key} property.
     *
     * @see #key
     */
    public String getKey() {
        return getString(key);
    }

    /**
     * Set the {@code key} property.
     *
     * @see #key
     */
    public void setKey(String v) {
        setString(key, v, null);
    }

    //endregion Property "key"

    //region Property "description"

    /**
     * Slot for the {@code description} property.
     *
     * @see #getDescription
     * @see #setDescription
     */
    public static final Property description = newProperty(0, "", null);

    /**
     * Get the {@code description} property.
     *
     * @see #description
     */
    public String getDescription() {
        return getString(description);
    }

    /**
     * Set the {@code description} property.
     *
     * @see #description
     */
    public void setDescription(String v) {
        setString(description, v, null);
    }

    //endregion Property "description"

    //region Property "lightKw"

    /**
     * Slot for the {@code lightKw} property.
     *
     * @see #getLightKw
     * @see #setLightKw
     */
    public static final Property lightKw = newProperty(1032, new BAddingNumericWattage(), null);

    /**
     * Get the {@code lightKw} property.
     *
     * @see #lightKw
     */
    public BAddingNumericWattage getLightKw() {
        return (BAddingNumericWattage) get(lightKw);
    }

    /**
     * Set the {@code lightKw} property.
     *
     * @see #lightKw
     */
    public void setLightKw(BAddingNumericWattage v) {
        set(lightKw, v, null);
    }

    //endregion Property "lightKw"

    //region Property "plugKw"

    /**
     * Slot for the {@code plugKw} property.
     *
     * @see #getPlugKw
     * @see #setPlugKw
     */
    public static final Property plugKw = newProperty(1032, new BAddingNumericWattage(), null);

    /**
     * Get the {@code plugKw} property.
     *
     * @see #plugKw
     */
    public BAddingNumericWattage getPlugKw() {
        return (BAddingNumericWattage) get(plugKw);
    }

    /**
     * Set the {@code plugKw} property.
     *
     * @see #plugKw
     */
    public void setPlugKw(BAddingNumericWattage v) {
        set(plugKw, v, null);
    }

    //endregion Property "plugKw"

    //region Property "area"

    /**
     * Slot for the {@code area} property.
     *
     * @see #getArea
     * @see #setArea
     */
    public static final Property area = newProperty(1032, new BAddingNumeric(), null);

    /**
     * Get the {@code area} property.
     * Area in feet
     *
     * @see #area
     */
    public BAddingNumeric getArea() {
        return (BAddingNumeric) get(area);
    }

    /**
     * Set the {@code area} property.
     * Area in feet
     *
     * @see #area
     */
    public void setArea(BAddingNumeric v) {
        set(area, v, null);
    }

    //endregion Property "area"

    //region Property "totalKw"

    /**
     * Slot for the {@code totalKw} property.
     *
     * @see #getTotalKw
     * @see #setTotalKw
     */
    public static final Property totalKw = newProperty(1032, new BAddingNumericWattage(), null);

    /**
     * Get the {@code totalKw} property.
     *
     * @see #totalKw
     */
    public BAddingNumericWattage getTotalKw() {
        return (BAddingNumericWattage) get(totalKw);
    }

    /**
     * Set the {@code totalKw} property.
     *
     * @see #totalKw
     */
    public void setTotalKw(BAddingNumericWattage v) {
        set(totalKw, v, null);
    }

    //endregion Property "totalKw"

    //region Property "powerDensity"

    /**
     * Slot for the {@code powerDensity} property.
     *
     * @see #getPowerDensity
     * @see #setPowerDensity
     */
    public static final Property powerDensity = newProperty(9, new BWSNumericPowerDensity(), null);

    /**
     * Get the {@code powerDensity} property.
     * lighKw/area
     *
     * @see #powerDensity
     */
    public BWSNumericPowerDensity getPowerDensity() {
        return (BWSNumericPowerDensity) get(powerDensity);
    }

    /**
     * Set the {@code powerDensity} property.
     * lighKw/area
     *
     * @see #powerDensity
     */
    public void setPowerDensity(BWSNumericPowerDensity v) {
        set(powerDensity, v, null);
    }

    //endregion Property "powerDensity"

    //region Property "occ"

    /**
     * Slot for the {@code occ} property.
     *
     * @see #getOcc
     * @see #setOcc
     */
    public static final Property occ = newProperty(1032, BStickyBooleanOrType.make(BFacets.makeBoolean("Occupied","Unoccupied")), null);

    /**
     * Get the {@code occ} property.
     *
     * @see #occ
     */
    public BStickyBooleanOrType getOcc() {
        return (BStickyBooleanOrType) get(occ);
    }

    /**
     * Set the {@code occ} property.
     *
     * @see #occ
     */
    public void setOcc(BStickyBooleanOrType v) {
        set(occ, v, null);
    }

    //endregion Property "occ"

    //region Property "afterHours"

    /**
     * Slot for the {@code afterHours} property.
     *
     * @see #getAfterHours
     * @see #setAfterHours
     */
    public static final Property afterHours = newProperty(1032, BStickyBooleanAndType.make(BFacets.makeBoolean("After Hours","Normal Hours")), null);

    /**
     * Get the {@code afterHours} property.
     *
     * @see #afterHours
     */
    public BStickyBooleanAndType getAfterHours() {
        return (BStickyBooleanAndType) get(afterHours);
    }

    /**
     * Set the {@code afterHours} property.
     *
     * @see #afterHours
     */
    public void setAfterHours(BStickyBooleanAndType v) {
        set(afterHours, v, null);
    }

    //endregion Property "afterHours"

    //region Property "level"

    /**
     * Slot for the {@code level} property.
     *
     * @see #getLevel
     * @see #setLevel
     */
    public static final Property level = newProperty(1032, BSimpleNumericWritable.make(BFacets.makeNumeric(UnitDatabase.getUnit("percent"),0,0,100)), null);

    /**
     * Get the {@code level} property.
     *
     * @see #level
     */
    public BSimpleNumericWritable getLevel() {
        return (BSimpleNumericWritable) get(level);
    }

    /**
     * Set the {@code level} property.
     *
     * @see #level
     */
    public void setLevel(BSimpleNumericWritable v) {
        set(level, v, null);
    }

    //endregion Property "level"

    //region Property "switchLock"

    /**
     * Slot for the {@code switchLock} property.
     *
     * @see #getSwitchLock
     * @see #setSwitchLock
     */
    public static final Property switchLock = newProperty(1032, BStickyBooleanAndType.make(BFacets.makeBoolean("Locked","Unlocked")), null);

    /**
     * Get the {@code switchLock} property.
     *
     * @see #switchLock
     */
    public BStickyBooleanAndType getSwitchLock() {
        return (BStickyBooleanAndType) get(switchLock);
    }

    /**
     * Set the {@code switchLock} property.
     *
     * @see #switchLock
     */
    public void setSwitchLock(BStickyBooleanAndType v) {
        set(switchLock, v, null);
    }

    //endregion Property "switchLock"

    //region Property "scene"

    /**
     * Slot for the {@code scene} property.
     *
     * @see #getScene
     * @see #setScene
     */
    public static final Property scene = newProperty(1034, BSimpleEnumWritable.make(BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE))), null);

    /**
     * Get the {@code scene} property.
     *
     * @see #scene
     */
    public BSimpleEnumWritable getScene() {
        return (BSimpleEnumWritable) get(scene);
    }

    /**
     * Set the {@code scene} property.
     *
     * @see #scene
     */
    public void setScene(BSimpleEnumWritable v) {
        set(scene, v, null);
    }

    //endregion Property "scene"

    //region Property "guiType"

    /**
     * Slot for the {@code guiType} property.
     * Indicates how this DashboardGroup will be displayed in the GUIs
     * @see #getGuiType
     * @see #setGuiType
     */
    public static final Property guiType = newProperty(0,"group", null);

    /**
     * Get the {@code guiType} property.
     * Indicates how this DashboardGroup will be displayed in the GUIs
     * @see #guiType
     */
    public String getGuiType() {
        return getString(guiType);
    }

    /**
     * Set the {@code guiType} property.
     * Indicates how this DashboardGroup will be displayed in the GUIs
     * @see #guiType
     */
    public void setGuiType(String v) {
        setString(guiType, v, null);
    }

    //endregion Property "guiType"

    //region Property "dashboardTags"

    /**
     * Slot for the {@code dashboardTags} property.
     * @see #getDashboardTags
     * @see #setDashboardTags
     */
    public static final Property dashboardTags = newProperty(0, BString.make("").getString(), null);

    /**
     * Get the {@code dashboardTags} property.
     * @see #dashboardTags
     */
    public String getDashboardTags() {
        return getString(dashboardTags);
    }

    /**
     * Set the {@code dashboardTags} property.
     * @see #dashboardTags
     */
    public void setDashboardTags(String v) {
        setString(dashboardTags, v, null);
    }

    //endregion Property "dashboardTags"

    //region Property "siteMap"

    /**
     * Slot for the {@code siteMap} property.
     * @see #getSiteMap
     * @see #setSiteMap
     */
    public static final Property siteMap = newProperty(0, "", null);

    /**
     * Get the {@code siteMap} property.
     * @see #siteMap
     */
    public String getSiteMap() {
        return getString(siteMap);
    }

    /**
     * Set the {@code siteMap} property.
     * @see #siteMap
     */
    public void setSiteMap(String v) {
        setString(siteMap, v, null);
    }

    //endregion Property "siteMap"

    //region Property "CCTOverrideProp"

    /**
     * Slot for the {@code CCTOverrideProp} property.
     * @see #getCCTOverrideProp
     * @see #setCCTOverrideProp
     */
    public static final Property CCTOverrideProp = newProperty(0, false, null);

    /**
     * Get the {@code CCTOverrideProp} property.
     * @see #CCTOverrideProp
     */
    public boolean getCCTOverrideProp() {
        return getBoolean(CCTOverrideProp);
    }

    /**
     * Set the {@code CCTOverrideProp} property.
     * @see #CCTOverrideProp
     */
    public void setCCTOverrideProp(boolean v) {
        setBoolean(CCTOverrideProp, v, null);
    }

    //endregion Property "CCTOverrideProp"

    //region Action "disableHistories"

    /**
     * Slot for the {@code disableHistories} action.
     * @see #disableHistories()
     */
    public static final Action disableHistories = newAction(16, null);

    /**
     * Invoke the {@code disableHistories} action.
     * @see #disableHistories
     */
    public void disableHistories() {
        invoke(disableHistories, null, null);
    }

    //endregion Action "disableHistories"

    //region Action "enableHistories"

    /**
     * Slot for the {@code enableHistories} action.
     * @see #enableHistories()
     */
    public static final Action enableHistories = newAction(16, null);

    /**
     * Invoke the {@code enableHistories} action.
     * @see #enableHistories
     */
    public void enableHistories() {
        invoke(enableHistories, null, null);
    }

    //endregion Action "enableHistories"

    //region Action "enableAllHistories"

    /**
     * Slot for the {@code enableAllHistories} action.
     * @see #enableAllHistories()
     */
    public static final Action enableAllHistories = newAction(16, null);

    /**
     * Invoke the {@code enableAllHistories} action.
     * @see #enableAllHistories
     */
    public void enableAllHistories() {
        invoke(enableAllHistories, null, null);
    }

    //endregion Action "enableAllHistories"

    //region Action "getPossibleParentOrds"

    /**
     * Slot for the {@code getPossibleParentOrds} action.
     * @see #getPossibleParentOrds()
     */
    public static final Action getPossibleParentOrds = newAction(4, null);

    /**
     * Invoke the {@code getPossibleParentOrds} action.
     * @see #getPossibleParentOrds
     */
    public BWSOrdList getPossibleParentOrds() {
        return (BWSOrdList) invoke(getPossibleParentOrds, null, null);
    }

    //endregion Action "getPossibleParentOrds"

    //region Action "getPossibleChildOrds"

    /**
     * Slot for the {@code getPossibleChildOrds} action.
     * @see #getPossibleChildOrds()
     */
    public static final Action getPossibleChildOrds = newAction(4, null);

    /**
     * Invoke the {@code getPossibleChildOrds} action.
     * @see #getPossibleChildOrds
     */
    public BWSOrdList getPossibleChildOrds() {
        return (BWSOrdList) invoke(getPossibleChildOrds, null, null);
    }

    //endregion Action "getPossibleChildOrds"

    //region Action "getParentOrds"

    /**
     * Slot for the {@code getParentOrds} action.
     * @see #getParentOrds()
     */
    public static final Action getParentOrds = newAction(4, null);

    /**
     * Invoke the {@code getParentOrds} action.
     * @see #getParentOrds
     */
    public BWSOrdList getParentOrds() {
        return (BWSOrdList) invoke(getParentOrds, null, null);
    }

    //endregion Action "getParentOrds"

    //region Action "getChildOrds"

    /**
     * Slot for the {@code getChildOrds} action.
     * @see #getChildOrds()
     */
    public static final Action getChildOrds = newAction(4, null);

    /**
     * Invoke the {@code getChildOrds} action.
     * @see #getChildOrds
     */
    public BWSOrdList getChildOrds() {
        return (BWSOrdList) invoke(getChildOrds, null, null);
    }

    //endregion Action "getChildOrds"

    //region Action "setChildGroupOrds"

    /**
     * Slot for the {@code setChildGroupOrds} action.
     * @see #setChildGroupOrds(BOrdList ords)
     */
    public static final Action setChildGroupOrds = newAction(4, BOrdList.make(new BOrd[0]), null);

    /**
     * Invoke the {@code setChildGroupOrds} action.
     * @see #setChildGroupOrds
     */
    public void setChildGroupOrds(BOrdList ords) {
        invoke(setChildGroupOrds, ords, null);
    }

    //endregion Action "setChildGroupOrds"

    //region Action "setParentGroupOrds"

    /**
     * Slot for the {@code setParentGroupOrds} action.
     * @see #setParentGroupOrds(BOrdList ords)
     */
    public static final Action setParentGroupOrds = newAction(4, BOrdList.make(new BOrd[0]), null);

    /**
     * Invoke the {@code setParentGroupOrds} action.
     * @see #setParentGroupOrds
     */
    public void setParentGroupOrds(BOrdList ords) {
        invoke(setParentGroupOrds, ords, null);
    }

    //endregion Action "setParentGroupOrds"

    //region Action "addChildGroupOrd"

    /**
     * Slot for the {@code addChildGroupOrd} action.
     * @see #addChildGroupOrd(BOrd ord)
     */
    public static final Action addChildGroupOrd = newAction(4, BOrd.make(""), null);

    /**
     * Invoke the {@code addChildGroupOrd} action.
     * @see #addChildGroupOrd
     */
    public void addChildGroupOrd(BOrd ord) {
        invoke(addChildGroupOrd, ord, null);
    }

    //endregion Action "addChildGroupOrd"

    //region Action "addParentGroupOrd"

    /**
     * Slot for the {@code addParentGroupOrd} action.
     * @see #addParentGroupOrd(BOrd ord)
     */
    public static final Action addParentGroupOrd = newAction(4, BOrd.make(""), null);

    /**
     * Invoke the {@code addParentGroupOrd} action.
     * @see #addParentGroupOrd
     */
    public void addParentGroupOrd(BOrd ord) {
        invoke(addParentGroupOrd, ord, null);
    }

    //endregion Action "addParentGroupOrd"

    //region Action "notifyChild"

    /**
     * Slot for the {@code notifyChild} action.
     * @see #notifyChild(BString message)
     */
    public static final Action notifyChild = newAction(4, BString.make(""), null);

    /**
     * Invoke the {@code notifyChild} action.
     * @see #notifyChild
     */
    public void notifyChild(BString message) {
        invoke(notifyChild, message, null);
    }

    //endregion Action "notifyChild"

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BWSGroupRoom.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/groups.png");

    @Override
    public BIcon getIcon() {
        return icon;
    }

    public String getIconURL() {
        return "/module/lmxm/com/belvanor/icons/default/groups.png";
    }

    public String getIconName() {
        return "groups.png";
    }

    /**
     * Maps a child point's slot name to the short suffix used in its history name. Insertion order
     * is kept, but lookups are by name only.
     */
    protected static Map<String, String> historyAbbr = new LinkedHashMap<String, String>();

    static {
        historyAbbr.put("lightKw", "lkw");
        historyAbbr.put("afterHours", "ah");
        historyAbbr.put("plugKw", "pkw");
        historyAbbr.put("powerDensity", "wft");
        historyAbbr.put("switchLock", "sl");
        historyAbbr.put("totalKw", "tkw");
    }

    protected static String normalHistoryName = "%parent.name%";

    /**
     * keyHistoryPrefix has a double underscore between the group name and the key, and a single
     * underscore before the point part.
     */
    protected static String keyHistoryPrefix = "%parent.parent.name%__%parent.parent.key%_";
    protected static String normalHistoryPrefix = "%parent.parent.name%_";

    /**
     * Renames every history extension sitting directly under a child point of this group. The
     * format is evaluated against the extension, so %parent% is the point and %parent.parent% is
     * this group. Children listed in historyAbbr get prefix + abbreviation. For example, key "7"
     * and child lightKw give "%parent.parent.name%__%parent.parent.key%_lkw". Any other child gets
     * prefix + its own point name.
     */
    public void updateHistoryNames() {
        String historyPrefix = normalHistoryPrefix;
        // A non-empty key, even a non-numeric one, switches to the keyed prefix. That makes the
        // group key part of every history name.
        if (!getKey().equals("")) {
            historyPrefix = keyHistoryPrefix;
        }
        String normalHistoryPath = historyPrefix + normalHistoryName;
		for (BComponent child : this.getChildComponents()) {
            for(BComponent child2: child.getChildComponents()) {
                if(child2 instanceof BHistoryExt) {
                    String name = historyAbbr.get(child.getName());
                    if (name == null)
                        name = normalHistoryPath;
                    else
                        name = historyPrefix + name;

                    BHistoryExt ext = (BHistoryExt) child2;
                    // The name is only set when it differs, so repeated calls on start and on key
                    // changes do not fire needless property changes on the extension.
                    if (!ext.getHistoryName().toString().equals(name))
                        ext.setHistoryName(BFormat.make(name));
                }
            }
        }
    }

    /**
     * Area facets are reapplied on every start: square feet, 0 decimals, range 0 to 1,000,000.
     */
    @Override
    public void descendantsStarted() throws Exception {
        super.descendantsStarted();
        
        BFacets areaFacets =  BFacets.makeNumeric(UnitDatabase.getUnit("square foot"), 0, 0, 1000000);
        getArea().setFacets(areaFacets);
        
        // History names are brought in line with the current key before the extensions are
        // enabled.
        updateHistoryNames();
        invoke(enableHistories, null);
    }
    
    /**
     * True only when every child group is manageable. A group with no children is manageable.
     */
    public boolean getManageable() {
      for(DashboardGroup child : getChildGroups()) {
        if(!child.getManageable()) {
          return false;
        }
      }
      return true;
    }

    /**
     * An empty or non-numeric key yields 0.
     */
    public int getKeyVal() {
        try {
            return Integer.parseInt(getKey());
        } catch (NumberFormatException n) {
            return 0;
        }
    }
    
    // Return a list of all network bridges whose haystack dict has the given tag
    public List<BWSNetworkBridge> allRoomsWithTag(String tag) {
        // Each matching bridge is leased before it is returned. Bridges without a BHDict
        // "haystack" slot are skipped. The second argument false makes a missing tag return null
        // rather than throw.
        List<BWSNetworkBridge> lobbies = new ArrayList<>();
        BWSNetworkBridge[] children= (BWSNetworkBridge[]) BSegManBacnet.findBACnetService().getChildren(BWSNetworkBridge.class);
        for(BWSNetworkBridge bridge: children) {
            Object h = bridge.get("haystack");
            if(h != null && h instanceof BHDict) {
                BHDict hDict = (BHDict) h;
                if(hDict.getDict().get(tag, false) != null) {
                    bridge.lease();
                    lobbies.add(bridge);
                }
            }
        }
        return lobbies;
    }

    /**
     * Changes are ignored until the component is running, so property loading during station start
     * neither renames histories nor notifies children.
     */
    @Override
    public void changed(Property prop, Context context) {
        if(!isRunning()) return;
        super.changed(prop, context);
        if(prop == key) {
            updateHistoryNames();
        }
        // The four control properties are posted, not invoked, so children are updated
        // asynchronously with the property name as the message.
        if(prop == afterHours || prop == switchLock || prop == scene || prop == level)
            post(notifyChild, BString.make(prop.getName()), context);
    }

    /**
     * Pushes the current output of the named property onto every child group through
     * setGroupValue. Nothing is pushed while the BACnet service is not steady. An unknown property
     * name is skipped.
     */
    public void doNotifyChild(BString message) {
        if(!BSegManBacnet.findService().isSteady()) return;
        for(DashboardGroup child: getChildGroups()) {
            Property p = getProperty(message.getString());
            if(p == null) continue;
            BControlPoint ctrlpoint = (BControlPoint)get(p);
            // newCopy gives each child its own value instance instead of sharing the one held by
            // this point.
            BValue value = ctrlpoint.getOutStatusValue().getValueValue().newCopy();
            child.setGroupValue(message.getString(), value);
        }
    }

    /**
     * Walks up through non-folder ancestors. The first BFolder reached decides the answer: true
     * only if it is named "GroupsCustom" (any case). Running out of parents gives false.
     */
    public boolean isCustom(BComplex group) {
        if(group == null) return false;
        if(group instanceof BFolder && group.getName().equalsIgnoreCase("GroupsCustom")) return true;
        if(!(group instanceof BFolder)) return isCustom(group.getParent());
        return false;
    }

    public boolean isCustom() {
        return isCustom(this.getParent());
    }

    /**
     * Only the direct parent is checked, unlike isCustom(), which searches upward.
     */
    public boolean isCustomRoot() {
        BComplex parent = getParent();
        return (parent instanceof BFolder) && (parent.getName().equalsIgnoreCase("GroupsCustom"));
    }

    public boolean isRoot() {
        BComplex parent = getParent();
        return(parent instanceof BFolder) && (parent.getName().equalsIgnoreCase("Groups"));
    }

    /**
     * Builds the list-view JSON. Target wattage is area × target density / 1000, so 2000 sq ft at
     * 0.8 W/sq ft gives 1.6 kW. The percent fields are added only when their target is non-zero,
     * which avoids dividing by zero.
     */
    public JSONObject toJSONListGroup() throws JSONException, IOException {
        JSONObject jsonobj = DashboardGroupHelper.toJSONMiniGroup(this);
        /*
         With area, calculate the floating point value in kW according to target lighting density. All in kW!!!
         */
        double targetLightingDensity = BWSGlobalConfig.get().getTargetLightingDensity();

        double currentWattage = getLightKw().getOut().getValue();

        double area = getArea().getOut().getValue();

        /* Convert from w/sqft to kW by dividing by 1000*/
        double targetWattage = area * targetLightingDensity / 1000.0;

        double currentDensity = getPowerDensity().getNumeric();

        /*
         These are the roots of the GroupsCustomTree and NetworkGroupsTree - indicate to the GUI that these
          nodes should be treated differently than other groups
         */
        if(!isCustomRoot() && !((isCustom() && getName().equals("NetworkGroups")))) {
            jsonobj.put("notiledata", false);
            jsonobj.put("currentDensity", DashboardGroupHelper.getMeasurement(currentDensity, "W/sq foot"));
            jsonobj.put("targetDensity", DashboardGroupHelper.getMeasurement(targetLightingDensity, "W/sq foot"));
            if (targetLightingDensity != 0) {
                jsonobj.put("percentDensity", DashboardGroupHelper.formatDecimal(currentDensity * 100 / targetLightingDensity));
            }
            jsonobj.put("densityStatus", DashboardGroupHelper.getColorForDensity(currentDensity, targetLightingDensity));
            jsonobj.put("currentWattage", DashboardGroupHelper.getMeasurement(currentWattage, "kW"));
            jsonobj.put("targetWattage", DashboardGroupHelper.getMeasurement(targetWattage, "kW"));
            if (targetWattage != 0) {
                jsonobj.put("percentWattage", DashboardGroupHelper.formatDecimal(currentWattage * 100 / targetWattage));
            }
            jsonobj.put("wattageStatus", DashboardGroupHelper.getColorForWattage(currentWattage, targetWattage));
            jsonobj.put("area", DashboardGroupHelper.getMeasurement(getArea().getNumeric(), "square foot"));
            jsonobj.put("siteMap", getSiteMap());
            jsonobj.put("CCTOverride", getCCTOverrideProp());
        }
        else {
            jsonobj.put("notiledata", true);
            JSONObject measurement = new JSONObject()
              .put("value", "--")
              .put("unit", "N/A");
            jsonobj.put("currentDensity", measurement);

            measurement = new JSONObject()
              .put("value", "")
              .put("unit", "");
            jsonobj.put("targetDensity", measurement);

            jsonobj.put("percentDensity", "");
            jsonobj.put("densityStatus", "gray");

            measurement = new JSONObject()
                    .put("value", "--")
                    .put("unit", "N/A");
            jsonobj.put("currentWattage", measurement);

            measurement = new JSONObject()
                    .put("value", "")
                    .put("unit", "");
            jsonobj.put("targetWattage", measurement);

            jsonobj.put("percentWattage", "");
            jsonobj.put("wattageStatus", "gray");
            jsonobj.put("area", DashboardGroupHelper.getMeasurement(0.0, ""));
        }
        jsonobj.put("type", getGuiType());

        jsonobj.put("alert", getAlarmState().toJSON());
        jsonobj.put("pastAlert", getPastAlarmState().toJSON());
        jsonobj.put("isOccupied", getOcc().getBoolean());
        jsonobj.put("totalUsage", DashboardGroupHelper.formatDecimal(getLightKw().getOut().getValue()));

        jsonobj.put("total", getChildGroups().size());
       
        // "children" repeats "total", the count of child groups. It does not count devices.
        jsonobj.put("children", jsonobj.getInt("total"));
        jsonobj.put("childrenType", "Objects");
        return jsonobj;
    }

    @Override
    public JSONObject toJSONGroupsViewModel(DashboardFilter filter, BTilePermissions permissions) throws JSONException, IOException {
        return DashboardGroupHelper.toJSONGroupsViewModel(this, filter, getLightKw().getNumeric(), getArea().getNumeric(), permissions);
    }

    public static final Property[] propsToLinkToParentGroup =
            {
                    lightKw,
                    plugKw,
                    area,
                    totalKw,
                    occ
            };

    /**
     * Only the metric "power-consumption" is mapped, to lightKw.
     */
    private static Map<String, Property> metricToPoint = new LinkedHashMap<>();
    static {
        metricToPoint.put("power-consumption", lightKw);
    }

    /**
     * The custom root and the custom "NetworkGroups" group return empty performance data, the same
     * exclusion as in toJSONListGroup.
     */
    public PerformanceData getPerformanceData(String metric, String criteria) {
        if((isCustom() && getName().equals("NetworkGroups")) || isCustomRoot()) {
            return new PerformanceData();
        }
        BAddingNumericWattage source = (BAddingNumericWattage)get(metricToPoint.get(metric));
        return source.getPerformanceData(criteria);
    }

    /**
     * Uses the same metric lookup as getPerformanceData. The custom-root exclusion does not apply
     * here.
     */
    public PerformanceDataCompare getPerformanceDataCompare(String metric, long time1, long time2, long time3) {
        BAddingNumericWattage source = (BAddingNumericWattage)get(metricToPoint.get(metric));
        return source.getPerformanceDataCompare(time1, time2, time3);
    }

    public JSONObject toJSONLeaderInfo() {
        return DashboardGroupHelper.toJSONLeaderInfo(this, getArea().getOut().getValue(), getLightKw());
    }

    /**
     * Sorts rooms by numeric key, highest first: keys 3 and 10 put 10 first. Non-numeric or empty
     * keys count as 0.
     */
    public static Comparator<BWSGroupRoom> comparatorByKey =
            new Comparator<BWSGroupRoom>() {
                @Override
                public int compare(BWSGroupRoom lobby1, BWSGroupRoom lobby2) {
                    return lobby2.getKeyVal() - lobby1.getKeyVal();
                }
            };

    /**
     * Only history extensions directly under each child component are touched. Deeper extensions
     * are left as they are.
     */
    private void _enableHistories(boolean enable) {
        BComponent[] children = this.getChildComponents();
        for (BComponent child : children) {
            for(BComponent child2: child.getChildComponents()) {
                if(child2 instanceof BHistoryExt) {
                    BHistoryExt ext = (BHistoryExt) child2;
                    ext.setEnabled(enable);
                }
            }
        }
    }

    public void doEnableHistories() {
        _enableHistories(true);
    }

    /**
     * Same effect as doEnableHistories.
     */
    public void doEnableAllHistories() {
        _enableHistories(true);
    }

    public void doDisableHistories() {
        _enableHistories(false);
    }

    /**
     * A null or empty set gives BWSOrdList.DEFAULT. Otherwise the ords follow the set's iteration
     * order.
     */
    public static BWSOrdList ordListFromSet(Set<DashboardGroup> links) {
        if(links == null || links.size() == 0) return BWSOrdList.DEFAULT;
        BOrd[] ords = new BOrd[links.size()];
        Iterator<DashboardGroup> iter = links.iterator();
        for(int i = 0; i < links.size(); i++) {
            DashboardGroup link = iter.next();
            ords[i] = link.getSlotPathOrd();
        }
        return new BWSOrdList(BOrdList.make(ords));
    }

    public BWSOrdList doGetPossibleParentOrds() {
        return ordListFromSet(BSegManBacnet.findService().getPossibleParentGroups(this));
    }

    public BWSOrdList doGetPossibleChildOrds() {
        return ordListFromSet(BSegManBacnet.findService().getPossibleChildGroups(this));
    }

    public BWSOrdList doGetParentOrds() {
        Set<DashboardGroup> links = getParentGroups();
        return ordListFromSet(links);
    }

    public BWSOrdList doGetChildOrds() {
        Set<DashboardGroup> links = getChildGroups();
        return ordListFromSet(links);
    }

    /**
     * Resolution, cast or link errors are printed and swallowed, so one bad ord does not stop
     * doSetChildGroupOrds from adding the rest.
     */
    public void doAddChildGroupOrd(BOrd ord) {
        try {

            BComponent link = (BComponent) ord.resolve(Sys.getStation()).get();
            addChildGroup(link);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void doAddParentGroupOrd(BOrd ord) {
        try {
            BComponent link = (BComponent) ord.resolve(Sys.getStation()).get();
            addParentGroup(link);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void doRemoveChildGroups();
    public abstract void doRemoveParentGroups();

    /**
     * Replaces the child links: all existing links are removed first. Ords that fail to resolve
     * are skipped, so fewer links than ords may remain.
     */
    public void doSetChildGroupOrds(BOrdList ords) {
        // remove all current child group links
        doRemoveChildGroups();
        BOrd[] ordArr = ords.toArray();
        for(BOrd ord : ordArr) {
            doAddChildGroupOrd(ord);
        }
    }

    /**
     * Same replace-then-add rule for parent links. Failed ords are skipped.
     */
    public void doSetParentGroupOrds(BOrdList ords) {
        // remove all current parent group links
        doRemoveParentGroups();
        BOrd[] ordArr = ords.toArray();
        for(BOrd ord : ordArr) {
            doAddParentGroupOrd(ord);
        }
    }

    /**
     * Devices come only through the child groups. Duplicates are merged by set equality, keeping
     * first-seen order.
     */
    @Override
    public Set<DashboardDevice> getDevices() {
        Set<DashboardGroup> children = getChildGroups();
        Set<DashboardDevice> devices = new LinkedHashSet<>();
        for(DashboardGroup child : children) {
            Set<DashboardDevice> childDevices = child.getDevices();
            devices.addAll(childDevices);
        }
        return devices;
    }

    @Override
    public String getGUIDisplayName() {
        // A blank or whitespace-only description falls back to the unescaped slot name.
        return getDescription().trim().equals("") ? SlotPath.unescape(getName()) : getDescription();
    }
    
    @Override
    public AgentList getAgents(Context context) {
       AgentList agents = super.getAgents(context);
       // Moves the dashboard group view to the end of this component's agent list.
       agents.toBottom("lmxm:DashboardGroupView");
       return agents;
    }

    @Override
    public void setGroupValue(String group_key, BValue value) {
        CompTool.updateValue(this, group_key, value);
    }

    @Override
    public BValue getGroupValue(String group_key) {
        // Looks up a slot by name, which gives null when no such slot exists.
        return get(group_key);
    }

    @Override
    public String getIconNType() {
        return "Group";
    }

    /**
     * Own alarm first: if powerDensity is in alarm, the time is how long it has been in its
     * current state, without milliseconds. Otherwise the first alarming child wins. Which child is
     * first depends on the iteration order of getChildGroups, and the check recurses through the
     * tree.
     */
    @Override
    public AlarmState getAlarmState() {
        boolean hasAlert = false;
        String time = "";
        if(getPowerDensity().getOutStatusValue().getStatus().isAlarm()) {
            BAbsTime currTime = getPowerDensity().getAlarmExt().getTimeInCurrentState();
            time = currTime.toString(BFacets.make("showMilliseconds", BBoolean.make(false)));
            hasAlert = true;
        }
        else {
            Set<DashboardGroup> children = getChildGroups();
            for(DashboardGroup child : children) {
                AlarmState alert = child.getAlarmState();
                if(alert.isAlarming()) {
                    hasAlert = true;
                    time = alert.getTime();
                    break;
                }
            }
        }
        return new AlarmState(hasAlert, time);
    }

    /**
     * Acknowledges every unacknowledged alarm raised by this group's powerDensity source, then
     * does the same for every child group, so one call clears the whole subtree. It always returns
     * true, even when there is no alarm extension or the database read fails.
     */
    @Override
    public boolean clearAlarm() {

        BAlarmSourceExt[] exts = getPowerDensity().getChildren(BAlarmSourceExt.class);

        if(exts.length == 0) {
            Log.getLog("com.belvanor.component")
                    .error("Group " + getName() + " has no alarm extension");
        } else if(exts.length > 1) {
            // keep only the extension named "alarmExt"
            List<BAlarmSourceExt> copyList = new ArrayList<>();
            for(BAlarmSourceExt ext : exts) {
                if(!ext.getName().equalsIgnoreCase("alarmExt")) copyList.add(ext);
            }
            for(BAlarmSourceExt ext : copyList) {
                getPowerDensity().remove(ext);
            }
        }
        BAlarmDatabase db = ((BAlarmService) Sys.getService(BAlarmService.TYPE)).getAlarmDb();
        try{
            Cursor cursor = db.getAlarmsForSource(getPowerDensity().getAlarmExt().getSourceOrd());
            while(cursor.next()) {
                BAlarmRecord record = (BAlarmRecord) cursor.get();
                if(!record.isAcknowledged()) record.ackAlarm();
            }
            // Saving the database makes the acknowledgements persist. An IOException from the
            // cursor or the save is only printed, and the child groups are still cleared.
            db.save();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        Set<DashboardGroup> children = getChildGroups();
        for(DashboardGroup child : children) {
            child.clearAlarm();
        }
        return true;
    }

    /**
     * Reports an unacknowledged alarm on this group's powerDensity, with the time of the oldest
     * unacknowledged record. The search starts from now, so if no unacknowledged record is found
     * the time shown is the current time. The time uses a 12-hour clock with an AM/PM marker. If
     * there is no alarm here, the first child whose past alarm state is alarming supplies the
     * result, and the check recurses down the group tree.
     */
    @Override
    public AlarmState getPastAlarmState() {
        boolean hasAlert = false;
        String time = "";
        if(getPowerDensity().getOutStatusValue().getStatus().isUnackedAlarm()) {
            try {
                BAlarmService alarmService = (BAlarmService) Sys.getService(BAlarmService.TYPE);
                BAlarmDatabase db = alarmService.getAlarmDb();
                BOrd ord = getPowerDensity().getAlarmExt().getSourceOrd();
                Cursor cursor = db.getAlarmsForSource(ord);
                BAbsTime oldestAlarm = BAbsTime.now();
                while(cursor.next()) {
                    BAlarmRecord record = (BAlarmRecord) cursor.get();
                    if(!record.isAcknowledged()) {
                        BAbsTime t = record.getTimestamp();
                        if(oldestAlarm.isAfter(t)) oldestAlarm = t;
                    }
                }

                // These assignments come after the cursor loop. A missing alarm service or an
                // IOException therefore leaves hasAlert false and time empty, as if nothing were
                // alarming.
                hasAlert = true;
                time = DateTimeFormat.forPattern("dd/MM/yyyy @ hh:mmaa").print(new DateTime(oldestAlarm.getMillis()));

            } catch(ServiceNotFoundException e) {

            } catch(IOException e) {

            }
        }
        else {
            Set<DashboardGroup> children = getChildGroups();
            for(DashboardGroup child : children) {
                AlarmState alert = child.getPastAlarmState();
                if(alert.isAlarming()) {
                    hasAlert = true;
                    time = alert.getTime();
                    break;
                }
            }
        }
        return new AlarmState(hasAlert, time);
    }

    /**
     * Collects the BWSGroupRoomLink ancestors, nearest first. It stops at the first one that is
     * custom or a root, and that one is not included. Other component types on the way up are
     * passed over.
     */
    public ArrayList<BWSGroupRoomLink> getParentGroupsFromComponentSpace() {
        ArrayList<BWSGroupRoomLink> to_ret = new ArrayList<>();
        BComplex ancestor = getParent();
        while(ancestor != null) {
            if(ancestor instanceof BWSGroupRoomLink) {
                BWSGroupRoomLink group_ancestor = (BWSGroupRoomLink) ancestor;
                // Filter out all branches of the tree not from the NetworkGroups org
                if(group_ancestor.isCustom()) {
                    return to_ret;
                }
                else if(group_ancestor.isRoot()) {
                    return to_ret;
                }
                else {
                    to_ret.add(group_ancestor);
                }
            }
            ancestor = ancestor.getParent();
        }
        return to_ret;
    }

    /**
     * The tags are this group's display name, its GUI type, then the display names of the link
     * ancestors, all in lowercase.
     */
    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        tags.add(getGUIDisplayName().toLowerCase());
        tags.add(getGuiType().toLowerCase());
        for(DashboardGroup parent: getParentGroupsFromComponentSpace()) {
            tags.add(parent.getGUIDisplayName().toLowerCase());
        }
        return tags;
    }

    /**
     * Joins the tags with commas and no trailing comma, e.g. ["lobby","group"] becomes
     * "lobby,group". An empty list stores "".
     */
    public void updateTags() {
        List<String> tags = getTags();
        String joined = "";
        for(int i = 0; i<tags.size(); i++) {
            if(i <= tags.size() - 2) {
                joined += tags.get(i) + ",";
            }
            else {
                joined += tags.get(i);
            }
        }
        setDashboardTags(joined);
    }

    /**
     * Splits the stored tags on commas. An empty dashboardTags value yields one empty-string tag,
     * and a tag that itself contains a comma comes back as two.
     */
    public List<String> getTagList() {
        List<String> tags = new ArrayList<>();
        String[] sTags = getDashboardTags().split(",");
        for(int i = 0; i<sTags.length; i++) {
            tags.add(sTags[i]);
        }
        return tags;
    }

    public void printTags(List<String> tag) {
        int count = 0;
        for(String s : tag) {
            count += 1;
        }
    }
    
}
