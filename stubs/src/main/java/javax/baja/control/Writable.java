/* Part of the Niagara stand-in: the priority array that the writable points share. */
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

final class Writable
{
  /** out takes the first input from in1 to in16 that is not null, else the fallback. */
  static void execute(BComponent point, BStatusValue out)
  {
    BStatusValue src = (BStatusValue)point.get("fallback");
    for (int i = 1; i <= 16; i++)
    {
      BStatusValue in = (BStatusValue)point.get("in" + i);
      if (!in.getStatus().isNull()) { src = in; break; }
    }
    BValue v = src.getValueValue();
    if (!v.equivalent(out.getValueValue())) out.setValueValue(v);
    BStatus s = BStatus.make(src.getStatus().getBits() & ~BStatus.OVERRIDDEN | (src == point.get("in8") ? BStatus.OVERRIDDEN : 0));
    if (!s.equals(out.getStatus())) out.setStatus(s);
  }

  /** Writes an input at the given level (8 is the operator override). */
  static void write(BComponent point, int level, BValue value)
  {
    BStatusValue in = (BStatusValue)point.get("in" + level);
    if (value == null) in.setStatus(BStatus.nullStatus);
    else { in.setValueValue(value); in.setStatus(BStatus.ok); }
  }

  private Writable() {}
}
