/* Stand-in for Niagara's javax.baja.io.HtmlWriter: a writer of HTML text. */
package javax.baja.io;

import java.io.PrintWriter;
import java.io.Writer;

public class HtmlWriter extends PrintWriter
{
  public HtmlWriter(Writer out) { super(out); }
}
