/*
 * Models an occupancy sensor whose settings live in message 103 of the device, and exposes them to
 * the GUI and to room reports. createPoints passes this sensor's sensitivity list to
 * createSensorPoints, which adds one IRB writable per setting, each tied to a byte offset of that
 * message, and never replaces a point that is already present. getSensorXML and getDeviceXML walk
 * the same point names, skipping absent ones, to build the settings sections. toRoomReportJson and
 * the shared-parameter list expose the count and the detection state. The sensitivity list in
 * _points decides which optional points createPoints adds.
 */
package com.belvanor.device;

import com.belvanor.component.BStaticNumeric;
import com.belvanor.dashboard.DashboardDeviceHelper;
import com.belvanor.dashboard.SharedParamProperty;
import com.belvanor.enums.BDetectionScheme;
import com.belvanor.enums.BEnableType;
import com.belvanor.enums.BOccSensorType;
import com.belvanor.enums.BTilePermission;
import com.belvanor.irb.BIRBBooleanWritable;
import com.belvanor.irb.BIRBEnumWritable;
import com.belvanor.irb.BIRBNumericWritable;

import java.util.ArrayList;
import java.util.List;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

import org.json.JSONObject;

/**
 * BLMSensor represents an occupancy sensor device.
 *
 * Its "description" and "detectionState" are BACnet points added when the sensor is
 * discovered; its settings (message 103 of the sensor) are IRB points made by createPoints().
 */
public class BLMSensor extends BLMDevice {
  //region Property "numberInRoom"

  /**
   * Get the numberInRoom property.
   * @see BLMSensor#numberInRoom
   */
  public BStaticNumeric getNumberInRoom() { return (BStaticNumeric)get(numberInRoom); }

  /**
   * Set the numberInRoom property.
   * @see BLMSensor#numberInRoom
   */
  public void setNumberInRoom(BStaticNumeric v) { set(numberInRoom, v, null); }

  //endregion Property "numberInRoom"

  //region Type

  @Override
  public Type getType() { return TYPE; }

  //endregion Type

  /*
   * The sensitivity points of the sensor: dual technology sensors have them all, PIR and
   * ultrasonic sensors the ones of their technology, analog sensors none.
   */
  public static final String [] _pir_points = { "pIRSensitivityNH", "pIRSensitivityAH" };
  /**
   * Like the PIR list, this holds one NH and one AH name, so the mode filter in createSensorPoints
   * places each in its own block.
   */
  public static final String [] _us_points = { "ultrasonicSensitivityNH", "ultrasonicSensitivityAH" };
  /**
   * With this empty list, createSensorPoints adds only the common settings, the time delays and
   * the walk-through modes.
   */
  public static final String [] _no_points = {};
  /**
   * Only this list has the detection scheme names, which are what create the trigger and retrigger
   * enum points.
   */
  public static final String [] _dt_points = {
    "pIRSensitivityNH", "pIRSensitivityAH", "ultrasonicSensitivityNH", "ultrasonicSensitivityAH",
    "detectionSchemeTriggerNH", "detectionSchemeTriggerAH", "detectionSchemeRetriggerNH", "detectionSchemeRetriggerAH"
    };

  /** The sensitivity points this sensor has (one of the lists above). */
  protected String [] _points = _dt_points;

  /**
   * Add the IRB points that are missing: the settings that all sensors have and the
   * sensitivity points of this sensor.
   */
  public void createPoints()
  {
    // Calling this again does no harm: addPoint skips names that already exist, so existing points
    // keep their values and only missing ones are added.
    createSensorPoints( this, _points );
  }

  /**
   * Add the missing settings points (message 103) of an occupancy sensor to a device.
   */
  public static void createSensorPoints( BComponent device, String [] points )
  {
    // Time delays are whole minutes from 0 to 31 and sensitivities whole percentages from 0 to
    // 100; the scheme and walk facets are shared by both modes.
    BFacets minutes = BFacets.makeNumeric( UnitDatabase.getUnit( "minute" ), 0, 0.0, 31.0 );
    BFacets percent = BFacets.makeNumeric( UnitDatabase.getUnit( "percent" ), 0, 0.0, 100.0 );
    BFacets scheme = BFacets.makeEnum( BEnumRange.make( BDetectionScheme.TYPE ) );
    BFacets walk = BFacets.makeBoolean( "Enabled", "Disabled" );
    // occSensorType is the only point made read-only; it reads byte 1 of the payload, the same
    // byte detectionLEDs uses with different trailing arguments.
    addPoint( device, "occSensorType", BIRBEnumWritable.makeReadOnly( 103, -1, -1, 1, 2, 0, BFacets.makeEnum( BEnumRange.make( BOccSensorType.TYPE ) ) ) );
    addPoint( device, "detectionLEDs", BIRBEnumWritable.make( 103, -1, -1, 1, 1, 2, BFacets.makeEnum( BEnumRange.make( BEnableType.TYPE ) ) ) );
    // The preset levels take their ranges from the ordinal and tag tables at the end of the class:
    // 0 to 100, plus 240 for on and 255 for off.
    addPoint( device, "presetLevelOn", BIRBEnumWritable.make( 103, -1, -1, 2, BFacets.makeEnum( BEnumRange.make( PresetOnOrdinals, PresetOnTags ) ) ) );
    addPoint( device, "presetLevelOff", BIRBEnumWritable.make( 103, -1, -1, 3, BFacets.makeEnum( BEnumRange.make( PresetOffOrdinals, PresetOffTags ) ) ) );
    String [] mode = { "NH", "AH" };
    for ( int m = 0; m < mode.length; m++ )
      {
      int at = 5 + 4 * m; // NH settings start at payload byte 5, AH settings at byte 9
      // Each mode's block is laid out from at: time delay at at, PIR at at+1, ultrasonic at at+2,
      // with scheme and walk-through sharing at+3; for AH (m = 1) these are bytes 9, 10, 11 and
      // 12.
      addPoint( device, "timeDelay" + mode[m], BIRBNumericWritable.make( 103, -1, -1, at, minutes ) );
      addPoint( device, "walkThroughMode" + mode[m], BIRBBooleanWritable.make( 103, -1, -1, at + 3, 1, 4, walk ) );
      for ( String name : points )
        {
        // Only names ending in the current mode are used, so each entry is added once, in its own
        // block; a name matching none of the prefixes below is ignored.
        if ( !name.endsWith( mode[m] ) ) continue;
        if ( name.startsWith( "pIRSensitivity" ) ) addPoint( device, name, BIRBNumericWritable.make( 103, -1, -1, at + 1, percent ) );
        else if ( name.startsWith( "ultrasonicSensitivity" ) ) addPoint( device, name, BIRBNumericWritable.make( 103, -1, -1, at + 2, percent ) );
        else if ( name.startsWith( "detectionSchemeTrigger" ) ) addPoint( device, name, BIRBEnumWritable.make( 103, -1, -1, at + 3, 2, 0, scheme ) );
        else if ( name.startsWith( "detectionSchemeRetrigger" ) ) addPoint( device, name, BIRBEnumWritable.make( 103, -1, -1, at + 3, 2, 2, scheme ) );
        }
      }
  }

  /**
   * Adds a point only when the device has no child of that name; an existing child is left
   * untouched, whatever its type.
   */
  private static void addPoint( BComponent device, String name, BValue point )
  {
    if ( device.get( name ) == null ) device.add( name, point );
  }

  /**
   * The XML section of the sensor settings that the device has.
   */
  public static String getSensorXML( BComponent device )
  {
    // Builds one section that lists, in a fixed order, only the settings the device has, so
    // sensors with fewer sensitivity points give a shorter section.
    StringBuilder sb = new StringBuilder();
    sb.append( "<section label=\"Sensor\" name=\"Sensor\" hidden=\"false\">" );
    for ( String name : new String [] { "occSensorType", "detectionLEDs", "presetLevelOn", "presetLevelOff" } )
      {
      // The last argument is true only for occSensorType, the one point created read-only.
      if ( device.getProperty( name ) != null ) sb.append( getXMLINT( device, device.getProperty( name ), name, "", "", "", name.equals( "occSensorType" ) ) );
      }
    // All NH entries come before all AH ones. Labels are the point name plus the mode, e.g.
    // "pIRSensitivity AH", except walk-through, which gets its own label and Enabled/Disabled
    // texts.
    for ( String mode : new String [] { "NH", "AH" } )
      {
      for ( String name : new String [] { "timeDelay", "pIRSensitivity", "ultrasonicSensitivity", "detectionSchemeTrigger", "detectionSchemeRetrigger" } )
        {
        Property p = device.getProperty( name + mode );
        if ( p != null ) sb.append( getXMLINT( device, p, name + " " + mode, "", "", "", false ) );
        }
      Property walk = device.getProperty( "walkThroughMode" + mode );
      if ( walk != null ) sb.append( getXMLBOOL( device, walk, "Walk Through Mode " + mode, "Enabled", "Disabled", "", false ) );
      }
    sb.append( "</section>" );
    return sb.toString();
  }

  public String getDeviceXML()
  {
    // The sensor section comes first, then a hidden Read Only section; together they replace the
    // %SECTIONS% placeholder of the general device XML.
    StringBuilder sb = new StringBuilder( getSensorXML( this ) );
    sb.append( "<section label=\"Read Only\" name=\"Read Only\" hidden=\"true\">" );
    sb.append( getXMLINT( this, numberInRoom, "Number In Room", "", "", "", true ) );
    // detectionState is added when the sensor is discovered, not by createPoints, so it may be
    // absent; if so, it is left out.
    if ( getProperty( "detectionState" ) != null )
      sb.append( getXMLBOOL( this, getProperty( "detectionState" ), "Detection State", "Occupied", "Unoccupied", "", true ) );
    sb.append( "</section>" );
    return deviceGeneralXML( this ).replace( "%SECTIONS%", sb );
  }

  @Override
  public JSONObject toRoomReportJson()
  {
    JSONObject obj = super.toRoomReportJson();
    // The count is cast to int, so a fractional value is truncated: 2.7 becomes 2.
    obj.put( "num", (int)getNumberInRoom().getOut().getValue() );
    obj.put( "detectionState", getBooleanPointValue( "detectionState" ) );
    return obj;
  }

  /** The device type used by the GUI. */
  public static final String GUI_DEVICE_TYPE = "sensor";
  /** The name displayed in the general device list of the summary. */
  public static final String GUI_DEVICE_SUMMARY_NAME = "Sensors";

  @Override
  public String getGUIDeviceType() { return GUI_DEVICE_TYPE; }

  @Override
  public String getGUIDeviceTypeSummaryName() { return GUI_DEVICE_SUMMARY_NAME; }

  @Override
  public List<SharedParamProperty> getDeviceSharedParams() { return sharedParams; }

  /**
   * Filled once in the static block and returned by every sensor, so all instances share one list;
   * the detection scheme and preset points have no entry in it.
   */
  public static final List<SharedParamProperty> sharedParams = new ArrayList<SharedParamProperty>();

  static
    {
    // The first two arguments are the label shown and the point name; read-only rows use DEFAULT
    // permission and editable rows use configure.
    sharedParams.add( new SharedParamProperty( "Sensor", "name", "readonly", null, BTilePermission.DEFAULT, true ) );
    sharedParams.add( new SharedParamProperty( "Description", "description", "textbox", null, BTilePermission.configure, false ) );
    sharedParams.add( new SharedParamProperty( "Sensor Number", "numberInRoom", "readonly", null, BTilePermission.DEFAULT, false ) );
    sharedParams.add( new SharedParamProperty( "Sensor Type", "occSensorType", "readonly", null, BTilePermission.DEFAULT, true ) );
    sharedParams.add( new SharedParamProperty( "State", "detectionState", "readonly", null, BTilePermission.DEFAULT, true ) );
    sharedParams.add( new SharedParamProperty( "Time Delay NH", "timeDelayNH", "textbox", null, BTilePermission.configure, false ) );
    sharedParams.add( new SharedParamProperty( "Time Delay AH", "timeDelayAH", "textbox", null, BTilePermission.configure, false ) );
    sharedParams.add( new SharedParamProperty( "PIR Sens NH", "pIRSensitivityNH", "textbox", null, BTilePermission.configure, false ) );
    sharedParams.add( new SharedParamProperty( "PIR Sens AH", "pIRSensitivityAH", "textbox", null, BTilePermission.configure, false ) );
    sharedParams.add( new SharedParamProperty( "US Sens NH", "ultrasonicSensitivityNH", "textbox", null, BTilePermission.configure, false ) );
    sharedParams.add( new SharedParamProperty( "US Sens AH", "ultrasonicSensitivityAH", "textbox", null, BTilePermission.configure, false ) );
    // The walk-through rows are drop-downs whose options come from the same Enabled/Disabled
    // boolean facets that the points use.
    sharedParams.add( new SharedParamProperty( "Walkthrough NH", "walkThroughModeNH", "dropdownDictionary",
      DashboardDeviceHelper.convertFacets( BFacets.makeBoolean( "Enabled", "Disabled" ) ), BTilePermission.configure, false ) );
    sharedParams.add( new SharedParamProperty( "Walkthrough AH", "walkThroughModeAH", "dropdownDictionary",
      DashboardDeviceHelper.convertFacets( BFacets.makeBoolean( "Enabled", "Disabled" ) ), BTilePermission.configure, false ) );
    }

  // Preset tags and ordinals
  public static int [] PresetOnOrdinals = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
    11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
    21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
    31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
    41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
    51, 52, 53, 54, 55, 56, 57, 58, 59, 60,
    61, 62, 63, 64, 65, 66, 67, 68, 69, 70,
    71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
    81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
    91, 92, 93, 94, 95, 96, 97, 98, 99, 100,
    240
    };
  /**
   * Tags pair with PresetOnOrdinals by index, and both arrays hold 102 entries, so the last tag,
   * Last_NonZero, names ordinal 240.
   */
  public static String [] PresetOnTags = {
    "$30", "$31", "$32", "$33", "$34", "$35", "$36", "$37", "$38", "$39",
    "$310", "$311", "$312", "$313", "$314", "$315", "$316", "$317", "$318", "$319",
    "$320", "$321", "$322", "$323", "$324", "$325", "$326", "$327", "$328", "$329",
    "$330", "$331", "$332", "$333", "$334", "$335", "$336", "$337", "$338", "$339",
    "$340", "$341", "$342", "$343", "$344", "$345", "$346", "$347", "$348", "$349",
    "$350", "$351", "$352", "$353", "$354", "$355", "$356", "$357", "$358", "$359",
    "$360", "$361", "$362", "$363", "$364", "$365", "$366", "$367", "$368", "$369",
    "$370", "$371", "$372", "$373", "$374", "$375", "$376", "$377", "$378", "$379",
    "$380", "$381", "$382", "$383", "$384", "$385", "$386", "$387", "$388", "$389",
    "$390", "$391", "$392", "$393", "$394", "$395", "$396", "$397", "$398", "$399",
    "$3100", "Last_NonZero"
    };

  /**
   * Has the same ordinals 0 to 100 as the on table, but its last ordinal is 255.
   */
  public static int [] PresetOffOrdinals = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
    11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
    21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
    31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
    41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
    51, 52, 53, 54, 55, 56, 57, 58, 59, 60,
    61, 62, 63, 64, 65, 66, 67, 68, 69, 70,
    71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
    81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
    91, 92, 93, 94, 95, 96, 97, 98, 99, 100,
    255
    };
  /**
   * Pairs with PresetOffOrdinals by index, so Relinquish names ordinal 255; the two arrays must
   * keep the same length for the pairing to hold.
   */
  public static String [] PresetOffTags = {
    "$30", "$31", "$32", "$33", "$34", "$35", "$36", "$37", "$38", "$39",
    "$310", "$311", "$312", "$313", "$314", "$315", "$316", "$317", "$318", "$319",
    "$320", "$321", "$322", "$323", "$324", "$325", "$326", "$327", "$328", "$329",
    "$330", "$331", "$332", "$333", "$334", "$335", "$336", "$337", "$338", "$339",
    "$340", "$341", "$342", "$343", "$344", "$345", "$346", "$347", "$348", "$349",
    "$350", "$351", "$352", "$353", "$354", "$355", "$356", "$357", "$358", "$359",
    "$360", "$361", "$362", "$363", "$364", "$365", "$366", "$367", "$368", "$369",
    "$370", "$371", "$372", "$373", "$374", "$375", "$376", "$377", "$378", "$379",
    "$380", "$381", "$382", "$383", "$384", "$385", "$386", "$387", "$388", "$389",
    "$390", "$391", "$392", "$393", "$394", "$395", "$396", "$397", "$398", "$399",
    "$3100", "Relinquish"
    };

  //region Property "numberInRoom"
  public static final Property numberInRoom = newProperty(1, BStaticNumeric.make(), null);
  //endregion Property "numberInRoom"

  public BLMSensor() { }

  /**
   * Passes serialNumber, lmclass and lmtype to BLMDevice; the sensitivity list keeps the dual
   * technology default.
   */
  public BLMSensor( long serialNumber, int lmclass, int lmtype )
  {
    super( serialNumber, lmclass, lmtype );
  }

  /**
   * getType returns this type for every instance.
   */
  public static final Type TYPE = Sys.loadType( BLMSensor.class );

  public static final Log log = Log.getLog( "BLMSensor" );
}
