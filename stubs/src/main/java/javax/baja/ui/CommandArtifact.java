/* Stand-in for Niagara's javax.baja.ui.CommandArtifact: what a command leaves behind (for undo). */
package javax.baja.ui;

public interface CommandArtifact
{
}
