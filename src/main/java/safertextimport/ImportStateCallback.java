/*
 * A single callback through which a button state returns control to its owner.
 */
package safertextimport;

/**
 * Lets a button state hand the buttons back to the default state, e.g. once its countdown ends.
 */
public interface ImportStateCallback {
    void onDefaultStateRequested();
}
