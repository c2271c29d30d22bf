/* Stand-in for Niagara's javax.baja.collection.Column. */
package javax.baja.collection;

public final class Column
{
  public Column(String name) { this.name = name; }

  public String getName() { return name; }

  private final String name;
}
