/* Stand-in for Niagara's com.tridium.bacnet.asn.NReadPropertyResult: one property of a
   ReadPropertyMultiple answer, its encoded value or the error that reading it gave. */
package com.tridium.bacnet.asn;

import javax.baja.bacnet.io.ErrorType;

public class NReadPropertyResult
{
  public NReadPropertyResult(int propertyId, byte[] value)
  {
    this.propertyId = propertyId;
    this.value = value;
    this.error = null;
  }

  public NReadPropertyResult(int propertyId, ErrorType error)
  {
    this.propertyId = propertyId;
    this.value = null;
    this.error = error;
  }

  public int getPropertyId() { return propertyId; }
  public byte[] getPropertyValue() { return value; }
  public boolean isError() { return error != null; }
  public ErrorType getPropertyAccessError() { return error; }

  private final int propertyId;
  private final byte[] value;
  private final ErrorType error;
}
