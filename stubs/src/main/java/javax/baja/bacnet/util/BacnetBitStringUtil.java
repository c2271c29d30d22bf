/* Stand-in for Niagara's javax.baja.bacnet.util.BacnetBitStringUtil: the bit positions of named
   BACnet bit strings (BACnetServicesSupported, BACnetStatusFlags). */
package javax.baja.bacnet.util;

import java.util.Arrays;
import java.util.List;

public final class BacnetBitStringUtil
{
  /**
   * BACnet numbers later services from bit 40 on; names after getEventInformation give -1 here.
   */
  private static final List<String> SERVICES_SUPPORTED = Arrays.asList(
    "acknowledgeAlarm", "confirmedCovNotification", "confirmedEventNotification", "getAlarmSummary",
    "getEnrollmentSummary", "subscribeCov", "atomicReadFile", "atomicWriteFile", "addListElement",
    "removeListElement", "createObject", "deleteObject", "readProperty", "readPropertyConditional",
    "readPropertyMultiple", "writeProperty", "writePropertyMultiple", "deviceCommunicationControl",
    "confirmedPrivateTransfer", "confirmedTextMessage", "reinitializeDevice", "vtOpen", "vtClose", "vtData",
    "authenticate", "requestKey", "iAm", "iHave", "unconfirmedCovNotification", "unconfirmedEventNotification",
    "unconfirmedPrivateTransfer", "unconfirmedTextMessage", "timeSynchronization", "whoHas", "whoIs",
    "readRange", "utcTimeSynchronization", "lifeSafetyOperation", "subscribeCovProperty", "getEventInformation");

  private static final List<String> STATUS_FLAGS = Arrays.asList("inAlarm", "fault", "overridden", "outOfService");

  /** The index of a named bit in a bit string type, or -1 if the name is not known. */
  public static int getBitIndex(String bitStringType, String bitName)
  {
    List<String> bits = bitStringType.equalsIgnoreCase("BacnetServicesSupported") ? SERVICES_SUPPORTED
      : bitStringType.equalsIgnoreCase("BacnetStatusFlags") ? STATUS_FLAGS : null;
    if (bits == null) return -1;
    for (int i = 0; i < bits.size(); i++) if (bits.get(i).equalsIgnoreCase(bitName)) return i;
    return -1;
  }

  private BacnetBitStringUtil() {}
}
