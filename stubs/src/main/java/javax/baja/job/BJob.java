/* Stand-in for Niagara's javax.baja.job.BJob: work that the job service runs on its own thread,
   with a state, a progress (0..100), start and end times, and a log. */
package javax.baja.job;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BJob extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY, BJobState.unknown, null);
  public static final Property progress = newProperty(Flags.READONLY, 0, null);
  public static final Property startTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public BJobState getJobState() { return (BJobState)get(jobState); }
  public void setJobState(BJobState v) { set(jobState, v, null); }
  public int getProgress() { return getInt(progress); }
  public void setProgress(int v) { setInt(progress, v, null); }
  public BAbsTime getStartTime() { return (BAbsTime)get(startTime); }
  public BAbsTime getEndTime() { return (BAbsTime)get(endTime); }

  public JobLog log() { return log; }

  /** The job's work; the job ends as success when it returns (unless it set its own end state). */
  protected abstract void doRun(Context cx) throws Exception;

  /** Asks the job to stop: it is canceling until its work returns. */
  public void cancel()
  {
    if (getJobState().isComplete()) return;
    setJobState(BJobState.canceling);
    Thread t = thread;
    if (t != null) t.interrupt();
  }

  /** Runs the job on a new thread (called by BJobService.submit). */
  void start(Context cx)
  {
    set(startTime, BAbsTime.now(), null);
    setJobState(BJobState.running);
    Thread t = new Thread(() -> execute(cx), "Job:" + getName());
    t.setDaemon(true);
    thread = t;
    t.start();
  }

  private void execute(Context cx)
  {
    try
    {
      doRun(cx);
      if (getJobState() == BJobState.canceling) end(BJobState.canceled, JobLogItem.CANCELED, "Canceled");
      else if (!getJobState().isComplete()) end(BJobState.success, JobLogItem.SUCCESS, "Success");
    }
    catch (Throwable e)
    {
      if (getJobState() == BJobState.canceling) end(BJobState.canceled, JobLogItem.CANCELED, "Canceled");
      else log.endFailed(e);
    }
    finally
    {
      if (getJobState() == BJobState.success) setProgress(100);
      set(endTime, BAbsTime.now(), null);
      thread = null;
    }
  }

  private void end(BJobState state, int item, String message)
  {
    log.add(new JobLogItem(item, message, null));
    setJobState(state);
  }

  private final JobLog log = new JobLog(this);
  private volatile Thread thread;

  public static final Type TYPE = Sys.loadType(BJob.class);
}
