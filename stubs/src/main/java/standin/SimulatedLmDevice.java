/* Part of the Niagara stand-in: a simulated LM room device (room controller, switch, sensor...) behind a bridge or panel; it answers IRB frames. */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An LM device on the IRB bus of a bridge or panel.
 *
 * IRB frame layout (the layout IRBMessage's static accessors, its decoder and its make* builders agree on):
 *   [0..1] AA AA, [2] family<<5 | mode<<3 | ir<<1, [3] sequence, [4..7] source, [8..11] destination,
 *   [12] function code, [13] body length n, [14..14+n-1] body (body[0] is the special function code), [14+n] XOR of all bytes before.
 * The device keeps parameter blocks: a key (the SFC and the index bytes a read sends) and the data bytes that follow it.
 */
public class SimulatedLmDevice
{
  public static final int FC_WRITE = 0x10;
  public static final int FC_READ = 0x50;
  public static final int FC_MAC_REPORT = 0x17;
  public static final int FC_STATUS = 0x01;
  public static final int FC_PLUG_AND_GO_LOCK = 0x09;
  public static final int FC_FACTORY_DEFAULTS = 0x57;

  SimulatedLmDevice(long serial, int type, int lmClass, int versionMajor, int versionMinor)
  {
    this.serial = serial & 0xFFFFFFFFL;
    this.type = type;
    this.lmClass = lmClass;
    this.versionMajor = versionMajor;
    this.versionMinor = versionMinor;
  }

  public long getSerial() { return serial; }

  public int getLmType() { return type; }

  public int getLmClass() { return lmClass; }

  public String getVersion() { return versionMajor < 0 ? null : versionMajor + "." + (versionMinor < 10 ? "0" : "") + versionMinor; }

  /** The plug-and-go lock state last broadcast to the device (-1 when none was). */
  public synchronized int getPlugAndGoLock() { return plugAndGoLock; }

  /** Every IRB frame this device was sent (its own and the broadcasts), oldest first. */
  public synchronized List<byte[]> getReceivedFrames() { return Collections.unmodifiableList(new ArrayList<>(received)); }

  public synchronized void clearReceivedFrames() { received.clear(); }

  /** The data bytes of the parameter block with this key (hex, e.g. "65 00 00"), or null. */
  public synchronized byte[] getParameter(String keyHex)
  {
    Param p = find(SimAsn.hex(keyHex));
    return p == null ? null : p.data.clone();
  }

  /** The device's entry of the bridge's device array (property 8602): serial, type, class[, version major, minor]. */
  List<byte[]> deviceArrayEntry()
  {
    List<byte[]> l = new ArrayList<>();
    l.add(SimAsn.encodeUnsigned(serial));
    l.add(SimAsn.encodeUnsigned(type));
    l.add(SimAsn.encodeUnsigned(lmClass));
    if (versionMajor >= 0)
    {
      l.add(SimAsn.encodeUnsigned(versionMajor));
      l.add(SimAsn.encodeUnsigned(versionMinor));
    }
    return l;
  }

  void defineParameter(byte[] key, byte[] data)
  {
    params.add(new Param(key, data));
    initial.add(new Param(key, data));
  }

  void defineStatus(byte[] data) { status = data; }

////////////////////////////////////////////////////////////////
// IRB
////////////////////////////////////////////////////////////////

  /** Handle a frame addressed to this device (or broadcast); returns the frames it answers with. */
  synchronized List<byte[]> handle(byte[] frame, boolean broadcast)
  {
    received.add(frame.clone());
    List<byte[]> answers = new ArrayList<>();
    int fc = frame[12] & 0xFF;
    byte[] body = Arrays.copyOfRange(frame, 14, 14 + (frame[13] & 0xFF));
    switch (fc)
    {
      case FC_READ:
      {
        if (body.length == 0) break;
        Param p = find(body);
        if (p == null) break;            // no such parameter block: a device does not answer
        answers.add(answer(frame, FC_READ, concat(p.key, p.data)));
        break;
      }
      case FC_WRITE:
      {
        if (body.length == 0) break;
        Param p = longestKeyPrefixOf(body);
        if (p == null)
        {
          p = new Param(new byte[] { body[0] }, new byte[0]);
          params.add(p);
        }
        p.data = Arrays.copyOfRange(body, p.key.length, body.length);
        if (!broadcast) answers.add(answer(frame, FC_WRITE, new byte[] { body[0] }));
        break;
      }
      case FC_MAC_REPORT:
        answers.add(answer(frame, FC_MAC_REPORT, new byte[] { (byte)type, (byte)lmClass }));
        break;
      case FC_STATUS:
      {
        byte sfc = body.length > 0 ? body[0] : 0;
        answers.add(answer(frame, FC_STATUS, status == null ? new byte[] { sfc } : concat(new byte[] { sfc }, status)));
        break;
      }
      case FC_PLUG_AND_GO_LOCK:
        if (body.length > 0) plugAndGoLock = body[0] & 0xFF;
        break;
      case FC_FACTORY_DEFAULTS:
        params.clear();
        for (Param p : initial) params.add(new Param(p.key, p.data));
        if (!broadcast) answers.add(answer(frame, fc, new byte[] { body.length > 0 ? body[0] : 0 }));
        break;
      default:
        // any other command sent to this device alone is acknowledged
        if (!broadcast) answers.add(answer(frame, fc, new byte[] { body.length > 0 ? body[0] : 0 }));
        break;
    }
    return answers;
  }

  /** An answer to a request: same flags and sequence, from this device to the sender, with the given body. */
  byte[] answer(byte[] request, int fc, byte[] body)
  {
    byte[] f = new byte[15 + body.length];
    f[0] = (byte)0xAA;
    f[1] = (byte)0xAA;
    f[2] = request[2];
    f[3] = request[3];
    f[4] = (byte)(serial >>> 24);
    f[5] = (byte)(serial >>> 16);
    f[6] = (byte)(serial >>> 8);
    f[7] = (byte)serial;
    System.arraycopy(request, 4, f, 8, 4);
    f[12] = (byte)fc;
    f[13] = (byte)body.length;
    System.arraycopy(body, 0, f, 14, body.length);
    return withCrc(f);
  }

  static byte[] withCrc(byte[] f)
  {
    byte crc = 0;
    for (int i = 0; i < f.length - 1; i++) crc ^= f[i];
    f[f.length - 1] = crc;
    return f;
  }

  /** True when the frame is complete (length byte agrees) and its XOR check byte is right. */
  static boolean isValidFrame(byte[] f)
  {
    if (f.length < 15 || f.length != 15 + (f[13] & 0xFF)) return false;
    byte crc = 0;
    for (int i = 0; i < f.length - 1; i++) crc ^= f[i];
    return crc == f[f.length - 1];
  }

  private Param find(byte[] key)
  {
    for (Param p : params) if (Arrays.equals(p.key, key)) return p;
    return null;
  }

  private Param longestKeyPrefixOf(byte[] body)
  {
    Param best = null;
    for (Param p : params)
    {
      if (p.key.length > body.length) continue;
      if (!Arrays.equals(p.key, Arrays.copyOf(body, p.key.length))) continue;
      if (best == null || p.key.length > best.key.length) best = p;
    }
    return best;
  }

  private static byte[] concat(byte[] a, byte[] b)
  {
    byte[] r = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  public String toString() { return "LM " + serial + " type " + type + " class " + lmClass; }

  private static final class Param
  {
    Param(byte[] key, byte[] data) { this.key = key.clone(); this.data = data.clone(); }
    final byte[] key;
    byte[] data;
  }

  final long serial;
  final int type;
  final int lmClass;
  final int versionMajor;
  final int versionMinor;
  private final List<Param> params = new ArrayList<>();
  private final List<Param> initial = new ArrayList<>();
  private byte[] status;
  private int plugAndGoLock = -1;
  private final List<byte[]> received = new ArrayList<>();
}
