/* Part of the Niagara stand-in: resolves history ords ("history:^name?period=...") and the
   BQL that this module runs on a history (time range selects and rollups). */
package javax.baja.history;

import javax.baja.sys.BObject;

public final class HistoryQuery
{
  public static boolean isHistory(BObject o) { return false; }

  public static BObject bql(BObject history, String bql) { throw new javax.baja.naming.UnresolvedException("bql:" + bql); }

  public static BObject resolve(String body) { throw new javax.baja.naming.UnresolvedException("history:" + body); }

  private HistoryQuery() {}
}
