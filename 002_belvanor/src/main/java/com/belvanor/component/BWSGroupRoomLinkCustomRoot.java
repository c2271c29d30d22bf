/*
 * Keeps one custom groups root for the station and gives it three built-in child groups: the
 * unknown-location group and two link groups. getInstance returns the cached root while it is
 * still mounted. Otherwise, if the "GroupsCustom" folder holds no DashboardGroup, it builds a
 * root, adds it there as "CustomGroups" and caches it; started() caches a root that was loaded
 * with the station instead. createCustomGroupByName goes through getInstance to find or add a
 * named link group under the root. After descendants start, the three built-ins are registered as
 * child groups, and getChildGroups hides any of them that has no child groups of its own.
 */
package com.belvanor.component;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.util.StationTool;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Custom groups root node.  Creates the custom groups root in the
 * "GroupsCustom" folder when none exists and adds the unknown location,
 * panels and network groups child groups.
 */
public class BWSGroupRoomLinkCustomRoot extends BWSGroupRoomLink {

    
    ////////////////////////////////////////////////////////////////
    //  Properties
    ////////////////////////////////////////////////////////////////
    
    public static final Property UnknownLocation = newProperty(0, new BWSGroupRoomUnparented("_feature_"), null);
    
    public BWSGroupRoomUnparented getUnknownLocation()
    {
        return (BWSGroupRoomUnparented) get(UnknownLocation);
    }
    
    public void setUnknownLocation(BWSGroupRoomUnparented bnr)
    {
        set(UnknownLocation, bnr, null);
    }
    
    public static final Property Panels = newProperty(0, new BWSGroupRoomLink("_feature_"), null);
    
    public BWSGroupRoom getPanels()
    {
        return (BWSGroupRoom) get(Panels);
    }
    
    public void setPanels(BWSGroupRoom bnr)
    {
        set(Panels, bnr, null);
    }
    
    public static final Property NetworkGroups = newProperty(0, new BWSGroupRoomLink("_feature_"), null);
    
    public BWSGroupRoom getNetworkGroups()
    {
        return (BWSGroupRoom) get(NetworkGroups);
    }
    
    public void setNetworkGroups(BWSGroupRoom bnr)
    {
        set(NetworkGroups, bnr, null);
    }

    ////////////////////////////////////////////////////////////////
    //  Type
    ////////////////////////////////////////////////////////////////
    
    @Override
    public Type getType() {
        return TYPE;
    }
    
    public static final Type TYPE = Sys.loadType( BWSGroupRoomLinkCustomRoot.class );
    
    
    /** The running instance */
    private static BWSGroupRoomLinkCustomRoot instance = null;

    
    /**
     * Get the custom root node.  if it does not exist, create it
     */
    public static BWSGroupRoomLinkCustomRoot getInstance() {
        
        // A cached root whose parent is null has been taken out of the station, so the lookup
        // falls through and the folder is checked again.
        if ((instance != null) && (instance.getParent() != null))
            return instance;
        
        BComponent rootFolder = StationTool.getRootFolder ("GroupsCustom");
        
        // When the folder already holds a group, nothing is created and the cached field is
        // returned as it stands, which stays null until started() has run on a loaded root.
        if (rootFolder.getChildren(DashboardGroup.class).length < 1) {

            BWSGroupRoomLinkCustomRoot newRoot = new BWSGroupRoomLinkCustomRoot("_feature_");
            
            // Only the two link groups get their GUI type here; the unknown-location group passes
            // its own to its super constructor.
            newRoot.getPanels().setGuiType("_feature_");
            newRoot.getNetworkGroups().setGuiType("_feature_");
            
            rootFolder.add("CustomGroups", newRoot);
            instance = newRoot;
        }
            
        return instance;
    }

    public static DashboardGroup createCustomGroupByName(String name) {
        // Callers get null when no root can be found or made.
        if (getInstance() == null)
            return null;
        
        // Escaping turns any text into a legal slot name, so the same text always maps to the same
        // slot, while the unescaped text is kept as the new group's description.
        String newName = SlotPath.escape(name);
        BComponent child = (BComponent) getInstance().get(newName);
        
        // A repeated name returns the group already stored in that slot instead of adding a second
        // one.
        if (child != null) {
            return (DashboardGroup) child;
        } else {
            DashboardGroup newChild = new BWSGroupRoomLink();
            
            newChild.setDescription(name);
            getInstance().add(newName, (BValue) newChild);
            
            return newChild;
        }
    }
    
    
    ////////////////////////////////////////////////////////////////
    //  Constructors
    ////////////////////////////////////////////////////////////////

    public BWSGroupRoomLinkCustomRoot() {}
    public BWSGroupRoomLinkCustomRoot(String t) { super("_feature_");}
    
    
    ////////////////////////////////////////////////////////////////
    //  Implementation
    ////////////////////////////////////////////////////////////////
    
    @Override
    public boolean isCustom () {
        // Reports this node as both custom and the custom root yet not a root, so
        // BWSGroupRoomUnparented skips it when collecting groups.
        return true;
    }
    
    @Override
    public boolean isCustomRoot () {
        return true;
    }

    @Override
    public boolean isRoot() {
        return false;
    }
    
    @Override
    public void started() throws Exception
    {
        // Only the first root to start is cached; a later one leaves the field untouched.
        if (instance == null)
            instance = this;
        
        super.started();
    }
    
    @Override
    public void descendantsStarted() throws Exception  {
        
        // The base class start handling finishes before the three built-in groups are linked in as
        // children.
        super.descendantsStarted();
        
        // Add the built-in child groups
        addChildGroup(getUnknownLocation());
        addChildGroup(getPanels());
        addChildGroup(getNetworkGroups());
        
    }
    

    /**
     * Does nothing, so the custom root gains no parents this way; getParentGroups derives its
     * single parent instead.
     */
    @Override
    public void addParentGroup(BComponent newChild) throws Exception {
    }

    
    
    @Override
    public Set<DashboardGroup> getParentGroups() {
        Set<DashboardGroup> set = new LinkedHashSet<DashboardGroup>();
        BComponent rootFolder = StationTool.getRootFolder ("Groups");
        DashboardGroup [] children = rootFolder.getChildren(DashboardGroup.class);
        // The parent is the first DashboardGroup in the "Groups" folder, which places the custom
        // root under the main groups tree.
        set.add(children[0]);
        return set;
    }
    
    @Override 
    public Set<DashboardGroup> getChildGroups () {
        Set<DashboardGroup> children = super.getChildGroups();
        
        // Each built-in is dropped from the returned set only while it has no child groups; for
        // example, an empty panels group is hidden, while one with a single child stays.
        if (getUnknownLocation().getChildGroups().size() == 0) {
            children.remove(getUnknownLocation());
        }
        
        if (getPanels().getChildGroups().size() == 0) {
            children.remove(getPanels());
        }
        
        if (getNetworkGroups().getChildGroups().size() == 0) {
            children.remove(getNetworkGroups());
        }
        
        return children;
    }

}
