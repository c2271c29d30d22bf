/* Stand-in for Niagara's javax.baja.bacnet.BacnetException: a BACnet request failed (no answer, an
   error or a reject from the device). */
package javax.baja.bacnet;

public class BacnetException extends Exception
{
  public BacnetException() {}

  public BacnetException(String message) { super(message); }

  public BacnetException(String message, Throwable cause) { super(message, cause); }
}
