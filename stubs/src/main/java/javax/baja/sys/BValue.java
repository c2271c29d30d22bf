/* Stand-in for Niagara's javax.baja.sys.BValue. */
package javax.baja.sys;

public abstract class BValue extends BObject
{
  public BValue newCopy() { return newCopy(false); }

  /**
   * Returns this object itself, which Niagara does only for immutable simples.
   */
  public BValue newCopy(boolean exact) { return this; }
}
