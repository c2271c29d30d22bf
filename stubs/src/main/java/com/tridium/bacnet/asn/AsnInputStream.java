/* Stand-in for Niagara's com.tridium.bacnet.asn.AsnInputStream: reads BACnet application-tagged
   values (ASN.1 as BACnet encodes them, clause 20.2) one after another from a byte array. */
package com.tridium.bacnet.asn;

import java.nio.charset.StandardCharsets;

import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetDate;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetOctetString;
import javax.baja.bacnet.datatypes.BBacnetTime;
import javax.baja.bacnet.io.AsnException;

public class AsnInputStream
{
  public static AsnInputStream make(byte[] data) { return new AsnInputStream(data); }

  private AsnInputStream(byte[] data) { this.data = data == null ? new byte[0] : data; }

  boolean available() { return pos < data.length; }

  /** The application tag number of the next value, or -1 at the end or before a context tag. */
  public int peekApplicationTag()
  {
    if (pos >= data.length) return -1;
    int t = data[pos] & 0xff;
    if ((t & 0x08) != 0) return -1;
    return t >> 4;
  }

  /** True if the next octet is a context tag (class bit set). */
  boolean isContextTag() { return pos < data.length && (data[pos] & 0x08) != 0; }

  public void release() {}

////////////////////////////////////////////////////////////////
// Application values
////////////////////////////////////////////////////////////////

  public void readNull() throws AsnException { expect(AsnUtil.NULL); header(); }

  public boolean readBoolean() throws AsnException
  {
    expect(AsnUtil.BOOLEAN);
    return (data[pos++] & 0x07) != 0;
  }

  public long readUnsignedInteger() throws AsnException { expect(AsnUtil.UNSIGNED_INTEGER); return unsigned(header()); }

  public long readSignedInteger() throws AsnException
  {
    expect(AsnUtil.SIGNED_INTEGER);
    int len = header();
    if (len < 1 || len > 8) throw new AsnException("bad signed length " + len);
    long v = data[pos++];
    for (int i = 1; i < len; i++) v = (v << 8) | (data[pos++] & 0xff);
    return v;
  }

  public float readReal() throws AsnException
  {
    expect(AsnUtil.REAL);
    if (header() != 4) throw new AsnException("bad real length");
    return Float.intBitsToFloat((int)raw(4));
  }

  public double readDouble() throws AsnException
  {
    expect(AsnUtil.DOUBLE);
    if (header() != 8) throw new AsnException("bad double length");
    return Double.longBitsToDouble(raw(8));
  }

  public BBacnetOctetString readBacnetOctetString() throws AsnException { expect(AsnUtil.OCTET_STRING); return BBacnetOctetString.make(bytes(header())); }

  public String readCharacterString() throws AsnException
  {
    expect(AsnUtil.CHARACTER_STRING);
    int len = header();
    if (len < 1) throw new AsnException("empty character string");
    int charset = data[pos++] & 0xff;
    byte[] b = bytes(len - 1);
    // Any character set other than 0 is decoded as ISO 8859-1 in this stub. BACnet also defines
    // sets such as UCS-2 (4) and UCS-4 (3), which use two or four octets per character and would
    // come out garbled here.
    return new String(b, charset == 0 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
  }

  public BBacnetBitString readBitString() throws AsnException
  {
    expect(AsnUtil.BIT_STRING);
    int len = header();
    if (len < 1) throw new AsnException("empty bit string");
    int unused = data[pos++] & 0xff;
    byte[] b = bytes(len - 1);
    boolean[] bits = new boolean[Math.max(0, b.length * 8 - unused)];
    for (int i = 0; i < bits.length; i++) bits[i] = (b[i / 8] & (0x80 >> (i % 8))) != 0;
    return BBacnetBitString.make(bits);
  }

  public int readEnumerated() throws AsnException { expect(AsnUtil.ENUMERATED); return (int)unsigned(header()); }

  public BBacnetDate readDate() throws AsnException
  {
    expect(AsnUtil.DATE);
    if (header() != 4) throw new AsnException("bad date length");
    return BBacnetDate.make(data[pos++] & 0xff, data[pos++] & 0xff, data[pos++] & 0xff, data[pos++] & 0xff);
  }

  public BBacnetTime readTime() throws AsnException
  {
    expect(AsnUtil.TIME);
    if (header() != 4) throw new AsnException("bad time length");
    return BBacnetTime.make(data[pos++] & 0xff, data[pos++] & 0xff, data[pos++] & 0xff, data[pos++] & 0xff);
  }

  public BBacnetObjectIdentifier readObjectIdentifier() throws AsnException
  {
    expect(AsnUtil.OBJECT_IDENTIFIER);
    if (header() != 4) throw new AsnException("bad object identifier length");
    return BBacnetObjectIdentifier.make((int)raw(4));
  }

  /** Skips a context tag: an opening or closing tag, or a context value (its content is returned). */
  byte[] skipContextTag() throws AsnException
  {
    if (!isContextTag()) throw new AsnException("not a context tag");
    int lvt = data[pos] & 0x07;
    if (lvt == 6 || lvt == 7) { header(); return null; }
    return bytes(header());
  }

////////////////////////////////////////////////////////////////
// Encoding details
////////////////////////////////////////////////////////////////

  private void expect(int tag) throws AsnException
  {
    int t = peekApplicationTag();
    if (t != tag) throw new AsnException("expected application tag " + tag + " (" + AsnUtil.getAsnTypeName(tag) + ") but found " + (t < 0 ? "end or context tag" : t + " (" + AsnUtil.getAsnTypeName(t) + ")"));
  }

  /** Reads the tag octet(s) and returns the length of the content (the value itself for a boolean). */
  private int header() throws AsnException
  {
    need(1);
    int t = data[pos++] & 0xff;
    if ((t >> 4) == 0x0F) { need(1); pos++; }
    int lvt = t & 0x07;
    if ((t & 0x08) != 0 && (lvt == 6 || lvt == 7)) return 0;
    if (lvt < 5) return lvt;
    need(1);
    int len = data[pos++] & 0xff;
    if (len == 254) len = (int)raw(2);
    else if (len == 255) len = (int)raw(4);
    return len;
  }

  private long unsigned(int len) throws AsnException
  {
    if (len < 1 || len > 8) throw new AsnException("bad integer length " + len);
    return raw(len);
  }

  private long raw(int len) throws AsnException
  {
    need(len);
    long v = 0;
    for (int i = 0; i < len; i++) v = (v << 8) | (data[pos++] & 0xff);
    return v;
  }

  private byte[] bytes(int len) throws AsnException
  {
    need(len);
    byte[] b = new byte[len];
    System.arraycopy(data, pos, b, 0, len);
    pos += len;
    return b;
  }

  private void need(int n) throws AsnException
  {
    if (pos + n > data.length) throw new AsnException("encoded value ends too soon");
  }

  private final byte[] data;
  private int pos;
}
