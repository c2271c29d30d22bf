/* Stand-in for Niagara's javax.baja.bacnet.io.AsnException: an encoded BACnet value could not be read. */
package javax.baja.bacnet.io;

import javax.baja.bacnet.BacnetException;

public class AsnException extends BacnetException
{
  public AsnException() { super(); }

  public AsnException(String message) { super(message); }
}
