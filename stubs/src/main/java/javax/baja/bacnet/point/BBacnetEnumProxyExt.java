/* Stand-in for Niagara's javax.baja.bacnet.point.BBacnetEnumProxyExt: the proxy of an enum point; an
   enumerated or unsigned (multi-state) value read as an ordinal of the point's range, and written back. */
package javax.baja.bacnet.point;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.io.AsnException;
import javax.baja.control.BControlPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.asn.AsnUtil;

public class BBacnetEnumProxyExt extends BBacnetProxyExt
{
  public void fromEncodedValue(byte[] data, BStatus status, Context cx)
  {
    try
    {
      BValue v = decode(data);
      int ordinal = (int)BBacnetNumericProxyExt.toDouble(v);
      BControlPoint p = getParentPoint();
      BObject range = p == null || p.getFacets() == null ? null : p.getFacets().get(BFacets.RANGE);
      BDynamicEnum e = BDynamicEnum.make(ordinal, range instanceof BEnumRange ? (BEnumRange)range : null);
      readOk(new BStatusEnum(e, statusOf(status, v)));
    }
    catch (AsnException e) { readFail(e.toString()); }
  }

  public byte[] toEncodedValue(BStatusValue sv)
  {
    int ordinal = ((BStatusEnum)sv).getValue().getOrdinal();
    int type = asnType >= 0 ? asnType : BBacnetDevice.presentValueType(getObjectId().getObjectType());
    return type == AsnUtil.UNSIGNED_INTEGER ? AsnUtil.toAsnUnsigned((long)ordinal) : AsnUtil.toAsnEnumerated(ordinal);
  }

  public static final Type TYPE = Sys.loadType(BBacnetEnumProxyExt.class);
  public Type getType() { return TYPE; }
}
