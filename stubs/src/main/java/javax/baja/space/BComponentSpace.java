/* Stand-in for Niagara's javax.baja.space.BComponentSpace: the mounted tree of a station,
   with each component's handle. */
package javax.baja.space;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public class BComponentSpace extends BObject
{
  public BComponentSpace(BComponent root) { this.root = root; }

  public BComponent getRootComponent() { return root; }

  public String register(BComponent c)
  {
    String h = c.getHandle() != null && !handles.containsKey(c.getHandle()) ? c.getHandle() : Integer.toHexString(next.incrementAndGet());
    handles.put(h, c);
    return h;
  }

  public void unregister(BComponent c) { if (c.getHandle() != null) handles.remove(c.getHandle(), c); }

  public BComponent findByHandle(String handle) { return handles.get(handle); }

  /** Tells remote views of the space that a component changed; the stand-in has no remote views. */
  public void update(BComponent c, int depth) {}

  private final BComponent root;
  private final Map<String, BComponent> handles = new ConcurrentHashMap<>();
  private final AtomicInteger next = new AtomicInteger();
}
