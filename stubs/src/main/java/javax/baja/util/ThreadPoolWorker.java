/* Stand-in for Niagara's javax.baja.util.ThreadPoolWorker: runs the Runnables put on a Queue,
   up to maxThreads of them at once. */
package javax.baja.util;

public class ThreadPoolWorker
{
  public ThreadPoolWorker(Queue queue) { this.queue = queue; }

  public synchronized void setMaxThreads(int n)
  {
    maxThreads = Math.max(1, n);
    notifyAll();
  }

  public synchronized void start(String name)
  {
    if (dispatcher != null) return;
    this.name = name;
    running = true;
    dispatcher = new Thread(this::dispatch, name);
    dispatcher.setDaemon(true);
    dispatcher.start();
  }

  public synchronized void stop()
  {
    running = false;
    if (dispatcher != null) dispatcher.interrupt();
    dispatcher = null;
    notifyAll();
  }

  private void dispatch()
  {
    try
    {
      while (running)
      {
        synchronized (this) { while (running && busy >= maxThreads) wait(); }
        if (!running) return;
        Object item = queue.dequeue(500);
        if (!(item instanceof Runnable)) continue;
        synchronized (this) { busy++; }
        Thread t = new Thread(() -> run((Runnable)item), name + ":" + (++count));
        t.setDaemon(true);
        t.start();
      }
    }
    catch (InterruptedException e)
    {
      // stopped
    }
  }

  private void run(Runnable r)
  {
    try { r.run(); }
    catch (Throwable e) { e.printStackTrace(); }
    finally { synchronized (this) { busy--; notifyAll(); } }
  }

  private final Queue queue;
  private volatile boolean running;
  private Thread dispatcher;
  private String name = "ThreadPoolWorker";
  private int maxThreads = 1;
  private int busy;
  private int count;
}
