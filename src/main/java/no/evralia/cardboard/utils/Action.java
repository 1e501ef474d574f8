package no.evralia.cardboard.utils;

/**
 * A callback with no arguments, run when something is done or chosen.
 */
public interface Action {
    void execute();
}
