/* Stand-in for Niagara's com.tridium.bacnet.asn.NErrorType: a BACnet error, class and code
   (e.g. class 2 property, code 32 unknown-property). */
package com.tridium.bacnet.asn;

import javax.baja.bacnet.io.ErrorType;

public class NErrorType implements ErrorType
{
  public NErrorType(int errorClass, int errorCode)
  {
    this.errorClass = errorClass;
    this.errorCode = errorCode;
  }

  public int getErrorClass() { return errorClass; }
  public int getErrorCode() { return errorCode; }

  public String toString() { return "error class " + errorClass + " code " + errorCode; }

  private final int errorClass;
  private final int errorCode;
}
