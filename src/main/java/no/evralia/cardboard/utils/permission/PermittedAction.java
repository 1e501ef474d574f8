package no.evralia.cardboard.utils.permission;

/**
 * Work that needs a runtime permission the user may not have granted.
 */
public interface PermittedAction {
    void execute() throws SecurityException;
}
