/* Stand-in for Niagara's javax.baja.bacnet.point.BBacnetTuningPolicyMap: the BACnet network's tuning
   policies, with a BACnet default policy. */
package javax.baja.bacnet.point;

import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetTuningPolicyMap extends BTuningPolicyMap
{
  public static final Property defaultPolicy = newProperty(0, new BBacnetTuningPolicy(), null);

  public static final Type TYPE = Sys.loadType(BBacnetTuningPolicyMap.class);
  public Type getType() { return TYPE; }
}
