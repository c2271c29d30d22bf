/* Stand-in for Niagara's javax.baja.ui.Command: a labelled command of a widget, run by invoke(). */
package javax.baja.ui;

import javax.baja.gx.BImage;

public class Command
{
  public Command(BWidget owner, String label)
  {
    this.owner = owner;
    this.label = label;
  }

  public String getLabel() { return label; }

  public BImage getIcon() { return null; }

  /** Runs the command, as a button press or menu pick does. */
  public CommandArtifact invoke() { return doInvoke(); }

  public CommandArtifact doInvoke() { return null; }

  private final BWidget owner;
  private final String label;
}
