/*
 * Builds a hierarchy of room groups by linking their same-named point components through framework
 * links. A child group's component feeds its "out" slot into the matching component of the parent,
 * into that component's "in" slot, or into "fallback" when it has no "in". The property names used
 * are those in propsToLinkToParentGroup. Child groups are found from the incoming links on those
 * components, and parent groups from the outgoing knobs. The group is taken to be the other end's
 * parent, or its grandparent when the parent is not a DashboardGroup. Adding and removing
 * relations creates or deletes those links, and descendantsStarted links any BWSGroupRoomLink
 * children that are not yet wired in.
 */
package com.belvanor.component;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.util.LinkTool;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.baja.control.BControlPoint;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Group relations are held only in the links between components; no field records a parent or
 * child.
 */
public class BWSGroupRoomLink extends BWSGroupRoom {
    /* ========================================================================
     * Other Public Methods
     * ======================================================================== */
    public BWSGroupRoomLink() {
        super();
    }

    /**
     * Sets the GUI type so the group is typed as soon as it is built.
     */
    public BWSGroupRoomLink(String type) {
        super();
        setGuiType(type);
    }

    /* ========================================================================
     * Component lifecycle
     * ======================================================================== */
    @Override
    public void atSteadyState() throws Exception {
        super.atSteadyState();
        // Tags are refreshed once the station is steady, after the superclass has done its own
        // steady-state work.
        updateTags();
    }

    @Override
    public boolean isChildLegal(BComponent kid) {
        return super.isChildLegal(kid);

    }

    @Override
    public void added(Property prop, Context context) {
        super.added(prop, context);

        // Children added while the station is not running, or before this component has a name,
        // get no links here.
        if (!isRunning()) {
            return;
        }

        if (this.getName() == null) {
            return;
        }

        BValue val = this.get(prop);
        if (val instanceof BWSGroupRoom) {
            BWSGroupRoom newComponent = (BWSGroupRoom) val;
            if (newComponent.isMounted()) {
                // For each linked property whose value on the new child is a control point, the
                // child's "out" is wired into this group's matching component. The target is "in"
                // if present, else "fallback". The link is added to the target, because links live
                // on their target, and then activated so it takes effect at once.
                for (Property p : propsToLinkToParentGroup) {
                    if (newComponent.get(p) instanceof BControlPoint) {
                        BComponent source = newComponent.get(p).asComponent();
                        BComponent target = this.get(p).asComponent();
                        Slot targetSlot = target.getSlot("in");
                        if (targetSlot == null) {
                            targetSlot = target.getSlot("fallback");
                        }
                        BLink link = makeLink(source, source.getSlot("out"), targetSlot, context);
                        target.add(null, link);
                        link.activate();
                    }
                }
            }
        }

    }

    @Override
    public void removed(Property prop, BValue value, Context context) {
        super.removed(prop, value, context);
        // Calls changed on every property so that anything reacting to property changes recomputes
        // after a child is gone.
        for (Property p : getPropertiesArray()) {
            changed(p, context);
        }
    }

    /* ========================================================================
     * Local Methods
     * ======================================================================== */
    /**
     * Gets a set of child DashboardGroups
     * 
     * @return - Set of child DashboardGroups
     */
    public Set<DashboardGroup> getChildGroups() {
        // Holds the union of every group found on any property; it is narrowed to the groups
        // common to all properties below.
        Set<DashboardGroup> g = new LinkedHashSet<>();
        Map<Property, Set<DashboardGroup>> link2Groups = new LinkedHashMap<Property, Set<DashboardGroup>>();
        for (Property p : propsToLinkToParentGroup) {
            link2Groups.put(p, new LinkedHashSet<>());
            if (this.get(p) instanceof BComponent) {
                BComponent c = (BComponent) this.get(p);
                // Only links into "in", or "fallback" when there is no "in", are treated as group
                // links.
                Slot pin = c.getSlot("in");
                if (pin == null) {
                    pin = c.getSlot("fallback");
                }
                if (pin != null) {
                    BLink[] links = c.getLinks(pin);
                    for (BLink link : links) {
                        try {
                            BComponent destination;
                            try {
                                destination = link.getSourceComponent();
                            } catch (Exception ex) {
                                continue;
                            }
                            BComponent parent = (BComponent) destination.getParent();
                            // Links whose source belongs to this group itself are internal and are
                            // ignored.
                            if (parent.equals(this)) {
                                continue;
                            } else if (parent instanceof DashboardGroup) {
                                g.add((DashboardGroup) parent);
                                link2Groups.get(p).add((DashboardGroup) parent);
                            } else {
                                BComponent grandparent = (BComponent) parent.getParent();
                                if (grandparent instanceof DashboardGroup) {
                                    g.add((DashboardGroup) grandparent);
                                    link2Groups.get(p).add((DashboardGroup) grandparent);
                                }
                            }
                        } catch (NullPointerException e) {
                            // unresolved link endpoint, skip it
                        }
                    }
                }
            }
        }

        for (Property p : link2Groups.keySet()) {
            Set<DashboardGroup> groupsForProp = link2Groups.get(p);
            // Ends up as the intersection of the per-property sets. For example, if area has links
            // from groups A and B and lightKw only from A, g shrinks to {A} and an error is logged
            // for lightKw. A linked property with no component or no links empties the result.
            if (groupsForProp.containsAll(g)) {
                continue;
            } else {
                g.retainAll(groupsForProp);
                log.error(p.getName() + " is missing some links that other links have.");
            }
        }

        return g;
    }

    @Override
    public void doRemoveChildGroups() {
        // Walks every property, not only the linked ones, and removes each incoming link whose
        // source lies in a DashboardGroup other than this.
        for (Property p : getPropertiesArray()) {
            if (!(this.get(p) instanceof BComponent)) {
                continue;
            }
            BComponent c = (BComponent) this.get(p);
            Slot pin = c.getSlot("in");
            if (pin == null) {
                pin = c.getSlot("fallback");
            }
            if (pin != null) {
                BLink[] links = c.getLinks(pin);
                for (BLink link : links) {
                    try {
                        BComponent parent = (BComponent) link.getSourceComponent().getParent();
                        if (parent.equals(this)) {
                            continue;
                        } else if (parent instanceof DashboardGroup) {
                            c.remove(link);
                        } else {
                            BComponent grandparent = (BComponent) parent.getParent();
                            if (grandparent instanceof DashboardGroup) {
                                c.remove(link);
                            }
                        }
                    } catch (NullPointerException e) {
                        // unresolved link endpoint, skip it
                    }
                }
            }

        }
    }

    public DashboardGroup getParentLocation() {
        for (DashboardGroup dg : this.getParentGroups()) {
            // Returns the first non-custom parent in the order getParentGroups found it, or null
            // when every parent is custom or there are none.
            if (!dg.isCustom()) {
                return dg;
            }
        }
        return null;
    }

    public boolean isParentGroup(DashboardGroup parent) {
        for (DashboardGroup otherParent : this.getParentGroups()) {
            // Compares by identity, not equals.
            if (otherParent == parent) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a set of parent DashboardGroups
     * 
     * @return - Set of parent DashboardGroups
     */
    public Set<DashboardGroup> getParentGroups() {
        Set<DashboardGroup> g = new LinkedHashSet<>();
        for (Property p : propsToLinkToParentGroup) {
            if (this.get(p) instanceof BComponent) {
                BComponent c = (BComponent) this.get(p);
                Slot pout = c.getSlot("out");

                if (pout != null) {
                    // Knobs are the outgoing ends of links on "out"; each target's parent, or else
                    // its grandparent, is the parent group.
                    Knob[] knobs = c.getKnobs(pout);
                    for (Knob knob : knobs) {
                        try {
                            BComponent parent = (BComponent) knob.getTargetComponent().getParent();
                            if (parent.equals(this)) {
                                continue;
                            } else if (parent instanceof DashboardGroup) {
                                if (!parent.equals(this)) {
                                    g.add((DashboardGroup) parent);
                                }
                            } else {
                                BComponent grandparent = (BComponent) parent.getParent();

                                if (grandparent instanceof DashboardGroup) {
                                    if (!grandparent.equals(this)) {
                                        g.add((DashboardGroup) grandparent);
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            // unresolved link endpoint, skip it
                        }
                    }
                }
            }
        }
        return g;
    }

    @Override
    public void doRemoveParentGroups() {
        for (Property p : propsToLinkToParentGroup) {
            if (!(this.get(p) instanceof BComponent)) {
                continue;
            }
            BComponent c = (BComponent) this.get(p);
            Slot pout = c.getSlot("out");
            if (pout != null) {
                Knob[] knobs = c.getKnobs(pout);
                for (Knob knob : knobs) {
                    try {
                        BComponent destination = knob.getTargetComponent();
                        BComponent parent = (BComponent) destination.getParent();
                        if (parent.equals(this)) {
                            continue;
                        } else if (parent instanceof DashboardGroup) {
                            if (!parent.equals(this)) {
                                // The link belongs to the target component, so it is removed there
                                // and not on the source.
                                destination.remove(knob.getLink());
                            }
                        } else {
                            BComponent grandparent = (BComponent) parent.getParent();
                            if (grandparent instanceof DashboardGroup) {
                                if (!grandparent.equals(this)) {
                                    destination.remove(knob.getLink());
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        // unresolved link endpoint, skip it
                    }
                }
            }
        }
    }

    public void addChildGroup(BComponent groupComponent) throws Exception {
        if (groupComponent != null && (groupComponent instanceof DashboardGroup) && (!groupComponent.equals(this))) {
            DashboardGroup group = (DashboardGroup) groupComponent;
            // The link is made from the child's side, so a child relation is stored exactly as the
            // child's parent relation.
            group.addParentGroup(this);
        }
        // Tags are refreshed even when the argument was null, not a DashboardGroup, or this group
        // itself.
        this.updateTags();
    }

    public void addParentGroup(BComponent groupComponent) throws Exception {
        if (groupComponent != null && (groupComponent instanceof DashboardGroup) && (!groupComponent.equals(this))) {
            DashboardGroup group = (DashboardGroup) groupComponent;
            for (Property p : propsToLinkToParentGroup) {
                BComponent c = (BComponent) this.get(p);
                Slot pout = c.getSlot("out");
                if (pout != null) {
                    // set when a link to this group already exists
                    boolean shouldAdd = false;
                    // Looks at every knob on the component, not only the knobs on "out", and
                    // compares only the direct parent of each target with the group.
                    Knob[] knobs = c.getKnobs();
                    for (Knob knob : knobs) {
                        try {
                            if (knob.getTargetComponent().getParent().equals(group)) {
                                shouldAdd = true;
                            }
                        } catch (NullPointerException e) {
                            continue;
                        }
                    }

                    if (!shouldAdd) {
                        // Assumes the group holds a component under the same property name, with
                        // an "in" or "fallback" slot to receive the link.
                        BComponent newComp = (BComponent) groupComponent.get(p.getName());
                        String slotName = "in";
                        if (newComp.getSlot(slotName) == null) {
                            slotName = "fallback";
                        }
                        // The link is addressed by the handle ord of this group's component and
                        // stored on the parent's component, so the parent becomes the link's
                        // owner.
                        BLink link = new BLink(c.getHandleOrd(), "out", slotName, true);
                        newComp.add(null, link);
                    }
                }
            }
        }
        this.updateTags();
    }

    public void removeChildGroup(DashboardGroup group) throws Exception {
        for (Property p : propsToLinkToParentGroup) {
            if (!(this.get(p) instanceof BComponent)) {
                continue;
            }
            BComponent c = (BComponent) this.get(p);
            Slot pin = c.getSlot("in");
            if (pin == null) {
                pin = c.getSlot("fallback");
            }
            if (pin != null) {
                BLink[] links = c.getLinks(pin);
                for (BLink link : links) {
                    try {
                        BComponent parent = (BComponent) link.getSourceComponent().getParent();
                        if (parent.equals(this)) {
                            continue;
                        } else if (parent instanceof DashboardGroup) {
                            // Only links coming from the given group, directly or through one of
                            // its children, are removed; links from other groups stay.
                            if (parent.equals(group)) {
                                c.remove(link);
                            }
                        } else {
                            BComponent grandparent = (BComponent) parent.getParent();
                            if (grandparent instanceof DashboardGroup) {
                                if (grandparent.equals(group)) {
                                    c.remove(link);
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        // unresolved link endpoint, skip it
                    }
                }
            }
        }

        // Once the group has no parents left and is custom, it is removed from this component by
        // the slot it holds in its parent.
        if (group.getParentGroups().size() == 0 && group.isCustom()) {
            Property prop = ((BComponent) group).getPropertyInParent();
            this.remove(prop);
        }
    }

    public boolean isParentable() {
        return true;
    }

    /**
     * Counts elements equal to link using equals, so the result is at least one when link comes
     * from the list itself.
     */
    private <K> int linkCount(K link, List<K> links) {
        int count = 0;
        for (Object l : links) {
            if (l.equals(link)) {
                count++;
            }
        }
        return count;
    }
    
    public long getGroupNumber() {
        return 0;
    }

    public void doCleanupLinks() {
        for (Property p : propsToLinkToParentGroup) {
            BComponent c = (BComponent) this.get(p);
            BLink[] links = c.getLinks();
            // The list is fetched again for each link, so removing copies leaves exactly one. For
            // three equal links L1, L2 and L3: L1 counts 3 and is removed, L2 counts 2 and is
            // removed, and L3 counts 1 and is kept.
            for (BLink l : Arrays.asList(links)) {
                int count = linkCount((BLink) l, Arrays.asList(c.getLinks()));
                if (count > 1) {
                    c.remove(l);
                }
            }
            Knob[] knobs = c.getKnobs();
            for (Knob k : Arrays.asList(knobs)) {
                // Duplicate knobs are handled the same way, but each link is removed from its
                // target component; knobs with no resolved target are left.
                int count = linkCount((Knob) k, Arrays.asList(c.getKnobs()));
                if (count > 1) {
                    if (k.getTargetComponent() != null) {
                        k.getTargetComponent().remove(k.getLink());
                    }
                }
            }
        }
    }

    /* ========================================================================
     * Subscriptions
     * ======================================================================== */

    @Override
    public void descendantsStarted() throws Exception {
        super.descendantsStarted();

        // Verify and fix the power density links
        BWSNumericPowerDensity npd = this.getPowerDensity();
        // Makes sure the power-density component receives the area output and the lighting watts
        // before the children are checked.
        LinkTool.verifyLink(this.getArea(), "out", npd, "area");
        LinkTool.verifyLink(this.getLightKw(), "outWatts", npd, "in");

        // Make sure the children are properly linked in
        Set<DashboardGroup> children = this.getChildGroups();
        for (BWSGroupRoomLink gr : this.getChildren(BWSGroupRoomLink.class)) {
            if (!children.contains(gr)) {
                log.error("Found a child with name " + gr.getGUIDisplayName()
                        + " that wasn't properly linked to me. (" + this.getGUIDisplayName() + "). Linking now");
                this.addChildGroup(gr);
            }
        }
    }


    /* ========================================================================
     * Action Implementations
     * ======================================================================== */
    public void doSetDRMode(BLoadShedState val) {
        // Forwards the demand-response state to every child group found by getChildGroups.
        for (DashboardGroup c : getChildGroups()) {
            c.doSetDRMode(val);
        }
    }

    public void setDefaultSiteMap(String map) {
        // Writes the siteMap slot with no context.
        setString(siteMap, map, null);
    }

    public String getDefaultSiteMap() {
        return getString(siteMap);
    }

//@formatter:off
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Private

    private static Log log = Log.getLog("com.belvanor.component");

    //endregion Private

    //region Action "cleanupLinks"

    /**
     * Slot for the {@code cleanupLinks} action.
     * @see #cleanupLinks()
     */
    public static final Action cleanupLinks = newAction(16, null);

    /**
     * Invoke the {@code cleanupLinks} action.
     * @see #cleanupLinks
     */
    public void cleanupLinks() { invoke(cleanupLinks, null, null); }

    //endregion Action "cleanupLinks"

    //region Action "setDRMode"

    /**
     * Slot for the {@code setDRMode} action.
     * @see #setDRMode(BLoadShedState)
     */
    public static final Action setDRMode = newAction(4, BLoadShedState.Disabled, null);

    /**
     * Invoke the {@code setDRMode} action.
     * @see #setDRMode
     */
    public void setDRMode(BLoadShedState state) { invoke(setDRMode, state, null); }

    //endregion Action "setDRMode"

    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BWSGroupRoomLink.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
//@formatter:on
}
