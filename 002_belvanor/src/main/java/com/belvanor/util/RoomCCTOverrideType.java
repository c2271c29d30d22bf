/*
 * Holds the fixed table of six room CCT override choices, each an index from 0 to 5 with a display
 * label, built once when the class loads. allXml renders the whole table as one XML element per
 * line, and find looks an entry up by its index.
 */
package com.belvanor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Room CCT override types and their ordinal mappings
 */
public class RoomCCTOverrideType
{

    /**
     * Must stay above the static block, since static initializers run in text order and the block
     * adds to this list.
     */
    public static final  List<RoomCCTOverrideType> overrideTypes = new ArrayList<RoomCCTOverrideType>();
    static{
        overrideTypes.add( new RoomCCTOverrideType(0, "One Hour" ) );
        overrideTypes.add( new RoomCCTOverrideType(1, "Two hours" ) );
        overrideTypes.add( new RoomCCTOverrideType(2, "Three hours" ) );
        overrideTypes.add( new RoomCCTOverrideType(3, "Four hours" ) );
        overrideTypes.add( new RoomCCTOverrideType(4, "Next Schedule" ) );
        overrideTypes.add( new RoomCCTOverrideType(5, "End Of Day" ) );
    }
    
    public final int    index;
    public final String category;

    private RoomCCTOverrideType(int index, String category)
    {
        this.index = index;
        this.category   = category;
    }
    
    /**
     * Gives, for example, <cctoverridetype index="4" category="Next Schedule"/>, with the label
     * inserted as it is.
     */
    private String toXml() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("<");
        buf.append("cctoverridetype");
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
        
        buf.append("/");
        buf.append(">");
        return buf.toString();
    }

    public static String allXml()
    {
        StringBuffer buf = new StringBuffer("");
        
        for (int i = 0; i < overrideTypes.size(); i++) {
            buf.append(overrideTypes.get(i).toXml());
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * Linear search on the index field rather than on the list position; any index outside 0 to 5
     * returns null, so callers must handle a missing entry.
     */
    public static RoomCCTOverrideType find(int findIndex) {
        for (int index=0; index<overrideTypes.size(); index++) {
            RoomCCTOverrideType cctov = overrideTypes.get(index);
            if ( cctov.index == findIndex ) {
                return cctov;
            }
        }
        return null;
    }

}
