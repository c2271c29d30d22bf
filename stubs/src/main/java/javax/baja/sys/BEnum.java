/* Stand-in for Niagara's javax.baja.sys.BEnum: an ordinal with a tag from its range. */
package javax.baja.sys;

public abstract class BEnum extends BSimple implements BIEnum
{
  public abstract int getOrdinal();

  public abstract BEnumRange getRange();

  public String getTag() { return getRange().getTag(getOrdinal()); }

  public String getDisplayTag(Context cx) { return getTag(); }

  public boolean isActive() { return getOrdinal() != 0; }

  public BEnum getEnum() { return this; }

  public String toString() { return getTag(); }

  public String toString(Context cx)
  {
    if (cx instanceof BFacets && ((BFacets)cx).get(BFacets.RANGE) instanceof BEnumRange)
      return ((BEnumRange)((BFacets)cx).get(BFacets.RANGE)).getTag(getOrdinal());
    return getTag();
  }

  public String encodeToString() { return getTag(); }

  public boolean equals(Object o) { return o instanceof BEnum && o.getClass() == getClass() && ((BEnum)o).getOrdinal() == getOrdinal(); }

  public int hashCode() { return getOrdinal(); }
}
