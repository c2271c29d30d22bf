/* Stand-in for Niagara's javax.baja.util.Array: a growable array of one component type. */
package javax.baja.util;

import java.util.ArrayList;
import java.util.List;

public class Array
{
  public Array(Class<?> of) { this.of = of; }

  public void add(Object o) { list.add(o); }

  public Object get(int index) { return list.get(index); }

  public int size() { return list.size(); }

  public int indexOf(Object o) { return list.indexOf(o); }

  /** The items as an array of the component type (cast it to that array type). */
  public Object trim()
  {
    Object a = java.lang.reflect.Array.newInstance(of, list.size());
    for (int i = 0; i < list.size(); i++) java.lang.reflect.Array.set(a, i, list.get(i));
    return a;
  }

  public void push(Object o) { list.add(o); }

  public Object pop() { return list.isEmpty() ? null : list.remove(list.size() - 1); }

  public Object peek() { return list.isEmpty() ? null : list.get(list.size() - 1); }

  private final Class<?> of;
  private final List<Object> list = new ArrayList<>();
}
