/* Stand-in for Niagara's javax.baja.log.Log: a named log that writes to the console. */
package javax.baja.log;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Log
{
  private static final Map<String, Log> logs = new ConcurrentHashMap<>();

  public static Log getLog(String name) { return logs.computeIfAbsent(name, Log::new); }

  protected Log(String name) { this.name = name; }

  public String getLogName() { return name; }

  public void message(String msg) { log("MESSAGE", msg, null); }

  public void warning(String msg) { log("WARNING", msg, null); }

  public void error(String msg) { log("ERROR", msg, null); }

  public void error(String msg, Throwable e) { log("ERROR", msg, e); }

  public void trace(String msg) { if (isTraceOn()) log("TRACE", msg, null); }

  public void trace(String msg, Throwable e) { if (isTraceOn()) log("TRACE", msg, e); }

  /**
   * One switch for all logs, the niagara.log.trace system property, unlike Niagara, where each log
   * keeps its own severity.
   */
  public boolean isTraceOn() { return Boolean.getBoolean("niagara.log.trace"); }

  private void log(String level, String msg, Throwable e)
  {
    System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + " " + level + " [" + name + "] " + msg);
    if (e != null) e.printStackTrace(System.out);
  }

  private final String name;
}
