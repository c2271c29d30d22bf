/*
 * Static helpers for component slots: hiding or showing a slot by changing only its HIDDEN flag,
 * optionally dropping the slot's links too, adding or removing a point tag kept in a slot named
 * "PointTag", and removing dashboard groups from a component. A point tag's station slot path is
 * built by walking up the parent chain and naming each level by a relative parent.displayName
 * expression.
 */
package com.belvanor.util;

import com.tridium.exporttags.tags.BPointTag;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.device.BLMPanelChannel;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Slot;

public class SlotTool
{
    protected static void hideSlot( BComponent comp, String slotName )
    {
        Slot slot = comp.getSlot( slotName );
        // Sets the HIDDEN bit with OR, so every other flag on the slot is kept.
        comp.setFlags( slot, comp.getFlags(slot) | Flags.HIDDEN );
    }

    public static void hideSlotClean( BComponent comp, String slotName )
    {
        hideSlot( comp, slotName );
        LinkTool.deleteLinks( comp, slotName );
    }


    public static void showSlot( BComponent comp, String slotName )
    {
        Slot slot = comp.getSlot( slotName );
        // Clears only the HIDDEN bit, so a slot that is hidden and shown again keeps the rest of
        // its flags unchanged.
        comp.setFlags( slot, comp.getFlags(slot) & ~Flags.HIDDEN );
    }


    /**
     * Null input gives null; otherwise the same component is returned, whether or not it had a
     * PointTag slot.
     */
    public static BComponent removePointTag( BComponent comp )
    {
        if( comp == null )
            return null;
        
        if( comp.get( "PointTag" ) != null )
        {
            // Remove any existing point tags 
            comp.remove( "PointTag" );
        }

        return comp;
    }
    
    public static BComponent addPointTag( BComponent comp )
    {
        if( comp == null )
            return null;

        // Create a point tag 
        BPointTag pointTag = new BPointTag();

        // Set the values of this new point tag 
        String slotParentName = slotParentName( (BComponent)comp.getParent() );
        // For a component whose parent F is an ordinary folder under a dashboard group G, this
        // gives slot:points/%parent.parent.parent.displayName%/%parent.parent.displayName%, with
        // one %...% segment per level, outermost first.
        pointTag.setStationSlotPath( BOrd.make( "slot:points/" + slotParentName + "" ));

        // Add this point tag to the component 
        if( comp.get( "PointTag" ) == null )
        {
            comp.add( "PointTag", pointTag );
        }
        else
        {
            comp.set( "PointTag", pointTag );
        }

        pointTag.setEnabled( true );
        return comp;
    }

    // Helper functions for adding point tags, constructs a slot path of parent display names
    private static String slotParentName( BComponent bc )
    {
        return "%" + slotParentName( bc, 2 ) + "%";
    }

    /**
     * Recursion stops at a missing parent, which adds nothing, or at the first dashboard group
     * that is not a BLMPanelChannel. A folder named points or FakePoints adds no segment but still
     * raises the level by one, and each step up adds one more "parent.", starting from two for the
     * direct parent.
     */
    private static String slotParentName( BComponent bc, int parentParentCount )
    {
        if( bc == null )
        {
            return "";
        }
        else if( bc instanceof DashboardGroup && !( bc instanceof BLMPanelChannel ))
        {
            return parentparent( parentParentCount ) + "displayName";
        }
        else if( bc.getName().equals( "points" ) || bc.getName().equals( "FakePoints" ))
        {
            // Embedded points: the name of the points folder is left out of the point name.
            return slotParentName( (BComponent)bc.getParent(), parentParentCount + 1 );
        }
        else
        {
            String tempName = slotParentName( (BComponent)bc.getParent(), parentParentCount + 1 );
            return tempName + "%/%" + parentparent( parentParentCount ) + "displayName";
        }
    }

    // The parent of a component, a number of levels up
    private static String parentparent( int levelsUp )
    {
        // Gives "parent." repeated levelsUp times, for example "parent.parent." for 2 and "" for
        // 0.
        StringBuilder sb = new StringBuilder();

        for( int i=0; i<levelsUp; i++ )
        {
            sb.append( "parent." );
        }
        return sb.toString();
    }

    public static void removeGroupsFromComponent( BComponent centralBox )
    {
        BComplex[] childList = centralBox.getChildren( BComplex.class );
        
        for( int count=childList.length-1; count >= 0; count-- )
        {
            if( childList[count] instanceof DashboardGroup )
            {
                // Only custom groups named NetworkGroups, Panels or UnknownLocation are kept;
                // every other dashboard group child is removed, and children that are not
                // dashboard groups are left alone.
                if( ( ! ((DashboardGroup)childList[count]).isCustom() ) || ! (
                    childList[count].getName().equals("NetworkGroups") ||
                    childList[count].getName().equals("Panels") ||
                    childList[count].getName().equals("UnknownLocation") )  )
                {
                    System.out.println( "  Removing Group: " + childList[count].getName() );
                    centralBox.remove( childList[count] );
                    System.out.println( "  Removed Group" );
                }
            }
        }
    
    }
}
