/* Stand-in for nhaystack's nhaystack.collection.ComponentTreeIterator: walks a component and all of
   its descendant components, depth first (the root comes first). */
package nhaystack.collection;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.baja.sys.BComponent;

public class ComponentTreeIterator implements Iterator<Object>
{
  public ComponentTreeIterator(BComponent root) { stack.push(root); }

  public boolean hasNext() { return !stack.isEmpty(); }

  public Object next()
  {
    if (stack.isEmpty()) throw new NoSuchElementException();
    BComponent c = stack.pop();
    BComponent[] kids = c.getChildComponents();
    for (int i = kids.length - 1; i >= 0; i--) stack.push(kids[i]);
    return c;
  }

  private final Deque<BComponent> stack = new ArrayDeque<>();
}
