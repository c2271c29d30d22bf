/* Stand-in for Niagara's javax.baja.bacnet.point.BBacnetBooleanProxyExt: the proxy of a boolean point;
   a binary value (enumerated inactive/active, or a BACnet boolean or number) read and written. */
package javax.baja.bacnet.point;

import javax.baja.bacnet.io.AsnException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.asn.AsnUtil;

public class BBacnetBooleanProxyExt extends BBacnetProxyExt
{
  public void fromEncodedValue(byte[] data, BStatus status, Context cx)
  {
    try
    {
      BValue v = decode(data);
      boolean b = v instanceof BBoolean ? ((BBoolean)v).getBoolean() : BBacnetNumericProxyExt.toDouble(v) != 0;
      readOk(new BStatusBoolean(b, statusOf(status, v)));
    }
    catch (AsnException e) { readFail(e.toString()); }
  }

  public byte[] toEncodedValue(BStatusValue sv)
  {
    boolean b = ((BStatusBoolean)sv).getValue();
    switch (asnType)
    {
      case AsnUtil.BOOLEAN: return AsnUtil.toAsnBoolean(b);
      case AsnUtil.UNSIGNED_INTEGER: return AsnUtil.toAsnUnsigned(b ? 1L : 0L);
      case AsnUtil.REAL: return AsnUtil.toAsnReal(b ? 1f : 0f);
      default: return AsnUtil.toAsnEnumerated(b);
    }
  }

  public static final Type TYPE = Sys.loadType(BBacnetBooleanProxyExt.class);
  public Type getType() { return TYPE; }
}
