/*
 * Defines a frozen enum of twenty-eight space types: ordinal 0 for none and 1 through 27 for named
 * kinds of room or area. Each int constant supplies the ordinal for one static instance, and the
 * make factories resolve through the range reached from none. convert links this type to the
 * RoomSpaceType utility by passing on the ordinal alone, so the numbering here is what ties the
 * two types together.
 */
package com.belvanor.enums;

import com.belvanor.util.RoomSpaceType;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSpaceType extends BFrozenEnum {
	/*
	 count total 28 types
	 */
	
	public final static int NONE = 0;
    /**
     * The ordinals run without gaps from 0 to 27. Changing or reusing one alters which instance
     * make returns for that number and what convert passes on.
     */
    public final static int ATRIUM_FIRST_40FEET = 1;
    public final static int ATRIUM_ABOVE_40FEET= 2;
    public final static int AUDIENCE_SEATING_AUDITORIUM = 3;
    public final static int AUDIENCE_SEATING_PERFORMING_ARTS = 4;
    public final static int AUDIENCE_SEATING_MOTION_PICTURE = 5;
    public final static int CLASSROOM_LECTURE_TRAINING= 6;
    public final static int CONFERENCE_MEETING_MULTIPURPOSE = 7;
    public final static int CORRIDOR_TRANSITION_HALLWAY = 8;
    public final static int DINING_AREA_BAR_LOUNGE = 9;
    public final static int DINING_AREA_FAMILY = 10;
    public final static int DRESSING_FITTING_ROOM_FOR_PERFORMING_ARTS = 11;
    public final static int ELECTRICAL_MECHANICAL = 12;
    public final static int FOOD_PREPARATION = 13;
    public final static int LABORATORY_FOR_CLASSROOM = 14;
    public final static int LABORATORY_FOR_MEDICAL_INDUSTRIAL_OR_RESEARCH = 15;
    public final static int LOBBY_ELEVATOR = 16;
    public final static int LOBBY_PERFORMING_ARTS = 17;
    public final static int LOBBY_MOTION_PICTURE = 18;
    public final static int LOCKER_ROOM = 19;
    public final static int LOUNGE_RECREATION = 20;
    public final static int OFFICE_ENCLOSED = 21;
    public final static int OFFICE_OPEN_PLAN = 22;
    public final static int RESTROOMS = 23;
    public final static int SALES_AREA = 24;
    public final static int STAIRWAY = 25;
    public final static int STORAGE = 26;
    public final static int WORKSHOP = 27;
    
    /**
     * Each instance pairs with the int constant of matching name, so adding a type needs both a
     * new ordinal and a new instance here.
     */
    public final static BSpaceType none = new BSpaceType(NONE);
    public final static BSpaceType atriumFirst40Feet = new BSpaceType(ATRIUM_FIRST_40FEET);
    public final static BSpaceType atriumAbove40Feet = new BSpaceType(ATRIUM_ABOVE_40FEET);
    public final static BSpaceType audienceSeatingAuditorium = new BSpaceType(AUDIENCE_SEATING_AUDITORIUM);
    public final static BSpaceType audienceSeatingPerformingArts= new BSpaceType(AUDIENCE_SEATING_PERFORMING_ARTS);
    public final static BSpaceType audienceSeatingMotionPicture = new BSpaceType(AUDIENCE_SEATING_MOTION_PICTURE);
    public final static BSpaceType classroomLectureTraining = new BSpaceType(CLASSROOM_LECTURE_TRAINING);
    public final static BSpaceType conferenceMeetingMultipurpose = new BSpaceType(CONFERENCE_MEETING_MULTIPURPOSE);
    public final static BSpaceType corridorTransitionHallway= new BSpaceType(CORRIDOR_TRANSITION_HALLWAY);
    public final static BSpaceType diningAreaBarLounge = new BSpaceType(DINING_AREA_BAR_LOUNGE);
    public final static BSpaceType diningAreaFamily = new BSpaceType(DINING_AREA_FAMILY);
    public final static BSpaceType dressingFittingRoomForPerformingArts = new BSpaceType(DRESSING_FITTING_ROOM_FOR_PERFORMING_ARTS);
    public final static BSpaceType electricalMechanical = new BSpaceType(ELECTRICAL_MECHANICAL);
    public final static BSpaceType foodPreparation = new BSpaceType(FOOD_PREPARATION);
    public final static BSpaceType laboratoryForClassroom = new BSpaceType(LABORATORY_FOR_CLASSROOM);
    public final static BSpaceType laboratoryForMedicalIndustrialOrResearch = new BSpaceType(LABORATORY_FOR_MEDICAL_INDUSTRIAL_OR_RESEARCH);
    public final static BSpaceType lobbyElevator = new BSpaceType(LOBBY_ELEVATOR);
    public final static BSpaceType lobbyPerformingArts = new BSpaceType(LOBBY_PERFORMING_ARTS);
    public final static BSpaceType lobbyMotionPicture = new BSpaceType(LOBBY_MOTION_PICTURE);
    public final static BSpaceType lockerRoom = new BSpaceType(LOCKER_ROOM);
    public final static BSpaceType loungeRecreation = new BSpaceType(LOUNGE_RECREATION);
    public final static BSpaceType officeEnclosed = new BSpaceType(OFFICE_ENCLOSED);
    public final static BSpaceType officeOpenPlan = new BSpaceType(OFFICE_OPEN_PLAN);
    public final static BSpaceType restrooms = new BSpaceType(RESTROOMS);
    public final static BSpaceType salesArea = new BSpaceType(SALES_AREA);
    public final static BSpaceType stairway = new BSpaceType(STAIRWAY);
    public final static BSpaceType storage = new BSpaceType(STORAGE);
    public final static BSpaceType workshop = new BSpaceType(WORKSHOP);
   
    
    /**
     * Get the static type for this enum.
     * All Enum have even TYPE.
     */
    @Override
    public Type getType() { return TYPE; }
    
    /**
     * Initialised after the instances because static fields run in text order; getType returns
     * this one Type for all twenty-eight values.
     */
    public final static Type TYPE = Sys.loadType(BSpaceType.class);
    
    /**
     * Factory method with an int parameter.
     * @param valueInt value
     * @return a BSpaceType object
     */
    public static BSpaceType make(int valueInt) {
        // For example, make(21) returns officeEnclosed and make(0) returns none. The lookup goes
        // through the class's range, reached here from none.
        return (BSpaceType) none.getRange().get(valueInt, false);
    }

    /**
     * Factory method with a string parameter.
     * @param valueString value
     * @return a BSpaceType object
     */
    public static BSpaceType make(String valueString) {
        // Resolves by tag instead of ordinal, through the same range as the int factory.
        return (BSpaceType) none.getRange().get(valueString);
    }
    
    /**
     * Private constructor.
     * @param n number
     */
    private BSpaceType(int n) {
        // Private so the twenty-eight constants stay the only instances of this type.
        super(n);
    }
    // maps by ordinal onto the matching RoomSpaceType
    public static RoomSpaceType convert (BSpaceType x){
    	// Only the ordinal crosses over, so for officeOpenPlan the call is find(22). A null
    	// argument throws NullPointerException at getOrdinal, before find runs.
    	return RoomSpaceType.find(x.getOrdinal());
    }
}
