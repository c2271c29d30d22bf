/* Stand-in for Niagara's javax.baja.agent.AgentList: the views ("module:Type") offered on an
   object, first is the default. */
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

public class AgentList
{
  /** Moves the agent to the end of the list (if it is in it). */
  public void toBottom(String agentId)
  {
    // Nothing in this stub fills the list, so this call never moves anything; Niagara's AgentList
    // holds the object's agents.
    if (agents.remove(agentId)) agents.add(agentId);
  }

  private final List<String> agents = new ArrayList<>();
}
