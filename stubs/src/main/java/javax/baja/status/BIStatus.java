/* Stand-in for Niagara's javax.baja.status.BIStatus. */
package javax.baja.status;

public interface BIStatus
{
  BStatus getStatus();
}
