/* Stand-in for Niagara's javax.baja.job.BJobService: runs the jobs submitted to it, each on its
   own thread; the jobs are its children. */
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJobService extends BAbstractService
{
  public static BJobService getService() { return (BJobService)Sys.getService(TYPE); }

  /** Adds the job under this service and starts it; the ord finds the job (by handle). */
  public BOrd submit(BJob job, Context cx)
  {
    add(null, job);
    job.start(cx);
    BOrd h = job.getHandleOrd();
    return h != null ? h : BOrd.NULL;
  }

  public BJob[] getJobs() { return getChildren(BJob.class); }

  public static final Type TYPE = Sys.loadType(BJobService.class);
  public Type getType() { return TYPE; }
}
