/*
 * Holds the fixed table of 28 room space types, indices 0 to 27, each with a category, an optional
 * subcategory and an lpd value, built once when the class loads. Several categories appear more
 * than once and are told apart by subcategory, so the index, not the category, identifies an
 * entry. allXml renders every entry as one XML element per line, and find returns the entry with a
 * given index.
 */
package com.belvanor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List of LPD Categories and their ordinal mappings
 */
public final class RoomSpaceType
{

    /**
     * Matches the entry's position in roomTypes, because the static block adds entries in order
     * from 0, yet find compares this field and not the position.
     */
    public final int    index;
    public final String category;
    public final String subcategory;
    /**
     * Stored as a double and written with String.valueOf, so 0.00 becomes "0.0" and 2.00 becomes
     * "2.0" in the XML.
     */
    public final double lpd;

    private RoomSpaceType(int index, String category, String subcategory, double lpd)
    {
        this.index = index;
        this.category   = category;
        this.subcategory     = subcategory;
        this.lpd        = lpd;
    }
    
    /**
     * Must stay declared before the static block, because static initializers run in text order
     * and the block fills this list.
     */
    public static final  List<RoomSpaceType> roomTypes = new ArrayList<RoomSpaceType>();
    
    static
    {
        // Entry 0 stands for an unset type, with an empty subcategory and an lpd of zero.
        roomTypes.add( new RoomSpaceType(0, "Not Defined", "", 0.00 ) );
        roomTypes.add( new RoomSpaceType(1, "Atrium", "first 40 ft", 0.03 ) );
        roomTypes.add( new RoomSpaceType(2, "Atrium", "above 40 ft", 0.02 ) );
        roomTypes.add( new RoomSpaceType(3, "Audience/Seating", "Auditorium", 0.79 ) );
        roomTypes.add( new RoomSpaceType(4, "Audience/Seating", "Performing Arts", 2.43 ) );
        roomTypes.add( new RoomSpaceType(5, "Audience/Seating", "Motion Picture", 1.14 ) );
        roomTypes.add( new RoomSpaceType(6, "Classroom/Lecture/Training", "", 1.24 ) );
        roomTypes.add( new RoomSpaceType(7, "Conference/Meeting/Multipurpose", "", 1.23 ) );
        roomTypes.add( new RoomSpaceType(8, "Corridor/Transition", "", 0.66 ) );
        roomTypes.add( new RoomSpaceType(9, "Dining Area", "For Bar Lounge/Leisure Dining", 1.31 ) );
        roomTypes.add( new RoomSpaceType(10, "Dining Area", "For Family Dining", 0.89 ) );
        roomTypes.add( new RoomSpaceType(11, "Dressing/Fitting Room for Performing Arts Theater", "", 0.40 ) );
        roomTypes.add( new RoomSpaceType(12, "Electrical/Mechanical", "", 0.95 ) );
        roomTypes.add( new RoomSpaceType(13, "Food Preparation", "", 0.99 ) );
        roomTypes.add( new RoomSpaceType(14, "Laboratory", "For Classrooms", 1.28 ) );
        roomTypes.add( new RoomSpaceType(15, "Laboratory", "For Medical/Industrial/Research", 1.81 ) );
        roomTypes.add( new RoomSpaceType(16, "Lobby", "For Elevator", 0.64 ) );
        roomTypes.add( new RoomSpaceType(17, "Lobby", "For Performing Arts Theater", 2.00 ) );
        roomTypes.add( new RoomSpaceType(18, "Lobby", "For Motion Picture Theater", 0.52 ) );
        roomTypes.add( new RoomSpaceType(19, "Locker Room", "", 0.75 ) );
        roomTypes.add( new RoomSpaceType(20, "Lounge/Recreation", "", 0.74 ) );
        roomTypes.add( new RoomSpaceType(21, "Office", "Enclosed", 1.11 ) );
        roomTypes.add( new RoomSpaceType(22, "Office", "Open Plan", 0.98 ) );
        roomTypes.add( new RoomSpaceType(23, "Restrooms", "", 0.98 ) );
        roomTypes.add( new RoomSpaceType(24, "Sales Area", "", 1.68 ) );
        roomTypes.add( new RoomSpaceType(25, "Stairway", "", 0.69 ) );
        roomTypes.add( new RoomSpaceType(26, "Storage", "", 0.63 ) );
        roomTypes.add( new RoomSpaceType(27, "Workshop", "", 1.59 ) );
    }
    
    /**
     * Writes the four fields as attributes, for example <spacetype index="21" category="Office"
     * subcategory="Enclosed" lpd="1.11"/>; an empty subcategory still appears, as subcategory="".
     */
    private String toXml() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("<");
        buf.append("spacetype");
        buf.append(" ");
        
        buf.append("index");
        buf.append("=");
        buf.append("\"");
        buf.append(String.valueOf(index));
        buf.append("\"");
        buf.append(" ");
        
        buf.append("category");
        buf.append("=");
        buf.append("\"");
        buf.append(category);
        buf.append("\"");
        buf.append(" ");
        
        buf.append("subcategory");
        buf.append("=");
        buf.append("\"");
        buf.append(subcategory);
        buf.append("\"");
        buf.append(" ");
        
        buf.append("lpd");
        buf.append("=");
        buf.append("\"");
        buf.append(String.valueOf(lpd));
        buf.append("\"");
        
        buf.append("/");
        buf.append(">");
        return buf.toString();
    }

    /**
     * Each element, the last included, is followed by a newline.
     */
    public static String allXml()
    {
        StringBuffer buf = new StringBuffer("");
        
        for (int i = 0; i < roomTypes.size(); i++) {
            buf.append(roomTypes.get(i).toXml());
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * Returns null for any index outside 0 to 27, such as -1 or 28.
     */
    public static RoomSpaceType find(int findIndex) {
        for (int index=0; index<roomTypes.size(); index++) {
            RoomSpaceType lpd = roomTypes.get(index);
            if ( lpd.index == findIndex ) {
                return lpd;
            }
        }
        return null;
    }

}
