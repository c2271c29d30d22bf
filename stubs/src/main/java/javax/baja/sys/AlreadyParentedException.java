/* Stand-in for Niagara's javax.baja.sys.AlreadyParentedException. */
package javax.baja.sys;

public class AlreadyParentedException extends BajaRuntimeException
{
  public AlreadyParentedException(String msg) { super(msg); }
}
