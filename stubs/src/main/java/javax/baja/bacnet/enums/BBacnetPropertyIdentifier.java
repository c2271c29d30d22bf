/* Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetPropertyIdentifier: BACnet property ids
   (the ordinal is the property id), with the ids that this project and the device object use. */
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetPropertyIdentifier extends BFrozenEnum
{
  public static final BBacnetPropertyIdentifier apduTimeout = new BBacnetPropertyIdentifier(11);
  public static final BBacnetPropertyIdentifier applicationSoftwareVersion = new BBacnetPropertyIdentifier(12);
  public static final BBacnetPropertyIdentifier description = new BBacnetPropertyIdentifier(28);
  public static final BBacnetPropertyIdentifier eventState = new BBacnetPropertyIdentifier(36);
  public static final BBacnetPropertyIdentifier firmwareRevision = new BBacnetPropertyIdentifier(44);
  public static final BBacnetPropertyIdentifier location = new BBacnetPropertyIdentifier(58);
  public static final BBacnetPropertyIdentifier maxApduLengthAccepted = new BBacnetPropertyIdentifier(62);
  public static final BBacnetPropertyIdentifier modelName = new BBacnetPropertyIdentifier(70);
  public static final BBacnetPropertyIdentifier numberOfApduRetries = new BBacnetPropertyIdentifier(73);
  public static final BBacnetPropertyIdentifier numberOfStates = new BBacnetPropertyIdentifier(74);
  public static final BBacnetPropertyIdentifier objectIdentifier = new BBacnetPropertyIdentifier(75);
  public static final BBacnetPropertyIdentifier objectList = new BBacnetPropertyIdentifier(76);
  public static final BBacnetPropertyIdentifier objectName = new BBacnetPropertyIdentifier(77);
  public static final BBacnetPropertyIdentifier objectType = new BBacnetPropertyIdentifier(79);
  public static final BBacnetPropertyIdentifier outOfService = new BBacnetPropertyIdentifier(81);
  public static final BBacnetPropertyIdentifier presentValue = new BBacnetPropertyIdentifier(85);
  public static final BBacnetPropertyIdentifier priorityArray = new BBacnetPropertyIdentifier(87);
  public static final BBacnetPropertyIdentifier protocolObjectTypesSupported = new BBacnetPropertyIdentifier(96);
  public static final BBacnetPropertyIdentifier protocolServicesSupported = new BBacnetPropertyIdentifier(97);
  public static final BBacnetPropertyIdentifier protocolVersion = new BBacnetPropertyIdentifier(98);
  public static final BBacnetPropertyIdentifier relinquishDefault = new BBacnetPropertyIdentifier(104);
  public static final BBacnetPropertyIdentifier segmentationSupported = new BBacnetPropertyIdentifier(107);
  public static final BBacnetPropertyIdentifier stateText = new BBacnetPropertyIdentifier(110);
  public static final BBacnetPropertyIdentifier statusFlags = new BBacnetPropertyIdentifier(111);
  public static final BBacnetPropertyIdentifier systemStatus = new BBacnetPropertyIdentifier(112);
  public static final BBacnetPropertyIdentifier units = new BBacnetPropertyIdentifier(117);
  public static final BBacnetPropertyIdentifier vendorIdentifier = new BBacnetPropertyIdentifier(120);
  public static final BBacnetPropertyIdentifier vendorName = new BBacnetPropertyIdentifier(121);
  public static final BBacnetPropertyIdentifier protocolRevision = new BBacnetPropertyIdentifier(139);
  public static final BBacnetPropertyIdentifier databaseRevision = new BBacnetPropertyIdentifier(155);

  /** The tag of a property id; ids this table does not know are named "proprietary<id>". */
  public static String tag(int id)
  {
    // Only the ids listed above exist in this stub, so every other id, standard ones such as 0
    // included, gets "proprietary<id>", while BACnet keeps proprietary property ids for 512 and
    // above and Niagara's enum names the standard ones.
    return DEFAULT.getRange().isOrdinal(id) ? DEFAULT.getRange().getTag(id) : "proprietary" + id;
  }

  public static final BBacnetPropertyIdentifier DEFAULT = presentValue;

  public static final Type TYPE = Sys.loadType(BBacnetPropertyIdentifier.class);
  public Type getType() { return TYPE; }

  private BBacnetPropertyIdentifier(int id) { super(id); }
}
