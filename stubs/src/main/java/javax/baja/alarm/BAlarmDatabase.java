/* Stand-in for Niagara's javax.baja.alarm.BAlarmDatabase: the station's alarm records, in memory. */
package javax.baja.alarm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmDatabase extends BObject
{
  public synchronized void append(BAlarmRecord r) { records.add(r); }

  /** The source's records, oldest first. */
  public Cursor<BAlarmRecord> getAlarmsForSource(BOrd source) throws IOException
  {
    List<BAlarmRecord> list = new ArrayList<>();
    synchronized (this) { for (BAlarmRecord r : records) if (r.getSource().equals(source)) list.add(r); }
    return new Cursor<BAlarmRecord>()
    {
      public boolean next() { return ++i < list.size(); }
      public BAlarmRecord get() { return list.get(i); }
      private int i = -1;
    };
  }

  /** The records live in memory: nothing to write. */
  public void save() throws IOException {}

  private final List<BAlarmRecord> records = new ArrayList<>();

  public static final Type TYPE = Sys.loadType(BAlarmDatabase.class);
  public Type getType() { return TYPE; }
}
