/* Stand-in for Niagara's javax.baja.web.LoginState: where a login stands (0 first try, 1 failed,
   2 and up: a new password is required). */
package javax.baja.web;

public final class LoginState
{
  public static LoginState make(int state) { return new LoginState(state); }

  private LoginState(int state) { this.state = state; }

  public int getState() { return state; }

  private final int state;
}
