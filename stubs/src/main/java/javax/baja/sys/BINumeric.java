/* Stand-in for Niagara's javax.baja.sys.BINumeric. */
package javax.baja.sys;

public interface BINumeric
{
  double getNumeric();
}
