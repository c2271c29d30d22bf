/* Part of the Niagara stand-in: BACnet application-tagged encoding (ASHRAE 135 clause 20.2) as the simulated devices speak it. */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes Java values into BACnet application-tagged bytes, decodes a buffer of such values into
 * Value records whose accessors turn the content back into numbers, text or bits, and parses a
 * short "kind:value" text form into encoded bytes. Each encoded value is a tag byte, holding the
 * tag number and either the length or a marker for extra length bytes, followed by its content.
 */
public final class SimAsn
{
  private SimAsn() {}

  public static final int NULL = 0;
  public static final int BOOLEAN = 1;
  public static final int UNSIGNED = 2;
  public static final int SIGNED = 3;
  public static final int REAL = 4;
  public static final int DOUBLE = 5;
  public static final int OCTET_STRING = 6;
  public static final int CHARACTER_STRING = 7;
  public static final int BIT_STRING = 8;
  public static final int ENUMERATED = 9;
  /**
   * DATE and TIME have no encoder and no text form here, although the standard gives each a
   * four-byte content; decode still returns their content unconverted.
   */
  public static final int DATE = 10;
  public static final int TIME = 11;
  public static final int OBJECT_IDENTIFIER = 12;

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  static void tag(ByteArrayOutputStream out, int tag, int len)
  {
    int t = tag << 4;
    if (len <= 4) { out.write(t | len); return; }
    out.write(t | 5);
    if (len <= 253) out.write(len);
    else if (len <= 65535) { out.write(254); out.write(len >> 8); out.write(len); }
    else { out.write(255); out.write(len >>> 24); out.write(len >> 16); out.write(len >> 8); out.write(len); }
  }

  static byte[] app(int tag, byte[] content)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    tag(out, tag, content.length);
    out.write(content, 0, content.length);
    return out.toByteArray();
  }

  static byte[] minimalUnsigned(long v)
  {
    int n = 1;
    while (n < 8 && (v >>> (8 * n)) != 0) n++;
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++) b[i] = (byte)(v >>> (8 * (n - 1 - i)));
    return b;
  }

  static byte[] minimalSigned(long v)
  {
    int n = 1;
    while (n < 8 && (v < -(1L << (8 * n - 1)) || v >= (1L << (8 * n - 1)))) n++;
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++) b[i] = (byte)(v >> (8 * (n - 1 - i)));
    return b;
  }

  public static byte[] encodeNull() { return new byte[] { 0x00 }; }

  public static byte[] encodeBoolean(boolean v) { return new byte[] { (byte)(0x10 | (v ? 1 : 0)) }; }

  public static byte[] encodeUnsigned(long v) { return app(UNSIGNED, minimalUnsigned(v)); }

  public static byte[] encodeSigned(long v) { return app(SIGNED, minimalSigned(v)); }

  public static byte[] encodeEnumerated(long v) { return app(ENUMERATED, minimalUnsigned(v)); }

  public static byte[] encodeReal(float v)
  {
    int bits = Float.floatToIntBits(v);
    return app(REAL, new byte[] { (byte)(bits >>> 24), (byte)(bits >> 16), (byte)(bits >> 8), (byte)bits });
  }

  public static byte[] encodeDouble(double v)
  {
    long bits = Double.doubleToLongBits(v);
    byte[] b = new byte[8];
    for (int i = 0; i < 8; i++) b[i] = (byte)(bits >>> (56 - 8 * i));
    return app(DOUBLE, b);
  }

  public static byte[] encodeOctetString(byte[] v) { return app(OCTET_STRING, v); }

  /** Character string, character set 0 (ANSI X3.4 / UTF-8). */
  public static byte[] encodeCharacterString(String s)
  {
    byte[] text = s.getBytes(StandardCharsets.UTF_8);
    byte[] c = new byte[text.length + 1];
    c[0] = 0;
    System.arraycopy(text, 0, c, 1, text.length);
    return app(CHARACTER_STRING, c);
  }

  public static byte[] encodeBitString(boolean[] bits)
  {
    int n = (bits.length + 7) / 8;
    byte[] c = new byte[n + 1];
    c[0] = (byte)(n * 8 - bits.length);
    for (int i = 0; i < bits.length; i++) if (bits[i]) c[1 + i / 8] |= (byte)(0x80 >> (i % 8));
    return app(BIT_STRING, c);
  }

  public static byte[] encodeObjectIdentifier(int type, int instance)
  {
    int v = (type << 22) | (instance & 0x3FFFFF);
    return app(OBJECT_IDENTIFIER, new byte[] { (byte)(v >>> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v });
  }

  public static byte[] concat(List<byte[]> parts)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) out.write(p, 0, p.length);
    return out.toByteArray();
  }

////////////////////////////////////////////////////////////////
// Decoding
////////////////////////////////////////////////////////////////

  /** One decoded application-tagged value. */
  public static final class Value
  {
    Value(int tag, byte[] content, int lenValue) { this.tag = tag; this.content = content; this.lenValue = lenValue; }
    public final int tag;
    final byte[] content;
    final int lenValue;

    public long asLong()
    {
      switch (tag)
      {
        case BOOLEAN: return lenValue;
        case UNSIGNED: case ENUMERATED:
        {
          long v = 0;
          for (byte b : content) v = (v << 8) | (b & 0xFF);
          return v;
        }
        case SIGNED:
        {
          long v = content.length > 0 && content[0] < 0 ? -1 : 0;
          for (byte b : content) v = (v << 8) | (b & 0xFF);
          return v;
        }
        case REAL: case DOUBLE: return (long)asDouble();
        default: throw new IllegalStateException("not a number: tag " + tag);
      }
    }

    public double asDouble()
    {
      if (tag == REAL)
      {
        int bits = ((content[0] & 0xFF) << 24) | ((content[1] & 0xFF) << 16) | ((content[2] & 0xFF) << 8) | (content[3] & 0xFF);
        return Float.intBitsToFloat(bits);
      }
      if (tag == DOUBLE)
      {
        long bits = 0;
        for (byte b : content) bits = (bits << 8) | (b & 0xFF);
        return Double.longBitsToDouble(bits);
      }
      return asLong();
    }

    public String asString()
    {
      if (tag != CHARACTER_STRING) throw new IllegalStateException("not a character string: tag " + tag);
      if (content.length == 0) return "";
      // Character sets other than 0 and 4 are all read as ISO 8859-1 here, while the standard
      // gives that encoding to set 5 and its own encodings to the other sets, such as UCS-4 for
      // set 3.
      if (content[0] == 4) return new String(content, 1, content.length - 1, StandardCharsets.UTF_16BE);
      return new String(content, 1, content.length - 1, content[0] == 0 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }

    public byte[] asBytes() { return content.clone(); }

    public boolean[] asBits()
    {
      if (tag != BIT_STRING) throw new IllegalStateException("not a bit string: tag " + tag);
      int unused = content.length == 0 ? 0 : content[0] & 0x07;
      int n = content.length <= 1 ? 0 : (content.length - 1) * 8 - unused;
      boolean[] bits = new boolean[n];
      for (int i = 0; i < n; i++) bits[i] = (content[1 + i / 8] & (0x80 >> (i % 8))) != 0;
      return bits;
    }

  }

  /** Decode every application-tagged value of the buffer (context tags are not used by the simulated devices). */
  public static List<Value> decode(byte[] buf)
  {
    List<Value> list = new ArrayList<>();
    int i = 0;
    while (i < buf.length)
    {
      int first = buf[i++] & 0xFF;
      int tag = first >> 4;
      if ((first & 0x08) != 0) throw new IllegalArgumentException("context tag at " + (i - 1));
      if (tag == 15) tag = buf[i++] & 0xFF;
      int lvt = first & 0x07;
      if (tag == BOOLEAN) { list.add(new Value(tag, new byte[0], lvt)); continue; }
      int len = lvt;
      if (lvt == 5)
      {
        len = buf[i++] & 0xFF;
        if (len == 254) { len = ((buf[i] & 0xFF) << 8) | (buf[i + 1] & 0xFF); i += 2; }
        else if (len == 255)
        {
          len = ((buf[i] & 0xFF) << 24) | ((buf[i + 1] & 0xFF) << 16) | ((buf[i + 2] & 0xFF) << 8) | (buf[i + 3] & 0xFF);
          i += 4;
        }
      }
      if (i + len > buf.length) throw new IllegalArgumentException("value runs past the end of the buffer");
      byte[] content = new byte[len];
      System.arraycopy(buf, i, content, 0, len);
      i += len;
      list.add(new Value(tag, content, lvt));
    }
    return list;
  }

  /** Decode a buffer that holds exactly one value. */
  public static Value decodeOne(byte[] buf)
  {
    List<Value> l = decode(buf);
    if (l.size() != 1) throw new IllegalArgumentException("expected one value, found " + l.size());
    return l.get(0);
  }

////////////////////////////////////////////////////////////////
// Text form used in devices.json
////////////////////////////////////////////////////////////////

  /**
   * Parse one value written as text: "u:5" unsigned, "i:-3" signed, "r:1.5" real, "d:1.5" double, "e:2" enumerated,
   * "b:true" boolean, "s:text" character string, "x:0A1B" octet string (hex), "bits:1011" bit string,
   * "o:8:1001" object identifier (type:instance), "null".
   */
  public static byte[] parse(String text)
  {
    String t = text.trim();
    if (t.equals("null")) return encodeNull();
    int c = t.indexOf(':');
    if (c < 0) throw new IllegalArgumentException("value without a type prefix: " + text);
    String kind = t.substring(0, c);
    String v = text.substring(text.indexOf(':') + 1);
    switch (kind)
    {
      case "u": return encodeUnsigned(Long.parseLong(v.trim()));
      case "i": return encodeSigned(Long.parseLong(v.trim()));
      case "r": return encodeReal(Float.parseFloat(v.trim()));
      case "d": return encodeDouble(Double.parseDouble(v.trim()));
      case "e": return encodeEnumerated(Long.parseLong(v.trim()));
      case "b": return encodeBoolean(Boolean.parseBoolean(v.trim()));
      case "s": return encodeCharacterString(v);
      case "x": return encodeOctetString(hex(v));
      case "bits":
      {
        String s = v.trim();
        boolean[] bits = new boolean[s.length()];
        for (int i = 0; i < s.length(); i++) bits[i] = s.charAt(i) == '1';
        return encodeBitString(bits);
      }
      case "o":
      {
        String[] p = v.trim().split(":");
        return encodeObjectIdentifier(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
      }
      default: throw new IllegalArgumentException("unknown value type '" + kind + "' in " + text);
    }
  }

  /** Hex digits, spaces allowed: "0A 1B" -> {0x0A, 0x1B}. */
  public static byte[] hex(String s)
  {
    String h = s.replaceAll("[\\s:-]", "");
    if (h.length() % 2 != 0) throw new IllegalArgumentException("odd number of hex digits: " + s);
    byte[] b = new byte[h.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte)Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  public static String toHex(byte[] b)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < b.length; i++)
    {
      if (i > 0) sb.append(' ');
      sb.append(String.format("%02X", b[i] & 0xFF));
    }
    return sb.toString();
  }
}
