/* Stand-in for Niagara's javax.baja.sys.Clock: the time, and tickets that invoke a
   component's action once or periodically on real timers. */
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Clock
{
  public static long millis() { return System.currentTimeMillis(); }

  public static BAbsTime time() { return BAbsTime.make(millis()); }

  public static Ticket schedule(BComponent comp, BRelTime delay, Action action, BValue arg)
  {
    Ticket t = new Ticket(comp, action, arg);
    t.future = timer.schedule(t::fire, Math.max(0, delay.getMillis()), TimeUnit.MILLISECONDS);
    return t;
  }

  public static Ticket schedule(BComponent comp, BAbsTime at, Action action, BValue arg)
  {
    return schedule(comp, BRelTime.make(at.getMillis() - millis()), action, arg);
  }

  public static Ticket schedulePeriodically(BComponent comp, BRelTime period, Action action, BValue arg)
  {
    Ticket t = new Ticket(comp, action, arg);
    long p = Math.max(1, period.getMillis());
    t.future = timer.scheduleAtFixedRate(t::fire, p, p, TimeUnit.MILLISECONDS);
    return t;
  }

  public static final class Ticket
  {
    Ticket(BComponent comp, Action action, BValue arg) { this.comp = comp; this.action = action; this.arg = arg; }

    public void cancel() { if (future != null) future.cancel(false); }

    public boolean isExpired() { return future == null || future.isDone(); }

    void fire()
    {
      try { comp.invoke(action, arg == null ? null : arg.newCopy(), null); }
      catch (Throwable e) { e.printStackTrace(); }
    }

    private final BComponent comp;
    private final Action action;
    private final BValue arg;
    volatile ScheduledFuture<?> future;
  }

  private static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });

  private Clock() {}
}
