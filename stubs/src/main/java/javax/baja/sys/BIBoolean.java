/* Stand-in for Niagara's javax.baja.sys.BIBoolean. */
package javax.baja.sys;

public interface BIBoolean
{
  boolean getBoolean();
}
