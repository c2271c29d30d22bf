/* Stand-in for Niagara's javax.baja.naming.BatchResolve: resolves many ords at once. */
package javax.baja.naming;

import javax.baja.sys.BObject;

public final class BatchResolve
{
  public BatchResolve(BOrd[] ords) { this.ords = ords; this.targets = new BObject[ords.length]; }

  /** Resolves each ord from the base; one that does not resolve is left null. */
  public BatchResolve resolve(BObject base)
  {
    for (int i = 0; i < ords.length; i++)
    {
      try { targets[i] = ords[i].get(base); }
      catch (RuntimeException e) { targets[i] = null; }
    }
    return this;
  }

  public int size() { return ords.length; }

  public BObject get(int index) { return targets[index]; }

  public BOrd getOrd(int index) { return ords[index]; }

  private final BOrd[] ords;
  private final BObject[] targets;
}
