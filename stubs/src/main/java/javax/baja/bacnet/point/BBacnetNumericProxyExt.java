/* Stand-in for Niagara's javax.baja.bacnet.point.BBacnetNumericProxyExt: the proxy of a numeric point;
   reads any BACnet number and writes the value in the property's own type (real by default). */
package javax.baja.bacnet.point;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetUnsigned;
import javax.baja.bacnet.io.AsnException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.asn.AsnUtil;

public class BBacnetNumericProxyExt extends BBacnetProxyExt
{
  public void fromEncodedValue(byte[] data, BStatus status, Context cx)
  {
    try
    {
      BValue v = decode(data);
      readOk(new BStatusNumeric(toDouble(v), statusOf(status, v)));
    }
    catch (AsnException e) { readFail(e.toString()); }
  }

  static double toDouble(BValue v)
  {
    if (v instanceof BNumber) return ((BNumber)v).getDouble();
    if (v instanceof BBacnetUnsigned) return ((BBacnetUnsigned)v).getLong();
    if (v instanceof BEnum) return ((BEnum)v).getOrdinal();
    if (v instanceof BBoolean) return ((BBoolean)v).getBoolean() ? 1 : 0;
    return 0;
  }

  public byte[] toEncodedValue(BStatusValue sv)
  {
    double d = ((BStatusNumeric)sv).getValue();
    int type = asnType >= 0 ? asnType : BBacnetDevice.presentValueType(getObjectId().getObjectType());
    switch (type)
    {
      case AsnUtil.UNSIGNED_INTEGER: return AsnUtil.toAsnUnsigned(Math.max(0, Math.round(d)));
      case AsnUtil.SIGNED_INTEGER: return AsnUtil.toAsnInteger(Math.round(d));
      case AsnUtil.ENUMERATED: return AsnUtil.toAsnEnumerated((int)Math.round(d));
      case AsnUtil.BOOLEAN: return AsnUtil.toAsnBoolean(d != 0);
      case AsnUtil.DOUBLE: return AsnUtil.toAsnDouble(d);
      default: return AsnUtil.toAsnReal((float)d);
    }
  }

  public static final Type TYPE = Sys.loadType(BBacnetNumericProxyExt.class);
  public Type getType() { return TYPE; }
}
