/* Stand-in for Niagara's javax.baja.history.db.BHistoryDatabase: the station's histories, in
   memory, by id. The "AuditHistory" is made on each look-up from the events the Auditor keeps. */
package javax.baja.history.db;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.history.BAuditRecord;
import javax.baja.history.BCapacity;
import javax.baja.history.BHistory;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.HistoryNotFoundException;
import javax.baja.security.AuditEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryDatabase extends BObject
{
  public static final String AUDIT_HISTORY = "AuditHistory";

  /** The device part of this station's history ids: the station's name. */
  public String getDeviceName()
  {
    BStation s = Sys.getStation();
    return s == null ? "station" : s.getStationName();
  }

  /** The history with that id, or null. */
  public synchronized BHistory getHistory(BHistoryId id)
  {
    if (id.getHistoryName().equals(AUDIT_HISTORY)) return auditHistory();
    return histories.get(id.encodeToString());
  }

  /** The history with that name (of any device), or null. */
  public synchronized BHistory findHistory(String name)
  {
    if (name.equals(AUDIT_HISTORY)) return auditHistory();
    for (BHistory h : histories.values()) if (h.getId().getHistoryName().equals(name)) return h;
    return null;
  }

  /** The history of the config's id, made if there is none; an existing one takes the config. */
  public synchronized BHistory makeHistory(BHistoryConfig config)
  {
    String key = config.getId().encodeToString();
    BHistory h = histories.get(key);
    if (h == null) histories.put(key, h = new BHistory(config));
    else h.setConfig(config);
    return h;
  }

  public synchronized BHistory[] getHistories() { return histories.values().toArray(new BHistory[0]); }

  public synchronized void deleteHistory(BHistoryId id, Context cx)
  {
    if (histories.remove(id.encodeToString()) == null) throw new HistoryNotFoundException(id.encodeToString());
  }

  private BHistory auditHistory()
  {
    BHistoryConfig c = new BHistoryConfig();
    c.setId(BHistoryId.make(getDeviceName(), AUDIT_HISTORY));
    c.setCapacity(BCapacity.UNLIMITED);
    BHistory h = new BHistory(c);
    for (AuditEvent e : Sys.getAuditor().getEvents()) h.append(new BAuditRecord(e));
    return h;
  }

  private final Map<String, BHistory> histories = new LinkedHashMap<>();

  public static final Type TYPE = Sys.loadType(BHistoryDatabase.class);
  public Type getType() { return TYPE; }
}
