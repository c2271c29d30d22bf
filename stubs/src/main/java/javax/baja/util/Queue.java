/* Stand-in for Niagara's javax.baja.util.Queue: a thread-safe first-in first-out queue. */
package javax.baja.util;

import java.util.LinkedList;

public class Queue
{
  public synchronized void enqueue(Object o)
  {
    items.addLast(o);
    notifyAll();
  }

  /** The oldest item, waiting up to timeout ms for one; null if none came. */
  public synchronized Object dequeue(long timeout) throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeout;
    while (items.isEmpty())
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0) return null;
      wait(left);
    }
    return items.removeFirst();
  }

  /** The queued item equal to o, or null. */
  public synchronized Object find(Object o)
  {
    for (Object i : items) if (i.equals(o)) return i;
    return null;
  }

  public synchronized int size() { return items.size(); }

  public synchronized Object[] toArray() { return items.toArray(); }

  public synchronized void clear() { items.clear(); }

  private final LinkedList<Object> items = new LinkedList<>();
}
