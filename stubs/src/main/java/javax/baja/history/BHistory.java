/* Part of the Niagara stand-in: one history kept in memory, its records in time order. The
   ord "history:^name" resolves to it; it is a collection of its records. */
package javax.baja.history;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BICollection;
import javax.baja.collection.BIList;
import javax.baja.collection.BListTable;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHistory extends BObject implements BICollection
{
  public BHistory(BHistoryConfig config) { this.config = (BHistoryConfig)config.newCopy(); }

  public BHistoryId getId() { return config.getId(); }

  public synchronized BHistoryConfig getConfig() { return config; }

  /** Takes a copy of the config (capacity and interval may have changed); trims to capacity. */
  public synchronized void setConfig(BHistoryConfig c)
  {
    config = (BHistoryConfig)c.newCopy();
    trim();
  }

  /** Adds the record in time order, dropping the oldest beyond the capacity. */
  public synchronized void append(BHistoryRecord r)
  {
    long t = r.getTimestamp().getMillis();
    int i = records.size();
    while (i > 0 && records.get(i - 1).getTimestamp().getMillis() > t) i--;
    records.add(i, r);
    trim();
  }

  private void trim()
  {
    BCapacity cap = config.getCapacity();
    if (cap.isUnlimited()) return;
    while (records.size() > cap.getMaxRecords()) records.remove(0);
  }

  /** The records, oldest first (a copy). */
  public synchronized List<BHistoryRecord> getRecords() { return new ArrayList<>(records); }

  public synchronized int getRecordCount() { return records.size(); }

  /** The records from start to end, both included; a null bound is open. */
  public BListTable timeQuery(BAbsTime start, BAbsTime end)
  {
    return HistoryQuery.table(select(start == null ? Long.MIN_VALUE : start.getMillis(), end == null ? Long.MAX_VALUE : end.getMillis()));
  }

  synchronized List<BHistoryRecord> select(long from, long to)
  {
    List<BHistoryRecord> list = new ArrayList<>();
    for (BHistoryRecord r : records)
    {
      long t = r.getTimestamp().getMillis();
      if (t >= from && t <= to) list.add(r);
    }
    return list;
  }

  public Cursor cursor() { return toList().cursor(); }

  public BIList toList() { return HistoryQuery.table(getRecords()); }

  public String toString() { return "history:" + getId(); }

  public static final Type TYPE = Sys.loadType(BHistory.class);
  public Type getType() { return TYPE; }

  private BHistoryConfig config;
  private final List<BHistoryRecord> records = new ArrayList<>();
}
