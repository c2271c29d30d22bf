/* Stand-in for Niagara's javax.baja.history.ext.BIntervalHistoryExt: records its point's out
   value once per interval, at the interval's boundaries (in local time), while it runs enabled. */
package javax.baja.history.ext;

import javax.baja.history.BCollectionInterval;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BIntervalHistoryExt extends BHistoryExt
{
  public static final Property interval = newProperty(0, BRelTime.makeMinutes(15), null);
  public static final Action collect = newAction(Flags.HIDDEN, null);

  public BRelTime getInterval() { return (BRelTime)get(interval); }
  public void setInterval(BRelTime v) { set(interval, v, null); }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p != interval || !isRunning()) return;
    BCollectionInterval ci = BCollectionInterval.make(getInterval());
    if (!ci.equals(getHistoryConfig().getInterval())) getHistoryConfig().setInterval(ci);
    if (getEnabled()) startCollecting();
  }

  /** Fired by the timer: records the sample that was due and sets the timer for the next one. */
  public void doCollect()
  {
    long due;
    synchronized (this)
    {
      ticket = null;
      due = nextSample;
      if (!isRunning() || !getEnabled()) return;
    }
    startCollecting();
    record(BAbsTime.make(due));
  }

  protected synchronized void startCollecting()
  {
    stopCollecting();
    long step = Math.max(1000, getInterval().getMillis());
    long now = Clock.millis();
    long offset = java.util.TimeZone.getDefault().getOffset(now);
    nextSample = Math.floorDiv(now + offset, step) * step + step - offset;
    ticket = Clock.schedule(this, BAbsTime.make(nextSample), collect, null);
  }

  protected synchronized void stopCollecting()
  {
    if (ticket != null) ticket.cancel();
    ticket = null;
  }

  private Clock.Ticket ticket;
  private long nextSample;

  public static final Type TYPE = Sys.loadType(BIntervalHistoryExt.class);
}
