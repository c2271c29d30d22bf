/* Stand-in for Niagara's javax.baja.sys.BObject (Niagara is the host and is not shipped here). */
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  public boolean isComponent() { return false; }

  public BObject asObject() { return this; }

  public BComponent asComponent() { return (BComponent)this; }

  public boolean equivalent(Object o) { return equals(o); }

  public String toString(Context cx) { return toString(); }

  /** The views offered on this object (none are registered here). */
  public javax.baja.agent.AgentList getAgents(Context cx) { return new javax.baja.agent.AgentList(); }
}
