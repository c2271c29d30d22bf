/* Stand-in for Niagara's com.tridium.bacnet.asn.NReadAccessSpec: what a ReadPropertyMultiple asks of one
   object, a property id (8 all, 105 required, 80 optional, or one property). */
package com.tridium.bacnet.asn;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;

public class NReadAccessSpec
{
  public NReadAccessSpec(BBacnetObjectIdentifier objectId, int propertyId)
  {
    this.objectId = objectId;
    this.propertyId = propertyId;
  }

  public BBacnetObjectIdentifier getObjectId() { return objectId; }
  public int getPropertyId() { return propertyId; }

  private final BBacnetObjectIdentifier objectId;
  private final int propertyId;
}
