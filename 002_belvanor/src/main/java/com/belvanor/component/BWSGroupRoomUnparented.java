/*
 * Acts as a computed group whose members are not stored but found on each call to getChildGroups
 * by walking every component under the station's slot root. A DashboardGroup is listed when it is
 * not this group, is not custom, custom root or root, and all its parents are custom or custom
 * root, so a group with no parents at all is listed too. Adding and removing children, removing
 * links, alarms and devices are stubbed out, and its only parent is the custom root when it sits
 * directly inside one.
 */
package com.belvanor.component;

import com.belvanor.component.ui.UnmountComponentTreeIterator;
import com.belvanor.dashboard.AlarmState;
import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Unparented group holding all groups that have no parent outside the custom groups
 */
public class BWSGroupRoomUnparented extends BWSGroupRoomLink {

    @Override
    public Type getType() {
        return TYPE;
    }
    
    public static final Type TYPE = Sys.loadType( BWSGroupRoomUnparented.class );
    
    public BWSGroupRoomUnparented() {super("_feature_");}
    public BWSGroupRoomUnparented(String guiType) { super("_feature_"); }
    
    /**
     * Membership is derived from the station tree, so explicit adds and removes have no effect.
     */
    @Override
    public void removeChildGroup(DashboardGroup oldChild) throws Exception {}
    @Override
    public void addChildGroup(BComponent newChild) throws Exception {}
    
    @Override
    public Set<DashboardGroup> getChildGroups() {
        
        Set<DashboardGroup> groups = new LinkedHashSet<DashboardGroup>();
        
        // The walk starts at the station's slot root, so every group in the station is checked, at
        // the cost of a full tree walk per call.
        UnmountComponentTreeIterator it = new UnmountComponentTreeIterator((BComponent) BOrd.make("station:|slot:/").resolve(Sys.getStation()).get());
        
        while (it.hasNext()) {
        
            BComponent comp = (BComponent) it.next();
            
            if (comp instanceof DashboardGroup) {
                DashboardGroup possible = (DashboardGroup)comp;
                
                Set<DashboardGroup> parents = possible.getParentGroups();

                // Filter objects by parents
                // 1) Must not be this
                // 2) must not be a custom root, custom or root group
                // 3) can not have any parents that are not custom
                
                if (possible.equals(this))
                    continue;
                
                if (possible.isCustomRoot() || possible.isCustom() || possible.isRoot())
                    continue;
                
                // Example: a group whose parents are one custom group and one non-custom group
                // becomes valid at the non-custom one and is left out; a group whose parents are
                // all custom stays invalid and is added.
                boolean valid = false;
                
                for (DashboardGroup next: parents) {
                    if (next.isCustom()) 
                        continue;
                    if (next.isCustomRoot()) 
                        continue;
                    
                    valid = true;
                    break;
                }
                
                if (!valid)
                    groups.add( possible );
            }
        }
        
        return groups;
    }
    
    @Override
    public Set<DashboardGroup> getParentGroups() {
        
        // Sitting inside any other component yields no parents.
        boolean isChildFolder = getParent() instanceof BWSGroupRoomLinkCustomRoot;
        
        if (isChildFolder) {
            Set<DashboardGroup> set = new LinkedHashSet<DashboardGroup>();
            set.add((DashboardGroup)getParent());
            return set;
        }
        else {
            return Collections.emptySet();
        }
    }
    
    @Override
    public boolean isParentable () {
        return false;
    }
    
    @Override
    public void doRemoveChildGroups() {};
    @Override
    public void doRemoveParentGroups() {};
    
    @Override
    public AlarmState getAlarmState() {
        // Always reports no alarm with empty text, and the past alarm state repeats it.
        return new AlarmState(false, "");
    }

    @Override
    public AlarmState getPastAlarmState() {
        return getAlarmState();
    }
    
    @Override
    public Set<DashboardDevice> getDevices() { 
        return Collections.emptySet();
    }
    
    @Override
    public List<String> getTags() {
        List<String> tags = new ArrayList<String>();
        // The only tag is the display name in lower case.
        tags.add(getGUIDisplayName().toLowerCase());
        return tags;
    }
    
   @Override
    public void printTags( List<String> tags ) {
        
        int count = 0;
        
        for (String curr: tags) {
            count++;
        }
    }
}
