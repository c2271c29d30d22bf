/* Stand-in for Niagara's javax.baja.security.PermissionException: a user lacks a right. */
package javax.baja.security;

public class PermissionException extends SecurityException
{
  public PermissionException(String msg) { super(msg); }
}
