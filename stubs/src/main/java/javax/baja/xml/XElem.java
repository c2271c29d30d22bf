/* Stand-in for Niagara's javax.baja.xml.XElem: an element of a parsed XML document, with its
   attributes, child elements and text. */
package javax.baja.xml;

import java.util.ArrayList;
import java.util.List;

public class XElem
{
  XElem(String name) { this.name = name; }

  public String name() { return name; }

  /** The attribute's value, or null if the element has no such attribute. */
  public String get(String attr)
  {
    int i = attrIndex(attr);
    return i < 0 ? null : attrValues.get(i);
  }

  /** The attribute's index among the element's attributes, or -1. */
  public int attrIndex(String attr) { return attrNames.indexOf(attr); }

  public int attrSize() { return attrNames.size(); }

  public String attrName(int index) { return attrNames.get(index); }

  public String attrValue(int index) { return attrValues.get(index); }

  /** The first child element of that name, or null. */
  public XElem elem(String name)
  {
    for (XElem e : elems) if (e.name.equals(name)) return e;
    return null;
  }

  public XElem[] elems() { return elems.toArray(new XElem[0]); }

  /** The child elements of that name. */
  public XElem[] elems(String name)
  {
    List<XElem> list = new ArrayList<>();
    for (XElem e : elems) if (e.name.equals(name)) list.add(e);
    return list.toArray(new XElem[0]);
  }

  /** The element's own text, or null if it has none. */
  public String text() { return text.length() == 0 ? null : text.toString(); }

  /** The element's own text, or "" if it has none. */
  public String string() { return text.toString(); }

  public String toString() { return "<" + name + ">"; }

  final String name;
  final List<String> attrNames = new ArrayList<>();
  final List<String> attrValues = new ArrayList<>();
  final List<XElem> elems = new ArrayList<>();
  final StringBuilder text = new StringBuilder();
}
