/*
 * Represents a room, panel or panel group whose data lives in another component, reached by
 * resolving the container ord against the station. buildDevices walks the point folders under that
 * component and turns them into dashboard device entries by name prefix. linkPointFolder wires
 * points from a Niagara point folder into this group's own properties, and updateHistoryNames
 * renames the history extensions under its children with a parent-based prefix. The group reports
 * no child groups and ignores attempts to add one, and it is never manageable.
 */
package com.belvanor.component;

import com.tridium.nd.point.BNiagaraPointFolder;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardDeviceRemote;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.device.BLMButton;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BLMLoad;
import com.belvanor.device.BLMSensor;
import com.belvanor.device.BLMSwitch;
import com.belvanor.device.BLMWallSensor;
import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.util.LinkTool;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointFolder;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

public class BWSGroupRoomRemote extends BWSGroupRoomLink {

    ////////////////////////////////////////////////////////////////
    //  Properties
    ////////////////////////////////////////////////////////////////
    
    public static final Property remoteOrd = newProperty(0, BOrd.DEFAULT, null);
    
    public BOrd getRemoteOrd() {
        return (BOrd) get(remoteOrd);
    }
    
    public void setRemoteOrd( BOrd ord ) {
        set(remoteOrd, ord, null);
    }
    
    public static final Property remoteStationAddress = newProperty(0, BOrd.DEFAULT, null);
    
    public BOrd getRemoteStationAddress() {
        return (BOrd) get(remoteStationAddress);
    }
    
    public void setRemoteStationAddress( BOrd ord ) {
        set(remoteStationAddress, ord, null);
    }
    
    public static final Property remoteBacnetId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
    
    public BBacnetObjectIdentifier getRemoteBacnetId() {
        return (BBacnetObjectIdentifier) get(remoteBacnetId);
    }
    
    public void setRemoteBacnetId( BBacnetObjectIdentifier bid ) {
        set(remoteBacnetId, bid, null);
    }
    
    /**
     * Resolved against the station by buildDevices and getGroupValue; buildDevices catches a
     * failed resolve, while getGroupValue lets the exception reach its caller.
     */
    public static final Property container = newProperty(0, BOrd.DEFAULT, null);
    
    public BOrd getContainer() {
        return (BOrd) get(container);
    }
    
    public void setContainer( BOrd ord ) {
        set(container, ord, null);
    }

    ////////////////////////////////////////////////////////////////
    //  Type
    ////////////////////////////////////////////////////////////////
    
    @Override
    public Type getType() {
        return TYPE;
    }
    
    public static final Type TYPE = Sys.loadType( BWSGroupRoomRemote.class );
    
    /**
     * One shared immutable empty set for every instance; addChildGroup below does nothing, so
     * remote groups never report children.
     */
    private static final Set<DashboardGroup> remoteChildGroups = Collections.emptySet();
    
    @Override
    public Set<DashboardGroup> getChildGroups() {
        return remoteChildGroups;
    }
    
    @Override
    public void addChildGroup(BComponent newChild) throws Exception { }

    ////////////////////////////////////////////////////////////////
    //  Fields
    ////////////////////////////////////////////////////////////////
    
    private static Log log = Log.getLog("com.belvanor.component");
    
    ////////////////////////////////////////////////////////////////
    //  Constructors
    ////////////////////////////////////////////////////////////////

    public static BWSGroupRoomRemote makeRoom() {
        // Each factory passes its GUI type to the parent constructor and then calls init; the
        // no-argument constructor skips init, so the description slot keeps its flags there.
        BWSGroupRoomRemote ret = new BWSGroupRoomRemote("room");
        ret.init();
        return ret;
    }

    public static BWSGroupRoomRemote makePanel() {
        BWSGroupRoomRemote ret = new BWSGroupRoomRemote("panel");
        ret.init();
        return ret;
    }
    
    public static BWSGroupRoomRemote makePanelGroup() {
        BWSGroupRoomRemote ret = new BWSGroupRoomRemote("panelgroup");
        ret.init();
        return ret;
    }
    
    public BWSGroupRoomRemote() {}
    public BWSGroupRoomRemote(String guiType) {
        super(guiType);
    }
    
    private void init() {
        // Mark the description slot read-only
        Slot descSlot = getSlot("description");
        // OR-ing keeps every flag already on the slot and only adds the lowest bit.
        int flags = getFlags(descSlot);
        setFlags(descSlot, flags | 1);
    }
    
    public void changed( Property property, Context context ) {
        // Changes that arrive while the component is not running are dropped here instead of
        // reaching the parent's handler.
        if (!isRunning())
            return;
        super.changed(property, context);       
    }

    ////////////////////////////////////////////////////////////////
    //  Implementation
    ////////////////////////////////////////////////////////////////
    
    @Override
    public boolean getManageable() {
        return false;
    }
    
    /**
     * The %...% fields are left in the text for BFormat to fill in, giving the names of the
     * grandparent and great-grandparent joined by underscores.
     */
    protected static String remoteGroupHistoryPrefix = "%parent.parent.parent.name%_%parent.parent.name%_";
    
    public void updateHistoryNames() {

         String defaultHisTemplate = remoteGroupHistoryPrefix + normalHistoryName;
         
         // Only extensions that sit directly under a direct child are visited, one level down.
         for (BComponent device: getChildComponents()) {
             for (BComponent point: device.getChildComponents()) {
                 if (point instanceof BHistoryExt) {
                     // The abbreviation is looked up by the child's name; with no entry the prefix
                     // is joined to normalHistoryName. For example, an abbreviation "LKW" gives
                     // the prefix followed by "LKW".
                     String newName = historyAbbr.get(device.getName());
                     if (newName == null) {
                         newName = defaultHisTemplate;
                     } else {
                         newName = remoteGroupHistoryPrefix + newName;
                     }
                     
                     BHistoryExt his = (BHistoryExt)point;
                     // Writing only when the name differs avoids a change on every call.
                     if (!his.getHistoryName().toString().equals(newName))
                         his.setHistoryName(BFormat.make(newName));
                 }
             }
         }        
    }
    
    
    
    public boolean linkPointFolder(BNiagaraPointFolder pf) {

        boolean missingName = false;
        // The two arrays are parallel and must keep the same length and order; area is fed by the
        // point "roomSize" and occ by "roomOccupancy", while the others share the property's name.
        Property [] properties = { lightKw, plugKw, area, totalKw, occ, afterHours, switchLock, scene, description };
        String [] names = { "lightKw", "plugKw", "roomSize", "totalKw", "roomOccupancy", "afterHours", "switchLock", "scene", "description" };

        for (int i = 0; i < properties.length; i++) {
            BValue val = (BValue) get( properties[i] );
            
            BControlPoint cp;
            // Points are looked up by name in the folder; the first missing one stops the loop,
            // and links made for earlier entries stay in place.
            cp = (BControlPoint) pf.get(names[i]);
            if (cp == null) {
                missingName = true;
                break;
            }

            // A property holding a component is linked through its "in" slot; a plain value is
            // linked straight to this group's property of the same name.
            if (val instanceof  BComponent) {
                LinkTool.verifyLink(cp, "out", (BComponent)val, "in");
            } else {
                LinkTool.verifyLink(cp, "out", this, properties[i].getName());
            }
        }

        // The folder's name becomes the description only when every point was found.
        if (!missingName)
            setDescription(pf.getName());

        // True means a point was missing, so callers get false on success.
        return missingName;
    }
        
    public Set<DashboardDevice> getDevices() {
        return devices;
    }
    
    /**
     * Recurses depth-first: only LMRC_ and LMSW_ folders are searched further, so loads and
     * buttons nested inside them are found. A folder whose upper-cased name matches no prefix is
     * skipped along with everything under it.
     */
    private Set<DashboardDevice> setupRemoteDevices( BComponent comp )
    {
        // Insertion order keeps discovery order, so an LMRC_1 folder holding LOAD1 yields the rc
        // entry and then the load before the next sibling.
        Set<DashboardDevice> ret = new LinkedHashSet<DashboardDevice>();

        BPointFolder[] pfarry = comp.getChildren(BPointFolder.class);
        
        for (BPointFolder pf: pfarry) {
            
            String name = pf.getName().toUpperCase();
            if (name.startsWith("LMRC_")) {
                ret.add(new DashboardDeviceRemote(this, "rc", "LMRCs", BWSLMRC.sharedParams, pf));
                ret.addAll(setupRemoteDevices(pf));
            } else if (name.startsWith("LOAD")) {
                ret.add(new DashboardDeviceRemote(this, "load", "Loads", BLMLoad.sharedParams, pf));
            } else if (name.startsWith("LMSW_")) {
                ret.add(new DashboardDeviceRemote(this, "switch", "Switches", BLMSwitch.sharedParams, pf));
                ret.addAll(setupRemoteDevices(pf));
            } else if (name.startsWith("BUTTON")) {
                ret.add(new DashboardDeviceRemote(this, "button", "Buttons", BLMButton.sharedParams, pf));
            } else if (name.startsWith("LMLS_")) {
                ret.add(new DashboardDeviceRemote(this, "lightsensor", "Light Sensors", BLMDevice.sharedParams, pf));
            } else if ( (name.startsWith("LMDC_")) || (name.startsWith("LMDX_")) || (name.startsWith("LMPC_")) || (name.startsWith("LMPX_")) ) {
                ret.add(new DashboardDeviceRemote(this, "sensor", "Sensors", BLMSensor.sharedParams, pf));
            } else if ( (name.startsWith("LMDW_")) || (name.startsWith("LMPW_")) ) {
                ret.add(new DashboardDeviceRemote(this, "sensor", "Sensors", BLMWallSensor.sharedParams, pf));
            }
        }
        
        return ret;
    }
    
    /**
     * Replaced as a whole by buildDevices; getDevices hands out this set itself, not a copy.
     */
    Set<DashboardDevice> devices = new LinkedHashSet<DashboardDevice>();

    public void buildDevices() {
        
        // The fresh set is assigned before resolving, so if an exception occurs it keeps only the
        // entries added before the failure, possibly just the room entry.
        devices = new LinkedHashSet<DashboardDevice>();

        try {
            // The resolved component becomes both the room entry and the root of the folder walk.
            BComponent comp = (BComponent) getContainer().resolve(Sys.getStation()).getComponent();

            // Add the room device
            
            devices.add(new DashboardDeviceRemote(this, "room", "Rooms", BWSNetworkBridge.sharedParams,
                            comp));
            
            devices.addAll(setupRemoteDevices(comp));
        } catch (Exception ex) {
            log.error("Problem creating remote devices for remote group : " + getName(), ex);
        }
    }
    
    
    @Override
    public BValue getGroupValue(String propertyName) {
        // The container is resolved again on every call and the property is read by name from it.
        BComponent container = getContainer().resolve(Sys.getStation()).getComponent();
        
        BValue ret = container.get(propertyName);
        
        return ret;
    }
    
    @Override
    public String getIconURL() {
        // Remote groups use the same fixed icon and type name as a network bridge.
        return "/module/lmxm/com/belvanor/icons/default/LMBC300.png";
    }
    
    @Override 
    public String getIconNType() {
        return "BWSNetworkBridge";
    }
    
}
