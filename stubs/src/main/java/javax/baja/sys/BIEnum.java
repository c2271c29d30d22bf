/* Stand-in for Niagara's javax.baja.sys.BIEnum. */
package javax.baja.sys;

public interface BIEnum
{
  BEnum getEnum();
}
