/* Part of the Niagara stand-in: resolves the schemes that this module's ords use
   (local, station, slot, h, service, bql, history, ip). */
package javax.baja.naming;

import javax.baja.history.HistoryQuery;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

final class OrdResolver
{
  static BObject resolve(String ord, BObject base)
  {
    BObject cur = base;
    for (String q : ord.split("\\|"))
    {
      q = q.trim();
      if (q.isEmpty()) continue;
      int c = q.indexOf(':');
      if (c < 0) throw new SyntaxException("no scheme in " + q);
      String scheme = q.substring(0, c).toLowerCase();
      String body = q.substring(c + 1);
      cur = query(scheme, body, cur);
      if (cur == null) throw new UnresolvedException(ord);
    }
    if (cur == null) throw new UnresolvedException(ord);
    return cur;
  }

  private static BObject query(String scheme, String body, BObject cur)
  {
    switch (scheme)
    {
      // Here "local:" gives back the base object unchanged, unlike Niagara, where it resolves to
      // the local host.
      case "local":
        return cur;
      case "station":
        return station(cur);
      case "ip":
        return new BHost(body);
      case "slot":
        return slot(body, cur);
      case "h":
        return handle(body, cur);
      case "service":
        return Sys.getService(Sys.getType(body));
      case "bql":
        if (HistoryQuery.isHistory(cur)) return HistoryQuery.bql(cur, body);
        return Bql.query(cur instanceof BComponent ? (BComponent)cur : station(), body);
      case "history":
        return HistoryQuery.resolve(body);
      default:
        throw new UnresolvedException("unknown scheme " + scheme);
    }
  }

  /** The station of the base: the root of its component space when that is a station (a remote
      station reached through a Fox session, say), else this station. */
  private static BStation station(BObject base)
  {
    BComponentSpace space = base instanceof BComponent ? ((BComponent)base).getComponentSpace() : null;
    if (space != null && space.getRootComponent() instanceof BStation) return (BStation)space.getRootComponent();
    return station();
  }

  private static BStation station()
  {
    BStation s = Sys.getStation();
    if (s == null) throw new UnresolvedException("no station");
    return s;
  }

  private static BObject slot(String path, BObject cur)
  {
    BComplex c;
    if (path.startsWith("/"))
    {
      BComponent from = cur instanceof BComponent ? (BComponent)cur : null;
      BComponentSpace space = from == null ? null : from.getComponentSpace();
      if (space != null) c = space.getRootComponent();
      else if (from != null) { c = from; while (c.getParent() != null) c = c.getParent(); }
      else c = station();
    }
    else
    {
      if (!(cur instanceof BComplex)) throw new UnresolvedException("slot:" + path);
      c = (BComplex)cur;
    }
    for (String name : path.split("/"))
    {
      if (name.isEmpty() || name.equals(".")) continue;
      if (name.equals("..")) { c = c.getParent(); if (c == null) throw new UnresolvedException("slot:" + path); continue; }
      BValue v = c.get(name);
      if (!(v instanceof BComplex)) throw new UnresolvedException("slot:" + path);
      c = (BComplex)v;
    }
    return c;
  }

  private static BObject handle(String h, BObject cur)
  {
    BComponentSpace space = cur instanceof BComponent && ((BComponent)cur).getComponentSpace() != null
      ? ((BComponent)cur).getComponentSpace() : station().getComponentSpace();
    BComponent c = space == null ? null : space.findByHandle(h.trim());
    if (c == null) throw new UnresolvedException("h:" + h);
    return c;
  }

  private OrdResolver() {}
}
