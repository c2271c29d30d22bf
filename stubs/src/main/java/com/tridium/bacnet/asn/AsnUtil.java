/* Stand-in for Niagara's com.tridium.bacnet.asn.AsnUtil: encodes values as BACnet application-tagged
   ASN.1 (clause 20.2) and decodes them back to Baja values. */
package com.tridium.bacnet.asn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.datatypes.BBacnetArray;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetNull;
import javax.baja.bacnet.datatypes.BBacnetUnsigned;
import javax.baja.bacnet.io.AsnException;
import javax.baja.bacnet.util.PropertyInfo;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;

public final class AsnUtil
{
  public static final int NULL = 0;
  public static final int BOOLEAN = 1;
  public static final int UNSIGNED_INTEGER = 2;
  public static final int SIGNED_INTEGER = 3;
  public static final int REAL = 4;
  public static final int DOUBLE = 5;
  public static final int OCTET_STRING = 6;
  public static final int CHARACTER_STRING = 7;
  public static final int BIT_STRING = 8;
  public static final int ENUMERATED = 9;
  public static final int DATE = 10;
  public static final int TIME = 11;
  public static final int OBJECT_IDENTIFIER = 12;

  private static final String[] NAMES = { "Null", "Boolean", "Unsigned", "Signed", "Real", "Double",
    "OctetString", "CharacterString", "BitString", "Enumerated", "Date", "Time", "ObjectIdentifier" };

  public static String getAsnTypeName(int tag)
  {
    return tag >= 0 && tag < NAMES.length ? NAMES[tag] : "Unknown(" + tag + ")";
  }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  public static byte[] toAsnNull() { return new byte[] { 0x00 }; }

  public static byte[] toAsnBoolean(boolean b) { return new byte[] { (byte)(0x10 | (b ? 1 : 0)) }; }

  public static byte[] toAsnUnsigned(long v) { return tagged(UNSIGNED_INTEGER, unsignedBytes(v)); }

  public static byte[] toAsnUnsigned(int v) { return toAsnUnsigned(v & 0xFFFFFFFFL); }

  public static byte[] toAsnInteger(long v)
  {
    int n = 1;
    while (n < 8 && (v < -(1L << (8 * n - 1)) || v >= (1L << (8 * n - 1)))) n++;
    byte[] b = new byte[n];
    for (int i = n - 1; i >= 0; i--) { b[i] = (byte)v; v >>= 8; }
    return tagged(SIGNED_INTEGER, b);
  }

  public static byte[] toAsnInteger(int v) { return toAsnInteger((long)v); }

  public static byte[] toAsnReal(float f) { return tagged(REAL, fixed(Float.floatToIntBits(f), 4)); }

  public static byte[] toAsnReal(double d) { return toAsnReal((float)d); }

  public static byte[] toAsnDouble(double d) { return tagged(DOUBLE, fixed(Double.doubleToLongBits(d), 8)); }

  public static byte[] toAsnOctetString(byte[] b) { return tagged(OCTET_STRING, b); }

  /** A character string in ANSI X3.4 (character set 0, which BACnet also uses for UTF-8). */
  public static byte[] toAsnCharacterString(String s)
  {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    byte[] c = new byte[b.length + 1];
    System.arraycopy(b, 0, c, 1, b.length);
    return tagged(CHARACTER_STRING, c);
  }

  public static byte[] toAsnBitString(BBacnetBitString bits)
  {
    int n = bits.length();
    byte[] c = new byte[1 + (n + 7) / 8];
    c[0] = (byte)((8 - n % 8) % 8);
    for (int i = 0; i < n; i++) if (bits.getBit(i)) c[1 + i / 8] |= (byte)(0x80 >> (i % 8));
    return tagged(BIT_STRING, c);
  }

  public static byte[] toAsnEnumerated(int v) { return tagged(ENUMERATED, unsignedBytes(v & 0xFFFFFFFFL)); }

  /** A binary present value: active (1) or inactive (0). */
  public static byte[] toAsnEnumerated(boolean b) { return toAsnEnumerated(b ? 1 : 0); }

  private static byte[] tagged(int tag, byte[] content)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int len = content.length;
    if (len < 5) out.write((tag << 4) | len);
    else
    {
      out.write((tag << 4) | 5);
      if (len < 254) out.write(len);
      else if (len < 65536) { out.write(254); out.write(len >> 8); out.write(len); }
      else { out.write(255); out.writeBytes(fixed(len, 4)); }
    }
    out.writeBytes(content);
    return out.toByteArray();
  }

  private static byte[] unsignedBytes(long v)
  {
    int n = 1;
    while (n < 8 && (v >>> (8 * n)) != 0) n++;
    return fixed(v, n);
  }

  private static byte[] fixed(long v, int n)
  {
    byte[] b = new byte[n];
    for (int i = n - 1; i >= 0; i--) { b[i] = (byte)v; v >>>= 8; }
    return b;
  }

////////////////////////////////////////////////////////////////
// Decoding
////////////////////////////////////////////////////////////////

  /** All the application-tagged values of an encoding, in order (context tags are skipped). */
  public static BValue[] fromAsn(byte[] data) throws AsnException
  {
    if (data == null) throw new AsnException("no data");
    AsnInputStream in = AsnInputStream.make(data);
    List<BValue> list = new ArrayList<>();
    while (in.available())
    {
      if (in.isContextTag()) { in.skipContextTag(); continue; }
      list.add(readValue(in, in.peekApplicationTag()));
    }
    return list.toArray(new BValue[0]);
  }

  /** The first value of an encoding, read as the given application type, in the form of the current value. */
  public static BValue fromAsn(int asnType, byte[] data, BValue current) throws AsnException
  {
    AsnInputStream in = AsnInputStream.make(data);
    int tag = in.peekApplicationTag();
    if (asnType >= 0 && tag != asnType && tag != NULL) throw new AsnException("expected " + getAsnTypeName(asnType) + " but found " + getAsnTypeName(tag));
    BValue v = readValue(in, tag);
    if (current instanceof BString && !(v instanceof BString)) return BString.make(v.toString());
    if (current instanceof BInteger && v instanceof BBacnetUnsigned) return BInteger.make(((BBacnetUnsigned)v).getInt());
    return v;
  }

  /** The value of a property as its info describes it: an array property gives a BBacnetArray. */
  public static BValue asnToValue(PropertyInfo info, byte[] data) throws AsnException
  {
    BValue[] values = fromAsn(data);
    if ((info != null && info.isArray()) || values.length > 1) return new BBacnetArray(values);
    if (values.length == 0) throw new AsnException("no value");
    return values[0];
  }

  public static BBacnetBitString fromAsnBitString(byte[] data) throws AsnException { return AsnInputStream.make(data).readBitString(); }

  public static int fromAsnEnumerated(byte[] data) throws AsnException { return AsnInputStream.make(data).readEnumerated(); }

  public static int fromAsnUnsignedInt(byte[] data) throws AsnException { return (int)AsnInputStream.make(data).readUnsignedInteger(); }

  /** A real (or a double, or an integer) as a double. */
  public static double fromAsnReal(byte[] data) throws AsnException
  {
    AsnInputStream in = AsnInputStream.make(data);
    BValue v = readValue(in, in.peekApplicationTag());
    if (v instanceof BNumber) return ((BNumber)v).getDouble();
    if (v instanceof BBacnetUnsigned) return ((BBacnetUnsigned)v).getLong();
    throw new AsnException("not a number: " + v);
  }

  static BValue readValue(AsnInputStream in, int tag) throws AsnException
  {
    switch (tag)
    {
      case NULL: in.readNull(); return BBacnetNull.DEFAULT;
      case BOOLEAN: return BBoolean.make(in.readBoolean());
      case UNSIGNED_INTEGER: return BBacnetUnsigned.make(in.readUnsignedInteger());
      case SIGNED_INTEGER:
        long s = in.readSignedInteger();
        return s == (int)s ? BInteger.make((int)s) : BLong.make(s);
      case REAL: return BFloat.make(in.readReal());
      case DOUBLE: return BDouble.make(in.readDouble());
      case OCTET_STRING: return in.readBacnetOctetString();
      case CHARACTER_STRING: return BString.make(in.readCharacterString());
      case BIT_STRING: return in.readBitString();
      case ENUMERATED: return BDynamicEnum.make(in.readEnumerated());
      case DATE: return in.readDate();
      case TIME: return in.readTime();
      case OBJECT_IDENTIFIER: return in.readObjectIdentifier();
      default: throw new AsnException("cannot decode application tag " + tag);
    }
  }

  private AsnUtil() {}
}
