/* Stand-in for Niagara's javax.baja.sys.BNumber: the base of the numeric simples. */
package javax.baja.sys;

public abstract class BNumber extends BSimple implements BINumeric
{
  public abstract double getDouble();
  public int getInt() { return (int)getDouble(); }
  public long getLong() { return (long)getDouble(); }
  public float getFloat() { return (float)getDouble(); }
  public double getNumeric() { return getDouble(); }

  public String encodeToString() throws java.io.IOException { return toString(); }

  public String toString(Context cx)
  {
    if (cx instanceof BFacets) return BFacets.formatNumber(getDouble(), (BFacets)cx);
    return toString();
  }
}
