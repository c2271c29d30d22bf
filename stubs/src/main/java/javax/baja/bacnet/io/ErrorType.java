/* Stand-in for Niagara's javax.baja.bacnet.io.ErrorType: a BACnet error (error class and error code). */
package javax.baja.bacnet.io;

public interface ErrorType
{
  int getErrorClass();

  int getErrorCode();
}
