/* Stand-in for Niagara's javax.baja.job.JobLog: the entries a job writes as it runs. */
package javax.baja.job;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class JobLog
{
  public void message(String message) { add(new JobLogItem(JobLogItem.MESSAGE, message, null)); }

  public void message(String message, String details) { add(new JobLogItem(JobLogItem.MESSAGE, message, details)); }

  /** Ends the job as failed because of e. */
  public void endFailed(Throwable e)
  {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    add(new JobLogItem(JobLogItem.FAILED, String.valueOf(e), sw.toString()));
    if (job != null) job.setJobState(BJobState.failed);
  }

  void add(JobLogItem item) { synchronized (items) { items.add(item); } }

  /** The entries so far, oldest first. */
  public JobLogItem[] getItems() { synchronized (items) { return items.toArray(new JobLogItem[0]); } }

  JobLog(BJob job) { this.job = job; }

  private final BJob job;
  private final List<JobLogItem> items = new ArrayList<>();
}
