/* Stand-in for Niagara's javax.baja.util.Lexicon: a module's texts by key, read from the
   resource "<module>.lexicon" (properties) when there is one; a missing key gives the key. */
package javax.baja.util;

import java.io.InputStream;
import java.util.Properties;

public final class Lexicon
{
  public static Lexicon make(String module) { return new Lexicon(module); }

  public String getText(String key) { return texts.getProperty(key, key); }

  private Lexicon(String module)
  {
    try (InputStream in = Lexicon.class.getResourceAsStream("/" + module + ".lexicon"))
    {
      if (in != null) texts.load(in);
    }
    catch (Exception e)
    {
      // no texts: keys are their own text
    }
  }

  private final Properties texts = new Properties();
}
