/* Stand-in for Niagara's javax.baja.driver.point.BTuningPolicyMap: a network's tuning policies by
   name; "defaultPolicy" is always there and serves a name that is not. */
package javax.baja.driver.point;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTuningPolicyMap extends BComponent
{
  /** The policy of this name, else the default policy. */
  public BTuningPolicy getPolicy(String name)
  {
    BValue v = name == null ? null : get(name);
    if (v instanceof BTuningPolicy) return (BTuningPolicy)v;
    return (BTuningPolicy)get("defaultPolicy");
  }

  public static final Type TYPE = Sys.loadType(BTuningPolicyMap.class);
  public Type getType() { return TYPE; }
}
