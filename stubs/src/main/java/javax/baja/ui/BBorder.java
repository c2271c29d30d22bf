/* Stand-in for Niagara's javax.baja.ui.BBorder: a border style, known by name (nothing is drawn). */
package javax.baja.ui;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBorder extends BSimple
{
  public static final BBorder none = new BBorder("none");
  public static final BBorder inset = new BBorder("inset");

  public static final BBorder DEFAULT = none;

  public String encodeToString() { return name; }

  public String toString() { return name; }

  public BObject decodeFromString(String s) { return s.equals(inset.name) ? inset : none; }

  public static final Type TYPE = Sys.loadType(BBorder.class);
  public Type getType() { return TYPE; }

  private BBorder(String name) { this.name = name; }

  private final String name;
}
