/* Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetObjectIdentifier: a BACnet object
   type and instance number; written as "analogValue:12". */
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetObjectIdentifier extends BSimple
{
  /** The highest instance number; it marks an identifier that is not configured. */
  private static final int UNCONFIGURED_INSTANCE = 4194303;

  public static final BBacnetObjectIdentifier DEFAULT = new BBacnetObjectIdentifier(8, UNCONFIGURED_INSTANCE);

  public static BBacnetObjectIdentifier make(int objectType, int instanceNumber)
  {
    return new BBacnetObjectIdentifier(objectType, instanceNumber);
  }

  /** From the encoded 32 bits: type in the high 10 bits, instance in the low 22. */
  public static BBacnetObjectIdentifier make(int encoded)
  {
    return new BBacnetObjectIdentifier((encoded >>> 22) & 0x3FF, encoded & 0x3FFFFF);
  }

  public int getObjectType() { return objectType; }

  public int getInstanceNumber() { return instanceNumber; }

  public int getId() { return (objectType << 22) | (instanceNumber & 0x3FFFFF); }

  public boolean isValid() { return instanceNumber >= 0 && instanceNumber < UNCONFIGURED_INSTANCE; }

  /** The BACnet name of an object type (e.g. 8 is "device"); others are their number. */
  private static String typeTag(int objectType)
  {
    return objectType >= 0 && objectType < TYPE_TAGS.length ? TYPE_TAGS[objectType] : String.valueOf(objectType);
  }

  public String encodeToString() { return typeTag(objectType) + ":" + instanceNumber; }

  public BObject decodeFromString(String s)
  {
    int c = s.indexOf(':');
    String t = s.substring(0, c).trim();
    int type = -1;
    for (int i = 0; i < TYPE_TAGS.length; i++) if (TYPE_TAGS[i].equals(t)) type = i;
    if (type < 0) type = Integer.parseInt(t);
    return make(type, Integer.parseInt(s.substring(c + 1).trim()));
  }

  public String toString() { return encodeToString(); }

  public boolean equals(Object o)
  {
    return o instanceof BBacnetObjectIdentifier && ((BBacnetObjectIdentifier)o).objectType == objectType
      && ((BBacnetObjectIdentifier)o).instanceNumber == instanceNumber;
  }

  public int hashCode() { return getId(); }

  /**
   * Names stop at trendLog (20) in this stub, so any higher object type, standard ones such as
   * accumulator (23) included, is written and read as its bare number, where Niagara's BACnet
   * object types name them.
   */
  private static final String[] TYPE_TAGS = {
    "analogInput", "analogOutput", "analogValue", "binaryInput", "binaryOutput", "binaryValue",
    "calendar", "command", "device", "eventEnrollment", "file", "group", "loop", "multiStateInput",
    "multiStateOutput", "notificationClass", "program", "schedule", "averaging", "multiStateValue", "trendLog" };

  public static final Type TYPE = Sys.loadType(BBacnetObjectIdentifier.class);
  public Type getType() { return TYPE; }

  private BBacnetObjectIdentifier(int objectType, int instanceNumber)
  {
    this.objectType = objectType;
    this.instanceNumber = instanceNumber;
  }

  private final int objectType;
  private final int instanceNumber;
}
