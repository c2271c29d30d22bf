/* Stand-in for Niagara's javax.baja.job.JobLogItem: one entry of a job's log. */
package javax.baja.job;

import javax.baja.sys.BAbsTime;

public final class JobLogItem
{
  public static final int MESSAGE = 0;
  public static final int SUCCESS = 1;
  public static final int FAILED = 2;
  public static final int CANCELED = 3;

  private static final String[] ids = { "message", "success", "failed", "canceled" };

  public JobLogItem(int id, String message, String details)
  {
    this.id = id;
    this.timestamp = BAbsTime.now();
    this.message = message == null ? "" : message;
    this.details = details == null ? "" : details;
  }

  public int getId() { return id; }

  /** The kind of entry: "message", "success", "failed" or "canceled". */
  public String getIdString() { return ids[id]; }

  public BAbsTime getTimestamp() { return timestamp; }

  public String getMessage() { return message; }

  public String getDetails() { return details; }

  public String toString() { return timestamp + " [" + getIdString() + "] " + message + (details.isEmpty() ? "" : " " + details); }

  private final int id;
  private final BAbsTime timestamp;
  private final String message;
  private final String details;
}
