/* Stand-in for Niagara's javax.baja.naming.SlotPath: slot names are escaped with $xx for
   each character that is not a letter, digit or underscore. */
package javax.baja.naming;

import java.nio.charset.StandardCharsets;

public final class SlotPath
{
  public SlotPath(String path) { this.path = path; }

  public static String escape(String s)
  {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // A character from 128 up is written in this stub as "$u" plus two hex digits for each of
      // its UTF-8 bytes, unlike Niagara, which writes "$u" followed by the four hex digits of the
      // character.
      if (c < 128 && (Character.isLetterOrDigit(c) || c == '_') && !(i == 0 && Character.isDigit(c))) sb.append(c);
      else if (c < 128) sb.append('$').append(String.format("%02x", (int)c));
      else for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) sb.append("$u").append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  public static String unescape(String s)
  {
    if (s == null || s.indexOf('$') < 0) return s;
    StringBuilder sb = new StringBuilder();
    java.io.ByteArrayOutputStream utf = new java.io.ByteArrayOutputStream();
    int i = 0;
    while (i < s.length())
    {
      char c = s.charAt(i);
      if (c == '$' && i + 4 <= s.length() && s.charAt(i + 1) == 'u' && hex(s, i + 2) >= 0)
      {
        utf.write(hex(s, i + 2));
        i += 4;
        continue;
      }
      if (utf.size() > 0) { sb.append(new String(utf.toByteArray(), StandardCharsets.UTF_8)); utf.reset(); }
      if (c == '$' && i + 3 <= s.length() && hex(s, i + 1) >= 0) { sb.append((char)hex(s, i + 1)); i += 3; continue; }
      sb.append(c);
      i++;
    }
    if (utf.size() > 0) sb.append(new String(utf.toByteArray(), StandardCharsets.UTF_8));
    return sb.toString();
  }

  private static int hex(String s, int at)
  {
    try { return Integer.parseInt(s.substring(at, at + 2), 16); }
    catch (NumberFormatException e) { return -1; }
  }

  public static String unescapeName(String s) { return unescape(s); }

  public String toString() { return path; }

  private final String path;
}
