/* Stand-in for Niagara's javax.baja.history.HistoryNotFoundException. */
package javax.baja.history;

import javax.baja.sys.BajaRuntimeException;

public class HistoryNotFoundException extends BajaRuntimeException
{
  public HistoryNotFoundException(String msg) { super(msg); }
}
