/* Stand-in for Niagara's javax.baja.sys.BFrozenEnum: an enum whose values are the static
   final instances of its class; each one's tag is the name of its field. */
package javax.baja.sys;

public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public BEnumRange getRange() { return BEnumRange.frozen(getClass()); }

  public BObject decodeFromString(String s) { return getRange().get(s); }

  private final int ordinal;
}
