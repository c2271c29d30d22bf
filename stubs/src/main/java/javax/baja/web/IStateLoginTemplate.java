/* Stand-in for Niagara's javax.baja.web.IStateLoginTemplate: a login template that writes the
   page for a login state. */
package javax.baja.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IStateLoginTemplate
{
  void write(BWebService service, HttpServletRequest request, HttpServletResponse response, LoginState loginState) throws Exception;
}
