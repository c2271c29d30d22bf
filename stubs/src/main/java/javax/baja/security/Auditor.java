/* Stand-in for Niagara's javax.baja.security.Auditor: keeps the audit events it is given. */
package javax.baja.security;

public class Auditor
{
  public static final Auditor instance = new Auditor();
}
